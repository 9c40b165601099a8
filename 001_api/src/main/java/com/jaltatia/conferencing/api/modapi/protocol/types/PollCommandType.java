/*
 * Maps poll commands to integer codes from 1 to 8, with toInt encoding a command and valueOf(int)
 * decoding a code by linear search.
 */
package com.jaltatia.conferencing.api.modapi.protocol.types;

public enum PollCommandType {
    OPAPI_POLL_CMD_START(1),
    OPAPI_POLL_CMD_EXIT(2),
    OPAPI_POLL_CMD_CLEAR(3),
    OPAPI_POLL_CMD_HELP(4),
    OPAPI_POLL_CMD_MUTE(5),
    OPAPI_POLL_CMD_INCLUDE(6),
    OPAPI_POLL_CMD_RELEASE(7),      
    OPAPI_POLL_CMD_POLL(8);

    private int pollCommandType;    
    
    private PollCommandType(int pollCommandType)  {
        this.pollCommandType = pollCommandType;
    }
    
    public int toInt() {
        return pollCommandType;
    }
    
    /**
     * Codes start at 1, so 0, like any value above 8, finds no command and throws.
     */
    public static PollCommandType valueOf(int value) {
        for (PollCommandType v : values()) {
            if (v.pollCommandType == value) {
                return v;
            }
        }
        throw new IllegalArgumentException("Unknown type");
    }
}
