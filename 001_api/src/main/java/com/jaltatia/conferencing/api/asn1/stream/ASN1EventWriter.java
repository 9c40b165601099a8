package com.jaltatia.conferencing.api.asn1.stream;

import com.jaltatia.conferencing.api.asn1.stream.events.ASN1Event;

import java.io.Closeable;

/**
 * Writes out storable {@link ASN1Event ASN1Events} as ASN.1. The <code>ASN1EventWriter</code> cannot be used to write out non-ASN.1.
 * 
 * An instance of this interface is typically created via an {@link ASN1Factory} method, e.g.
 * {@link ASN1Factory#createASN1EventWriter(java.io.OutputStream)}.
 * 
 * The events of an <code>ASN1EventReader</code> can be copied to this writer with {@link #add(ASN1EventReader)}.
 * 
 * The output stream is buffered, so close must be calledo on this interface to avoid losing data.
 * 
 * An <code>ASN1EventWriter</code> may be used only for writing, and is not thread safe without external synchronization.
 */
public interface ASN1EventWriter extends Closeable {
    
    /**
     * Closes this <code>ASN1EventWriter</code> and free any resources associated with it. This method does not close the underlying
     * stream.
     */
    public void close();
    
    /**
     * Adds any storable <code>ASN1Event</code> to ASN.1 output stream.
     * 
     * @param storableASN1Event The ASN1Event to be written.
     * @throws ASN1StreamException If there is a fault writing the ASN1Event.
     */
    public void add(ASN1Event storableASN1Event) throws ASN1StreamException;
    
    /**
     * Adds the events from a {@link ASN1EventReader} to the ASN.1 output stream. Calling this method is functionally equivalent
     * to calling {@link #add(ASN1Event)} for each ASN1Event returned by the supplied <code>consummer</code>.
     * 
     * @param consummer The event reader to consume.
     * @throws ASN1StreamException If there is a fault writing the events.
     */
    public void add(ASN1EventReader consummer) throws ASN1StreamException;
    
    /**
     * Write any cached events to the underlying output mechanism.
     * 
     * @throws ASN1StreamException If flushing fails.
     */
    public void flush() throws ASN1StreamException;
    
}
