/*
 * Encodes the auto-extend setting as a small signed code: OFF is 0, DEFAULT_ON 1 and DEFAULT_OFF
 * -1.
 */
package com.jaltatia.conferencing.api.modapi.protocol.types;

public enum AutoExtend {
    OFF(0),
    DEFAULT_ON(1),
    DEFAULT_OFF(-1),
    ;

    private final byte value;

    private AutoExtend(int value) {
        // Each code fits in a byte, so toInt sign-extends DEFAULT_OFF back to -1.
        this.value = (byte) value;
    }

    public static AutoExtend valueOf(int value) {
        for (AutoExtend r : values()) {
            // The byte is promoted with its sign, so valueOf(-1) finds DEFAULT_OFF while
            // valueOf(255) matches nothing and throws.
            if (r.value == value) {
                return r;
            }
        }
        throw new IllegalArgumentException();
    }

    public int toInt() {
        return value;
    }

}
