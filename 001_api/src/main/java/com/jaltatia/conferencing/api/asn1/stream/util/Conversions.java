/*
 * Converts between Java int and long values and big-endian two's-complement byte arrays, and
 * builds and parses the identifier and length octets of ASN.1 basic encoding. The integer readers
 * sign-extend inputs shorter than the target type by testing the top bit of the first byte and
 * ORing in a mask of high bits, while inputs longer than the target keep only their last four or
 * eight bytes. The minimal writers trim leading bytes through one shared check, isByteRedundant,
 * so each output is the shortest two's-complement form that reads back to the same value. For
 * non-negative values, the tag and length encoders produce arrays that the matching decoders read
 * back, and no state is shared between calls.
 */
package com.jaltatia.conferencing.api.asn1.stream.util;

/**
 * Holds only static methods and constant fields, so callers may invoke any method in any order;
 * every returned array is newly built on each call.
 */
public final class Conversions
{
    /**
     * Named small numbers used as array indexes, array lengths and shift distances in bits.
     */
    private static final int   ZERO                      = 0;
    private static final int   ONE                       = 1;
    private static final int   TWO                       = 2;
    private static final int   THREE                     = 3;
    private static final int   FOUR                      = 4;
    private static final int   FIVE                      = 5;
    private static final int   SIX                       = 6;
    private static final int   SEVEN                     = 7;
    private static final int   EIGHT                     = 8;
    private static final int   FOURTEEN                  = 14;
    private static final int   SIXTEEN                   = 16;
    private static final int   TWENTYONE                 = 21;
    private static final int   TWENTYFOUR                = 24;
    private static final int   TWENTYEIGHT               = 28;
    private static final int   THIRTYONE                 = 31;
    private static final int   THIRTYTWO                 = 32;
    private static final int   FOURTY                    = 40;
    private static final int   FOURTYEIGHT               = 48;
    private static final int   FIFTYSIX                  = 56;
    /**
     * Exclusive upper bounds of tag numbers that fit in two, three and four base-128 digits: 2^14,
     * 2^21 and 2^28.
     */
    private static final int   SIXTEEN_K                 = 16384;
    private static final int   TWO_MEG                   = 2097152;
    private static final int   TWOFIVESIX_MEG            = 268435456;

    private static final byte  BYTE_ZERO                 = 0x00;
    private static final int   INT_ZERO                  = 0x00000000;
    private static final long  LONG_ZERO                 = 0x0000000000000000L;

    /**
     * Masks for the low seven bits, the low byte and the top bit of a byte, in int and long widths
     * so the masked value keeps the width the shift needs.
     */
    private static final int   INT_MASK_BITS_0_TO_6      = 0x0000007f;
    private static final long  LONG_MASK_BITS_0_TO_6     = 0x000000000000007fL;
    private static final int   INT_MASK_BITS_0_TO_7      = 0x000000ff;
    private static final long  LONG_MASK_BITS_0_TO_7     = 0x00000000000000ffL;
    private static final int   INT_MASK_BIT_7            = 0x00000080;
    /**
     * Sign-extension fills, ORed in when the first byte's top bit is set: they set bit 15 upward
     * for two bytes and bit 23 upward for three bytes in an int, and bits 39, 47 or 55 upward for
     * five, six or seven bytes in a long.
     */
    private static final int   INT_MASK_BITS_15_TO_31    = 0xffff8000;
    private static final int   INT_MASK_BITS_23_TO_31    = 0xff800000;
    private static final long  LONG_MASK_BITS_39_TO_63   = 0xffffff8000000000L;
    private static final long  LONG_MASK_BITS_47_TO_63   = 0xffff800000000000L;
    private static final long  LONG_MASK_BITS_55_TO_63   = 0xff80000000000000L;

    /**
     * Fields of the first identifier octet: class in bits 7-6, the constructed flag in bit 5 and
     * the tag number in bits 4-0, where 31 in those five bits marks the high-tag-number form.
     */
    private static final int   ASN_MASK_TAG_CLASS        = 0x000000c0;
    private static final int   ASN_MASK_TAG_CONSTRUCTED  = 0x00000020;
    private static final int   ASN_MASK_TAG_NUMBER       = 0x0000001f;

