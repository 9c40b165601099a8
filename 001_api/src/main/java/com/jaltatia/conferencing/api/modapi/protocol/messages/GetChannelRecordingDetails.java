/*
 * Recording-details request for one channel, message type 21. The payload is a 16-bit channel
 * number followed by 6 reserved bytes. The number is stored as a signed short and is exposed as
 * unsigned through getChannelNumber.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

public class GetChannelRecordingDetails extends AbstractCommand {

    public static final short MESSAGE = 21;

    private short channelNumber;
    private final byte[] rfu = new byte[6];

    public GetChannelRecordingDetails() {
    }

    public GetChannelRecordingDetails(int channelNumber) {
        setChannelNumber(channelNumber);
    }

    public void setChannelNumber(int channelNumber) {
        // Keeps the low 16 bits; for example 65535 is stored as -1 and read back as 65535.
        this.channelNumber = (short) (channelNumber & 0xFFFF);
    }

    public int getChannelNumber() {
        return channelNumber & 0xFFFF;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Uses instanceof, so a subclass instance with the same channel number also counts as
        // equal.
        if (!(o instanceof GetChannelRecordingDetails)) {
            return false;
        }

        final GetChannelRecordingDetails obj = (GetChannelRecordingDetails) o;
        return channelNumber == obj.channelNumber;
    }

    @Override
    public int hashCode() {
        // Returns the signed short, which may be negative; it agrees with equals because both use
        // only the channel number.
        return channelNumber;
    }

    @Override
    public String toString() {
        // Appends the raw short, so channels above 32767 appear as negative numbers.
        return "<GetChannelRecordingDetails (" + channelNumber + ")> [Modapi message - " + MESSAGE + "]";
    }

    @Override
    public int getModApiType() {
        return MESSAGE;
    }

    @Override
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        // Reads the 2-byte number, then the 6 reserved bytes, in the order writeModApi writes
        // them.
        channelNumber = in.readShort();
        in.readArray(rfu);
    }

    @Override
    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(channelNumber);
        out.writeArray(rfu);
    }
}
