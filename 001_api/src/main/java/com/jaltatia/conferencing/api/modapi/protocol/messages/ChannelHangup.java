/*
 * Carries a request to hang up one channel, read and written as a 16-bit channel number followed
 * by six reserved bytes. Equality, hashing and toString all depend on the channel number alone.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * A message to hangup this channel.
 */
@SuppressWarnings({"unused"})
public class ChannelHangup extends AbstractCommand {
    public static final short MESSAGE = (short) 0x00d6;

    private short channelNumber = 0;           /*channel number*/
    private final byte[] rfu = new byte[6]; /*reserved for future use*/

    public ChannelHangup() {
    }

    public ChannelHangup(int channelNumber) {
        // The cast keeps the low 16 bits, so 65536 wraps to 0. getChannelNumber later masks the
        // stored value back into 0..65535.
        this.channelNumber = (short) channelNumber;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ChannelHangup that = (ChannelHangup) o;

        return channelNumber == that.channelNumber;

    }

    // Uses the signed short, so channel 65535 hashes to -1; equal objects still hash alike.
    public int hashCode() {
        int result = channelNumber;
        return result;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("ChannelHangup");
        buf.append('[');

        buf.append("channelNumber = ");
        buf.append(channelNumber);

        buf.append(']');
        return buf.toString();
    }

    public int getModApiType() {
        return MESSAGE;
    }

    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        channelNumber = in.readShort();
        // The reserved bytes are read so that the whole message body is taken in.
        in.readArray(rfu);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(channelNumber);
        out.writeArray(rfu);
    }

    public int getChannelNumber() {
        return channelNumber & 0xFFFF;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = (short) channelNumber;
    }
}
