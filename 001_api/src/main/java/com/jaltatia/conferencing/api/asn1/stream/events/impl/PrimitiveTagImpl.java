/*
 * Holds one primitive value as encoded tag bytes plus raw content bytes, and reads that content
 * back in whatever form a caller asks for. Typed constructors encode a value into content once,
 * and the accessors decode it on each call. When the tag class is 0, asObject and hasContents
 * choose a decoding by tag number. equals, hashCode and toString build on the parent's tag logic
 * and add the content.
 */
package com.jaltatia.conferencing.api.asn1.stream.events.impl;

import com.jaltatia.conferencing.api.asn1.stream.ASN1StreamException;
import com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag;
import com.jaltatia.conferencing.api.asn1.stream.util.Conversions;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Arrays;

class PrimitiveTagImpl extends TagImpl implements PrimitiveTag {

  private final byte[] content;
  private static final int MAX_UNSIGNED_BYTE = 0xff;

  /**
   * Renders bytes as hex after 0x; masking with 0xff turns a signed byte into 0 to 255 so each
   * prints as two digits, e.g. {0x01, -1} gives 0x01ff.
   */
  private static String toString(final byte[] bytes) {
    StringBuilder buf = new StringBuilder("0x");
    for (byte b : bytes) {
      buf.append(String.format("%02x", b & MAX_UNSIGNED_BYTE));
    }
    return buf.toString();
  }

  /**
   * Keeps the given array itself rather than a copy, and asByteArray later returns that same
   * array.
   */
  public PrimitiveTagImpl(final int tagClass, final int tagNumber, final byte[] content) {
    super(tagClass, tagNumber, false);
    this.content = content;
  }

  public PrimitiveTagImpl(final int tagClass, final int tagNumber, final int value) {
    super(tagClass, tagNumber, false);
    content = Conversions.intToBytes(value);
  }

  public PrimitiveTagImpl(final int tagClass, final int tagNumber, final long value) {
    super(tagClass, tagNumber, false);
    content = Conversions.longToBytes(value);
  }

  /**
   * toByteArray gives minimal two's-complement bytes, so 255 becomes {0x00, 0xff} and the sign
   * survives a round trip through asBigInteger.
   */
  public PrimitiveTagImpl(final int tagClass, final int tagNumber, final BigInteger value) {
    super(tagClass, tagNumber, false);
    content = value.toByteArray();
  }

