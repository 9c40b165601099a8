package com.jaltatia.conferencing.api.asn1.stream;

/**
 * An <code>ASN1StreamException</code> is thrown to report a fault writing or reading an ASN.1
 * structure.
 */
public class ASN1StreamException extends Exception {
    
    /**
     * Fixed so serialized instances stay readable after this class is recompiled.
     */
    private static final long serialVersionUID = 1l;//To serialize
    
    /**
     * Creates a new <code>ASN1StreamException</code> without a stated detail message.
     */
    public ASN1StreamException() {
        //Nothing to do
    }
    
    /**
     * Creates a new <code>ASN1StreamException</code> with a detail message, provided by <code>message</code> parameter.
     * 
     * @param message A detail message of this exception instance.
     */
    public ASN1StreamException(String message) {
        super(message);
    }
    
    /**
     * Creates a new <code>ASN1StreamException</code>.
     * 
     * @param nested The nested exception.
     */
    public ASN1StreamException(Throwable nested) {
        // Throwable(cause) takes cause.toString() as the message, so getMessage() is non-null
        // whenever nested is non-null.
        super(nested);
    }
    
    /**
     * Creates a new <code>ASN1StreamException</code>, with the specified nested exception instance.
     * 
     * @param message The detail {@link String} of this exception instance.
     * @param nested The nested (or causing) exception of this instance.
     */
    public ASN1StreamException(String message, Throwable nested) {
        super(message, nested);
    }
}
