/*
 * Replays event objects onto a BER stream writer it creates over the given stream, mapping each
 * event type to the matching write call. Start and end tags are not matched by value: an EndTag
 * closes whatever tag is innermost, and a tag's bytes reach the stream only when the stream writer
 * ends it, so the order of added events decides what is output.
 */
package com.jaltatia.conferencing.api.asn1.stream.ber;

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
 * Implements a ASN1EventWriter based on the current implementation of a ASN1StreamWriter.
 */
class ASN1EventWriterImpl implements ASN1EventWriter {

	private ASN1StreamWriter writer;
    
	public ASN1EventWriterImpl(OutputStream stream) {
		this.writer = new ASN1StreamWriterImpl(stream);
	}

	@Override
	public void add(ASN1Event event) throws ASN1StreamException {
		// Dispatch is by type; an event matching none of the five branches writes nothing.
		if(event instanceof StartDocument) {
			this.writer.writeStartDocument();
		}
		else if (event instanceof StartTag) {
			this.writer.writeStartTag(((StartTag)event).getTag());
		}
		else if (event instanceof PrimitiveTag) {
		    PrimitiveTag evt = (PrimitiveTag)event;
			// The event's encoded tag and whatever asByteArray returns are written as given, with
			// no re-encoding by value type.
			this.writer.writePrimitive(evt.getTag(), evt.asByteArray());
		}
		else if (event instanceof EndTag) {
			this.writer.writeEndTag();
		} 
		else if (event instanceof EndDocument) {
			this.writer.writeEndDocument();
		}
    }

	@Override
	public void add(ASN1EventReader consummer) throws ASN1StreamException {
	    while(consummer.hasNext()) {
	    	this.add(consummer.next());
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
