/*
 * Carries an operator chat line as a ModApi message: a 16-bit destination, a 9-byte source field,
 * a 61-byte message field and 68 rfu bytes. Every public constructor passes through the private
 * three-argument one, which sets the fields through the setters; destination defaults to 0 and
 * source to an empty string. toString shows the source when it holds non-blank text, otherwise
 * "broadcast" for destination 0, otherwise the destination number.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

public class OperatorChat
    extends AbstractCommand
{
    public static final short MESSAGE = 0x0122;    // 290

    /**
     * Stored as a short; getDestination hands it out as an unsigned value.
     */
    private short destination;
    private String source;
    private String message;
    private byte[] rfu = new byte[68];




    /**
     * Starts with an empty message, destination 0 and an empty source.
     */
    public OperatorChat()
    {
        this("");
    }

    public OperatorChat(String message)
    {
        this(0, message);
    }

    public OperatorChat(int destination, String message)
    {
        this(destination, "", message);
    }

    public OperatorChat(String source, String message)
    {
        this(0, source, message);
    }

    /**
     * Going through the setters means the destination is cut to 16 bits here too, e.g. 70000 is
     * stored as 4464.
     */
    private OperatorChat(int destination, String source, String message)
    {
        setDestination(destination);
        setSource(source);
        setMessage(message);
    }



    public void setDestination(int destination)
    {
        // The cast keeps the low 16 bits, so 65535 and -1 are stored as the same value.
        this.destination = (short) destination;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getSource()
    {
        return source;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    /***************************************************************************
     * Object overrides
     **************************************************************************/
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OperatorChat that = (OperatorChat)o;

        if (destination != that.destination) return false;
        // Two null messages are equal; a null and a non-null one are not. The source below is
        // compared the same way.
        if (message != null ? !message.equals(that.message) : that.message != null) return false;
        if (source != null ? !source.equals(that.source) : that.source != null) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = destination;
        result = 31 * result + (source != null ? source.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer(OperatorChat.class.getSimpleName());
        buf.append('[');
        // A non-blank source takes precedence, so the destination is never shown when a source is
        // present.
        if (source != null && source.trim().length() != 0)
        {
            buf.append("source = ");
            buf.append('\'');
            buf.append(source);
            buf.append('\'');
            buf.append(", ");
        }
        else if (destination == 0)
        {
            buf.append("broadcast, ");
        }
        else
        {
            buf.append("destination = ");
            // Appends the signed short, so destination 65535 prints as -1 here.
            buf.append(destination);
            buf.append(", ");
        }

        buf.append("message = ");
        buf.append('\'');
        buf.append(message);
        buf.append('\'');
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
        destination = in.readShort();
        // The widths 9 and 61 must match those passed to writeFixedStringZ in writeModApi, or
        // every following field shifts.
        source = in.readFixedStringZ(9);
        message = in.readFixedStringZ(61);
        in.readArray(rfu);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version)
        throws IOException
    {
        out.writeShort(destination);
        out.writeFixedStringZ(9, source);
        out.writeFixedStringZ(61, message);
        out.writeArray(rfu);
    }

    public int getDestination()
    {
        // Masking turns the sign-extended short back into 0..65535.
        return (destination & 0xffff);
    }
}
