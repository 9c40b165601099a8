/*
 * Writes BER with definite lengths by buffering: writeStartDocument puts a root element on a stack
 * whose stream is the real output, each start tag pushes an in-memory buffer, and primitives go
 * straight into whatever stream is on top. Ending a tag pops its buffer and writes tag, length and
 * buffered bytes into the parent, so output reaches the real stream only when an outermost tag
 * ends. A null stack means no document has been started, and every write except the start checks
 * it.
 */
package com.jaltatia.conferencing.api.asn1.stream.ber;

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
 * Writes BER encoded ASN.1, buffering the content of constructed tags until they are ended.
 */
class ASN1StreamWriterImpl implements ASN1StreamWriter {
    private static final Logger LOGGER = Logger.getLogger(ASN1StreamWriterImpl.class);

    /**
     * An element of the tag stack, providing the stream where nested content is written.
     */
    private interface TagStackElement {
        public OutputStream getStream();
    }
    /**
     * Keeps track of the active streams, by pushing and poping them to a stack. Only the top most one is written to.
     */
    private Stack<TagStackElement> tagStack;
    
    /**
     * Holds a constructed tag's identifier and collects its content until writeEndTag knows the
     * length.
     */
    private static class TagContent implements TagStackElement {
        private final byte[] tag;
        private final ByteArrayOutputStream content; 
        
        public TagContent(byte[] tag) {
            this.content = new ByteArrayOutputStream();
            this.tag = tag;
        }
        
        public byte[] getTag() {
            return this.tag;
        }
        
        public OutputStream getStream() {
            return this.content;
        }
        
        public byte[] getBytes() {
            return this.content.toByteArray();
        }
    }

    /**
     * Non-static so it can hand out the writer's own output stream as the bottom of the stack.
     */
    private class StartDocumentElement implements TagStackElement {
        public OutputStream getStream() {
            return stream;
        }
    }
    

    private final OutputStream stream;
    
    public ASN1StreamWriterImpl(OutputStream stream) {
        this.stream = stream;
    }

    /**
     * Flushes only the underlying stream; bytes still held in open tag buffers stay there.
     */
    public void flush() throws ASN1StreamException {
        try {
            this.stream.flush();
        } catch (IOException e) {
            throw new ASN1StreamException(e);
        }
    }

    public void writeEndDocument() throws ASN1StreamException {
        this.checkDocumentStarted();
        //At the end of an ASN.1 document, all tag contents must be ended
        //The StartDocumentElement should not be poped (it remains at the bottom)
        while(this.tagStack.peek() instanceof TagContent) {
            this.writeEndTag();
        }
    }

    public void writeEndTag() throws ASN1StreamException {
        this.checkDocumentStarted();
        // Example: inside a tag, one primitive with a one-byte tag, one length byte and one
        // content byte leaves 3 buffered bytes, so this writes the tag's identifier, the encoding
        // of length 3, then those 3 bytes into the parent's stream.
        TagStackElement element = this.tagStack.pop();
        if(element instanceof TagContent) {
            TagContent content = (TagContent)element;
            try {
                OutputStream os = this.tagStack.peek().getStream();
                os.write(content.getTag());
                byte[] data = content.getBytes();
                os.write(Conversions.asn1LengthToBytes(data.length));
                os.write(data);
            } catch (IOException e) {
                throw new ASN1StreamException(e);
            }
        } else {
            // Popping the root is undone before failing, so the document stays open and the stack
            // keeps its bottom element.
            this.tagStack.push(element);
            throw new ASN1StreamException("Unmatched end tag");
        }
    }

    public void writePrimitive(byte[] tag, byte[] content) throws ASN1StreamException {
        this.checkDocumentStarted();
        try {
            //Write directly in the topmost stream
            OutputStream os = this.tagStack.peek().getStream();
            os.write(tag);
            // The length comes from the whole content array, so callers pass exactly the bytes to
            // be stored.
            os.write(Conversions.asn1LengthToBytes(content.length));
            os.write(content);
        } catch (IOException e) {
            throw new ASN1StreamException(e);
        }
    }

