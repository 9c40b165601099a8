/*
 * Carries a request to take one channel off hold, written as a 16-bit channel number and two
 * reserved bytes. Equality and hashing use only the channel number.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/** 
 * A command for taking off a channel from hold
 */
@SuppressWarnings({"unused"})
public class ChannelTakeOffHold extends AbstractCommand {
    public static final short MESSAGE = (short) 0x018d;

    private short channelNumber = 0;
    private final byte[] rfu = new byte[2];

    public ChannelTakeOffHold() {
    }

    public ChannelTakeOffHold(int channelNumber) {
        // The cast keeps the low 16 bits; getChannelNumber masks the result, so 65535, stored as
        // -1, reads back as 65535.
        this.channelNumber = (short)channelNumber;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ChannelTakeOffHold that = (ChannelTakeOffHold) o;

        return channelNumber == that.channelNumber;

    }

    // Uses the signed value, so channel 65535 hashes to -1.
    public int hashCode() {
        int result = channelNumber;
        return result;
    }

    public int getModApiType() {
        return MESSAGE;
    }
    
    // The two reserved bytes are read into rfu, and writeModApi sends them back unchanged.
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        channelNumber = in.readShort();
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
        this.channelNumber = (short)channelNumber;
    }
}
