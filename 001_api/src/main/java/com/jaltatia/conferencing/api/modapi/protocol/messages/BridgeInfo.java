/*
 * Holds a bridge-info response with type code 72 and converts it to and from a fixed binary
 * layout. readModApi and writeModApi handle the fields in the same order: a short level, two
 * auto-extend bytes, an int, 32 plus 32 flag bytes, two flag bytes, a short channel count, one
 * flag byte, and then 146 reserved bytes. The accessors turn the auto-extend bytes into AutoExtend
 * values. equals and hashCode cover every decoded field but not the reserved bytes.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.api.modapi.protocol.types.AutoExtend;

import java.io.IOException;
import java.util.Arrays;

/**
 * BRIDGE_INFO
 */
public class BridgeInfo extends AbstractResponse {
    /**
     * Type code returned by getModApiType; it identifies this layout among the other ModAPI
     * messages.
     */
    public static final short MESSAGE = 72;

    private short level;
    /**
     * Kept as the raw wire byte and converted through AutoExtend only when read, so a value
     * AutoExtend does not accept still survives a read-then-write round trip.
     */
    private byte autoExtendDuration;
    private byte autoExtendPorts;
    private int autoSecCodes;
    // one byte per flag on the wire
    private boolean[] featureInstalled = new boolean[32];
    /**
     * Both flag arrays are fixed at 32 entries, and that length sets how many bytes readModApi
     * consumes and writeModApi emits for each array.
     */
    private boolean[] featureInstalled2 = new boolean[32];
    private boolean offBridgeRecord;
    private boolean analogMusic;
    private short numMusicChans;
    private boolean confNameReq;
    /**
     * Reserved block that is filled on read and written back unchanged, so a decoded-then-encoded
     * message keeps these bytes; equals, hashCode and toString ignore it.
     */
    private byte[] rfu1 = new byte[146];

    public int getAutoSecCodes() {
        return autoSecCodes;
    }

    public void setAutoSecCodes(int autoSecCodes) {
        this.autoSecCodes = autoSecCodes;
    }

    public short getLevel() {
        return level;
    }

    public void setLevel(short level) {
        this.level = level;
    }

    public short getNumMusicChans() {
        return numMusicChans;
    }

    public void setNumMusicChans(short numMusicChans) {
        this.numMusicChans = numMusicChans;
    }

    public boolean isAnalogMusic() {
        return analogMusic;
    }

    public void setAnalogMusic(boolean analogMusic) {
        this.analogMusic = analogMusic;
    }

    public boolean isConfNameReq() {
        return confNameReq;
    }

    public void setConfNameReq(boolean confNameReq) {
        this.confNameReq = confNameReq;
    }

    public boolean isOffBridgeRecord() {
        return offBridgeRecord;
    }

