/*
 * Command that mutes or unmutes an operator channel: a 16-bit channel number, a mute-state byte
 * and six reserved bytes, copied in that order by readModApi and writeModApi. The int and boolean
 * accessors convert to and from the raw short and byte, and the channel getter reads the value as
 * unsigned.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

public class MuteOperator extends AbstractCommand {

    final static public short MESSAGE = 77;

    private short operatorChannelNumber = 0;
    private byte muteState = 0;
    private final byte[] rfu = new byte[6];

    public MuteOperator() {
    }

    public MuteOperator(int number, boolean muteState) {
        // The cast keeps the low 16 bits, for example 65537 becomes 1.
        operatorChannelNumber = (short) number;
        this.muteState = (byte)(muteState ? 1 : 0);
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        MuteOperator muteOperator = (MuteOperator) o;

        if (operatorChannelNumber != muteOperator.operatorChannelNumber)
            return false;
        if (muteState != muteOperator.muteState)
            return false;

        return true;
    }

    public int hashCode() {
        // Hashing the channel alone agrees with equals, which compares the channel and the mute
        // state.
        int result = operatorChannelNumber;
        return result;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("MuteOperator");
        buf.append('[');
        buf.append("operatorChannelNumber = ");
        // Printed as a signed short, so channel 40000 shows as -25536 although
        // getOperatorChannelNumber returns 40000.
        buf.append(operatorChannelNumber);
        buf.append(", ");
        buf.append("muteState = ");
        buf.append(muteState != 0);
        buf.append(']');
        return buf.toString();
    }

    public int getModApiType() {
        return MESSAGE;
    }

    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        operatorChannelNumber = in.readShort();
        muteState = in.readByte();
        in.readArray(rfu);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(operatorChannelNumber);
        out.writeByte(muteState);
        out.writeArray(rfu);
    }

    public int getOperatorChannelNumber() {
        return operatorChannelNumber & 0xFFFF;
    }

    public void setOperatorChannelNumber(int operatorChannelNumber) {
        this.operatorChannelNumber = (short) operatorChannelNumber;
    }

    public boolean isMuteState() {
        // True for any nonzero byte, including stream values other than 1.
        return muteState != 0;
    }

    public void setMuteState(boolean muteState) {
        this.muteState = (byte) (muteState ? 1 : 0);
    }
}
