/*
 * Represents a hold request for one channel with a chosen music source, serialized as a 16-bit
 * channel number, one music-source byte and one reserved byte. Constructors that omit the music
 * source keep the default of 1. equals and hashCode compare both fields.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * A command for putting this channel on hold
 */
@SuppressWarnings({"unused"})
public class ChannelPutOnHold extends AbstractCommand {
    public static final short MESSAGE = (short) 0x018c;

    private short channelNumber = 0;
    // Stored signed; getMusicSource masks it, so 200 set through setMusicSource reads back as 200
    // rather than -56.
    private byte musicSource = 1;
    private final byte[] rfu = new byte[1];

    public ChannelPutOnHold() {
    }

    public ChannelPutOnHold(int channelNumber) {
        // The music source stays at its default of 1.
        this.channelNumber = (short)channelNumber;
    }

    public ChannelPutOnHold(int channelNumber, int musicSource) {
        this.channelNumber = (short)channelNumber;
        this.musicSource = (byte)musicSource;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ChannelPutOnHold that = (ChannelPutOnHold) o;

        if (channelNumber != that.channelNumber) return false;
        if (musicSource != that.musicSource) return false;

        return true;
    }

    public int hashCode() {
        int result = channelNumber;
        // Combines the same two fields that equals compares, using a multiplier of 31, so equal
        // objects share a hash.
        result = 31 * result + (int)musicSource;
        return result;
    }

    public int getModApiType() {
        return MESSAGE;
    }    
    
    // Order must match writeModApi: channel, then music source, then the reserved byte.
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        channelNumber = in.readShort();
        musicSource = in.readByte();
        in.readArray(rfu);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(channelNumber);
        out.writeByte(musicSource);
        out.writeArray(rfu);
    }

    public int getChannelNumber() {
        return channelNumber & 0xFFFF;
    }

    public int getMusicSource() {
        return musicSource & 0xFF;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = (short)channelNumber;
    }

    public void setMusicSource(int musicSource) {
        this.musicSource = (byte)musicSource;
    }
}