    /**
     * Exclusive upper bounds for lengths that fit in one, two and three bytes of the long length
     * form.
     */
    private static final int   ASN_256                   = 256;
    private static final int   ASN_65536                 = 65536;
    private static final int   ASN_16777216              = 16777216;

    /**
     * First length octets of the long form, 0x80 ORed with the count of length bytes that follow:
     * 132 is 0x84 for four bytes, down to 129 as 0x81 for one.
     */
    private static final int   ASN_FOUR_BYTE_LENGTH      = 132;
    private static final int   ASN_THREE_BYTE_LENGTH     = 131;
    private static final int   ASN_TWO_BYTE_LENGTH       = 130;
    private static final int   ASN_ONE_BYTE_LENGTH       = 129;



    /**
     * Convert a big-endian byte array to an integer
     */
    public static int bytesToInt(final byte[] bytes)
    {
        // Inputs shorter than four bytes are sign-extended from their first byte; inputs longer
        // than four keep only the last four. An empty array reads as zero, and a null array throws
        // on the length read.
        switch (bytes.length)
        {
            case ZERO:
            {
                return INT_ZERO;
            }
            case ONE:
            {
                // The byte's sign carries over by widening, so 0xff gives -1.
                return (int) bytes[ZERO];
            }
            case TWO:
            {
                // The first byte's low seven bits and the second byte form a 15-bit value, and the
                // mask fills bits 15 to 31 when the first byte is negative. Example {0xff, 0x7f}:
                // 0x7f7f | 0xffff8000 = 0xffffff7f, which is -129.
                return (bytes[ZERO] & INT_MASK_BIT_7) == INT_MASK_BIT_7
                       ? ((bytes[ZERO] & INT_MASK_BITS_0_TO_6) << EIGHT) | (bytes[ONE]  & INT_MASK_BITS_0_TO_7) | INT_MASK_BITS_15_TO_31
                       : ((bytes[ZERO] & INT_MASK_BITS_0_TO_6) << EIGHT) | (bytes[ONE]  & INT_MASK_BITS_0_TO_7);
            }
            case THREE:
            {
                // Same as the two-byte case with a 23-bit value and the fill from bit 23 upward;
                // {0x80, 0x00, 0x00} gives 0xff800000, which is -8388608.
                return (bytes[ZERO] & INT_MASK_BIT_7) == INT_MASK_BIT_7
                       ? ((bytes[ZERO] & INT_MASK_BITS_0_TO_6) << SIXTEEN) | ((bytes[ONE] & INT_MASK_BITS_0_TO_7) << EIGHT)
                       | (bytes[TWO]  & INT_MASK_BITS_0_TO_7) | INT_MASK_BITS_23_TO_31
                       : ((bytes[ZERO] & INT_MASK_BITS_0_TO_6) << SIXTEEN) | ((bytes[ONE] & INT_MASK_BITS_0_TO_7) << EIGHT)
                       | (bytes[TWO]  & INT_MASK_BITS_0_TO_7);
            }
            case FOUR:
            {
                // All 32 bits come from the data, so bit 31 sets the sign without a mask.
                return ((bytes[ZERO] & INT_MASK_BITS_0_TO_7) << TWENTYFOUR) | ((bytes[ONE] & INT_MASK_BITS_0_TO_7) << SIXTEEN)
                       | ((bytes[TWO] & INT_MASK_BITS_0_TO_7) << EIGHT)    |  (bytes[THREE]  & INT_MASK_BITS_0_TO_7);
            }
            default:
            {
                // Example: {0x01, 0x00, 0x00, 0x00, 0x05} reads only the last four bytes and
                // returns 5.
                return ((bytes[bytes.length - FOUR] & INT_MASK_BITS_0_TO_7)  << TWENTYFOUR) |
                       ((bytes[bytes.length - THREE] & INT_MASK_BITS_0_TO_7) << SIXTEEN)     |
                       ((bytes[bytes.length - TWO] & INT_MASK_BITS_0_TO_7)   << EIGHT)       |
                       (bytes[bytes.length - ONE]  & INT_MASK_BITS_0_TO_7);
            }
        }
    }



