/*
 * Maps the stop and start playing actions to the codes 0 and 1, in both directions.
 */
package com.jaltatia.conferencing.api.modapi.protocol.types;

public enum LinePlayActionType {
    STOP_PLAYING(0),
    START_PLAYING(1);

    private int type;    
    
    private LinePlayActionType( int type )  {
        this.type = type;
    }
    
    public int toInt() {
        return type;
    }

    /**
     * Narrows the code to a byte, and both 0 and 1 survive the cast unchanged.
     */
    public byte getCode() {
        return (byte) type;
    }
    
    public static LinePlayActionType valueOf(int value) {
        for (LinePlayActionType action : values()) {
            if (action.type == value) {
                return action;
            }
        }
        // Any code other than 0 or 1 throws.
        throw new IllegalArgumentException("Unknown type");
    }
}
