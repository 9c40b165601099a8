/*
 * Default factory that wraps the caller's stream in this package's BER reader and writer
 * implementations; each call builds a fresh object, and none of these constructors reads, writes
 * or checks the stream, so the declared ASN1StreamException is never raised here.
 */
package com.jaltatia.conferencing.api.asn1.stream.ber;

import com.jaltatia.conferencing.api.asn1.stream.ASN1EventReader;
import com.jaltatia.conferencing.api.asn1.stream.ASN1EventWriter;
import com.jaltatia.conferencing.api.asn1.stream.ASN1Factory;
import com.jaltatia.conferencing.api.asn1.stream.ASN1StreamException;
import com.jaltatia.conferencing.api.asn1.stream.ASN1StreamReader;
import com.jaltatia.conferencing.api.asn1.stream.ASN1StreamWriter;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class with creation methods for the available implementations.
 */
public class ASN1FactoryImpl extends ASN1Factory {

    @Override
    public ASN1EventReader createASN1EventReader(InputStream stream) throws ASN1StreamException {
        // The event reader and writer each build their own stream reader or writer over the same
        // stream.
        return new ASN1EventReaderImpl(stream);
    }

    @Override
    public ASN1EventWriter createASN1EventWriter(OutputStream stream) throws ASN1StreamException {
        return new ASN1EventWriterImpl(stream);
    }

    @Override
    public ASN1StreamReader createASN1StreamReader(InputStream stream) throws ASN1StreamException {
        return new ASN1StreamReaderImpl(stream);
    }

    @Override
    public ASN1StreamWriter createASN1StreamWriter(OutputStream stream) throws ASN1StreamException {
        return new ASN1StreamWriterImpl(stream);
    }
}
