package com.jaltatia.conferencing.api.asn1.stream;

import java.io.Closeable;
import java.util.Iterator;

/**
 * Provides the low level parsing of ASN.1 basic structures. This interface is fully synchronous, as it is aimed for performance.
 * If asynchronous behaviour is a
 * requirement it is recommended to implement the interface on top of this object.
 * <p>
 * The reader is provided the ASN.1 helpful methods to decode tags, and get their information, while maintaining the performance
 * in the reduced scope logic that this interface duties.
 */
public interface ASN1StreamReader extends Iterator<ASN1StreamReader.Event>, Iterable<ASN1StreamReader.Event>, Closeable {
    
    /**
     * Returns the ASN.1 code of the content of the current tag. To know the length of the returned <code>byte[]</code> call
     * the <code>length</code> property. Note that from within the <code>byte[]</code> it is always the first element that is
     * interesting, but if the tag number is long, the rest of the bytes represent the tag number, but not its type (that is correctly
     * decribed in the tag class, and the tag number).
     *
     * @return The raw ASN.1 code of the tag.
     */
    public byte[] getTag();
    
    /**
     * Returns a constant that represents the tag class for the last returned tag. Note that this method only works if the last
     * call to {@link #next()} returned {@link Event#START_TAG}, {@link Event#PRIMITIVE_TAG} or {@link Event#END_TAG}. The possible
     * return values are defined in {@link ASN1StreamConstants}.
     * 
     * @return The tag class identified by the tag class ASN.1 flags.
     */
    public int getTagClass();
    
    /**
     * Returns a constant that represents the tag number for the last returned tag. It should be noted that
     * the constant does not distinguish between SHORT_TAG and LONG_TAG.
     * 
     * @return A positive int that identifies the tag number for the last returned tag.
     */
    public int getTagNumber();
    
    /**
     * Returns the raw data of the last returned tag. If the last returned tag is not a {@link Event#PRIMITIVE_TAG}
     * tag, a <code>null</code> reference shall be returned to avoid having unnecessary allocations.
     * @return A <code>byte[]</code> to the data enclosed by the last returned primitive tag.
     */
    public byte[] getRawData();
    
    /**
     * Closes this <code>ASN1StreamReader</code>. The state of this interface after calling <code>close</code> is undetermined,
     * and it is not possible to reuse it. The underlying stream will not be closed. If an ASN.1 document is already started and
     * not ended, calling close will leave it in an undetermined state.
     */
    public void close();
    
    /**
     * Enumerates the different kinds of ASN.1 events that the reader can return.
     * Each time the {@link #next()} method is called the event that represents
     * the next state of the reader is returned. There is no ambiguity in the
     * next state of the reader; the BER encoding cannot be misunderstood.
     */
    public enum Event {
        
        /** Indicates that the document start has been reached. */
        START_DOCUMENT,
        
        /** Indicates that the document end has been reached. */
        END_DOCUMENT,
        
        /** Indicates that a tag contenct start has been reached. */
        START_TAG,
        
        /** Indicates that a tag contenct end has been reached. */
        END_TAG,
        
        /** Indicates that a primitive tag has been reached. */
        PRIMITIVE_TAG
    }
    
}
