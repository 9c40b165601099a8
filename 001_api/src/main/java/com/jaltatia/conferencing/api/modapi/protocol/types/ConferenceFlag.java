/*
 * Names conference flag bits, each a single power of two from 0x01 to 0x8000, with toInt giving
 * the bit.
 */
package com.jaltatia.conferencing.api.modapi.protocol.types;

/**
 * Enum defining conference flags.
 */
public enum ConferenceFlag {
    ENTRY_TONE(0x01),
    EXIT_TONE(0x02),
    MUSIC(0x04),
    SECURITY(0x08),
    LECTURE(0x10),
    GAIN(0x20),
    POLL(0x40),
    IN_QA(0x80),
    IN_HELP_QUEUE(0x100),
    ODOPEND(0x200),
    PIN_MODE(0x400),
    ROSTER(0x800),
    LOCK(0x1000),
    MODERATOR_HANGUP(0x2000),
    MUTEALL(0x4000),
    MUTEALL_MOD_ID(0x8000)
    ;

    private final int type;
    
    ConferenceFlag(int type) {
        this.type = type;
    }
    
    public int toInt() {
        return type;
    }
    
    /**
     * Only an exact single-bit value matches. For example, 0x03 (ENTRY_TONE plus EXIT_TONE)
     * matches no constant and throws.
     */
    public static ConferenceFlag valueOf(int value) {
        for (ConferenceFlag v : values()) {
            if (v.type == value) {
                return v;
            }
        }
        throw new IllegalArgumentException("Unknown type");
    }
}
