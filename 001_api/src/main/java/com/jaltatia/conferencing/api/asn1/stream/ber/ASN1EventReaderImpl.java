/*
 * Adapts the low-level ASN1StreamReaderImpl into an iterator of event objects: each call advances
 * the wrapped reader once and turns the returned Event kind, plus the tag class, number or raw
 * bytes current at that moment, into a factory-built ASN1Event. The event reader owns the stream
 * reader it creates and forwards hasNext and close to it.
 */
package com.jaltatia.conferencing.api.asn1.stream.ber;

import com.jaltatia.conferencing.api.asn1.stream.ASN1EventFactory;
import com.jaltatia.conferencing.api.asn1.stream.ASN1EventReader;
import com.jaltatia.conferencing.api.asn1.stream.ASN1StreamException;
import com.jaltatia.conferencing.api.asn1.stream.ASN1StreamReader;
import com.jaltatia.conferencing.api.asn1.stream.events.ASN1Event;
import com.jaltatia.conferencing.api.asn1.stream.events.impl.ASN1EventFactoryImpl;

import java.io.InputStream;
import java.util.NoSuchElementException;

/**
 * Implements a ASN1EventReader based on the current implementation of a ASN1StreamReader.
 */
class ASN1EventReaderImpl implements ASN1EventReader {

	private static final ASN1EventFactory EVENT_FACTORY = ASN1EventFactoryImpl.newInstance();
	private ASN1StreamReader reader;
    
	public ASN1EventReaderImpl(InputStream stream) {
		reader = new ASN1StreamReaderImpl(stream);
	}

	@Override
	public ASN1Event nextEvent() throws ASN1StreamException {
		// Delegates to next, so read failures arrive as unchecked NoSuchElementException rather
		// than ASN1StreamException.
		return next();
	}

	@Override
	public void close() {
		this.reader.close();
	}
	
	@Override
	public ASN1Event next() {
		// Tag getters are queried right after the advance, because the wrapped reader replaces its
		// current tag on every call.
		switch(this.reader.next()) {
		case START_DOCUMENT:
			return EVENT_FACTORY.createStartDocument();
		case START_TAG:
			return EVENT_FACTORY.createStartTag(this.reader.getTagClass(), this.reader.getTagNumber());
		case PRIMITIVE_TAG:
			return EVENT_FACTORY.createPrimitiveTag(
	                this.reader.getTagClass(), 
	                this.reader.getTagNumber(), 
	                this.reader.getRawData());
		case END_TAG:
			return EVENT_FACTORY.createEndTag(this.reader.getTagClass(), this.reader.getTagNumber());
		case END_DOCUMENT:
			return EVENT_FACTORY.createEndDocument();
		}
		throw new NoSuchElementException();
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasNext() {
		return this.reader.hasNext();
	}
}
