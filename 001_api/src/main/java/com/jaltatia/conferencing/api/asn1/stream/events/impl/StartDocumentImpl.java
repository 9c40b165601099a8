/*
 * Marks the start of a document; it holds no data, so all StartDocument objects are equal and
 * share one hash.
 */
package com.jaltatia.conferencing.api.asn1.stream.events.impl;

import com.jaltatia.conferencing.api.asn1.stream.events.StartDocument;

class StartDocumentImpl implements StartDocument {

  public boolean equals(final Object o) {
    if (this == o) return true;
    return o instanceof StartDocument;
  }

  public int hashCode() {
    return StartDocument.class.hashCode();
  }
}
