package com.jaltatia.conferencing.api.asn1.stream.btber;

import com.jaltatia.conferencing.api.asn1.stream.ASN1EventReader;
import com.jaltatia.conferencing.api.asn1.stream.ASN1EventWriter;
import com.jaltatia.conferencing.api.asn1.stream.ASN1StreamException;
import com.jaltatia.conferencing.api.asn1.stream.ASN1StreamWriter;
import com.jaltatia.conferencing.api.asn1.stream.events.ASN1Event;
import com.jaltatia.conferencing.api.asn1.stream.events.EndDocument;
import com.jaltatia.conferencing.api.asn1.stream.events.EndTag;
import com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag;
import com.jaltatia.conferencing.api.asn1.stream.events.StartDocument;
import com.jaltatia.conferencing.api.asn1.stream.events.StartTag;

import java.io.OutputStream;

/**
 * Package-protected implementation of an ASN1EventWriter that uses an
 * ASN1StreamWriter to generate the outgoing stream.
 */
class ASN1EventWriterImpl implements ASN1EventWriter {

	private ASN1StreamWriter writer;

	/**
	 * Creates a new instance that pushes data out to a given stream.
	 * TODO: Should we just pass in a byte[] instead?
	 * @param stream See ASN1StreamWriterImpl
	 */
	public ASN1EventWriterImpl(OutputStream stream) {
		this.writer = new ASN1StreamWriterImpl(stream);
	}

	@Override
	public void add(ASN1Event event) throws ASN1StreamException {
		// An event that matches none of these types writes nothing.
		if (event instanceof StartDocument) {
			this.writer.writeStartDocument();
		} else if (event instanceof StartTag) {
			// Only the encoded tag is passed on here. The length is written when the matching
			// EndTag arrives.
			this.writer.writeStartTag(((StartTag) event).getTag());
		} else if (event instanceof PrimitiveTag) {
			final PrimitiveTag evt = (PrimitiveTag)event;
			this.writer.writePrimitive(evt.getTag(), evt.asByteArray());
		} else if (event instanceof EndTag) {
			// This closes the innermost open start tag. The EndTag's own tag is never compared
			// against it.
			this.writer.writeEndTag();
		} else if (event instanceof EndDocument) {
			this.writer.writeEndDocument();
		}
	}

	@Override
	public void add(ASN1EventReader reader) throws ASN1StreamException {
		while(reader.hasNext()) {
			// This drains every event, including StartDocument and EndDocument, so this writer
			// must not already have a document open.
			this.add(reader.next());
		}
	}

	@Override
	public void flush() throws ASN1StreamException {
		this.writer.flush();
	}

	@Override
	public void close() {
		this.writer.close();
	}
}
