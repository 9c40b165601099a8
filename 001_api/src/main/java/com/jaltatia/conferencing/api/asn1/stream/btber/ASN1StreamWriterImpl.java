package com.jaltatia.conferencing.api.asn1.stream.btber;

import com.jaltatia.conferencing.api.asn1.stream.ASN1StreamException;
import com.jaltatia.conferencing.api.asn1.stream.ASN1StreamWriter;
import com.jaltatia.conferencing.api.asn1.stream.util.Conversions;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Stack;

/**
 * Package-protected implementation of an ASN1StreamWriter, which handles
 * the tag and length encoding.
 */
class ASN1StreamWriterImpl implements ASN1StreamWriter {
	private static final Logger LOGGER = Logger.getLogger(ASN1StreamWriterImpl.class);
	
    /**
     * Only the StartDocumentElement writes here directly. Constructed tags reach it only when the
     * outermost one ends.
     */
    private final OutputStream stream;
    /** Used to keep track of what tags are open so we can construct constructed
     tags. */
    private Stack<TagStackElement> tagStack;

    /**
     * Stack elements that supply the output streams we write to when writing
     * tags and contents.  The nested class TagContent is such an element,
     * buffering the bytes for the whole tag.  We then dump those bytes into
     * the lower level one when decreasing the stack.  The bottom element
     * writes to the stream we were passed in the constructor.
     */
    private interface TagStackElement {
        /** Get the current stream that everything should be dumped to. */
        OutputStream getStream();
    }

    /**
     * A constructed tag's content is held in memory until writeEndTag, because its length must
     * precede the content and is only known once the content is complete.
     */
    private static class TagContent implements TagStackElement {
        private final byte[] tag;
        private final ByteArrayOutputStream content = new ByteArrayOutputStream();

        public TagContent(byte[] tag) {
            this.tag = tag;
        }
        public byte[] getTag() {
            return this.tag;
        }
        @Override
        public OutputStream getStream() {
            return this.content;
        }
        public byte[] getBytes() {
            return this.content.toByteArray();
        }
    }

    /**
     * This sits at the bottom of the stack. Top-level output goes straight to the constructor's
     * stream, and writeEndTag rejects an attempt to close it as an unmatched end tag.
     */
    private class StartDocumentElement implements TagStackElement {
        @Override
        public OutputStream getStream() {
            return ASN1StreamWriterImpl.this.stream;
        }
    }

    /**
     * Creates a new ASN1 writer that pushes output to a given stream.
     * TODO: Should this take a byte[] instead?
     * @param stream destination of the encoded data
     */
    public ASN1StreamWriterImpl(OutputStream stream) {
        this.stream = stream;
    }

    @Override
    public void flush() throws ASN1StreamException {
        try {
            // Only the destination stream is flushed. Content of tags that are still open stays
            // buffered in the stack.
            this.stream.flush();
        } catch (IOException e) {
			throw new ASN1StreamException(e);
        }
    }

    @Override
    public void writeEndDocument() throws ASN1StreamException {
        checkDocumentStarted();
        // Open tags are closed innermost first, so nested content is emitted before its parents.
        // The StartDocumentElement stays on the stack.
        while(this.tagStack.peek() instanceof TagContent) {
            this.writeEndTag();
        }
    }

    @Override
    public void writeEndTag() throws ASN1StreamException {
        checkDocumentStarted();
        TagStackElement element = this.tagStack.pop();
        if( element instanceof TagContent) {
            TagContent content = (TagContent) element;
            // Flush the content we have accumulated up the stack
            try {
                // The parent is whatever is now on top: another TagContent, or the output stream
                // itself.
                final OutputStream os = this.tagStack.peek().getStream();
                // Write the tag for this element
                os.write(content.getTag());
                // Write the length of the element's contents
                final byte[] data = content.getBytes();
                // The length is computed from the finished content. Example: one nested primitive
                // with a one-byte tag, a short-form length and 3 content bytes contributes 5 bytes
                // here.
                os.write(Conversions.asn1LengthToBytes(data.length));
                // Write the contents of the element
                os.write(data);
            } catch (IOException e) {
				throw new ASN1StreamException(e);
			}
        } else {
            this.tagStack.push(element);
            throw new ASN1StreamException("Unmatched end tag");
        }
    }

