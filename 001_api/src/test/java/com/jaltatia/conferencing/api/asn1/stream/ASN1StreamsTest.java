/*
 * Checks two ASN.1 encodings end to end: each test writes a small document, compares the exact
 * bytes, then reads them back through the event reader and the stream reader. The BER test nests a
 * constructed tag and also copies one event stream into an event writer to show the copy is byte
 * for byte the same; the flat test shows tags with no nesting whose tag number carries the value
 * type.
 */
package com.jaltatia.conferencing.api.asn1.stream;

import static com.jaltatia.conferencing.api.asn1.stream.ASN1StreamConstants.TAG_CONTEXT_SPECIFIC;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltatia.conferencing.api.asn1.stream.events.EndDocument;
import com.jaltatia.conferencing.api.asn1.stream.events.EndTag;
import com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag;
import com.jaltatia.conferencing.api.asn1.stream.events.StartDocument;
import com.jaltatia.conferencing.api.asn1.stream.events.StartTag;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class ASN1StreamsTest {

    /**
     * Each reader needs its own stream over a snapshot of the bytes, since reading a
     * ByteArrayInputStream consumes it.
     */
    private static ByteArrayInputStream in(final ByteArrayOutputStream out) {
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Test
    public void berWritesNestedTagsThatBothReadersAndTheEventWriterGiveBack() throws Exception {
        // Takes the BER implementation directly rather than from newInstance, whose default the
        // second test shows writes the flat form.
        final ASN1Factory factory = new com.jaltatia.conferencing.api.asn1.stream.ber.ASN1FactoryImpl();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ASN1StreamWriter writer = factory.createASN1StreamWriter(out);
        writer.writeStartDocument();
        writer.writeStartTag(TAG_CONTEXT_SPECIFIC, 1);
        writer.writePrimitive(TAG_CONTEXT_SPECIFIC, 2, 300);
        writer.writePrimitive(TAG_CONTEXT_SPECIFIC, 3, "abc");
        writer.writeEndTag();
        writer.writeEndDocument();
        writer.flush();
        // Worked bytes: 0xA1 is a context-specific constructed tag 1 of length 9, covering its two
        // children of 4 and 5 bytes; 300 is written in two content octets as 1 and 44, since 1 *
        // 256 + 44 = 300.
        assertArrayEquals(new byte[] { (byte) 0xA1, 9, (byte) 0x82, 2, 1, 44, (byte) 0x83, 3, 'a', 'b', 'c' }, out.toByteArray());

        final ASN1EventReader events = factory.createASN1EventReader(in(out));
        assertTrue(events.next() instanceof StartDocument);
        assertEquals(1, ((StartTag) events.next()).getTagNumber());
        final PrimitiveTag number = (PrimitiveTag) events.next();
        assertEquals(2, number.getTagNumber());
        assertEquals(300, number.asInteger());
        assertEquals("abc", ((PrimitiveTag) events.next()).asString());
        assertTrue(events.next() instanceof EndTag);
        assertTrue(events.next() instanceof EndDocument);
        assertFalse(events.hasNext());

        final ByteArrayOutputStream copy = new ByteArrayOutputStream();
        final ASN1EventWriter eventWriter = factory.createASN1EventWriter(copy);
        // Feeding one reader's whole event sequence into the event writer must give back exactly
        // the bytes the stream writer made.
        eventWriter.add(factory.createASN1EventReader(in(out)));
        eventWriter.flush();
        assertArrayEquals(out.toByteArray(), copy.toByteArray());

        final ASN1StreamReader stream = factory.createASN1StreamReader(in(copy));
        assertEquals(ASN1StreamReader.Event.START_DOCUMENT, stream.next());
        assertEquals(ASN1StreamReader.Event.START_TAG, stream.next());
        assertEquals(ASN1StreamReader.Event.PRIMITIVE_TAG, stream.next());
        assertEquals(2, stream.getTagNumber());
        // getRawData gives only the content octets, without the tag and length bytes.
        assertArrayEquals(new byte[] { 1, 44 }, stream.getRawData());
        assertEquals(ASN1StreamReader.Event.PRIMITIVE_TAG, stream.next());
        assertEquals(ASN1StreamReader.Event.END_TAG, stream.next());
        assertEquals(ASN1StreamReader.Event.END_DOCUMENT, stream.next());
    }

    /** BT-BER tags are all flat; the tag number's high byte tells an integer (0x01xx) from a string (0x02xx). */
    @Test
    public void btBerReadsFlatTagsBackTypedByTheirTagNumber() throws Exception {
        final ASN1Factory factory = ASN1Factory.newInstance();
        final ASN1EventFactory eventFactory = ASN1EventFactory.newInstance();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ASN1EventWriter writer = factory.createASN1EventWriter(out);
        writer.add(eventFactory.createStartDocument());
        // Tag numbers above 30 use the long tag form: 0x0101 is 257, written as 0x82 then 1 in
        // base 128 with the top bit marking that another byte follows; 0x0201 is 513, written as
        // 0x84 then 1.
        writer.add(eventFactory.createPrimitiveTag(0, 0x0101, 300));
        writer.add(eventFactory.createPrimitiveTag(0, 0x0201, "abc"));
        writer.add(eventFactory.createEndDocument());
        writer.flush();
        // integers always take four bytes
        assertArrayEquals(new byte[] { 0x1F, (byte) 0x82, 1, 4, 0, 0, 1, 44, 0x1F, (byte) 0x84, 1, 3, 'a', 'b', 'c' },
                out.toByteArray());

        final ASN1EventReader events = factory.createASN1EventReader(in(out));
        assertTrue(events.next() instanceof StartDocument);
        // No StartTag or EndTag events appear, since nothing here is constructed, and getTagNumber
        // gives the full two-byte number.
        final PrimitiveTag number = (PrimitiveTag) events.next();
        assertEquals(0x0101, number.getTagNumber());
        assertEquals(300, number.asInteger());
        assertEquals("abc", ((PrimitiveTag) events.next()).asString());
        assertTrue(events.next() instanceof EndDocument);
        assertFalse(events.hasNext());

        final ASN1StreamReader stream = factory.createASN1StreamReader(in(out));
        assertEquals(ASN1StreamReader.Event.START_DOCUMENT, stream.next());
        assertEquals(ASN1StreamReader.Event.PRIMITIVE_TAG, stream.next());
        assertEquals(0x0101, stream.getTagNumber());
        assertEquals(ASN1StreamReader.Event.PRIMITIVE_TAG, stream.next());
        // For a string the raw data is the text's bytes alone.
        assertArrayEquals(new byte[] { 'a', 'b', 'c' }, stream.getRawData());
        assertEquals(ASN1StreamReader.Event.END_DOCUMENT, stream.next());
    }
}
