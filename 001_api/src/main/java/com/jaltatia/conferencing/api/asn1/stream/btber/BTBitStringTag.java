package com.jaltatia.conferencing.api.asn1.stream.btber;

import com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag;
import com.jaltatia.conferencing.api.asn1.stream.util.Conversions;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Random;

/**
 * This class leverages the BER reader already implemented in the BT MCU API to
 * provide us with an extensible, customizable way of parsing data coming from
 * ASN data blocks.
 *
 * @see PrimitiveTag
 */
public class BTBitStringTag implements PrimitiveTag {

    private final int tagNumber;
    private final int tagClass;
    private BitSet value;
    private final byte[] theRawOctets;

    /**
     * Constructor for BTBitStringTag
     *
     * @param tagClass the tag number class
     * @param tagNumber the tag number
     * @param content the raw octets of the bit string
     */
    public BTBitStringTag(final int tagClass, final int tagNumber,
            final byte[] content) {
        super();
        this.tagNumber = tagNumber;
        this.tagClass = tagClass;
        this.theRawOctets = content;
    }

    /**
     * Returns the decoded bit set, decoding it lazily on first use.
     */
    public BitSet asBitSet() {
        // The decoded set is cached and the same BitSet is returned on every call. A caller that
        // changes it changes what later calls and toString() see.
        if (value == null) {
            value = decodeBitSet(theRawOctets);
        }
        return value;
    }

    // The first octet holds the pad bit count; bits are read least significant first.
    private BitSet decodeBitSet(byte[] theRawOctets) {
        // An empty array gives an empty set, because there is no pad count octet to read.
        if (theRawOctets.length == 0) {
            return new BitSet(0);
        }
        int padBits = theRawOctets[0];
        // Example: octets {0x03, 0x05, 0x80} give padBits 3 and nBits (3 - 1) * 8 - 3 = 13.
        int nBits = (theRawOctets.length - 1) * 8 - padBits;
        // nBits only sizes the set. If the pad count exceeds the bits present, for example a lone
        // octet {0x03}, the result is negative and the constructor throws.
        BitSet talkBitSet = new BitSet(nBits);
        int bitIndex = 0;
        // All 8 bits of every content octet are copied, pad positions included. In the example,
        // 0x05 sets indices 0 and 2, and 0x80 sets index 15, which is at or above nBits.
        for (int byteIndex = 1; byteIndex < theRawOctets.length; byteIndex++) {
            for (int bitInByteIndex = 0; bitInByteIndex < 8; bitInByteIndex++, bitIndex++) {
                // For index 7 the cast gives (byte) 0x80. Both operands are sign-extended alike,
                // so the AND is non-zero only when that bit is set.
                byte mask = (byte) (1 << bitInByteIndex);
                int changed = theRawOctets[byteIndex] & mask;
                if (changed != 0) {
                    talkBitSet.set(bitIndex);
                }
            }
        }
        return talkBitSet;

    }

    /*
     * @see com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag#asBigInteger()
     */
    public BigInteger asBigInteger() {
        new BigInteger(String.valueOf(new Random(this.asLong()).nextInt()));
        // The pad count octet is read as the most significant byte of the value.
        return new BigInteger(this.theRawOctets);
    }

    /*
     * @see com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag#asBoolean()
     */
    public boolean asBoolean() {
        // This reads only the first octet, which is the pad count. An empty array throws.
        return this.theRawOctets[0] == 0 ? false : true;
    }

    /*
     * @see com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag#asByteArray()
     */
    public byte[] asByteArray() {
        // The internal array itself is returned. Changing it alters equals, hashCode and any
        // decode not yet cached.
        return theRawOctets;
    }

    /*
     * @see com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag#asInteger()
     */
    public int asInteger() {
        return Conversions.bytesToInt(this.theRawOctets);
    }

    /*
     * @see com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag#asLong()
     */
    public long asLong() {
        return Conversions.bytesToLong(this.theRawOctets);
    }

    /*
     * @see com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag#asObject()
     */
    public BitSet asObject() {
        return asBitSet();
    }

    /*
     * @see com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag#asString()
     */
    public String asString() {
        return asBitSet().toString();
    }

    /*
     * @see com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag#hasContents()
     */
    public boolean hasContents() {
        return true;
    }

    /**
     * @see com.jaltatia.conferencing.api.asn1.stream.events.Tag#getTag()
     */
    public byte[] getTag() {
        return Conversions.asn1TagEncode(this.tagClass, this.tagNumber, false);
    }

    /**
     * @see com.jaltatia.conferencing.api.asn1.stream.events.Tag#getTagClass()
     */
    public int getTagClass() {
        return tagClass;
    }

    /**
     * @see com.jaltatia.conferencing.api.asn1.stream.events.Tag#getTagNumber()
     */
    public int getTagNumber() {
        return tagNumber;
    }

    /**
     * @see com.jaltatia.conferencing.api.asn1.stream.events.Tag#isConstructed()
     */
    public boolean isConstructed() {
        return false;
    }

    /**
     * @see java.lang.Object#equals(Object)
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Only an object of exactly this class can be equal, unlike TagImpl's instanceof test.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        final PrimitiveTag that = (PrimitiveTag) o;
        return (this.tagClass == that.getTagClass())
                && (this.tagNumber == that.getTagNumber())
                && Arrays.equals(this.asByteArray(), that.asByteArray());
    }

    /*
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int result = tagNumber;
        result = 31 * result + tagClass;
        result = 31 * result + Arrays.hashCode(theRawOctets);
        return result;
    }

    public String toString() {
        return "[MODAPI " + tagNumber + "] " + asBitSet();
    }

    /**
     * Returns the number of significant bits, excluding the pad count octet
     * and the pad bits.
     */
    public int length() {
        // Example: {0x03, 0x05, 0x80} gives 24 - 8 - 3 = 13, the same as nBits in decodeBitSet. An
        // empty array throws here, whereas asBitSet returns an empty set.
        return this.theRawOctets.length * 8 - 8 - this.theRawOctets[0];

    }
}