    @Override
    public void writePrimitive(byte[] tag, byte[] content) throws ASN1StreamException {
        checkDocumentStarted();
        // A primitive is written whole into the innermost open tag's buffer, or straight to the
        // stream at top level.
        try {
            // Get the current stack element's stream
            final OutputStream os = this.tagStack.peek().getStream();
            // Write out the tag
            os.write(tag);
            // Write out the length
            os.write(Conversions.asn1LengthToBytes(content.length));
            // Write out the data
            os.write(content);
        } catch (IOException e) {
			throw new ASN1StreamException(e);
        }
    }

    @Override
    public void writePrimitive(byte[] tag, int value) throws ASN1StreamException {
        this.writePrimitive(tag, Conversions.intToBytes(value));
    }

    @Override
    public void writePrimitive(byte[] tag, long value) throws ASN1StreamException {
        this.writePrimitive(tag, Conversions.longToBytes(value));
    }

    @Override
    public void writePrimitive(byte[] tag, BigInteger value) throws ASN1StreamException {
        // BigInteger gives minimal two's complement big-endian bytes, so 255 becomes 0x00 0xFF.
        this.writePrimitive(tag, value.toByteArray());
    }
    
    @Override
    public void writePrimitive(byte[] tag, String value) throws ASN1StreamException {
        try {
            // Strings are always written as UTF-8, the same encoding BTStringTag uses when
            // reading.
            this.writePrimitive(tag, value.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
			throw new ASN1StreamException(e);
        }
    }
    
    @Override
    public void writePrimitive(int tagClass, int tagNumber, byte[] content) throws ASN1StreamException {
        // false marks the tag as primitive. writeStartTag passes true for constructed tags.
        this.writePrimitive(Conversions.asn1TagEncode(tagClass, tagNumber, false), content);
    }

    @Override
    public void writePrimitive(int tagClass, int tagNumber, int value) throws ASN1StreamException {
        this.writePrimitive(Conversions.asn1TagEncode(tagClass, tagNumber, false), value);
    }

    @Override
    public void writePrimitive(int tagClass, int tagNumber, long value) throws ASN1StreamException {
        this.writePrimitive(Conversions.asn1TagEncode(tagClass, tagNumber, false), value);
    }

    @Override
    public void writePrimitive(int tagClass, int tagNumber, BigInteger value) throws ASN1StreamException {
        this.writePrimitive(Conversions.asn1TagEncode(tagClass, tagNumber, false), value);
    }

    @Override
    public void writePrimitive(int tagClass, int tagNumber, String value) throws ASN1StreamException {
        this.writePrimitive(Conversions.asn1TagEncode(tagClass, tagNumber, false), value);
    }

    @Override
    public void writeStartDocument() throws ASN1StreamException {
        // Only one document per writer: tagStack is never reset to null, so a second call always
        // throws.
        checkNoDocumentStarted();
        this.tagStack = new Stack<TagStackElement>();
        this.tagStack.push(new StartDocumentElement());
    }

    @Override
    public void writeStartTag(byte[] tag) throws ASN1StreamException {
        checkDocumentStarted();
        // Nothing is written yet. The tag, its length and its content go out together when the
        // matching writeEndTag runs.
        this.tagStack.push(new TagContent(tag));
    }

    @Override
    public void writeStartTag(int tagClass, int tagNumber) throws ASN1StreamException {
        this.writeStartTag(Conversions.asn1TagEncode(tagClass, tagNumber, true));
    }

    @Override
    public void close() {
        try {
            // If no document was started, close() only flushes.
            if(this.tagStack != null) {
                this.writeEndDocument();
            }
            this.flush();
        } catch (ASN1StreamException e) {
			// close() never throws. Failures while ending or flushing are logged at FINE.
			LOGGER.log(Level.FINE, e, LogMessages.ASNSWI0001);
        }
    }

    private final void checkDocumentStarted() throws ASN1StreamException
    {
        if(this.tagStack == null) {
            throw new ASN1StreamException("Must write a StartDocument element first");
        }
    }

    private final void checkNoDocumentStarted() throws ASN1StreamException
    {
        if(this.tagStack != null) {
            throw new ASN1StreamException("Must write a EndDocument element first");
        }
    }

}
