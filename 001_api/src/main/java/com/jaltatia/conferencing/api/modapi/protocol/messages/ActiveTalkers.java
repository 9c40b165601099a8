package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;
import java.util.Arrays;
import java.util.BitSet;

/**
 * This message communicates a change in state of the "I'm talking" function of
 * the FeatureKey board with the Application master.
 */
public class ActiveTalkers extends AbstractEvent {

    /** message type. */
    public static final short MESSAGE = 41;

    /**
     * mask bits for talking channels.
     */
    private final byte[] talkBits = new byte[768];

    /**
     * Number of valid bits in talkBits; channel arguments must lie in 0..numChannels-1.
     */
    private short numChannels;

    private final byte[] padding = new byte[2];    // word-align it

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActiveTalkers that = (ActiveTalkers) o;

        if (numChannels != that.numChannels) return false;
        if (!Arrays.equals(this.talkBits, that.talkBits)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        result = (int) numChannels;
        result = 31 * result + Arrays.hashCode(talkBits);
        return result;
    }

    @Override
    public String toString() {
        StringBuffer buf;
        buf = new StringBuffer("ActiveTalkers");
        buf.append('[');
        buf.append("numChannels = ");
        buf.append(numChannels);

        // Lists only talking channels, in ascending order.
        for (int i = 0; i < numChannels; ++i) {
            if (isChannelTalking(i)) {
                buf.append(", Channel ");
                buf.append(i);
            }
        }
        buf.append(']');

        // The BitSet form goes after the closing bracket, for example "{1, 13}".
        buf.append(toBitSet());

        return buf.toString();
    }

    public boolean isChannelTalking(int channel) {
        if (channel < 0 || channel >= numChannels) {
            throw new IndexOutOfBoundsException();
        }
        // Example: channel 13 gives index 1, bit 5 and mask 0x20, so the test reads bit 5 of the
        // second byte.
        int index = channel / 8;
        int bit = channel % 8;
        byte mask = (byte) (1 << bit);
        return (talkBits[index] & mask) != 0;
    }

    public BitSet toBitSet() {
        // Uses the same byte and bit split as isChannelTalking, without a bounds check, because i
        // stays below the count.
        BitSet result = new BitSet(numChannels);
        for (int i = 0, n = numChannels; i < n; ++i) {
            int bit = i % 8;
            int index = i / 8;
            byte mask = (byte) (1 << bit);
            if ((talkBits[index] & mask) != 0) {
                result.set(i);
            }
        }
        return result;
    }

    public int getModApiType() {
        return MESSAGE;
    }

    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        // Must match writeModApi's order: short count, 768 mask bytes, 2 padding bytes.
        this.numChannels = in.readShort();
        in.readArray(this.talkBits);
        in.readArray(this.padding);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(this.numChannels);
        out.writeArray(this.talkBits);
        out.writeArray(this.padding);
    }

    /**
     * Gets the channel count.
     *
     * @return the channel count.
     */
    public int getChannelCount() {
        return numChannels;
    }

    public void setChannelTalking(int channel, boolean talking) {
        if (channel < 0 || channel >= numChannels) {
            throw new IndexOutOfBoundsException();
        }
        int index = channel / 8;
        int bit = channel % 8;
        byte mask = (byte) (1 << bit);
        if (talking) {
            talkBits[index] |= mask;
        } else {
            // For channel 13 this ANDs byte 1 with 0xDF, clearing only that channel's bit.
            talkBits[index] &= ~mask;
        }
    }
}
