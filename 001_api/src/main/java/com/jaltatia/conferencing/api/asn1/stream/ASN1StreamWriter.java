package com.jaltatia.conferencing.api.asn1.stream;

import java.io.Closeable;
import java.math.BigInteger;

/**
 * Writes out ASN.1. The ASN1StreamWriter cannot be used to write out non-ASN.1.
 * 
 */
public interface ASN1StreamWriter extends Closeable {
    
    /**
     * Closes this <code>ASN1StreamWriter</code> and frees any resources associated with it.
     * The implementation shall flush the stream before closing if necessary, but it cannot close the writing stream, since it 
     * does not hold it.
     */
    public void close();
    
    /**
     * Write any cached events to the underlying output mechanism. Contents of tags that have not been ended yet are not
     * written.
     * 
     * @throws ASN1StreamException If flushing fails.
     */
    public void flush() throws ASN1StreamException;
    
    /**
     * Close correctly an ASN.1 document, ending all the tags that are still open.
     * If no ASN.1 document was started when this method is called, a <code>ASN1StreamException</code> is raised.
     * @throws ASN1StreamException A problem ocurred with the stream, and is not safe anymore.
     */
    public void writeEndDocument() throws ASN1StreamException;
    
    /**
     * Closes the most inner tag content. The tag is written only when the end is reached (not when it starts). If there is no
     * open tag content, a <code>{@link ASN1StreamException}</code> is raised.
     * @throws ASN1StreamException A problem ocurred with the stream, and is not safe anymore.
     */
    public void writeEndTag() throws ASN1StreamException;
    
    /**
     * Writes a primitive tag immediately, to the top most active stream. The entire tag is represented by the <code>tag</code>
     * parameter plus its length calculated from <code>content</code>. This is a utility method, that has no effect over the state of
     * the writer, except if an exception ocurrs.
     * @param tag A {@link byte[]} that represents the tag that has to be writen.
     * @param content A plain byte[] with no underlying structure. This method does no ASN.1 encoding of the content.
     */
    public void writePrimitive(byte[] tag, byte[] content) throws ASN1StreamException;
    
    /**
     * Writes a primitive tag with the ASN.1 minimum encoding for the value. The tag is represented by the <code>tag</code>
     * byte array. Use this method to write an integer value with minimum bytes to the stream.
     * 
     * this method has no effect over the state of the writer, except if an exception ocurrs.
     * @param tag A {@link byte[]} that represents the tag that has to be writen.
     * @param value A <code>int</code> the be encoded with minumum bytes of length.
     * @throws ASN1StreamException An exception is raised if the data cannot be written.
     */
    public void writePrimitive(byte[] tag, int value) throws ASN1StreamException;
    
   /**
     * Writes a primitive tag with the ASN.1 minimum encoding for the value. The tag is represented by the <code>tag</code>
     * byte array. Use this method to write a long value with minimum bytes to the stream.
     * 
     * this method has no effect over the state of the writer, except if an exception ocurrs.
     * @param tag A {@link byte[]} that represents the tag that has to be writen.
     * @param value A <code>long</code> the be encoded with minumum bytes of length.
     * @throws ASN1StreamException An exception is raised if the data cannot be written.
     */
    public void writePrimitive(byte[] tag, long value) throws ASN1StreamException;
    
    /**
     * Writes a primitive tag with the ASN.1 minimum encoding for the value. The tag is represented by the <code>tag</code>
     * byte array. Use this method to write an big integer value with minimum bytes to the stream. If the number of bytes needed for 
     * this value is too large the behaviour is undefined.
     * 
     * this method has no effect over the state of the writer, except if an exception is raised due to problems with the stream.
     * 
     * @param tag A {@link byte[]} that represents the tag that has to be writen.
     * @param value A <code>BigInteger</code> the be encoded with minumum bytes of length.
     * @throws ASN1StreamException An exception is raised if the data cannot be written.
     */
    public void writePrimitive(byte[] tag, BigInteger value) throws ASN1StreamException;
    
    /**
     * Writes a UTF-8 encoded string as a primitive tag with the ASN.1 minimum encoding for the value. The tag is represented by 
     * the <code>tag</code> byte array.
     * this method has no effect over the state of the writer, except if an exception ocurrs.
     * @param tag A {@link byte[]} that represents the tag that has to be writen.
     * @param value A <code>String</code> with the value encoded in UTF-8.
     * @throws ASN1StreamException An exception is raised if the data cannot be written, or if the JVM does not have UTF-8 installed.
     */
    public void writePrimitive(byte[] tag, String value) throws ASN1StreamException;
    
