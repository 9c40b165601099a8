/*
 * Marks the end of a document; it carries no data, so equality rests on type alone.
 */
package com.jaltatia.conferencing.api.asn1.stream.events.impl;

import com.jaltatia.conferencing.api.asn1.stream.events.EndDocument;

class EndDocumentImpl implements EndDocument {

  public boolean equals(final Object o) {
    if (this == o) return true;
    return o instanceof EndDocument;
  }

  public int hashCode() {
    return EndDocument.class.hashCode();
  }
}
