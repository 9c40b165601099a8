/*
 * A command that names one channel and its conference as two 16-bit numbers followed by 4 reserved
 * bytes. readModApi and writeModApi use the same order, and the constructors or setters fill the
 * two numbers before sending.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

public class ChannelAccessed extends AbstractCommand
{

    /**
     * Returned by getModApiType as this command's type code.
     */
    public final static short MESSAGE = 0x17d;

    private short channelNumber = 0;                /*  Channel number to access (0 = 1st channel) */
    private short conferenceNumber = 0;              /* Respective conference number otherwise -1*/
    /**
     * Sent as 4 bytes; they stay zero unless readModApi filled them.
     */
    private byte[] rfu = new byte[4];                /* reserved */

    public ChannelAccessed()
    {
    }

    public ChannelAccessed(int channelNumber, int conferenceNumber)
    {
        this.channelNumber = (short) (channelNumber & 0xffff);
        this.conferenceNumber = (short) (conferenceNumber & 0xffff);
    }

    /**
     * Leaves conferenceNumber at its default of 0.
     */
    public ChannelAccessed(int channelNumber)
    {
        this.channelNumber = (short) (channelNumber & 0xffff);
    }

    public int getChannelNumber()
    {
        // Read as unsigned: a stored (short) -1 returns 65535.
        return channelNumber & 0xffff;
    }

    public void setChannelNumber(int channelNumber)
    {
        this.channelNumber = (short) (channelNumber & 0xffff);
    }

    public int getConferenceNumber()
    {
        // Unlike getChannelNumber this is not masked, so the signed value comes back: set 65535,
        // read -1, which preserves a -1 conference value.
        return conferenceNumber;
    }

    public void setConferenceNumber(int conferenceNumber)
    {
        this.conferenceNumber = (short) (conferenceNumber & 0xffff);
    }

    public boolean equals(Object o)
    {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        ChannelAccessed that = (ChannelAccessed) o;

        if (channelNumber != that.channelNumber) return false;
        if (conferenceNumber != that.conferenceNumber) return false;

        return true;
    }

    public int hashCode()
    {
        // Combines both compared fields: channel 2 with conference 3 hashes to 31 * 2 + 3 = 65.
        int result = channelNumber;
        result = 31 * result + (conferenceNumber);
        return result;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer("ChannelAccessed");
        buf.append('[');
        buf.append("channelNumber = ").append(channelNumber).append(", ");
        buf.append("conferenceNumber = ").append(conferenceNumber);
        buf.append(']');
        return buf.toString();
    }

    public int getModApiType()
    {
        return MESSAGE;
    }

    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException
    {
        // Same order writeModApi uses; the reserved bytes are kept so they are echoed on write.
        channelNumber = in.readShort();
        conferenceNumber = in.readShort();
        in.readArray(rfu);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException
    {
        out.writeShort(channelNumber);
        out.writeShort(conferenceNumber);
        out.writeArray(rfu);
    }
}