    /**
     * Convert an int into a byte array, big-endian, fixed length of 4 bytes
     */
    public static byte[] intToBytes(final int valueRawInt)
    {
        // Arithmetic shifts then masking take each byte from most to least significant, so 258
        // gives {0x00, 0x00, 0x01, 0x02}; the length is four even for small values.
        return new byte[]
               {
                   (byte) ((valueRawInt >> TWENTYFOUR) & INT_MASK_BITS_0_TO_7),
                   (byte) ((valueRawInt >> SIXTEEN)    & INT_MASK_BITS_0_TO_7),
                   (byte) ((valueRawInt >> EIGHT)      & INT_MASK_BITS_0_TO_7),
                   (byte) (valueRawInt                 & INT_MASK_BITS_0_TO_7)
               };
    }



    /**
     * Encode an int into an minimum sized byte array, big-endian
     */
    public static byte[] intToMinBytes(final int number)
    {
        // Bytes run from most significant (byteInt0) to least (byteInt3).
        final byte byteInt0 = (byte) ((number >> TWENTYFOUR) & INT_MASK_BITS_0_TO_7);
        final byte byteInt1 = (byte) ((number >> SIXTEEN)    & INT_MASK_BITS_0_TO_7);
        final byte byteInt2 = (byte) ((number >> EIGHT)      & INT_MASK_BITS_0_TO_7);
        final byte byteInt3 = (byte) (number                 & INT_MASK_BITS_0_TO_7);

        // Checks run from the top: the first pair whose leading byte cannot be dropped fixes the
        // start of the result, and every byte after it is kept. Example 128: pairs (00,00) and
        // (00,00) allow dropping, (00,80) does not because 0x80 alone would read as -128, so the
        // result is {0x00, 0x80}.
        if (isByteRedundant(byteInt0, byteInt1)){
            return new byte[]{byteInt0, byteInt1, byteInt2, byteInt3};
        }

        if (isByteRedundant(byteInt1, byteInt2)){
            return new byte[]{byteInt1, byteInt2, byteInt3};
        }

        if (isByteRedundant(byteInt2, byteInt3)){
            return new byte[]{byteInt2, byteInt3};
        }

        // Reached when all three leading bytes were droppable, as for values from -128 to 127: 0
        // gives {0x00} and -1 gives {0xff}; the result is never empty.
        return new byte[]{byteInt3};
    }


    /*
        return true if byteInt0 must be kept, i.e. removing byteInt0 would corrupt the original value
    */
    private static boolean isByteRedundant(byte byteInt0, byte byteInt1) {
        // A leading byte can be dropped only when it is 0x00 before a byte with bit 7 clear, or
        // 0xff before a byte with bit 7 set, since then the next byte's top bit already carries
        // the same sign; in every other case this returns true and the byte stays.
        return  !(byteInt0 == BYTE_ZERO && (byteInt1 & INT_MASK_BIT_7) == BYTE_ZERO) &&
                !(byteInt0 == (byte) INT_MASK_BITS_0_TO_7 && (byteInt1 & INT_MASK_BIT_7) == INT_MASK_BIT_7);
    }



