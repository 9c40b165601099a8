/*
 * Holds a dial request for one channel and converts it to and from the ModApi wire form.
 * Constructors and setters store text into fixed-size byte arrays through injectString, and
 * getters read it back through extractString. readModApi and writeModApi move every field,
 * reserved ones included, in one fixed order, so the two methods must list the fields identically.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * A message requesting that this channel be dialed.
 */
@SuppressWarnings({"unused"})
public class ChannelDial extends AbstractCommand {
    public static final short MESSAGE = (short) 0x00e0;

    // Kept as a signed short, and getChannelNumber masks it back to 0..65535, so 65535 is stored
    // as -1 and still reads back as 65535.
    private short channelNumber;
    private byte[] channelName = new byte[21];
    private byte[] dialString40 = new byte[41];
    private byte[] companyName = new byte[21];
    private byte waitNot;
    private byte append;
    private byte dialOnly;

    // Reserved bytes sit between the flags and dialString256 on the wire. Nothing sets them, so
    // they hold zeros for a new object and the received bytes after readModApi.
    private byte[] rfu1 = new byte[8];

    private byte[] dialString256 = new byte[256 + 1];
    private byte[] rfu2 = new byte[3];

    // All three flags start at 0, which isBlocking reports as blocking and getAppend as false.
    public ChannelDial() {
        this.waitNot = 0;
        this.append = 0;
        this.dialOnly = 0;
    }

    // The blocking and dial-only flags stay at 0; only append comes from the caller.
    public ChannelDial(int channelNumber, String srcName, String dialString, String company, boolean append) {
        // Masking keeps the low 16 bits, so 70000 becomes 4464 (70000 - 65536).
        this.channelNumber = (short) (channelNumber & 0xFFFF);
        injectString(channelName, srcName);
        injectString(companyName, company);
        // The dial string goes into both the 41-byte dialString40 and the 257-byte dialString256.
        // setDialString does the same, so keep the two in step.
        injectString(dialString40, dialString);
        injectString(dialString256, dialString);
        this.dialOnly = 0;
        this.waitNot = 0;
        this.append = (byte) (append ? 1 : 0);
    }

    // Compares the text of dialString256, companyName and channelName, plus channelNumber. The
    // waitNot, append and dialOnly flags and dialString40 are not compared.
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ChannelDial that = (ChannelDial) o;

        if (!extractString(dialString256).equals(extractString(that.dialString256)))
            return false;
        if (!extractString(companyName).equals(extractString(that.companyName)))
            return false;
        if (!extractString(channelName).equals(extractString(that.channelName)))
            return false;

        // Raw signed shorts are compared, which gives the same answer as comparing the masked
        // values, since the masking maps each short to one value.
        return channelNumber == that.channelNumber;

    }

    // Uses only the channel number and the dial string text, both of which equals compares, so
    // equal objects hash alike. Channel 0 gives 0 for any dial string.
    public int hashCode() {
        int result = channelNumber;
        result = 31 * result;
        result = result * extractString(dialString256).hashCode();
        return result;
    }

    // The channel number prints as a signed short, and the dial string shown is dialString256, not
    // dialString40.
    public String toString() {
        StringBuffer buf = new StringBuffer("ChannelDial");
        buf.append('[');

        buf.append("ChannelNumber = ");
        buf.append(channelNumber);
        buf.append(", ");

        buf.append("channelName = ");
        buf.append(extractString(channelName));
        buf.append(", ");

        buf.append("companyName = ");
        buf.append(extractString(companyName));
        buf.append(", ");

        buf.append("waitNot = ");
        buf.append(waitNot);
        buf.append(", ");

        buf.append("append = ");
        buf.append(append);
        buf.append(", ");

        buf.append("dialOnly = ");
        buf.append(dialOnly);
        buf.append(", ");

        buf.append("dialString = ");
        buf.append(extractString(dialString256));


        buf.append(']');
        return buf.toString();
    }

    public int getModApiType() {
        return MESSAGE;
    }

    // Field order must match writeModApi exactly. The reserved arrays are read so that every byte
    // of the message body is taken in.
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        channelNumber = in.readShort();
        in.readArray(channelName);
        in.readArray(dialString40);
        in.readArray(companyName);
        waitNot = in.readByte();
        append = in.readByte();
        dialOnly = in.readByte();
        in.readArray(rfu1);
        in.readArray(dialString256);
        in.readArray(rfu2);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(channelNumber);
        out.writeArray(channelName);
        out.writeArray(dialString40);
        out.writeArray(companyName);
        out.writeByte(waitNot);
        out.writeByte(append);
        out.writeByte(dialOnly);
        out.writeArray(rfu1);
        out.writeArray(dialString256);
        out.writeArray(rfu2);
    }

    public boolean getAppend() {
        // Any nonzero byte read from the wire counts as true.
        return append != 0;
    }

    public String getChannelName() {
        return extractString(channelName);
    }

    public int getChannelNumber() {
        return channelNumber & 0xffff;
    }

    public String getChannelCompany() {
        return extractString(companyName);
    }

    // Reads the 257-byte copy rather than dialString40.
    public String getDialString() {
        return extractString(dialString256);
    }

    public void setAppend(boolean append) {
        this.append = (byte) (append ? 1 : 0);
    }

    public void setChannelName(String channelName) {
        injectString(this.channelName, channelName);
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = (short) (channelNumber & 0xFFFF);
    }

    public void setChannelCompany(String companyName) {
        injectString(this.companyName, companyName);
    }

    public void setDialString(String dialString) {
        injectString(dialString256, dialString);
        injectString(this.dialString40, dialString);
    }

    // waitNot is the inverse of blocking: true stores 0 and false stores 1.
    public void setBlocking(boolean blocking) {
        waitNot = (byte) (blocking ? 0 : 1);
    }

    public boolean isBlocking() {
        // Any nonzero waitNot received counts as non-blocking, not only 1.
        return waitNot == 0;
    }
}
