/*
 * Supplies the btber implementations behind the abstract ASN1Factory. Each create method wraps the
 * given stream in a new package-private reader or writer, so code outside this package reaches
 * those classes through the factory.
 */
package com.jaltatia.conferencing.api.asn1.stream.btber;

import com.jaltatia.conferencing.api.asn1.stream.ASN1EventReader;
import com.jaltatia.conferencing.api.asn1.stream.ASN1EventWriter;
import com.jaltatia.conferencing.api.asn1.stream.ASN1Factory;
import com.jaltatia.conferencing.api.asn1.stream.ASN1StreamException;
import com.jaltatia.conferencing.api.asn1.stream.ASN1StreamReader;
import com.jaltatia.conferencing.api.asn1.stream.ASN1StreamWriter;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * ASN stream implementation details.
 */
public class ASN1FactoryImpl extends ASN1Factory {

	/** {@inheritDoc} */
	@Override
	public ASN1EventReader createASN1EventReader(InputStream stream) throws ASN1StreamException {
		// The event reader builds its own ASN1StreamReaderImpl over this stream and turns each raw
		// stream event into an ASN1Event.
		return new ASN1EventReaderImpl(stream);
	}

	/** {@inheritDoc} */
	@Override
	public ASN1EventWriter createASN1EventWriter(OutputStream stream) throws ASN1StreamException {
		// The event writer likewise wraps a new ASN1StreamWriterImpl, which buffers each
		// constructed tag until its end tag is written.
		return new ASN1EventWriterImpl(stream);
	}

	/** {@inheritDoc} */
	@Override
	public ASN1StreamReader createASN1StreamReader(InputStream stream) throws ASN1StreamException {
		return new ASN1StreamReaderImpl(stream);
	}

	/** {@inheritDoc} */
	@Override
	public ASN1StreamWriter createASN1StreamWriter(OutputStream stream) throws ASN1StreamException {
		return new ASN1StreamWriterImpl(stream);
	}

}
