/*
 * Names channel flag bits, each a single power of two from 0x02 to 0x40.
 */
package com.jaltatia.conferencing.api.modapi.protocol.types;

/**
 * Enum defining values of Channel Flag.
 */
public enum ChannelFlag {
    MODERATOR(0x02),
    VIRTUAL_LINK_LINE(0x04),
    FAULT(0x08),
    RECONNECT(0x10),
    MUTED(0x20),
    SILENCED(0x40),
    ;

    private final int type;

    private ChannelFlag(int type) {
        this.type = type;
    }

    public int toInt() {
        return type;
    }

    /**
     * Matches one whole value only, so a combined value such as 0x22 (MODERATOR plus MUTED) throws
     * rather than decoding to two flags.
     */
    public static ChannelFlag valueOf(int value) {
        for (ChannelFlag v : values()) {
            if (v.type == value) {
                return v;
            }
        }
        throw new IllegalArgumentException("Unknown type");
    }
}