    /**
     * Convert a big-endian byte array to a long
     */
    public static long bytesToLong(final byte[] bytes)
    {
        // Mirrors bytesToInt over up to eight bytes; longer arrays keep only their last eight.
        switch (bytes.length)
        {
            case ZERO:
            {
                return LONG_ZERO;
            }
            case ONE:
            {
                // Widening the byte through int to long keeps its sign.
                return (int) bytes[0];
            }
            case TWO:
            {
                // The two- and three-byte cases compute in int and are sign-extended when widened
                // to the long return type, so negative inputs stay negative.
                return (bytes[ZERO] & INT_MASK_BIT_7) == INT_MASK_BIT_7
                       ? ((bytes[ZERO] & INT_MASK_BITS_0_TO_6) << EIGHT) | (bytes[1] & INT_MASK_BITS_0_TO_7) | INT_MASK_BITS_15_TO_31
                       : ((bytes[ZERO] & INT_MASK_BITS_0_TO_6) << EIGHT) | (bytes[1] & INT_MASK_BITS_0_TO_7);
            }
            case THREE:
            {
                return (bytes[ZERO]  & INT_MASK_BIT_7) == INT_MASK_BIT_7
                       ? ((bytes[ZERO] & INT_MASK_BITS_0_TO_6) << SIXTEEN) | ((bytes[ONE] & INT_MASK_BITS_0_TO_7) << EIGHT)
                       | (bytes[TWO] & INT_MASK_BITS_0_TO_7) | INT_MASK_BITS_23_TO_31
                       : ((bytes[ZERO] & INT_MASK_BITS_0_TO_6) << SIXTEEN) | ((bytes[ONE] & INT_MASK_BITS_0_TO_7) << EIGHT)
                       | (bytes[TWO] & INT_MASK_BITS_0_TO_7);
            }
            case FOUR:
            {
                // Computed in int, so a first byte with bit 7 set yields a negative int that
                // widens to a negative long, matching a four-byte two's-complement read.
                return ((bytes[ZERO] & INT_MASK_BITS_0_TO_7) << TWENTYFOUR) | ((bytes[ONE] & INT_MASK_BITS_0_TO_7) << SIXTEEN)
                       | ((bytes[TWO] & INT_MASK_BITS_0_TO_7) << EIGHT)    |  (bytes[THREE]  & INT_MASK_BITS_0_TO_7);
            }
            case FIVE:
            {
                // From five bytes on the bytes are masked with long masks so shifts of 32 and more
                // act on 64 bits; an int shift by 32 would wrap to zero. The fill sets bits 39 to
                // 63 when the first byte's top bit is set.
                return (bytes[ZERO]  & INT_MASK_BIT_7) == INT_MASK_BIT_7
                       ? ((bytes[ZERO] & LONG_MASK_BITS_0_TO_6) << THIRTYTWO) | ((bytes[ONE] & LONG_MASK_BITS_0_TO_7) << TWENTYFOUR)
                       |  ((bytes[TWO] & LONG_MASK_BITS_0_TO_7) << SIXTEEN)     | ((bytes[THREE]  & LONG_MASK_BITS_0_TO_7) << EIGHT)
                       |  (bytes[FOUR] & LONG_MASK_BITS_0_TO_7) | LONG_MASK_BITS_39_TO_63
                       : ((bytes[ZERO] & LONG_MASK_BITS_0_TO_6) << THIRTYTWO) | ((bytes[ONE] & LONG_MASK_BITS_0_TO_7) << TWENTYFOUR)
                       |  ((bytes[TWO] & LONG_MASK_BITS_0_TO_7) << SIXTEEN)     | ((bytes[THREE]  & LONG_MASK_BITS_0_TO_7) << EIGHT)
                       |  (bytes[FOUR] & LONG_MASK_BITS_0_TO_7);
            }
            case SIX:
            {
                // The six- and seven-byte cases repeat the scheme with 47- and 55-bit values and
                // fills from bit 47 or bit 55.
                return (bytes[ZERO]  & INT_MASK_BIT_7) == INT_MASK_BIT_7
                       ? ((bytes[ZERO] & LONG_MASK_BITS_0_TO_6) << FOURTY) | ((bytes[ONE] & LONG_MASK_BITS_0_TO_7) << THIRTYTWO)
                       |  ((bytes[TWO] & LONG_MASK_BITS_0_TO_7) << TWENTYFOUR)  | ((bytes[THREE]  & LONG_MASK_BITS_0_TO_7) << SIXTEEN)
                       |  ((bytes[FOUR] & LONG_MASK_BITS_0_TO_7) << EIGHT)     | (bytes[FIVE] & LONG_MASK_BITS_0_TO_7)
                       |  LONG_MASK_BITS_47_TO_63
                       : ((bytes[ZERO] & LONG_MASK_BITS_0_TO_6) << FOURTY) | ((bytes[ONE] & LONG_MASK_BITS_0_TO_7) << THIRTYTWO)
                       |  ((bytes[TWO] & LONG_MASK_BITS_0_TO_7) << TWENTYFOUR)  | ((bytes[THREE]  & LONG_MASK_BITS_0_TO_7) << SIXTEEN)
                       |  ((bytes[FOUR] & LONG_MASK_BITS_0_TO_7) << EIGHT)     | (bytes[FIVE] & LONG_MASK_BITS_0_TO_7);
            }
            case SEVEN:
            {
                return (bytes[ZERO]  & INT_MASK_BIT_7) == INT_MASK_BIT_7
                       ? ((bytes[0] & LONG_MASK_BITS_0_TO_6) << FOURTYEIGHT) | ((bytes[ONE] & LONG_MASK_BITS_0_TO_7) << FOURTY)
                       |  ((bytes[TWO] & LONG_MASK_BITS_0_TO_7) << THIRTYTWO)   | ((bytes[THREE]  & LONG_MASK_BITS_0_TO_7) << TWENTYFOUR)
                       |  ((bytes[FOUR] & LONG_MASK_BITS_0_TO_7) << SIXTEEN)    | ((bytes[FIVE] & LONG_MASK_BITS_0_TO_7) << EIGHT)
                       |  (bytes[SIX] & LONG_MASK_BITS_0_TO_7) | LONG_MASK_BITS_55_TO_63
                       : ((bytes[0] & LONG_MASK_BITS_0_TO_6) << FOURTYEIGHT) | ((bytes[ONE] & LONG_MASK_BITS_0_TO_7) << FOURTY)
                       |  ((bytes[TWO] & LONG_MASK_BITS_0_TO_7) << THIRTYTWO)   | ((bytes[THREE]  & LONG_MASK_BITS_0_TO_7) << TWENTYFOUR)
                       |  ((bytes[FOUR] & LONG_MASK_BITS_0_TO_7) << SIXTEEN)    | ((bytes[FIVE] & LONG_MASK_BITS_0_TO_7) << EIGHT)
                       |  (bytes[SIX] & LONG_MASK_BITS_0_TO_7);
            }
            case EIGHT:
            {
                // All 64 bits come from the data, so no fill is needed.
                return ((bytes[ZERO] & LONG_MASK_BITS_0_TO_7) << FIFTYSIX)  |
                       ((bytes[ONE]  & LONG_MASK_BITS_0_TO_7) << FOURTYEIGHT)  |
                       ((bytes[TWO]  & LONG_MASK_BITS_0_TO_7) << FOURTY)       |
                       ((bytes[THREE]  & LONG_MASK_BITS_0_TO_7) << THIRTYTWO)  |
                       ((bytes[FOUR]  & LONG_MASK_BITS_0_TO_7) << TWENTYFOUR)  |
                       ((bytes[FIVE] & LONG_MASK_BITS_0_TO_7) << SIXTEEN)      |
                       ((bytes[SIX]  & LONG_MASK_BITS_0_TO_7) << EIGHT)        |
                       (bytes[SEVEN]  & LONG_MASK_BITS_0_TO_7);
            }
            default:
            {
                // Example: nine bytes {0x7f, 0, 0, 0, 0, 0, 0, 0, 0x01} drop the 0x7f and return
                // 1.
                return ((bytes[bytes.length - EIGHT] & LONG_MASK_BITS_0_TO_7) << FIFTYSIX)             |
                       ((bytes[bytes.length - SEVEN] & LONG_MASK_BITS_0_TO_7) << FOURTYEIGHT)   |
                       ((bytes[bytes.length - SIX]   & LONG_MASK_BITS_0_TO_7) << FOURTY)        |
                       ((bytes[bytes.length - FIVE]  & LONG_MASK_BITS_0_TO_7) << THIRTYTWO)     |
                       ((bytes[bytes.length - FOUR]  & LONG_MASK_BITS_0_TO_7) << TWENTYFOUR)    |
                       ((bytes[bytes.length - THREE] & LONG_MASK_BITS_0_TO_7) << SIXTEEN)       |
                       ((bytes[bytes.length - TWO]   & LONG_MASK_BITS_0_TO_7) << EIGHT)         |
                       (bytes[bytes.length - ONE]  & LONG_MASK_BITS_0_TO_7);
            }
        }
    }



