/*
 * Maps recording start modes to integer codes, with toInt and getCode encoding a mode and
 * valueOf(int) decoding a code.
 */
package com.jaltatia.conferencing.api.modapi.protocol.types;

public enum StartRecordType {
    ONBRIDGE(0),
    OFFBRIDGE(1),
    BRIDGE_CHOICE(2),
    ONBRIDGE_AG(4),
    /**
     * The codes skip 3 and 5, so valueOf(3) and valueOf(5) throw.
     */
    BRIDGE_CHOICE_AG(6);

    private int type;    
    
    private StartRecordType(int type)  {
        this.type = type;
    }
    
    public int toInt() {
        return type;
    }

    /**
     * Every code here is below 128, so the byte cast keeps its value.
     */
    public byte getCode() {
        return (byte) type;
    }
    
    public static StartRecordType valueOf(int value) {
        for (StartRecordType rt : values()) {
            if (rt.type == value) {
                return rt;
            }
        }
        throw new IllegalArgumentException("Unknown type");
    }
}
