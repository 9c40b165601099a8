package com.jaltatia.conferencing.api.modapi.protocol.types;

/**
 * Bridge roles coded 0 to 3. UNKNOWN takes code 0.
 */
public enum BridgeRoleType {
    UNKNOWN(0),
    STANDALONE(1),
    ACTIVE(2),
    STANDBY(3)
    ;

    private final int type;

    private BridgeRoleType(int type) {
        this.type = type;
    }

    public int toInt() {
        return type;
    }

    /**
     * An unmatched code throws instead of returning UNKNOWN.
     */
    public static BridgeRoleType valueOf(int value) {
        for (BridgeRoleType v : values()) {
            if (v.type == value) {
                return v;
            }
        }
        throw new IllegalArgumentException("Unknown type");
    }

}
