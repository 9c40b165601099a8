/*
 * Maps each API kind to an integer code from 0 to 3, with toInt encoding and valueOf(int)
 * decoding.
 */
package com.jaltatia.conferencing.api.modapi.protocol.types;

public enum ApiType {
    NULL_API(0),
    SCHEDULER_API(1),
    MODCTRL_API(2),
    OPERATOR_API(3)
    ;

    private final int type;

    private ApiType(int type) {
        this.type = type;
    }

    public int toInt() {
        return type;
    }

    public static ApiType valueOf(int value) {
        for (ApiType v : values()) {
            if (v.type == value) {
                return v;
            }
        }
        // Codes without a constant, such as 4, throw instead of returning null.
        throw new IllegalArgumentException("Unknown type");
    }

}