    /**
     * Convert a long into a big-endian byte array, fixed length of 8 bytes
     */
    public static byte[] longToBytes(final long valueRawLong)
    {
        // The length is eight even for small values; longToMinBytes gives the trimmed form.
        return new byte[]
               {
                   (byte) ((valueRawLong >> FIFTYSIX) & LONG_MASK_BITS_0_TO_7),
                   (byte) ((valueRawLong >> FOURTYEIGHT) & LONG_MASK_BITS_0_TO_7),
                   (byte) ((valueRawLong >> FOURTY) & LONG_MASK_BITS_0_TO_7),
                   (byte) ((valueRawLong >> THIRTYTWO) & LONG_MASK_BITS_0_TO_7),
                   (byte) ((valueRawLong >> TWENTYFOUR) & LONG_MASK_BITS_0_TO_7),
                   (byte) ((valueRawLong >> SIXTEEN) & LONG_MASK_BITS_0_TO_7),
                   (byte) ((valueRawLong >> EIGHT) & LONG_MASK_BITS_0_TO_7),
                   (byte) (valueRawLong & LONG_MASK_BITS_0_TO_7)
               };
    }

    /**
     * Encode a long into an minimum sized byte array, big-endian
     */
    public static byte[] longToMinBytes(final long number)
    {
        final byte byteInt0 = (byte) ((number >> FIFTYSIX)    & LONG_MASK_BITS_0_TO_7);
        final byte byteInt1 = (byte) ((number >> FOURTYEIGHT) & LONG_MASK_BITS_0_TO_7);
        final byte byteInt2 = (byte) ((number >> FOURTY)      & LONG_MASK_BITS_0_TO_7);
        final byte byteInt3 = (byte) ((number >> THIRTYTWO)   & LONG_MASK_BITS_0_TO_7);
        final byte byteInt4 = (byte) ((number >> TWENTYFOUR)  & LONG_MASK_BITS_0_TO_7);
        final byte byteInt5 = (byte) ((number >> SIXTEEN)     & LONG_MASK_BITS_0_TO_7);
        final byte byteInt6 = (byte) ((number >> EIGHT)       & LONG_MASK_BITS_0_TO_7);
        final byte byteInt7 = (byte) (number                  & LONG_MASK_BITS_0_TO_7);


        // Same top-down trimming as intToMinBytes over seven byte pairs. Example 255: every pair
        // down to (00,00) is droppable, but (00,ff) is not because 0xff alone reads as -1, so the
        // result is {0x00, 0xff}; -128 trims to {0x80}.
        if (isByteRedundant(byteInt0, byteInt1))
            return new byte[]{byteInt0, byteInt1, byteInt2, byteInt3, byteInt4, byteInt5, byteInt6, byteInt7};

        if (isByteRedundant(byteInt1, byteInt2))
            return new byte[]{byteInt1, byteInt2, byteInt3, byteInt4, byteInt5, byteInt6, byteInt7};

        if (isByteRedundant(byteInt2, byteInt3))
            return new byte[]{byteInt2, byteInt3, byteInt4, byteInt5, byteInt6, byteInt7};

        if (isByteRedundant(byteInt3, byteInt4))
            return new byte[]{byteInt3, byteInt4, byteInt5, byteInt6, byteInt7};

        if (isByteRedundant(byteInt4, byteInt5))
            return new byte[]{byteInt4, byteInt5, byteInt6, byteInt7};

        if (isByteRedundant(byteInt5, byteInt6))
            return new byte[]{byteInt5, byteInt6, byteInt7};

        if (isByteRedundant(byteInt6, byteInt7))
            return new byte[]{byteInt6, byteInt7};

        return new byte[]{byteInt7};
    }