    public void writePrimitive(byte[] tag, int value) throws ASN1StreamException {
        byte[] data = Conversions.intToMinBytes(value);
        this.writePrimitive(tag, data);
    }

    public void writePrimitive(byte[] tag, long value) throws ASN1StreamException {
        byte[] data = Conversions.longToMinBytes(value);
        this.writePrimitive(tag, data);
    }

    public void writePrimitive(byte[] tag, BigInteger value) throws ASN1StreamException {
        // toByteArray gives the minimal two's-complement bytes including a sign bit, matching BER
        // INTEGER content.
        byte[] data = value.toByteArray();
        this.writePrimitive(tag, data);
    }

    public void writePrimitive(byte[] tag, String value) throws ASN1StreamException {
        try {
            // A String becomes its UTF-8 bytes; the checked exception comes from naming the
            // charset by string and is rewrapped.
            byte[] data = value.getBytes("UTF-8");
            this.writePrimitive(tag, data);
        } catch (UnsupportedEncodingException e) {
            throw new ASN1StreamException(e);
        }
    }

    public void writePrimitive(int tagClass, int tagNumber, byte[] content) throws ASN1StreamException {
        // The false flag requests a primitive identifier; writeStartTag passes true for a
        // constructed one.
        this.writePrimitive(Conversions.asn1TagEncode(tagClass, tagNumber, false), content);
    }

    public void writePrimitive(int tagClass, int tagNumber, int value) throws ASN1StreamException {
        this.writePrimitive(Conversions.asn1TagEncode(tagClass, tagNumber, false), value);
    }

    public void writePrimitive(int tagClass, int tagNumber, long value) throws ASN1StreamException {
        this.writePrimitive(Conversions.asn1TagEncode(tagClass, tagNumber, false), value);
    }

    public void writePrimitive(int tagClass, int tagNumber, BigInteger value) throws ASN1StreamException {
        this.writePrimitive(Conversions.asn1TagEncode(tagClass, tagNumber, false), value);
    }

    public void writePrimitive(int tagClass, int tagNumber, String value) throws ASN1StreamException {
        this.writePrimitive(Conversions.asn1TagEncode(tagClass, tagNumber, false), value);
    }

    public void writeStartDocument() throws ASN1StreamException {
        this.checkNoDocumentStarted();
        // A fresh stack per document; its root element routes top-level writes straight to the
        // output stream.
        this.tagStack = new Stack<TagStackElement>();
        this.tagStack.push(new StartDocumentElement());
    }

    public void writeStartTag(byte[] tag) throws ASN1StreamException {
        this.checkDocumentStarted();
        // Nothing is written yet; the identifier waits in the buffer until the matching
        // writeEndTag.
        this.tagStack.push(new TagContent(tag));
    }

    public void writeStartTag(int tagClass, int tagNumber) throws ASN1StreamException {
        this.writeStartTag(Conversions.asn1TagEncode(tagClass, tagNumber, true));
    }

    /**
     * Closes any open tags if a document was started, then flushes; failures are logged at FINE
     * rather than thrown, since close declares no checked exception. The output stream itself
     * stays open.
     */
    public void close() {
        try {
            if(this.tagStack != null) {
                this.writeEndDocument();
            }
            this.flush();
        } catch (ASN1StreamException e) {
            LOGGER.log(Level.FINE, e, LogMessages.ASNSWI0001);
        }
    }

    /**
     * A null stack is the only marker of a document not yet started.
     */
    private final void checkDocumentStarted() throws ASN1StreamException {
        if (this.tagStack == null) {
            throw new ASN1StreamException("Must write a StartDocument element first");
        }
    }
    
    private final void checkNoDocumentStarted() throws ASN1StreamException {
        if (this.tagStack != null) {
            throw new ASN1StreamException("Must write a EndDocument element first");
        }
    }
}
