/*
 * Maps access channel modes to the integer codes used by the protocol, with toInt encoding a mode
 * and valueOf(int) decoding a code.
 */
package com.jaltatia.conferencing.api.modapi.protocol.types;

public enum AccessChannelMode {
    SPECIFIED(0),
    NEXT_AVAILABLE(1),
    NEXT_ENTER(2),
    NEXT_HELP(3),
    NEXT_FILTERED_ENTER(4),
    NEXT_KNOCK(5),
    NEXT_AVAILABLE_FROM_PORT_GROUP(6),
    NEXT_HELP_CHANNEL(7),
    NEXT_HELP_CONFERENCE(8);

    private final int type;

    private AccessChannelMode(int type) {
        this.type = type;
    }

    public int toInt() {
        return type;
    }

    /**
     * Scans the constants in declaration order and returns the first whose code equals value.
     */
    public static AccessChannelMode valueOf(int value) {
        for (AccessChannelMode v : values()) {
            if (v.type == value) {
                return v;
            }
        }
        // A code outside 0 to 8, such as 9, matches nothing and ends up here.
        throw new IllegalArgumentException("Unknown type");
    }

}