    /**
     * Encode ASN.1 tag
     */
    public static byte[] asn1TagEncode(final int clss, final int tag, final boolean constructed)
    {
        // Tag numbers 0 to 30 fit in the first octet's low five bits. clss is masked with 0xc0,
        // not shifted, so it must already sit in bits 7-6 (0x00, 0x40, 0x80 or 0xc0). A negative
        // tag also takes this branch and keeps only its low five bits.
        if (tag < THIRTYONE)
        {
            return new byte[]{(byte) ((clss & ASN_MASK_TAG_CLASS) | (constructed ? ASN_MASK_TAG_CONSTRUCTED : ZERO) | (tag & THIRTYONE))};
        }
        else if (tag < SIXTEEN_K)
        {
            // From 31 up the first octet carries 31 in its low bits and base-128 digits follow,
            // most significant first, with 0x80 on every digit but the last. Example class 0x80,
            // tag 200, constructed: {0xbf, 0x81, 0x48}, since 200 = 1*128 + 72.
            if (tag < 128)
            {
                return new byte[]{(byte) ((clss & ASN_MASK_TAG_CLASS) | (constructed ? ASN_MASK_TAG_CONSTRUCTED : 0) | THIRTYONE), (byte) (tag & 0x7f)};
            }
            else
            {
                return new byte[]{(byte) ((clss & ASN_MASK_TAG_CLASS) | (constructed ? ASN_MASK_TAG_CONSTRUCTED : 0) | THIRTYONE), (byte) (0x80 | ((tag >> SEVEN) & 0x7f)), (byte) (tag & 0x7f)};
            }
        }
        else if (tag < TWO_MEG)
        {
            return new byte[]{(byte) ((clss & ASN_MASK_TAG_CLASS) | (constructed ? ASN_MASK_TAG_CONSTRUCTED : 0) | THIRTYONE), (byte) (0x80 | ((tag >> FOURTEEN) & 0x7f)), (byte) (0x80 | ((tag >> SEVEN) & 0x7f)), (byte) (tag & 0x7f)};
        }
        else if (tag < TWOFIVESIX_MEG)
        {
            return new byte[]{(byte) ((clss & ASN_MASK_TAG_CLASS) | (constructed ? ASN_MASK_TAG_CONSTRUCTED : 0) | THIRTYONE), (byte) (0x80 | ((tag >> TWENTYONE) & 0x7f)), (byte) (0x80 | ((tag >> FOURTEEN) & 0x7f)), (byte) (0x80 | ((tag >> SEVEN) & 0x7f)), (byte) (tag & 0x7f)};
        }
        else
        {
            // Tags from 2^28 need five digits; the top digit holds only bits 28-30, since tags
            // reaching here are non-negative.
            return new byte[]{(byte) ((clss & ASN_MASK_TAG_CLASS) | (constructed ? ASN_MASK_TAG_CONSTRUCTED : 0) | THIRTYONE), (byte) (0x80 | ((tag >> TWENTYEIGHT) & 0x7f)), (byte) (0x80 | ((tag >> TWENTYONE) & 0x7f)), (byte) (0x80 | ((tag >> FOURTEEN) & 0x7f)), (byte) (0x80 | (tag >> SEVEN) & 0x7f), (byte) (tag & 0x7f)};
        }
    }



