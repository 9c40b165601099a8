/*
 * Command that asks for a signal-to-noise measurement on one channel, carrying a channel number, a
 * duration and an enable byte. The two-argument constructor turns the measurement on with the
 * given duration, while the one-argument constructor turns it off with a duration of 1. The
 * accessors convert between unsigned ints or booleans and the raw short and byte fields that the
 * wire methods copy.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

public class MeasureChannelSNR extends AbstractCommand {

    final static public short MESSAGE = 86;

    private short channelNumber;
    /**
     * The setters and constructors store only 0 or 1; isEnabled treats any nonzero byte read from
     * the stream as true.
     */
    private byte enabled;
    private short duration;
    private byte[] rfu = new byte[3];

    public MeasureChannelSNR() {
    }

    public MeasureChannelSNR(int channelNumber, int duration) {
        this.channelNumber = (short)(channelNumber & 0xffff);
        this.duration = (short)(duration & 0xffff);
        this.enabled = 1;
    }

    public MeasureChannelSNR(int channelNumber) {
        this.channelNumber = (short)(channelNumber & 0xffff);
        this.duration = 1;
        this.enabled = 0;
    }

    // ============================ Accessor methods =======================

    public int getChannelNumber() {
        return channelNumber & 0xFFFF;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = (short)(channelNumber & 0xFFFF);
    }

    public int getDuration() {
        return duration & 0xFFFF;
    }

    public void setDuration(int duration) {
        this.duration = (short)(duration & 0xFFFF);
    }

    public boolean isEnabled() {
        return enabled != 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = (byte) (enabled ? 1 : 0);
    }

    // ======================= Required methods =============================

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        MeasureChannelSNR that = (MeasureChannelSNR) o;

        if (channelNumber != that.channelNumber)
            return false;
        if (duration != that.duration)
            return false;
        if (enabled != that.enabled)
            return false;
        return true;
    }

    public int hashCode() {
        // Only the channel number is hashed, which stays consistent with equals because equal
        // objects share it.
        return channelNumber;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("MeasureChannelSNR");
        buf.append('[');
        buf.append("channelNumber = ");
        buf.append(channelNumber);
        // duration is a signed short, so it is printed only when it lies between 1 and 32767; a 0
        // is omitted, and so is a stored 40000, whose raw value is -25536.
        if(duration > 0) {
            buf.append(", ");
            buf.append("duration = ");
            buf.append(duration);
        }
        buf.append(", ");
        buf.append("enabled = ");
        buf.append(isEnabled());
        buf.append(']');
        return buf.toString();
    }

    public int getModApiType() {
        return MESSAGE;
    }

    /**
     * Wire order is channel, duration, enabled byte, then 3 reserved bytes, which differs from the
     * field declaration order; writeModApi must mirror it.
     */
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        channelNumber = in.readShort();
        duration = in.readShort();
        enabled = in.readByte();
        in.readArray(rfu);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(channelNumber);
        out.writeShort(duration);
        out.writeByte(enabled);
        out.writeArray(rfu);
    }

}
