package com.jaltatia.conferencing.api.asn1.stream;

import com.jaltatia.conferencing.api.asn1.stream.events.ASN1Event;

import java.io.Closeable;
import java.util.Iterator;

/**
 * Reads the data from an ASN.1 source as objects. The <code>ASN1EventReader</code> cannot be used to read non-ASN.1. A reader is
 * typically created via {@link ASN1Factory#createASN1EventReader(java.io.InputStream)}.
 * <p>
 * The <code>ASN1EventReader</code> virtually reads from a collection of {@link ASN1Event} objects. Use
 * {@link #hasNext()} to check for objects in the virtual collection, then {@link #next() } to obtain the next object.
 * <p>
 * The interface streams ASN.1 objects out as a collection, and in doing so is very similar to an {@link java.util.Iterator}, 
 * the main difference being that the <code>Iterator</code> 
 * {@link java.util.Iterator#next() } method does not allow checked exceptions to be thrown.
 * <p>
 * This class is very similar to the JAXP Streaming API for XML.
 * <p>
 * An <code>ASN1EventReader</code> may be used only for reading, and is not thread safe without external synchronization.
 */
public interface ASN1EventReader extends Iterator<ASN1Event>, Closeable {
    
    /**
     * Closes the <code>ASN1EvenReader</code>, allowing for the reallocation of resources. Implementations will likely have
     * no need for this method, however, the <code>ASN1EventReader</code> may require underlying resources (such as files and 
     * streams), which may require explicit closing.
     */
    public void close();
    
    /**
     * Determines whether the <code>ASN1EventReader</code> has any more objects available.
     * @return <code>true</code> if at least one more object exists, <code>false</code> otherwise.
     */
    public boolean hasNext();
    
    /**
     * Returns the next object from the source. Unlike {@link #next()}, this method is allowed to throw checked exceptions.
     * Note that the doccument underlying the stream may be ilformed, in which case this 
     * method will throw a {@link ASN1StreamException}.
     * 
     * @return The next object.
     * @throws ASN1StreamException Should any problem occur while retrieving the next object.
     */
    public ASN1Event nextEvent() throws ASN1StreamException;
    
}
