/*
 * End-of-construct tag encoded as constructed, equal only to other EndTag objects with the same
 * tag bytes.
 */
package com.jaltatia.conferencing.api.asn1.stream.events.impl;

import com.jaltatia.conferencing.api.asn1.stream.events.EndTag;

class EndTagImpl extends TagImpl implements EndTag {

  EndTagImpl(final int tagClass, final int tagNumber) {
    super(tagClass, tagNumber, true);
  }

  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    return o instanceof EndTag && super.equals(o);
  }

  public final boolean isConstructed() {
    return true;
  }
}
