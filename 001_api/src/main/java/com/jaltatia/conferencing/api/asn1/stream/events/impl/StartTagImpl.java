/*
 * Start-of-construct tag encoded as constructed. Equality needs both the StartTag type and
 * matching tag bytes, so an EndTagImpl with the same class and number does not equal it.
 */
package com.jaltatia.conferencing.api.asn1.stream.events.impl;

import com.jaltatia.conferencing.api.asn1.stream.events.StartTag;

class StartTagImpl extends TagImpl implements StartTag {

  StartTagImpl(final int tagClass, final int tagNumber) {
    super(tagClass, tagNumber, true);
  }

  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    return o instanceof StartTag && super.equals(o);
  }

  public final boolean isConstructed() {
    return true;
  }
}
