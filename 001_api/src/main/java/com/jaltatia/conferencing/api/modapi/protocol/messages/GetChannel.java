/*
 * Channel request, message type 18. It carries a 16-bit channel number, a 17-wide zero-terminated
 * pin code and 5 reserved bytes. The channel number is stored as a signed short, but the int
 * accessors treat it as unsigned 0 to 65535.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

public class GetChannel extends AbstractCommand {
    public static final short MESSAGE = 18;

    private short channelNumber = 0;
    private String pinCode = "";
    private byte[] rfu = new byte[5];

    public GetChannel() {
    }

    public GetChannel(int channelNumber) {
        // Keeps the low 16 bits; for example 40000 is stored as the short -25536.
        this.channelNumber = (short) (channelNumber & 0xFFFF);
    }

    public int getChannelNumber() {
        // Masking undoes the sign extension, so the stored -25536 is returned as 40000.
        return channelNumber & 0xFFFF;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = (short) (channelNumber & 0xFFFF);
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GetChannel that = (GetChannel) o;
        // Compares the raw shorts, which are equal exactly when the unsigned channel numbers are
        // equal.
        if (channelNumber != that.channelNumber) {
            return false;
        }
        if (!pinCode.equals(that.pinCode)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the signed short value, so it can be negative; it stays consistent with equals
        // because both use the same two fields.
        int result = channelNumber;
        result = 31 * result + pinCode.hashCode();
        return result;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer("GetChannel");
        buf.append('[');
        buf.append("lineNum = ");
        // Appends the raw short, so numbers above 32767 appear as negative values here.
        buf.append(channelNumber);
        buf.append(", ");
        buf.append("pinCode = ");
        buf.append('\'');
        buf.append(pinCode);
        buf.append('\'');
        buf.append(']');
        return buf.toString();
    }

    @Override
    public int getModApiType() {
        return MESSAGE;
    }

    @Override
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        channelNumber = in.readShort();
        // The pin code is read in a 17-wide fixed field, matching the width writeModApi uses.
        pinCode = in.readFixedStringZ(17);
        in.readArray(rfu);
    }

    @Override
    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(channelNumber);
        out.writeFixedStringZ(17, pinCode);
        out.writeArray(rfu);
    }
}