    /**
     * Get the tag number for ASN.1 binary representation
     */
    public static int asn1TagDecodeNumber(final byte[] tag)
    {
        // Low five bits of the first octet; any value but 31 is the tag number itself.
        final int tnum = (int) tag[ZERO] & THIRTYONE;

        if (tnum != THIRTYONE)
        {
            return tnum;
        }

        int number = ZERO;
        int i = ZERO;

        // high-tag-number form: 7 bits per byte, bit 8 set on all but the last byte
        do
        {
            // tag[1] is read before any bounds check, so the high form needs at least two bytes.
            // The loop stops at the first digit with bit 8 clear or at the array's end, ignoring
            // bytes after the tag. Example {0xbf, 0x81, 0x48}: number becomes 1, then 1 << 7 |
            // 0x48 = 200.
            i++;
            number = number << SEVEN | ((int) tag[i] & 0x7f);
        }
        while (i < tag.length - ONE && (tag[i] & 0x80) == 0x80);

        return number;
    }



    /**
     * Get the tag class for ASN.1 binary representation
     */
    public static int asn1TagDecodeClass(final byte[] tag)
    {
        // Returns the class bits in place, 0x00, 0x40, 0x80 or 0xc0, the same form asn1TagEncode
        // takes as clss.
        return (int) tag[ZERO] & ASN_MASK_TAG_CLASS;
    }



