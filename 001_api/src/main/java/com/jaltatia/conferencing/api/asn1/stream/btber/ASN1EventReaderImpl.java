package com.jaltatia.conferencing.api.asn1.stream.btber;

import com.jaltatia.conferencing.api.asn1.stream.ASN1EventFactory;
import com.jaltatia.conferencing.api.asn1.stream.ASN1EventReader;
import com.jaltatia.conferencing.api.asn1.stream.ASN1StreamException;
import com.jaltatia.conferencing.api.asn1.stream.ASN1StreamReader;
import com.jaltatia.conferencing.api.asn1.stream.events.ASN1Event;
import com.jaltatia.conferencing.api.asn1.stream.events.impl.ASN1EventFactoryImpl;

import java.io.InputStream;
import java.util.NoSuchElementException;

/**
 * Package-protected implementation of an ASN1EventReader that uses an
 * ASN1StreamReader to parse the incoming stream.
 */
class ASN1EventReaderImpl implements ASN1EventReader {
	private static final ASN1EventFactory EVENT_FACTORY = ASN1EventFactoryImpl.newInstance();
	
	private ASN1StreamReader reader;

	/**
	 * Creates a new instance that pulls data in from a given stream.
	 * TODO: Should take a byte[] instead?
	 * @param stream InputStream subsequently handed to a StreamReader
	 */
	public ASN1EventReaderImpl(InputStream stream) {
		this.reader = new ASN1StreamReaderImpl(stream);
	}

	@Override
	public ASN1Event nextEvent() throws ASN1StreamException {
		// This delegates to next(), so reading past the end throws NoSuchElementException, not
		// ASN1StreamException.
		return next();
	}

	@Override
	public void close() {
		// This only ends the stream reader's iteration. The input stream itself is not closed.
		this.reader.close();		
	}

	@Override
	public ASN1Event next()
	{
		// Work out what type of event we have and instantiate it
		ASN1StreamReader.Event event = this.reader.next();

		switch(event)
		{
			case START_DOCUMENT:
				return EVENT_FACTORY.createStartDocument();
			case START_TAG:
				return EVENT_FACTORY.createStartTag(this.reader.getTagClass(), this.reader.getTagNumber());
			case PRIMITIVE_TAG:
				final int tagNumber = this.reader.getTagNumber();
                // Only bits 8 to 15 choose the event type. For example, tag number 0x0312 masks to
                // 0x0300 and becomes a BTIntegerTag, whatever its low byte is.
                switch (tagNumber & 0xFF00) { // mask off the lower 8 bits of the tag number
					case 0x0100:
					case 0x0300:
					case 0x0600:
						// The content of groups 0x01, 0x03 and 0x06 is decoded once, as an int,
						// when the event is built.
						return new BTIntegerTag(this.reader.getTagClass(), tagNumber, this.reader.getRawData());
					case 0x0200:
					case 0x0400:
					case 0x0500:
						// The content of groups 0x02, 0x04 and 0x05 is decoded as a UTF-8 string.
						return new BTStringTag(this.reader.getTagClass(), tagNumber, this.reader.getRawData());
					default:
						// Every other group falls back to the factory's generic primitive,
						// including all tag numbers below 0x100.
						return EVENT_FACTORY.createPrimitiveTag(this.reader.getTagClass(),
													tagNumber,
													this.reader.getRawData());
				}
			case END_TAG:
				return EVENT_FACTORY.createEndTag(this.reader.getTagClass(), this.reader.getTagNumber());
			case END_DOCUMENT:
				return EVENT_FACTORY.createEndDocument();
			default:
				// A reader event with no mapping ends iteration with the standard Iterator
				// exception.
				throw new NoSuchElementException();
		}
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
