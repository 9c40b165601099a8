/*
 * Holds a response describing a channel's recording: channel, current size, conference, a 9-byte
 * recording file name and a mode byte, with 16 reserved bytes after them on the wire. Numeric
 * fields are stored as signed short or byte values, and each numeric getter masks them back to an
 * unsigned range. equals looks at the channel, the conference and the raw file name bytes, while
 * hashCode uses only the file name bytes.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;
import java.util.Arrays;

/**
 * A response to give channel recording information
 */
public class ChannelRecordingDetailsResponse extends AbstractCommand {

    public static final short MESSAGE = (short) 14;

    private short channelNumber;

    private short currentSize;

    private short conferenceNumber;

    private final byte[] recordingFilename = new byte[9];

    private byte mode;

    private final byte[] rfu = new byte[16];


    public ChannelRecordingDetailsResponse() {

    }

    public ChannelRecordingDetailsResponse(int channelNumber) {
        setChannelNumber(channelNumber);
    }

    public void setChannelNumber(int channelNumber) {
        // Only the low 16 bits survive, so 65537 is stored as 1.
        this.channelNumber = (short) (channelNumber & 0xFFFF);
    }

    public int getChannelNumber() {
        return channelNumber & 0xFFFF;
    }

    public void setCurrentSize(int currentSize) {
        // Values above 32767 are stored negative, so 40000 becomes -25536, and getCurrentSize
        // returns 40000 again.
        this.currentSize = (short) (currentSize & 0xFFFF);
    }

    public int getCurrentSize() {
        return currentSize & 0xFFFF;
    }

    public void setConferenceNumber(int conferenceNumber) {
        this.conferenceNumber = (short) (conferenceNumber & 0xFFFF);
    }

    public int getConferenceNumber() {
        return conferenceNumber & 0xFFFF;
    }

    public void setRecordingFilename(String recordingFilename) {
        injectString(this.recordingFilename, recordingFilename);

    }

    public String getRecordingFilename() {
        return extractString(this.recordingFilename);
    }

    public void setMode(int mode) {
        // Keeps the low 8 bits, so 300 becomes 44 (300 - 256).
        this.mode = (byte) (mode & 0xff);

    }

    public int getMode() {
        return mode & 0xff;
    }

    public boolean equals(Object o) {
        if (o == this)
            return true;
        else if (o instanceof ChannelRecordingDetailsResponse) {
            ChannelRecordingDetailsResponse obj = (ChannelRecordingDetailsResponse) o;
            // currentSize and mode are not compared. The file name is compared byte for byte,
            // including any bytes after the text. Because the check uses instanceof, an instance
            // of a subclass can also compare equal.
            return this.channelNumber == obj.channelNumber
                && this.conferenceNumber == obj.conferenceNumber
                && Arrays.equals(this.recordingFilename, obj.recordingFilename);
        }
        return false;
    }

    public int hashCode() {
        // Objects that equals accepts have identical file name arrays, so their hashes match.
        return Arrays.hashCode(recordingFilename);
    }

    /**
     * Prints the raw signed fields, so a channel above 32767 shows as a negative number here.
     */
    public String toString() {
        return new StringBuilder()
            .append("<ChannelRecordingDetailsResponse (").append(channelNumber)
            .append(") [conference: ").append(conferenceNumber)
            .append("] [recording name: ").append('"').append(extractString(this.recordingFilename))
            .append("] [current size: ").append(currentSize)
            .append("]> [Modapi message - ").append(MESSAGE).append("]")
            .toString();
    }


    public int getModApiType() {
        return MESSAGE;
    }

    /**
     * Order must mirror writeModApi; mode and the reserved block are read even though equals
     * ignores them.
     */
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        channelNumber = in.readShort();
        currentSize = in.readShort();
        conferenceNumber = in.readShort();
        in.readArray(recordingFilename);
        mode = in.readByte();
        in.readArray(rfu);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(channelNumber);
        out.writeShort(currentSize);
        out.writeShort(conferenceNumber);
        out.writeArray(recordingFilename);
        out.writeByte(mode);
        out.writeArray(rfu);
    }
}
