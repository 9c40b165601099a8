/*
 * Reply acknowledging an operator mute change, holding a line number and a mute-state byte
 * followed by four reserved bytes. The constructor sets the defaults and allocates the reserved
 * array that readModApi later fills. The boolean accessors translate the byte to and from true and
 * false.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

public class MuteAck extends AbstractResponse {

    final static public short MESSAGE = 78;

    private static final int FOUR = 4;

    private static final int THIRTY_ONE = 31;
    private short line;
    private byte opMuteState;
    /**
     * Allocated by the constructor with FOUR bytes; readModApi fills it in place, so its length
     * decides how many reserved bytes are consumed.
     */
    private byte[] rfu;//size 4


    public MuteAck() {
        super();
        line = 0;//defaults
        opMuteState = 0;//defaults
        rfu = new byte[FOUR];
    }

    public short getLine() {
        return line;
    }

    public void setLine(short line) {
        this.line = line;
    }

    /**
     * Any nonzero byte from the stream counts as muted; setOpMuteState stores only 0 or 1.
     */
    public boolean getOpMuteState() {
        return opMuteState != 0;
    }

    public void setOpMuteState(boolean opMuteState) {
        if (opMuteState) {
            this.opMuteState = (byte) 1;
        } else {
            this.opMuteState = 0;
        }
    }    

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MuteAck that = (MuteAck) o;

        if ( line!=that.line || opMuteState!=that.opMuteState ) return false;
        return true;
    }

    /**
     * Hashes the line alone, times 31, which agrees with equals because equal objects share the
     * line.
     */
    public int hashCode() {
        int result;
        result = (int) line;
        result = THIRTY_ONE * result;
        return result;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("MuteAck");
        buf.append('[');
        buf.append("line = ");
        buf.append(line);
        buf.append(", opMuteState = ");
        // Printed as the raw byte value, not as a boolean.
        buf.append(opMuteState);
        buf.append(']');
        return buf.toString();
    }

    public int getModApiType() {
        return MESSAGE;
    }

    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        line = in.readShort();
        opMuteState = in.readByte();
        in.readArray(rfu);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(line);
        out.writeByte(opMuteState);
        out.writeArray(rfu);
    }

}
