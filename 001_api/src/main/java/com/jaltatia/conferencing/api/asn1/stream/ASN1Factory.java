package com.jaltatia.conferencing.api.asn1.stream;

import com.jaltatia.conferencing.api.asn1.stream.btber.ASN1FactoryImpl;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides a mechanism for creating instances of Streaming ASN.1 processing objects and related classes.
 */
public abstract class ASN1Factory {
    
    /**
     * Obtains a new instance of the default <code>ASN1Factory</code> implementation.
     * 
     * @return A new instance of a <code>ASN1Factory</code>, not <code>null</code>.
     * 
     */
    public static ASN1Factory newInstance() {
        // Every call builds a new factory. No other implementation is discovered or configured, so
        // changing the default means changing this line. The streams passed to the create methods
        // stay owned by the caller.
        return new ASN1FactoryImpl();
    }
    
    /**
     * Creates a new {@link ASN1EventReader} instance based on the data in <code>stream</code>. The created reader can only
     * read the ASN.1 message encapsulated in <code>stream</code>. The stream is assumed to have be from the absolute begining.
     * 
     * @param stream The stream to access for streaming ASN.1 parsing.
     * @return A new instance of a {@link ASN1EventReader}, should be equivalent to this factory.
     * @throws A {@link ASN1StreamException} if there is a problem accessing data from <code>stream</code>, or
     *          parsing that data.
     * 
     */
    public abstract ASN1EventReader createASN1EventReader(InputStream stream) throws ASN1StreamException;
    
    /**
     * Creates a new {@link ASN1EventWriter} instance with all configuration of this factory.
     * @param stream The stream to where the ASN.1 data should be written.
     * @return A new {@link ASN1EventWriter} instance.
     * @throws A {@link ASN1StreamException} if there is a problem constructing the ASN1EventWriter.
     */
    public abstract ASN1EventWriter createASN1EventWriter(OutputStream stream) throws ASN1StreamException;
    
    /**
     * Creates a new {@link ASN1StreamReader} instance based on the data in <code>stream</code>. The created reader can only
     * read the ASN.1 message encapsulated in <code>stream</code>. The stream is assumed to be from the absolute begining.
     * @param stream The stream to access for streaming ASN.1 parsing.
     * @return A new instance of a {@link ASN1StreamReader}, should be equivalent to this factory.
     * @throws A {@link ASN1StreamException} if there is a problem accessing data from <code>stream</code>, or
     *          parsing that data.
     * 
     */
    public abstract ASN1StreamReader createASN1StreamReader(InputStream stream) throws ASN1StreamException;
    
    /**
     * Creates a new {@link ASN1StreamWriter} instance.
     * @param stream The stream to where the ASN.1 data should be written.
     * @return A new {@link ASN1StreamWriter} instance.
     * @throws ASN1StreamException If there is a problem constructing the ASN1StreamWriter.
     */
    public abstract ASN1StreamWriter createASN1StreamWriter(OutputStream stream) throws ASN1StreamException;
    
    
}
