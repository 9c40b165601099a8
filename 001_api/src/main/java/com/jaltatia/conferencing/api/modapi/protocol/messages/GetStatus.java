package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * Request the status for a range of channels or conferences.
 *
 * <p>
 * <b>Discussion:</b><br/>
 * This message identifies a range of items to be reported on, between a start number
 * and an end number, for the given base.
 * <br>
 *
 * <table border="1">
 * <tr><th>Type</th></tr>
 * <tr><td>228</td></tr>
 * </table>
 * </p>
 */
public class GetStatus extends AbstractCommand {

    public final static short MESSAGE = 0x00E4;

    /**
     * Requests the status of all the channels in range.
     */
    public GetStatus() {
        // Base 0x0300 is the value toString prints as "channels". The range 0..0xFFFF covers every
        // item.
        this(0x0300, 0, 0xFFFF);
    }

    /**
     * @param base The base of the GetStatus message.
     * @see #GetStatus(int, int, int)
     * @see #getBase()
     * @see #setBase(int)
     */
    public GetStatus(int base) {
        this(base, 0, 0xFFFF);
    }

    /**
     * The start number and end number are set to the same number.
     *
     * @param base  The base of the GetStatus message.
     * @param number The number to inject to the start and number parameters.
     * @see #GetStatus(int, int, int)
     * @see #getBase()
     * @see #setBase(int)
     */
    public GetStatus(int base, int number) {
        // Start and end are equal, so only one item is requested.
        this(base, number, number);
    }

    /**
     * @param base     The base of the GetStatus message.
     * @param startNumber The start number.
     * @param endNumber   The end number.
     * @see #getBase()
     * @see #setBase(int)
     * @see #getStartNumber()
     * @see #setStartNumber(int)
     * @see #getEndNumber()
     * @see #setEndNumber(int)
     */
    public GetStatus(int base, int startNumber, int endNumber) {
        this.base = (short) (base & 0xFFFF);
        // Arguments may come in either order. The lower becomes start, floored at 0, and the
        // higher becomes end, capped at 0xFFFF. For example, (b, 10, 5) gives start 5 and end 10,
        // and (b, -3, 70000) gives 0 and 65535.
        this.startNumber = Math.max(0, Math.min(startNumber, endNumber));
        this.endNumber = Math.min(0xFFFF, Math.max(startNumber, endNumber));
    }

    public int getEndNumber() {
        return endNumber;
    }

    public int getStartNumber() {
        return startNumber;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GetStatus getStatus = (GetStatus) o;

        if (base != getStatus.base) return false;
        if (endNumber != getStatus.endNumber) return false;
        if (startNumber != getStatus.startNumber) return false;

        return true;
    }

    public int hashCode() {
        // base contributes its signed short value.
        int result = (int) base;
        result = 31 * result + startNumber;
        result = 31 * result + endNumber;
        return result;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("GetStatus");
        buf.append('[');

        if (base == 0x0300)
            buf.append("channels");
        else if (base == 0x0100)
            buf.append("conferences");
        else {
            buf.append("type = ");
            buf.append("0x").append(Integer.toHexString(base));
        }

        buf.append(", ");
        buf.append("from = ");
        buf.append(startNumber);
        // An end of 0xFFFF means up to the top of the range, so "to" is omitted.
        if (endNumber != 0xFFFF) {
            buf.append(", ");
            buf.append("to = ");
            buf.append(endNumber);
        }

        buf.append(']');
        return buf.toString();
    }

    /**
     * Message Members:
     * short base;
     * short startNumber;
     * short endNumber;
     * byte rfu[26];
     */

    private short base;
    /**
     * Held as ints in 0..0xFFFF and sent as 2-byte values.
     */
    private int startNumber = 0;
    private int endNumber = 0xFFFF;
    private byte[] rfu = new byte[26];

    public int getModApiType() {
        return MESSAGE;
    }

    /**
     * Wire body is base, start and end as 2-byte values, then 26 reserved bytes, 32 bytes in all.
     */
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        base = in.readShort();
        // Masked so values above 0x7FFF read back as positive. For example, 0xFFFF reads as 65535,
        // not -1.
        startNumber = in.readShort() & 0xFFFF;
        endNumber = in.readShort() & 0xFFFF;
        in.readArray(rfu);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(base);
        out.writeShort(startNumber);
        out.writeShort(endNumber);
        out.writeArray(rfu);
    }


    //#######################################################################//
    //                                  METHODS                              //
    //#######################################################################//

    /**
     * Returns the base used for the status command.
     *
     * @return the base used for the status command.
     * @see #setBase(int)
     */
    public int getBase() {
        // base is kept as a signed short, and masking gives 0..65535.
        return base & 0xFFFF;
    }

    /**
     * Set the base of the status command. The base indicates if the request is for a status of a conference
     * or a Channel.
     * Known bases are:
     * <br><ul>
     * <li>0x0300 - Channels </li>
     * <li>0x0100 - Conferences</li>
     * </ul>
     * <br>
     * This value is coded injected in a short but it is used here as an unsigned short.
     * You should take this value as an unsigned short to manipulate it.
     *
     * @param base the base to set.
     * @see #getBase()
     */
    public void setBase(int base) {
        this.base = (short) (base & 0xFFFF);
    }

    /**
     * Set the last range number for which the status is to be retrieved.
     * This value is injected into a short and it is used here
     * as an unsigned short that is why we protect our set against values over 0xFFFF.
     *
     * @param endNumber the endNumber to set
     * @see #getEndNumber()
     */
    public void setEndNumber(int endNumber) {
        // Clamped on its own. The setters never reorder the range, so start may exceed end after
        // using them.
        this.endNumber = Math.max(0, Math.min(endNumber, 0xFFFF));
    }

    /**
     * Set the start of the range number for which the status is to be retrieved.
     * This value is injected into a short and it is used here
     * as an unsigned short that is why we protect our set against values over 0xFFFF.
     *
     * @param startNumber the startNumber to set
     * @see #getStartNumber()
     */
    public void setStartNumber(int startNumber) {
        // Same clamping as the end setter, so -5 becomes 0 and 70000 becomes 65535.
        this.startNumber = Math.max(0, Math.min(startNumber, 0xFFFF));
    }

}
