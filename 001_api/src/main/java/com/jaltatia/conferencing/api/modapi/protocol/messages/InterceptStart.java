package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * Start a channel intercept.
 *
 * <p>
 * <b>Abstract:</b><br/>
 * This message begins a channel intercept, identified by a moderator channel number
 * and an intercept channel number. An intercept can be ended by issuing the
 * InterceptEnd message.
 * <br><br>
 *
 * <table border="1">
 * <tr><th>Type</th></tr>
 * <tr><td>420</td></tr>
 * </table>
 * </p>
 *
 * @see InterceptEnd
 */
public class InterceptStart extends AbstractCommand {

    public final static short MESSAGE = 0x01A4;
    private short moderatorChannelNumber;
    private short interceptChannelNumber;
    private final byte rfu[] = new byte[4];

    /**
     * Empty Constructor. You should then use
     * {@link #setModeratorChannelNumber(int)} and {@link #setInterceptChannelNumber(int)}.
     */
    public InterceptStart() {
        // -1 is stored as the short 0xFFFF, so the getter returns 65535 for the default intercept
        // channel.
        this(0, -1);
    }
    /**
     * @param moderatorChannelNumber the moderator channel number to use for the intercept command.
     * @see #setModeratorChannelNumber(int)
     * @see #InterceptStart(int, int)
     */
    public InterceptStart(int moderatorChannelNumber) {
        this(moderatorChannelNumber, -1);
    }

    /**
     * @param moderatorChannelNumber the moderator channel number to use for the intercept command.
     * @param interceptChannelNumber the interceptor channel number to use for the intercept command.
     * @see #setInterceptChannelNumber(int)
     * @see #setModeratorChannelNumber(int)
     */
    public InterceptStart(int moderatorChannelNumber, int interceptChannelNumber) {
        setModeratorChannelNumber(moderatorChannelNumber);
        setInterceptChannelNumber(interceptChannelNumber);
    }


    /**
     * @param moderatorChannelNumber the moderator channel number to use for the intercept command.
     *
     * @see #getModeratorChannelNumber()
     */
    public void setModeratorChannelNumber(int moderatorChannelNumber){
        // The cast keeps the low 16 bits without any range check, so 65536 becomes 0 and 70000
        // becomes 4464.
        this.moderatorChannelNumber = (short) moderatorChannelNumber;
    }

    /**
     * @param interceptChannelNumber the intercept channel number to use for the intercept command.
     *
     * @see #getInterceptChannelNumber()
     */
    public void setInterceptChannelNumber(int interceptChannelNumber){
        this.interceptChannelNumber = (short) interceptChannelNumber;
    }

    // Overridden Object methods
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InterceptStart that = (InterceptStart) o;

        // Compares raw shorts, so passing -1 or 65535 to a setter gives equal messages.
        if (interceptChannelNumber != that.interceptChannelNumber) return false;
        if (moderatorChannelNumber != that.moderatorChannelNumber) return false;

        return true;
    }

    public int hashCode() {
        int result = (int) moderatorChannelNumber;
        result = 31 * result + (int) interceptChannelNumber;
        return result;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("InterceptStart");
        buf.append('[');

        buf.append("moderatorChannelNumber");
        buf.append(" = ");
        // Prints the signed short, so the default intercept channel shows as -1 while the getter
        // returns 65535.
        buf.append(this.moderatorChannelNumber);
        buf.append(", ");
        buf.append("interceptChannelNumber");
        buf.append(" = ");
        buf.append(this.interceptChannelNumber);

        buf.append(']');
        return buf.toString();
    }


    public int getModApiType() {
        return MESSAGE;
    }

    /**
     * Wire body is the moderator channel and the intercept channel as 2-byte values, then 4
     * reserved bytes. This is the same layout as InterceptEnd.
     */
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        moderatorChannelNumber = in.readShort();
        interceptChannelNumber = in.readShort();
        in.readArray(rfu);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(moderatorChannelNumber);
        out.writeShort(interceptChannelNumber);
        out.writeArray(rfu);
    }

    // Getters

    /**
     * @return the intercept channel number
     *
     * @see #setInterceptChannelNumber(int)
     */
    public int getInterceptChannelNumber() {
        // Masking gives 0..65535.
        return this.interceptChannelNumber & 0xFFFF;
    }

    /**
     * @return the moderator channel number
     *
     * @see #setModeratorChannelNumber(int)
     */
    public int getModeratorChannelNumber() {
        return this.moderatorChannelNumber & 0xFFFF;
    }

}
