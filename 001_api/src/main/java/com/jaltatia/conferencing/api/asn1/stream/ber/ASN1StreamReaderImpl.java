/*
 * Pulls a BER encoding from an InputStream and reports it one step at a time as START_DOCUMENT,
 * START_TAG, PRIMITIVE_TAG, END_TAG or END_DOCUMENT. The first next reads nothing; later calls
 * read an identifier and a length, then either buffer a primitive's whole content or open a
 * constructed tag. A running byte offset plus a stack of end offsets closes definite-length tags
 * without any marker in the data. The getters describe only the latest tag.
 */
package com.jaltatia.conferencing.api.asn1.stream.ber;

import com.jaltatia.conferencing.api.asn1.stream.ASN1StreamReader;
import com.jaltatia.conferencing.api.asn1.stream.util.Conversions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Stack;

/**
 * An implementation of the ASN1StreamReader interface.
 */
class ASN1StreamReaderImpl implements ASN1StreamReader {
    
    /**
     * Scratch buffer size; it also caps the bytes of a long-form identifier, and each content read
     * takes at most this many bytes.
     */
    private static final int BUFFER_SIZE = 256;
    
    //Using an auxiliary offset it keeps a better track o the content bytes than using stream.available
    private long offset = 0;
    
    /**
     * Records where a definite-length constructed tag ends, so next can report its END_TAG once
     * offset reaches that point.
     */
    private final static class TagTerminator {
        private final long terminationOffset;
        private final byte[] tag;
        
        TagTerminator(byte[] tag, long terminationOffset) {
            this.terminationOffset = terminationOffset;
            this.tag = tag;
        }
        
        
        long getTerminationOffset() {
            return terminationOffset;
        }
        
        byte[] getTag() {
            return tag;
        }
        
    }
    
    /**
     * Innermost open tag on top; in well-formed data nested tags end no later than their parent,
     * so only the top needs checking.
     */
    private Stack<TagTerminator> tagTerminations;
    private final InputStream stream;
    private ASN1StreamReader.Event currentEvent = null;
    private byte[] currentTag = null;
    private byte[] currentData = null;
    private byte[] buffer;
    
    public ASN1StreamReaderImpl(InputStream stream) {
        this.tagTerminations = new Stack<TagTerminator>();
        this.buffer = new byte[BUFFER_SIZE];
        this.stream = stream;
    }
    
    public byte[] getRawData() {
        return currentData;
    }

    public byte[] getTag() {
        return currentTag;
    }

    public int getTagClass() {
        return Conversions.asn1TagDecodeClass(currentTag);
    }

    public int getTagNumber() {
        return Conversions.asn1TagDecodeNumber(currentTag);
    }

    /**
     * Only resets state so hasNext turns false; the InputStream is left open.
     */
    public void close() {
    	currentData = null;
        currentEvent = ASN1StreamReader.Event.END_DOCUMENT;
        currentTag= null;
    }

    public Iterator<Event> iterator() {
        return this;
    }

    public boolean hasNext() {
        return !ASN1StreamReader.Event.END_DOCUMENT.equals(currentEvent);
    }

