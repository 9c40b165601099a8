/*
 * Maps the two channel grouping kinds to the codes 1 and 2, in both directions.
 */
package com.jaltatia.conferencing.api.modapi.protocol.types;

public enum ChannelGroup {
    DIALSTRING(1),
    PORTGROUP(2)
   ;

    private final int type;

    private ChannelGroup(int type) {
        this.type = type;
    }

    public int toInt() {
        return type;
    }

    public static ChannelGroup valueOf(int value) {
        for (ChannelGroup v : values()) {
            if (v.type == value) {
                return v;
            }
        }
        // Code 0 and anything above 2 have no constant and throw.
        throw new IllegalArgumentException("Unknown type");
    }

}
