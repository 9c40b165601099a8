package com.jaltatia.conferencing.api.asn1.stream.events;

import java.math.BigInteger;

/**
 * Indicates a primitive tag has been read or has been written.  Any tag that
 * does not contain child tags.
 *
 */
public interface PrimitiveTag extends Tag {

  /**
   * Returns false for empty content; otherwise true when the first content byte is non-zero.
   */
  boolean asBoolean();

  /**
   * Reads the content as a big-endian two's-complement number.
   */
  BigInteger asBigInteger();

  /**
   * Decodes the content as UTF-8; empty content gives "".
   */
  String asString();

  /**
   * Returns the stored content array itself.
   */
  byte[] asByteArray();

  int asInteger();

  long asLong();

  /**
   * A convenience method that returns this tags content converted to the correct
   * object and type.  For example, BOOLEAN tags will return a Boolean.FALSE or
   * Boolean.TRUE, INTEGER tags will return an Integer, Long or BigInteger depending
   * on their size, OCTET STRING tags will return Java Strings, NULL tags will return
   * null and other tags return the raw content bytes.
   * @return An object of the proper type for this tag.
   */
  Object asObject();

  /**
   * Indicates whether this tag represents a non-zero value or a value with
   * contents, like OCTET STRING.
   * @return  true if the tag content represents a non-zero value or a String
   * value that contains characters.
   */
  boolean hasContents();
}
