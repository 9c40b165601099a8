/*
 * Builds stream events by passing class, number and value arguments straight to the
 * package-private implementation constructors. Each call returns a new object. Document events
 * hold no state and equal any other event of their kind. Tag events encode class and number into
 * tag bytes when built: start and end tags as constructed, primitive tags as not constructed.
 */
package com.jaltatia.conferencing.api.asn1.stream.events.impl;

import com.jaltatia.conferencing.api.asn1.stream.ASN1EventFactory;
import com.jaltatia.conferencing.api.asn1.stream.events.EndDocument;
import com.jaltatia.conferencing.api.asn1.stream.events.EndTag;
import com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag;
import com.jaltatia.conferencing.api.asn1.stream.events.StartDocument;
import com.jaltatia.conferencing.api.asn1.stream.events.StartTag;

import java.math.BigInteger;

public class ASN1EventFactoryImpl extends ASN1EventFactory {

  public EndDocument createEndDocument() {
    return new EndDocumentImpl();
  }

  public EndTag createEndTag(final int tagClass, final int tagNumber) {
    return new EndTagImpl(tagClass, tagNumber);
  }

  /**
   * Each primitive overload turns its value into content bytes inside the constructor: ints and
   * longs go through the conversion helpers, big integers become two's-complement bytes, strings
   * become UTF-8, and the byte array overload keeps the array it is given.
   */
  public PrimitiveTag createPrimitiveTag(final int tagClass, final int tagNumber, final int value) {
    return new PrimitiveTagImpl(tagClass, tagNumber, value);
  }

  public PrimitiveTag createPrimitiveTag(final int tagClass, final int tagNumber, final long value) {
    return new PrimitiveTagImpl(tagClass, tagNumber, value);
  }

  public PrimitiveTag createPrimitiveTag(final int tagClass, final int tagNumber, final BigInteger value) {
    return new PrimitiveTagImpl(tagClass, tagNumber, value);
  }

  public PrimitiveTag createPrimitiveTag(final int tagClass, final int tagNumber, final String value) {
    return new PrimitiveTagImpl(tagClass, tagNumber, value);
  }

  public PrimitiveTag createPrimitiveTag(final int tagClass, final int tagNumber, final byte[] content) {
    return new PrimitiveTagImpl(tagClass, tagNumber, content);
  }

  public StartDocument createStartDocument() {
    return new StartDocumentImpl();
  }

  public StartTag createStartTag(final int tagClass, final int tagNumber) {
    return new StartTagImpl(tagClass, tagNumber);
  }
}
