/*
 * Carries one channel number as a ModApi message. The body is a 16-bit channel field followed by
 * six rfu bytes, eight bytes in all, in the same order for read and write. The channel is kept in
 * a short but handed out as an unsigned int, so values 0 to 65535 round-trip and larger ints keep
 * only their low 16 bits.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

public class ObserveStart
    extends AbstractCommand
{
    public static final short MESSAGE = 0x012a;

    private short channelNumber = 0;
    /**
     * Six bytes that are read and written back as they are; they fill out the body after the
     * channel field.
     */
    private byte[] rfu = new byte[6];





    public ObserveStart()
    {
    }

    public ObserveStart(int channelNumber)
    {
        // Masking keeps the low 16 bits, so 65537 is stored as 1 and 65535 is stored as the short
        // -1.
        this.channelNumber = (short)(channelNumber & 0x0000ffff);
    }



    public int getChannelNumber()
    {
        // Masking undoes sign extension, so a stored short of -1 comes back as 65535.
        return (channelNumber & 0x0000ffff);
    }

    public void setChannelNumber(int channelNumber)
    {
        this.channelNumber = (short)(channelNumber & 0x0000ffff);
    }


    /***************************************************************************
     * Object overrides
     **************************************************************************/
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ObserveStart that = (ObserveStart)o;

        // Only the channel takes part in equality; the rfu bytes are ignored.
        if (channelNumber != that.channelNumber) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        return (channelNumber);
    }

    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer(ObserveStart.class.getSimpleName());
        buf.append('[');
        buf.append("channelNumber = ");
        // Appends the raw signed short, so channel 65535 prints as -1 here while getChannelNumber
        // returns 65535.
        buf.append(channelNumber);
        buf.append(']');
        return (buf.toString());
    }

    /***************************************************************************
     * ModApi data
     **************************************************************************/
    public int getModApiType()
    {
        return (MESSAGE);
    }

    public void readModApi(ModApiInput in, ProtocolVersion version)
        throws IOException
    {
        // The value is kept as the signed short it is read into; channels above 32767 are
        // recovered by the mask in getChannelNumber.
        channelNumber = in.readShort();
        in.readArray(rfu);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version)
        throws IOException
    {
        out.writeShort(channelNumber);
        out.writeArray(rfu);
    }
}
