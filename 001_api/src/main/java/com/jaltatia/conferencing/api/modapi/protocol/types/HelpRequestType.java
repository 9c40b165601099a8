/*
 * Maps help request kinds to codes 0 to 2, stored as bytes and decoded from a byte.
 */
package com.jaltatia.conferencing.api.modapi.protocol.types;

public enum HelpRequestType {
    CONFERENCE_HELP(0),
    PARTICIPANT_HELP(1),
    GENERIC_CONFERENCE_HELP(2)
    ;

    byte type;

    /**
     * The parameter is a byte, so callers holding an int must cast it to byte before the lookup.
     */
    public static HelpRequestType valueOf(byte value) {
        for (HelpRequestType hrt : values()) {
            if (value == hrt.type) {
                return hrt;
            }
        }
        throw new IllegalArgumentException("Unknown type");
    }

    private HelpRequestType(int type) {
        this.type = (byte) type;
    }

    public int toInt() {
        return type;
    }

    /**
     * Returns the same code as toInt, without widening it to int.
     */
    public byte toByte() {
        return type;
    }
}
