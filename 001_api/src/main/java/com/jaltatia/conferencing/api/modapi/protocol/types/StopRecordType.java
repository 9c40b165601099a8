/*
 * Maps recording stop modes to codes 0 to 2, with toInt, getCode and valueOf(int) converting
 * between them.
 */
package com.jaltatia.conferencing.api.modapi.protocol.types;

public enum StopRecordType {
    STOP_ONBRIDGE(0),
    STOP_OFFBRIDGE(1),
    STOP_ALL(2);

    private int type;

    private StopRecordType(int type)  {
        this.type = type;
    }

    public int toInt() {
        return type;
    }

    /**
     * Narrows the code to a byte, and 0 to 2 are unchanged by the cast.
     */
    public byte getCode() {
        return (byte) type;
    }

    public static StopRecordType valueOf(int value) {
        for (StopRecordType rt : values()) {
            if (rt.type == value) {
                return rt;
            }
        }
        // Codes outside 0 to 2 throw.
        throw new IllegalArgumentException("Unknown type");
    }
}
