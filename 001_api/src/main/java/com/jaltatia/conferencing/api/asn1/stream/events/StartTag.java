package com.jaltatia.conferencing.api.asn1.stream.events;

/**
 * Indicates the start of a construct tag, ie. SEQUENCE, SET, etc.
 *
 */
public interface StartTag extends Tag {
}
