package com.jaltatia.conferencing.api.asn1.stream.events;

public interface Tag extends ASN1Event {

  /**
   * Returns the tag with all bytes present.
   * @return the tag
   */
  byte[] getTag();

  boolean isConstructed();

  /**
   * Returns the class of this tag.
   * @return the tag class
   */
  int getTagClass();

  /**
   * Tag number as decoded from the bytes of getTag().
   */
  int getTagNumber();
}
