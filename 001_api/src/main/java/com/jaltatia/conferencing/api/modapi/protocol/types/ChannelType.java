/*
 * Maps the kind of use a channel is put to onto integer codes from 0 to 7, in both directions.
 */
package com.jaltatia.conferencing.api.modapi.protocol.types;

public enum ChannelType {
    NOT_IN_USE(0),
    USER_LINE(1),
    OPERATOR_LINE(2),
    ANNUNCIATOR_LINE(3),
    ANALOG_OPERATOR_LINE(4),
    ANALOG_RECPLAY_LINE(5),
    ANALOG_MUSIC_LINE(6),
    ANALOG_LINK_LINE(7)
    ;
    
    private final int type;
    
    private ChannelType(int type) {
        this.type = type;
    }
    
    public int toInt() {
        return type;
    }
    
    public static ChannelType valueOf(int value) {
        for (ChannelType v : values()) {
            if (v.type == value) {
                return v;
            }
        }
        // Any code outside 0 to 7, such as 8 or -1, throws instead of returning NOT_IN_USE.
        throw new IllegalArgumentException("Unknown type");
    }

}
