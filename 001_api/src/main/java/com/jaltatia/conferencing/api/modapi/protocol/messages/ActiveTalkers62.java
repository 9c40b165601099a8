package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.asn1.stream.ASN1EventReader;
import com.jaltatia.conferencing.api.asn1.stream.ASN1Factory;
import com.jaltatia.conferencing.api.asn1.stream.ASN1StreamException;
import com.jaltatia.conferencing.api.asn1.stream.btber.BTBitStringTag;
import com.jaltatia.conferencing.api.asn1.stream.events.ASN1Event;
import com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;
import java.util.BitSet;

/**
 * MODAPI_MSG_TALK62 message.
 */
public class ActiveTalkers62 extends ActiveTalkers {

    /** The MODAPI_MSG_TALK_62 value. */
    public static final short MESSAGE = Constants.MODAPI_MSG_TALK_62;

    /** Factory for creating streaming ASN.1 parsers. */
    private static final ASN1Factory ASN_1_FACTORY = ASN1Factory.newInstance();

    /** The bit string of whether channels are talking or not. */
    private BTBitStringTag theBitStringTag;

    /** The talking state after setChannelTalking, or null while the read bit string applies. */
    private BitSet theTalkingBits;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        // Equality and the hash both come from toBitSet(). A message with no bit string read is
        // equal to one whose bit string has no bits set, and a subclass instance never equals this
        // class.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ActiveTalkers62 that = (ActiveTalkers62) o;

        //noinspection RedundantIfStatement
        if (!toBitSet().equals(that.toBitSet())) return false;

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Built from the same bit set as equals, so equal messages give equal hashes.
        return toBitSet().hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer("ActiveTalkers62");
        buf.append('[');
        buf.append("numChannels = ");
        buf.append(getChannelCount());
        buf.append(", Channels ");
        buf.append(toBitSet());
        buf.append(']');
        return buf.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isChannelTalking(int channel) {
        // False for every channel until a bit string has been read. BitSet.get throws
        // IndexOutOfBoundsException for a negative channel.
        return toBitSet().get(channel);
    }

    /**
     * Returns the talking state of the channels as a bit set.
     *
     * @return the bits as last set, else those of the received bit string, or an empty bit set if none was read
     */
    @Override
    public BitSet toBitSet() {
        // Null until readModApi stores a matching tag. Returning an empty set here means callers
        // never see null and read every channel as not talking.
        if (theTalkingBits != null)
            return (BitSet) theTalkingBits.clone();
        if (theBitStringTag == null)
            return new BitSet();

        return theBitStringTag.asBitSet();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getModApiType() {
        return MESSAGE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readModApi(final ModApiInput in, final ProtocolVersion protocolVersion) throws IOException {
        final ASN1EventReader anEventReader;
        try {
            anEventReader = ASN_1_FACTORY.createASN1EventReader(in.asInputStream());
            try {
                // The loop ends at end of stream or at the first match. If no tag matches,
                // theBitStringTag keeps whatever it held before this call, which is null on a new
                // object.
                while (anEventReader.hasNext()) {
                    final ASN1Event anEvent = anEventReader.next();
                    if (anEvent instanceof PrimitiveTag) {
                        final PrimitiveTag primitiveTag = (PrimitiveTag) anEvent;
                        // The first primitive tag numbered 1302 or 3 carries the talker bits
                        if (primitiveTag.getTagNumber() == 1302 ||
                            primitiveTag.getTagNumber() == 3) {
                            theBitStringTag = new BTBitStringTag(primitiveTag.getTagClass(),
                                                                 primitiveTag.getTagNumber(),
                                                                 primitiveTag.asByteArray());
                            theTalkingBits = null;
                            break;
                        }
                    }
                }
            } finally {
                // Closed in finally so the reader is released even when next() throws.
                anEventReader.close();
            }
        } catch (ASN1StreamException e) {
            // The method declares only IOException, so the stream error is rethrown as one. Only
            // its message text is carried over.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeModApi(final ModApiOutput out, final ProtocolVersion protocolVersion) throws IOException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getChannelCount() {
        // Zero when no bit string has been read.
        if (theBitStringTag == null) return 0;

        return theBitStringTag.length();
    }

    /**
     * Sets the channel to talking or not.
     *
     * @param channelNumber the channel to change
     * @param isTalking whether the channel should be talking
     */
    @Override
    public void setChannelTalking(final int channelNumber, final boolean isTalking) {
        if (theTalkingBits == null)
            theTalkingBits = toBitSet();
        theTalkingBits.set(channelNumber, isTalking);
    }
}
