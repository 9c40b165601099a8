package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;
import java.util.Date;

/**
 * Bridge time command.
 */
public class BridgeTime extends AbstractCommand {
    public static final short MESSAGE = 63;

    private int time;
    /**
     * Only readModApi sets tz. Constructors and setTime leave it 0, and toString does not show it.
     */
    private byte tz;
    private final byte[] rfu = new byte[3];

    public BridgeTime() {
    }

    public BridgeTime(long timeMillis) {
        // Stores whole seconds, truncating toward zero: 1500 ms becomes 1 s and reads back as 1000
        // ms. Second counts beyond the int range wrap in the cast.
        time = (int) (timeMillis / 1000);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BridgeTime that = (BridgeTime) o;

        if (time != that.time) return false;
        if (tz != that.tz) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = time;
        result = 31 * result + (int) tz;
        return result;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer("BridgeTime");

        buf.append('[');
        buf.append(new Date(getTimeMillis()));
        buf.append(']');

        return buf.toString();
    }

    public long getTimeMillis() {
        // The 1000L keeps the product in long; 2,000,000,000 s multiplied in int arithmetic would
        // overflow.
        return time * 1000L;
    }

    /**
     * Get the type of the ModAPI message. The message is identified with a
     * short, generally, and the length and content will vary depending on the
     * message type.
     *
     * @return the type of the message
     */
    public int getModApiType() {
        return MESSAGE;
    }

    /**
     * Read a message from the supplied stream
     *
     * @param in      the modapi input stream from which to read
     * @param version the protocol version
     * @throws IOException if an I/O error occurs
     */
    public void readModApi(ModApiInput in, ProtocolVersion version)
        throws IOException {
        // Fixed 8-byte body: 4 bytes of seconds, 1 tz byte, and 3 reserved bytes that are written
        // back as read.
        time = in.readInt();
        tz = in.readByte();
        in.readArray(rfu);
    }

    /**
     * Write a message out to the stream
     *
     * @param out     the modapi output stream to which to write
     * @param version the protocol version
     * @throws IOException if an I/O error occurs
     */
    public void writeModApi(ModApiOutput out, ProtocolVersion version)
        throws IOException {
        out.writeInt(time);
        out.writeByte(tz);
        out.writeArray(rfu);
    }

    public void setTime(long timeMillis) {
        // Truncates to whole seconds like the constructor, so sub-second precision is lost.
        time = (int) (timeMillis / 1000);
    }
}