    /**
     * Writes a primitive tag immediately, to the top most active stream. The entire tag is represented by the <code>tag</code>
     * parameters plus its length calculated from <code>content</code>. This is a utility method, that has no effect over the state of
     * the writer, except if an exception ocurrs.
     * @param tagClass The tag class identified by the tag class ASN.1 flags.
     * @param tagNumber A positive <code>int</code> identifying the type of tag that has to be written.
     * @param content A plain byte[] with no underlying structure. This method does no ASN.1 encoding of the content.
     */
    public void writePrimitive(int tagClass, int tagNumber, byte[] content) throws ASN1StreamException;
    
    /**
     * Writes a primitive integer tag with the ASN.1 minimum encoding for the value. The entire tag is represented by the
     * <code>tagClass</code> and <code>tagNumber</code> parameters. Use this method to write an integer value with minimum bytes to 
     * the stream.
     * @param tagClass The tag class identified by the tag class ASN.1 flags.
     * @param tagNumber The tag number represented as a positive int.
     * @param value A <code>int</code> the be encoded with minumum bytes of length.
     * @throws ASN1StreamException An exception is raised if the data cannot be written.
     */
    public void writePrimitive(int tagClass, int tagNumber, int value) throws ASN1StreamException;
    
    /**
     * Writes a primitive long tag with the ASN.1 minimum encoding for the value. The entire tag is represented by the
     * <code>tagClass</code> and <code>tagNumber</code> parameters. Use this method to write an long value with minimum bytes to the
     * stream.
     * 
     * @param tagClass The tag class identified by the tag class ASN.1 flags.
     * @param tagNumber The tag number represented as a positive int.
     * @param value A <code>long</code> the be encoded with minumum bytes of length.
     * @throws ASN1StreamException An exception is raised if the data cannot be written.
     */
    public void writePrimitive(int tagClass, int tagNumber, long value) throws ASN1StreamException;
    
    /**
     * Writes a primitive big integer tag with the ASN.1 minimum encoding for the value. The entire tag is represented by the
     * <code>tagClass</code> and <code>tagNumber</code> parameters. Use this method to write an big integer value with minimum bytes 
     * to the stream.
     * 
     * @param tagClass The tag class identified by the tag class ASN.1 flags.
     * @param tagNumber The tag number represented as a positive integer.
     * @param value A <code>BigInteger</code> the be encoded with minumum bytes of length.
     * @throws ASN1StreamException An exception is raised if the data cannot be written.
     */
    public void writePrimitive(int tagClass, int tagNumber, BigInteger value) throws ASN1StreamException;
    
    /**
     * Writes a primitive UTF-8 string tag with the ASN.1 minimum encoding for the value. The entire tag is represented by the
     * <code>tagClass</code> and <code>tagNumber</code> parameters.
     * @param tagClass The tag class identified by the tag class ASN.1 flags.
     * @param tagNumber The tag number represented as a positive int.
     * @param value A <code>String</code> with the value encoded in UTF-8.
     * @throws ASN1StreamException An exception is raised if the data cannot be written, or if the JVM does not have UTF-8 installed.
     */
    public void writePrimitive(int tagClass, int tagNumber, String value) throws ASN1StreamException;
    
    /**
     * Writes the {@link StartDocument} ASN.1. Implemetations should not force any kind of tag on the root tag,
     * if it is not required by the underlying protocol.
     * @throws ASN1StreamException A problem with the stream rised an exception, and is not safe anymore.
     */
    public void writeStartDocument() throws ASN1StreamException;
    
    /**
     * Writes the start of a <b>constructed</b> ASN.1 tag. The specific tag is represented by the <code>tag</code> array.
     * @param tag The <code>byte[]</code> that represents the type of the tag to be writen (including the length of the tag
     *             if it is a <em>Long Tag</em>.
     * @throws ASN1StreamException The ASN.1 stream document has not been opened, or the writing operation could not be completed.
     */
    public void writeStartTag(byte[] tag) throws ASN1StreamException;
    
    /**
     * Writes the start of a <b>constructed</b> ASN.1 tag. The tag is represented by the <code>tagClass</code> and <code>tagNumber</code>
     * paramters. Implementations should represent the tag numbers in a short or long tag whatever needs fewer bytes.
     * 
     * @param tagClass The tag class identified by the tag class ASN.1 flags.
     * @param tagNumber A positive <code>int</code> identifying the type of tag that has to be written.
     * @throws ASN1StreamException The ASN.1 stream document has not been opened.
     */
    public void writeStartTag(int tagClass, int tagNumber) throws ASN1StreamException;
    
}