  public PrimitiveTagImpl(final int tagClass, final int tagNumber, final String value) {
    super(tagClass, tagNumber, false);
    try {
      content = value.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(new ASN1StreamException(e));
    }
  }

  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    // The parent compares tag bytes first; content is then read through asByteArray, so any
    // PrimitiveTag implementation with the same bytes can match.
    if (!(o instanceof PrimitiveTag) || !super.equals(o)) {
      return false;
    }
    PrimitiveTag that = (PrimitiveTag) o;
    if (!Arrays.equals(content, that.asByteArray())) {
      return false;
    }
    return true;
  }

  public int hashCode() {
    int result = super.hashCode();
    // Mixes in the content bytes with the usual 31 multiplier so the hash agrees with equals,
    // which also compares content.
    result = 31 * result + Arrays.hashCode(content);
    return result;
  }

  public String toString() {
    StringBuilder buf = new StringBuilder(super.toString());
    buf.append(' ');
    int tagClass = getTagClass();
    int tagNumber = getTagNumber();
    // class 0 is UNIVERSAL
    if (tagClass == 0) {
      // Although the default label sits mid-switch, it still catches only numbers with no case (0,
      // 14, 15 and above 30), which print as hex. BOOLEAN, INTEGER and OCTET STRING print decoded
      // values; the other named types print only a label.
      switch (tagNumber) {
        case 1:
          buf.append(asBoolean());
          break;
        case 2:
          buf.append(asBigInteger());
          break;
        case 3:
          buf.append(toString(asByteArray()));
          break;
        case 4:
          buf.append(asString());
          break;
        case 5:
          buf.append("NULL");
          break;
        case 6:
          buf.append(toString(asByteArray()));
          break;
        case 7:
          buf.append(toString(asByteArray()));
          break;
        case 8:
          buf.append("EXTERNAL");
          break;
        case 9:
          buf.append("REAL");
          break;
        case 10:
          buf.append("ENUMERATED");
          break;
        case 11:
          buf.append("EMBEDDED PDV");
          break;
        case 12:
          buf.append("UTF8String");
          break;
        case 13:
          buf.append("RELATIVE-OID");
          break;
        default:
          buf.append(toString(asByteArray()));
          break;
        case 16:
          buf.append("SEQUENCE");
          break;
        case 17:
          buf.append("SET");
          break;
        case 18:
          buf.append("NumericString");
          break;
        case 19:
          buf.append("PrintableString");
          break;
        case 20:
          buf.append("TeletexString");
          break;
        case 21:
          buf.append("VideotexString");
          break;
        case 22:
          buf.append("IA5String");
          break;
        case 23:
          buf.append("UTCTime");
          break;
        case 24:
          buf.append("GeneralizedTime");
          break;
        case 25:
          buf.append("GraphicString");
          break;
        case 26:
          buf.append("VisibleString");
          break;
        case 27:
          buf.append("GeneralString");
          break;
        case 28:
          buf.append("UniversalString");
          break;
        case 29:
          buf.append("CHARACTER STRING");
          break;
        case 30:
          buf.append("BMPString");
          break;
      }
    } else {
      buf.append(toString(asByteArray()));
    }
    return buf.toString();
  }

  public boolean asBoolean() {
    // Empty content reads as false; any non-zero first byte reads as true, e.g. 0xff gives true.
    return content.length != 0 && content[0] != 0;
  }

  public BigInteger asBigInteger() {
    // Reads content as big-endian two's complement; empty content makes the BigInteger constructor
    // throw NumberFormatException.
    return new BigInteger(content);
  }

  public String asString() {
    try {
      return content.length == 0 ? "" : new String(content, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(new ASN1StreamException(e));
    }
  }

  public byte[] asByteArray() {
    return content;
  }

  public int asInteger() {
    return Conversions.bytesToInt(content);
  }

  public long asLong() {
    return Conversions.bytesToLong(content);
  }

  public Object asObject() {
    if (getTagClass() == 0) {
      switch (getTagNumber()) {
        case 1:
          if (content[0] != 0) {
            return Boolean.TRUE;
          }
          return Boolean.FALSE;
        case 2:
          // INTEGER picks a boxed type by content length: 3 bytes give an Integer, 6 bytes a Long,
          // 9 bytes a BigInteger.
          if (content.length <= 4) {
            return asInteger();
          }
          if (content.length <= 8) {
            return asLong();
          }
          return asBigInteger();
        // BIT STRING, OBJECT IDENTIFIER, REAL, ENUMERATED and unlisted numbers return the content
        // array itself.
        case 3:
          return content;
        case 5:
          return null;
        case 6:
          return content;
        case 9:
          return content;
        case 10:
          return content;
        case 4:
          try {
            return new String(content, "UTF-8");
          } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(new ASN1StreamException(e));
          }
        default:
          return content;
      }
    } else {
      return content;
    }
  }

  public boolean hasContents() {
    if (getTagClass() == 0) {
      switch (getTagNumber()) {
        case 1:
          // A BOOLEAN tag rejects this call with IllegalStateException, leaving asBoolean as its
          // only reading.
          throw new IllegalStateException("A Boolean tag");
        case 2:
          // Uses the same length split as asObject, so an INTEGER of any size has contents exactly
          // when its value is non-zero.
          if (content.length <= 4) {
            return asInteger() != 0;
          }
          if (content.length <= 8) {
            return asLong() != 0;
          }
          return asBigInteger().signum() != 0;
        case 5:
          return false;
        case 4:
          try {
            // OCTET STRING has contents when it decodes to at least one character.
            return new String(content, "UTF-8").length() > 0;
          } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(new ASN1StreamException(e));
          }
        // Other universal types and every non-universal class look only at the first content byte.
        default:
          return content[0] != 0;
      }
    } else {
      return content[0] != 0;
    }
  }

  public boolean isConstructed() {
    return false;
  }
}
