package com.jaltatia.conferencing.api.asn1.stream.events;

/**
 * Indicates the end of a construct tag.
 *
 */
public interface EndTag extends Tag {
}
