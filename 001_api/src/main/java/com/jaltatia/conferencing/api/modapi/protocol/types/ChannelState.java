/*
 * Maps channel call-processing states to integer codes, with toInt encoding a state and
 * valueOf(int) decoding a code by linear search.
 */
package com.jaltatia.conferencing.api.modapi.protocol.types;

public enum ChannelState {
    /**
     * The literal 0xFFFFFFFF is the int -1, so toInt returns -1 and valueOf(-1) yields CP_WILD.
     */
    CP_WILD( 0xFFFFFFFF ),
    CP_NULL( 0x00 ),
    CP_IDLE( 0x01 ),
    CP_CONNECT( 0x02 ),
    CP_ANNOUNCE( 0x03 ),
    CP_VERIFY( 0x04 ),
    CP_ENTERCONF( 0x05 ),
    CP_INPUTCONF( 0x06 ),
    CP_CONF( 0x07 ),
    CP_TRANSFER( 0x08 ),
    CP_DISCONNECT( 0x09 ),
    CP_WAITHANGUP( 0x0a ),
    CP_OPERORIG( 0x0b ),
    CP_BLASTORIG( 0x0c ),
    CP_MODORIG( 0x0d ),
    CP_ODO( 0x0e ),
    CP_WAITCONFIRM( 0x0f ),
    CP_MAINTENANCE(0x10),
    CP_OUTOFSERVICE(0x11),
    CP_ACTIVE(0x12),
    CP_RESERVED(0x13),
    CP_PLAYBACK(0x14),
    CP_CPLAYBACK(0x15),
    CP_OPLAYBACK(0x16),
    CP_RECORD(0x17),
    CP_CONFRECORD(0x18),
    CP_CONFPLAY(0x19),
    CP_STOP(0x1a),
    CP_TMSG(0x1b),
    CP_TMSG_INPT(0x1c),
    CP_PINANNOUNCE(0x1d),
    CP_PININPUT(0x1e),
    CP_PINCHECK(0x1f),
    CP_PINDUMMY(0x20),
    CP_VLL( 0x21 ),
    /**
     * The code 0x22 directly follows CP_VLL's 0x21, so codes 0x00 to 0x22 are contiguous and all
     * of them decode, including this one.
     */
    MAXSTATES( 0x22 )
    ;

    private final int type;

    private ChannelState(int type) {
        this.type = type;
    }

    public int toInt() {
        return type;
    }

    public static ChannelState valueOf(int value) {
        for (ChannelState v : values()) {
            if (v.type == value) {
                return v;
            }
        }
        // Any value outside -1 and 0x00 to 0x22, for example 0x23, throws.
        throw new IllegalArgumentException("Unknown type");
    }
}
