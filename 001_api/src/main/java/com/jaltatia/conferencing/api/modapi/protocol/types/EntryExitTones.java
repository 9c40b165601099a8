package com.jaltatia.conferencing.api.modapi.protocol.types;

public enum EntryExitTones {
    OFF(0x0),
    SYSTEM(0x01),
    TONE(0x02),
    MESSAGE(0x03),
    BOTH(0x04);

    private final int type;
    
    /**
     * Returns enum constant matching the specified int
     * value. If one does not match, OFF (0) or
     * SYSTEM (any other value) will be returned.
     */
    public static EntryExitTones decode( int value ) {       
        for ( EntryExitTones e : EntryExitTones.values() ) {
            if ( e.type == value ) {
                return e;
            }           
        }
        
        // Reached only after no constant matched.
        if ( value == 0 ) {
            return OFF;
        }
        
        return SYSTEM;               
    }
    
    private EntryExitTones(int type) {
        this.type = type;
    }

    public int toInt() {
        return type;
    }

    /**
     * The strict counterpart of decode. For example, 7 throws here, while decode(7) returns
     * SYSTEM.
     */
    public static EntryExitTones valueOf(int value) {
        for (EntryExitTones v : values()) {
            if (v.type == value) {
                return v;
            }
        }
        throw new IllegalArgumentException("Unknown type");
    }
}