    /**
     * Is the ASN.1 tag constructed
     */
    public static boolean isAsn1TagConstructed(final byte[] tag)
    {
        // Only bit 5 of the first octet is tested; later octets are not read.
        return (tag[ZERO] & ASN_MASK_TAG_CONSTRUCTED) != ZERO;
    }



    /**
     * Encode the length of ASN.1
     */
    public static byte[] asn1LengthToBytes(final int length)
    {
        // A negative length is written as the single octet 0x80, which asn1BytesToLength reads
        // back as -1.
        if (length < ZERO)
        {
            return new byte[]{(byte) 0x80};
        }
        else if (length < 128)
        {
            // Lengths 0 to 127 use the short form: one octet with bit 8 clear.
            return new byte[]{(byte) (length & 0x7f)};
        }
        else if (length < ASN_256)
        {
            // Longer lengths use the long form: a count octet, then the length big-endian in as
            // few bytes as the thresholds allow. Example 300: {0x82, 0x01, 0x2c}.
            return new byte[]{(byte) ASN_ONE_BYTE_LENGTH, (byte) (length & 0xff)};
        }
        else if (length < ASN_65536)
        {
            return new byte[]{(byte) ASN_TWO_BYTE_LENGTH, (byte) ((length >> EIGHT) & 0xff), (byte) (length & 0xff)};
        }
        else if (length < ASN_16777216)
        {
            return new byte[]{(byte) ASN_THREE_BYTE_LENGTH, (byte) ((length >> SIXTEEN) & 0xff), (byte) ((length >> EIGHT) & 0xff), (byte) (length & 0xff)};
        }

        // Lengths from 2^24 up to the int maximum take four bytes.
        return new byte[]{(byte) ASN_FOUR_BYTE_LENGTH, (byte) ((length >> TWENTYFOUR) & 0xff), (byte) ((length >> SIXTEEN) & 0xff), (byte) ((length >> EIGHT) & 0xff), (byte) (length & 0xff)};
    }



   /**
    * Parse the ASN.1 length
    */
   public static int asn1BytesToLength(final byte[] bytes)
   {
      // The lone 0x80 octet returns -1, the value asn1LengthToBytes maps every negative length to.
      if ((bytes[ZERO] & 0xff) == 128)
      {
         return -1;
      }
      else if ((bytes[ZERO] & 0x80) == 0)
      {
         // Short form: bit 8 is clear, so the byte is the length 0 to 127 and needs no mask.
         return (int) bytes[ZERO];
      }

      // Long form: the low seven bits count the length bytes that follow, and the array must hold
      // that many after the first or the loop throws.
      final int n = (int) bytes[ZERO] & 0x7f;
      int length = 0;

      for (int i = ZERO; i < n; i++)
      {
         // Accumulates big-endian: for {0x82, 0x01, 0x2c} length goes 1, then 256 + 44 = 300. With
         // four length bytes whose first has its top bit set the int goes negative, and with more
         // than four only the last four survive the shifts.
         length = (length << EIGHT) + ((int) bytes[i + ONE] & 0xff);
      }

      return length;
  }



    // Hide constructor
    private Conversions()
    {
    }
}
