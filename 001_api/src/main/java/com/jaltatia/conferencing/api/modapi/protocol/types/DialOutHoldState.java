/*
 * Maps dial-out hold settings to codes 0 to 5, where 0 means no hold and 1 to 5 select
 * DP_HOLD_MUSIC_1 to DP_HOLD_MUSIC_5.
 */
package com.jaltatia.conferencing.api.modapi.protocol.types;

public enum DialOutHoldState {
    DP_NO_HOLD(0x0),
    DP_HOLD_MUSIC_1(0x01),
    DP_HOLD_MUSIC_2(0x02),
    DP_HOLD_MUSIC_3(0x03),
    DP_HOLD_MUSIC_4(0x04),
    DP_HOLD_MUSIC_5(0x05),
    ;

    private final int type;

    private DialOutHoldState(int type) {
        this.type = type;
    }

    public int toInt() {
        return type;
    }

    public static DialOutHoldState valueOf(int value) {
        for (DialOutHoldState v : values()) {
            if (v.type == value) {
                return v;
            }
        }
        // Codes outside 0 to 5, such as 6, throw.
        throw new IllegalArgumentException("Unknown type");
    }
}
