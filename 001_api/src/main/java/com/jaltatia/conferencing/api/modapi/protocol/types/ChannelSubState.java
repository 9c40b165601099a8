/*
 * Maps channel sub-states to integer codes from 0x00 to 0x13, with toInt encoding a sub-state and
 * valueOf(int) decoding a code.
 */
package com.jaltatia.conferencing.api.modapi.protocol.types;

public enum ChannelSubState {
    SS_NULL( 0x00 ),
    SS_WAITANN_DELAY( 0x01 ),
    SS_WAITDIAL_DELAY( 0x02 ),
    SS_WAITDIAL_WINK( 0x03 ),
    SS_COLLECT_DNIS( 0x04 ),
    SS_COLLECT_ANI( 0x05 ),
    SS_DIAL_INPROGRESS( 0x06 ),
    SS_DIAL_READY( 0x07 ),
    SS_RESERVED( 0x08 ),
    SS_LISTEN( 0x09 ),
    SS_PAUSE( 0x0a ),
    SS_NRP(0x0b),
    SS_BUILDNAME(0x0c),
    SS_CHECKNAME(0x0d),
    SS_BUILDSKIP(0x0e),
    SS_URP_READY(0x0f),
    SS_URP_DONE(0x10),
    SS_WAITCONNECT(0x11),
    SS_WAIT_FOR_CHDBD(0x12),
    SS_HOTSWAPPING(0x13)
    ;

    private final int type;

    private ChannelSubState(int type) {
        this.type = type;
    }

    public int toInt() {
        return type;
    }

    public static ChannelSubState valueOf(int value) {
        for (ChannelSubState v : values()) {
            if (v.type == value) {
                return v;
            }
        }
        // The codes have no gaps, so only values below 0x00 or above 0x13, such as 0x14, reach
        // this throw.
        throw new IllegalArgumentException("Unknown type");
    }
}
