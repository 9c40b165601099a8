/*
 * Stores a tag as its encoded bytes, which are its only state. Class, number and constructed flag
 * are decoded from those bytes through the conversion helpers on every call. Equality and hashing
 * use just the bytes, and subclasses narrow equality by type and may fix isConstructed. toString
 * turns class and number into an ASN.1 type name or a bracketed label.
 */
package com.jaltatia.conferencing.api.asn1.stream.events.impl;

import com.jaltatia.conferencing.api.asn1.stream.events.Tag;
import com.jaltatia.conferencing.api.asn1.stream.util.Conversions;

import java.util.Arrays;

abstract class TagImpl implements Tag {

  private final byte[] tag;

  /**
   * Uses the given bytes as already encoded, without checking or copying them.
   */
  protected TagImpl(final byte[] tag) {
    this.tag = tag;
  }

  /**
   * Encodes class, number and constructed flag into tag bytes once, at construction.
   */
  protected TagImpl(final int tagClass, final int tagNumber, final boolean constructed) {
    tag = Conversions.asn1TagEncode(tagClass, tagNumber, constructed);
  }

  public byte[] getTag() {
    return tag;
  }

  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Tag)) {
      return false;
    }

    Tag tag1 = (Tag) o;

    // Only tag bytes are compared, so any Tag implementation with the same bytes matches here;
    // subclasses add type and content checks.
    if (!Arrays.equals(tag, tag1.getTag())) return false;

    return true;
  }

  public int hashCode() {
    return Arrays.hashCode(tag);
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    int tagClass = getTagClass();
    int tagNumber = getTagNumber();
    // tag classes: 0 = UNIVERSAL, 64 = APPLICATION, 128 = CONTEXT, otherwise PRIVATE
    if (tagClass == 64) {
      buf.append("[APPLICATION ").append(tagNumber).append(']');
    } else if (tagClass == 0) {
      switch (tagNumber) {
        case 0:
          buf.append("Reserved for BER");
          break;
        case 1:
          buf.append("BOOLEAN");
          break;
        case 2:
          buf.append("INTEGER");
          break;
        case 3:
          buf.append("BIT STRING");
          break;
        case 4:
          buf.append("OCTET STRING");
          break;
        case 5:
          buf.append("NULL");
          break;
        case 6:
          buf.append("OBJECT IDENTIFIER");
          break;
        case 7:
          buf.append("ObjectDescriptor");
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
        default:
          buf.append("[UNIVERSAL ").append(tagNumber).append(']');
          break;
      }
    } else if (tagClass == 128) {
      buf.append('[').append(tagNumber).append(']');
    } else {
      buf.append("[PRIVATE ").append(tagNumber).append(']');
    }
    return buf.toString();
  }

  public final int getTagClass() {
    // Decoded again on each call rather than cached. It is final so subclasses cannot break the
    // link between the tag bytes and the reported class and number.
    return Conversions.asn1TagDecodeClass(tag);
  }

  public final int getTagNumber() {
    return Conversions.asn1TagDecodeNumber(tag);
  }

  /**
   * Reads the flag from the tag bytes; StartTagImpl, EndTagImpl and PrimitiveTagImpl override this
   * with fixed answers.
   */
  public boolean isConstructed() {
    return Conversions.isAsn1TagConstructed(tag);
  }
}
