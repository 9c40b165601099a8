package com.jaltatia.conferencing.api.asn1.stream.events;

/**
 * Indicates the start of document.  This should be the first event on every document
 * that is processed.  There should only be one of these events for every document.
 *
 */
public interface StartDocument extends ASN1Event {
}
