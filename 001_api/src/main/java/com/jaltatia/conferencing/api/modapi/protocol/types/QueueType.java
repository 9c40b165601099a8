/*
 * Maps queue kinds to codes 1 to 3, in both directions.
 */
package com.jaltatia.conferencing.api.modapi.protocol.types;

public enum QueueType {    
    HELP( 0x01 ),
    Q_AND_A( 0x02 ), 
    ENTER(0x03);

    private final int type;

    private QueueType(int type) {
        this.type = type;
    }

    public int toInt() {
        return type;
    }

    public static QueueType valueOf(int value) {
        for (QueueType v : values()) {
            if (v.type == value) {
                return v;
            }
        }
        // Code 0 and values above 3 have no queue and throw.
        throw new IllegalArgumentException("Unknown type");
    }
}
