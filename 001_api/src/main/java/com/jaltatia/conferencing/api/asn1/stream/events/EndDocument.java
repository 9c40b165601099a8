package com.jaltatia.conferencing.api.asn1.stream.events;

/**
 * Indicates the end of document.  This should be the last event on every stream
 * that is processed.  There should only be one of these events for every document.
 *
 */
public interface EndDocument extends ASN1Event {
}