    public void setOffBridgeRecord(boolean offBridgeRecord) {
        this.offBridgeRecord = offBridgeRecord;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BridgeInfo that = (BridgeInfo) o;

        if (analogMusic != that.analogMusic) return false;
        if (autoExtendDuration != that.autoExtendDuration) return false;
        if (autoExtendPorts != that.autoExtendPorts) return false;
        if (autoSecCodes != that.autoSecCodes) return false;
        if (confNameReq != that.confNameReq) return false;
        if (level != that.level) return false;
        if (numMusicChans != that.numMusicChans) return false;
        if (offBridgeRecord != that.offBridgeRecord) return false;
        // Arrays.equals compares the flags element by element, because the array references of two
        // instances always differ.
        if (!Arrays.equals(featureInstalled, that.featureInstalled)) return false;
        if (!Arrays.equals(featureInstalled2, that.featureInstalled2)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        // Starts from level and folds in each field with factor 31, using the same fields as
        // equals so that equal objects get equal hashes.
        result = (int) level;
        result = 31 * result + (int) autoExtendDuration;
        result = 31 * result + (int) autoExtendPorts;
        result = 31 * result + autoSecCodes;
        result = 31 * result + Arrays.hashCode(featureInstalled);
        result = 31 * result + Arrays.hashCode(featureInstalled2);
        result = 31 * result + (offBridgeRecord ? 1 : 0);
        result = 31 * result + (analogMusic ? 1 : 0);
        result = 31 * result + (int) numMusicChans;
        result = 31 * result + (confNameReq ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Lists all 64 flags, leaving a trailing ", " before each closing brace; the reserved
        // bytes are not shown.
        StringBuffer buf = new StringBuffer("BridgeInfo");

        buf.append('[');
        buf.append("confNameReq = ").append(confNameReq).append(", ");
        buf.append("level = ").append(level).append(", ");
        buf.append("autoExtendDuration = ").append(autoExtendDuration).append(", ");
        buf.append("autoExtendPorts = ").append(autoExtendPorts).append(", ");
        buf.append("autoSecCodes = ").append(autoSecCodes).append(", ");
        buf.append("featureInstalled = {");
        for (boolean i : featureInstalled) {
            buf.append(i).append(", ");
        }
        buf.append("}, ");
        buf.append("featureInstalled2 = {");
        for (boolean i : featureInstalled2) {
            buf.append(i).append(", ");
        }
        buf.append("}, ");
        buf.append("offBridgeRecord = ").append(offBridgeRecord).append(", ");
        buf.append("analogMusic = ").append(analogMusic).append(", ");
        buf.append("numMusicChans = ").append(numMusicChans);
        buf.append(']');

        return buf.toString();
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
        // The read order must mirror writeModApi field for field, or every later field shifts. The
        // version argument does not change the layout.
        level = in.readShort();
        autoExtendDuration = in.readByte();
        autoExtendPorts = in.readByte();
        autoSecCodes = in.readInt();
        for (int i = 0; i < featureInstalled.length; i++) {
            // Any nonzero byte reads as true, while writing emits only 1 or 0, so a wire byte of 5
            // comes back out as 1.
            featureInstalled[i] = in.readByte() != 0;
        }
        for (int i = 0; i < featureInstalled2.length; i++) {
            featureInstalled2[i] = in.readByte() != 0;
        }
        offBridgeRecord = in.readByte() != 0;
        analogMusic = in.readByte() != 0;
        numMusicChans = in.readShort();
        confNameReq = in.readByte() != 0;
        // Consumes exactly rfu1.length (146) bytes so the stream ends up just past this message.
        in.readArray(rfu1);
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
        // Writes the raw auto-extend bytes as stored, whether or not the getters could map them.
        out.writeShort(level);
        out.writeByte(autoExtendDuration);
        out.writeByte(autoExtendPorts);
        out.writeInt(autoSecCodes);
        for (int i = 0; i < featureInstalled.length; i++) {
            out.writeByte(featureInstalled[i] ? (byte) 1 : (byte) 0);
        }
        for (int i = 0; i < featureInstalled2.length; i++) {
            out.writeByte(featureInstalled2[i] ? (byte) 1 : (byte) 0);
        }
        out.writeByte(offBridgeRecord ? (byte) 1 : (byte) 0);
        out.writeByte(analogMusic ? (byte) 1 : (byte) 0);
        out.writeShort(numMusicChans);
        out.writeByte(confNameReq ? (byte) 1 : (byte) 0);
        out.writeArray(rfu1);
    }

    public AutoExtend getAutoExtendDuration() {
        try {
            // If AutoExtend.valueOf rejects the stored byte with IllegalArgumentException, callers
            // get null instead of an exception, so they must handle null for unrecognised values.
            return AutoExtend.valueOf(autoExtendDuration);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public AutoExtend getAutoExtendPorts() {
        try {
            return AutoExtend.valueOf(autoExtendPorts);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean isFeatureInstalled(int index) {
        // Index must be 0 to 31; anything else throws ArrayIndexOutOfBoundsException, and the same
        // holds for the other flag accessors.
        return featureInstalled[index];
    }

    public boolean isFeatureInstalled2(int index) {
        return featureInstalled2[index];
    }

    public void setAutoExtendDuration(AutoExtend autoExtendDuration) {
        // A null argument throws NullPointerException at toInt. The cast keeps only the low 8
        // bits, so toInt returning 300 would store 44.
        this.autoExtendDuration = (byte) autoExtendDuration.toInt();
    }

    public void setAutoExtendPorts(AutoExtend autoExtendPorts) {
        this.autoExtendPorts = (byte) autoExtendPorts.toInt();
    }

    public void setFeatureInstalled(int index, boolean value) {
        featureInstalled[index] = value;
    }

    public void setFeatureInstalled2(int index, boolean value) {
        featureInstalled2[index] = value;
    }
}
