/*
 * Pairs each API login level with an integer code from 0 to 4, with toInt encoding a level and
 * valueOf(int) finding the level for a code by linear search.
 */
package com.jaltatia.conferencing.api.modapi.protocol.types;

public enum ApiLoginLevel {
    NULL_LEVEL(0),
    MAINT_LEVEL(1),
    ADMIN_LEVEL(2),
    OPER_LEVEL(3),
    SCHED_LEVEL(4);

    private final int type;

    private ApiLoginLevel(int type) {
        this.type = type;
    }

    public int toInt() {
        return type;
    }

    public static ApiLoginLevel valueOf(int value) {
        for (ApiLoginLevel v : values()) {
            if (v.type == value) {
                return v;
            }
        }
        // A code with no level, such as 5 or -1, is rejected.
        throw new IllegalArgumentException("Unknown type");
    }

}
