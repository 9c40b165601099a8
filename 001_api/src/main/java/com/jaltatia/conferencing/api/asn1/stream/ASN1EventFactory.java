package com.jaltatia.conferencing.api.asn1.stream;

import com.jaltatia.conferencing.api.asn1.stream.events.EndDocument;
import com.jaltatia.conferencing.api.asn1.stream.events.EndTag;
import com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag;
import com.jaltatia.conferencing.api.asn1.stream.events.StartDocument;
import com.jaltatia.conferencing.api.asn1.stream.events.StartTag;
import com.jaltatia.conferencing.api.asn1.stream.events.impl.ASN1EventFactoryImpl;

import java.math.BigInteger;

/**
 * An abstract class which defines methods for creating {@link ASN1Event} instances.
 */
public abstract class ASN1EventFactory {
    
    /**
     * Constructs a new instance of this class.
     * @return A new instance, not <code>null</code>.
     */
    public static ASN1EventFactory newInstance() {
        // Every call builds a new factory. Nothing is cached and no other implementation is looked
        // up, so changing the default means changing this line. Callers that create many events
        // can keep one instance, as ASN1EventReaderImpl does in a static field.
        return new ASN1EventFactoryImpl();
    }
    
    /**
     * Creates a new instance of {@link EndDocument}.
     * @return A new instance.
     */
    public abstract EndDocument createEndDocument();
    
    /**
     * Creates a new instance of {@link EndTag}.
     * @param tagClass The tag class.
     * @param tagNumber The tag number.
     * @return A new instance.
     */
    public abstract EndTag createEndTag(int tagClass, int tagNumber);
    
    /**
     * Creates a new instance of {@link PrimitiveTag}.
     * @param tagClass The tag class.
     * @param tagNumber The tag number.
     * @param value The tag value.
     * @return A new instance.
     */
    public abstract PrimitiveTag createPrimitiveTag(int tagClass, int tagNumber, int value);
    
    /**
     * Creates a new instance of {@link PrimitiveTag}.
     * @param tagClass The tag class.
     * @param tagNumber The tag number.
     * @param value The tag value.
     * @return A new instance.
     */
    public abstract PrimitiveTag createPrimitiveTag(int tagClass, int tagNumber, long value);
    
    /**
     * Creates a new instance of {@link PrimitiveTag}.
     * @param tagClass The tag class.
     * @param tagNumber The tag number.
     * @param value The tag value.
     * @return A new instance.
     */
    public abstract PrimitiveTag createPrimitiveTag(int tagClass, int tagNumber, BigInteger value);
    
    /**
     * Creates a new instance of {@link PrimitiveTag}.
     * @param tagClass The tag class.
     * @param tagNumber The tag number.
     * @param content The tag content.
     * @return A new instance.
     */
    public abstract PrimitiveTag createPrimitiveTag(int tagClass, int tagNumber, String content);
    
    /**
     * Creates a new instance of {@link PrimitiveTag}.
     * @param tagClass The tag class.
     * @param tagNumber The tag number.
     * @param content The tag content.
     * @return A new instance.
     */
    public abstract PrimitiveTag createPrimitiveTag(int tagClass, int tagNumber, byte[] content);
    
    /**
     * Creates a new instance of {@link StartDocument}.
     * @return A new instance.
     */
    public abstract StartDocument createStartDocument();
    
    /**
     * Creates a new instance of {@link StartTag}.
     * @param tagClass The tag class.
     * @param tagNumber The tag number.
     * @return A new instance.
     */
    public abstract StartTag createStartTag(int tagClass, int tagNumber);
}