    public ASN1StreamReader.Event next() {
        int length;
        int index;

        if ( null == currentEvent ) {
            currentEvent = ASN1StreamReader.Event.START_DOCUMENT;
            return currentEvent;
        }
        switch(currentEvent) {
        case END_DOCUMENT:
            throw new NoSuchElementException();
        default:
            break; //go on
        }
        if (!tagTerminations.empty()) {
            // Example: a constructed tag whose length byte 03 was read as offset reached 2 ends at
            // 5; once its contents move offset to 5, this call pops it and reports END_TAG. Tags
            // sharing an end close one per call, innermost first.
            if (tagTerminations.peek().getTerminationOffset() <= offset) {
            	currentTag = tagTerminations.pop().getTag();
            	currentData = null;
            	currentEvent = ASN1StreamReader.Event.END_TAG;
            	return currentEvent;
            }
        }
        //read data from stream
        try {
            int count;
            offset += count = stream.read(buffer, 0, 1);
            if (count == -1) {
                currentEvent = ASN1StreamReader.Event.END_DOCUMENT;
                return currentEvent;
            }
            // Low five bits all set mean the tag number continues in extra bytes; reading stops
            // after the first byte whose high bit is clear.
            if ((buffer[0] & 0x1f) == 0x1f) { //Is it a long tag?
                do {
                    offset += stream.read(buffer, count++, 1);
                } while ((buffer[count - 1] & 0x80) == 0x80);//ASN.1 code the tag number as a list of numbers with 7 bits and MSB to 1
                currentTag = new byte[count];
                System.arraycopy(buffer, 0, currentTag, 0, count);
            } else {
                currentTag = new byte[] {buffer[0]};
            }
        } catch (IndexOutOfBoundsException e) {
            // More identifier bytes than the buffer holds overflow it and are reported this way.
            throw new NoSuchElementException("Tag Number is too big");
        } catch (IOException e) {
            throw new NoSuchElementException(e.getMessage());
        }
        //Length encoding
        try {
        	index = 0;
            offset += stream.read(buffer, index++, 1);
            // Long form: the low seven bits count the length bytes that follow, so 0x82 reads two
            // more into buffer[1..2] and 0x80 reads none; partial reads loop until all have
            // arrived.
            if ((buffer[0] & 0x80) == 0x80) {
                //long length form identified by MSB in 1
                final int lengthBytes = buffer[0] & 0x7f;
                while (index <= lengthBytes) {
                    final int count = stream.read(buffer, index, lengthBytes + 1 - index);
                    if (count == -1) {
                        throw new NoSuchElementException("Tag Length is too big");
                    }
                    offset += count;
                    index += count;
                }
            }
            length = Conversions.asn1BytesToLength(buffer);

        } catch (IndexOutOfBoundsException e) {
            throw new NoSuchElementException("Tag Length is too big");
        } catch (IOException e) {
            throw new NoSuchElementException(e.getMessage());
        }
        
        // A zero identifier with zero length is an end-of-contents marker; it is reported as
        // END_TAG with that zero tag as current, and nothing is pushed or popped.
        if (Conversions.isAsn1TagConstructed(currentTag) || ((currentTag[0] == 0) && (length == 0))) {
            currentData = null;
            // a tag byte of 0 with a length of 0 means End Tag
            if((currentTag[0] == 0) && (length == 0)) {
                currentEvent = ASN1StreamReader.Event.END_TAG;
                return currentEvent;
            }
            // indefinite length fields (negative length) have no known termination offset
            if (length >= 0) {
                // offset already points past the length bytes, so the content ends length bytes
                // later.
                tagTerminations.push(new TagTerminator(currentTag, offset+length));
            }
            currentEvent = ASN1StreamReader.Event.START_TAG;
            return currentEvent;
        }
        // Is a PRIMITIVE_TAG tag
        if (length < 0) {
            throw new NoSuchElementException("Tag Length is too big");
        }
        // content is collected as it arrives, so memory grows only with the bytes actually read
        ByteArrayOutputStream content = new ByteArrayOutputStream(Math.min(length, BUFFER_SIZE));
        int remaining = length;
        try {
            // Short reads are retried; end of stream before length bytes is an error. A zero
            // length gives an empty array, not null.
            while (remaining > 0) {
                int count = stream.read(buffer, 0, Math.min(remaining, buffer.length));
                if (count == -1) {
                    throw new NoSuchElementException("Tag Length is too big");
                }
                content.write(buffer, 0, count);
                offset += count;
                remaining -= count;
            }
        } catch (IOException e) {
            throw new NoSuchElementException(e.getMessage());
        }
        currentData = content.toByteArray();
        return ASN1StreamReader.Event.PRIMITIVE_TAG;
    }
    
    public void remove() {
        throw new UnsupportedOperationException();
    }
   
}
