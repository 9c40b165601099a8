package com.jaltatia.conferencing.api.asn1.stream.events;

import com.jaltatia.conferencing.api.asn1.stream.ASN1StreamConstants;

/**
 * Base event interface that  an operation on a {@link com.jaltatia.conferencing.api.asn1.stream.ASN1Reader} returns.  There
 * are five main types of events that can be received from an {@link com.jaltatia.conferencing.api.asn1.stream.ASN1Reader}.
 * <ol>
 *   <li>START_DOCUMENT</li>
 *   <li>START_TAG</li>
 *   <li>PRIMITIVE_TAG</li>
 *   <li>END_TAG</li>
 *   <li>END_DOCUMENT</li>
 * </ol><br>
 *
 * Each of these events has a corresponding interface that extends {@link ASN1Event}
 *  that represents the type of the event.  A brief description of what each event
 * is reporting is given here.
 *
 * <ul>
 *   <li>{@link StartDocument} - Indicates the start of document.  This should be
 * the first event on every document that is processed.  There should only be one
 * of these events for every document</li>
 *
 *   <li>{@link EndDocument} - Indicates the end of document.  This should be the last
 * event on every stream that is processed.  There should only be one of these events
 * for every document.</li>
 *
 *   <li>{@link StartTag} - Indicates the start of a construct tag, ie. SEQUENCE, SET,
 * etc.  Any tag that contains child tags.</li>
 *
 *   <li>{@link PrimitiveTag} - Indicates the start and end of all primitive tags in the
 * same event.  Any tag that does not contain child tags.</li>
 *
 *   <li>{@link EndTag} - Indicates the end of a construct tag.</li>
 * </ul>
 *
 */
public interface ASN1Event extends ASN1StreamConstants {
}
