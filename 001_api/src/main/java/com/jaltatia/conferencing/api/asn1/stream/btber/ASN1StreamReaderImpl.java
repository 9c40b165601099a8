package com.jaltatia.conferencing.api.asn1.stream.btber;

import com.jaltatia.conferencing.api.asn1.stream.ASN1StreamReader;
import com.jaltatia.conferencing.api.asn1.stream.util.Conversions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Stack;

/**
 * Package-protected implementation class for an ASN.1 stream reader.
 * 
 * The stream reader is the first step in decoding raw ASN.1 data, and can be
 * used in conjunction with other instances, such as {@link ASN1EventReader}s 
 * to create higher-level API elements.
 */
class ASN1StreamReaderImpl implements ASN1StreamReader {

	/**
	 * The shared scratch buffer holds at most 256 bytes. A longer tag identifier overflows it and
	 * is reported as "Tag Number is too big".
	 */
	private static final int BUFFER_SIZE = 256;
	/**
	 * Constructed tags are not marked up; every tag is read as a primitive.
	 */
	private static final boolean BRIDGETALK_USES_CONSTRUCTED_TAGS = false;
	
	/**
	 * This counts the bytes consumed so far and is compared with the termination offsets of open
	 * tags.
	 */
	private long offset = 0;
	private Event currentEvent = null;
	private final InputStream stream;
    // Field that contains the identifier bytes of the current tag
	private byte[] currentTag = null;
	// Field that contains the raw data byte array minus the identifier and 
	// length bytes of the tag
	private byte[] currentData = null;
	// buffer instantiated once per reader instead of for each next() call
	private byte[] buffer = new byte[BUFFER_SIZE];
	/**
	 * Pending END_TAG events, innermost on top. next() pops the top one once offset reaches its
	 * termination offset.
	 */
	private Stack<TagTerminator> tagTerminations = new Stack<TagTerminator>();

	/**
	 * Creates an instance of a stream reader that will read from a particular
	 * input stream.
	 * @param stream Source of ASN.1 data
	 */
	public ASN1StreamReaderImpl(InputStream stream) {
		this.stream = stream;
	}

	@Override
	public byte[] getRawData() {
		return this.currentData;
	}

	@Override
	public byte[] getTag() {
		return this.currentTag;
	}

	@Override
	public int getTagClass() {
		// currentTag is null before the first tag is read and after close().
		return Conversions.asn1TagDecodeClass(this.currentTag);
	}

	@Override
	public int getTagNumber() {
		return Conversions.asn1TagDecodeNumber(this.currentTag);
	}

	@Override
	public void close() {
		this.currentData = null;
		this.currentEvent = ASN1StreamReader.Event.END_DOCUMENT;
		this.currentTag = null;
	}

	@Override
	public Iterator<Event> iterator() {
		return this;
	}

	@Override
	public boolean hasNext() {
		// This stays true until END_DOCUMENT has been returned or close() has been called.
		return (ASN1StreamReader.Event.END_DOCUMENT.equals(this.currentEvent)) ? false : true;
	}

	@Override
	public Event next() {
		int i = 0;

		if (null == this.currentEvent) {
			// If we've not read anything yet, then we might just be starting
			return this.currentEvent = ASN1StreamReader.Event.START_DOCUMENT;
		}

		switch (this.currentEvent)
        {
			case END_DOCUMENT:
			{
				throw new NoSuchElementException();
			}
			default:
               // A new tag is read unless the innermost pending termination offset has been
               // reached.
               if(this.tagTerminations.empty() || this.tagTerminations.peek().getTerminationOffset() > this.offset) {
				try {
					/* 
					 * Read the tag identifier. If the low five bits of the first byte are all
					 * set, the tag number continues over further bytes while their high bit is set.
					 */
					// Read first byte
					i = 0;
					this.offset += (i = this.stream.read(buffer, 0, 1));
					// Check for end of stream
					if(i == -1) {
						// we are done.
						return this.currentEvent = ASN1StreamReader.Event.END_DOCUMENT;

					} else {
						// Example: 0x3F 0x83 0x01 gives a three-byte currentTag, while 0x30 alone
						// gives a one-byte tag.
						if((this.buffer[0] & 0x1F) == 0x1F) {
							do {
								// i starts at 1, so continuation bytes land after the first byte
								// in the buffer.
								this.offset += this.stream.read(this.buffer, i++, 1);
							} while((this.buffer[i-1] & 0x80) == 0x80);
							
							this.currentTag = new byte[i];
							// Let repackage what we parsed as an actual tag
							System.arraycopy(buffer, 0, currentTag, 0, i);
						} else {
							this.currentTag = new byte[] {buffer[0]};
						}
					}
				} catch(IndexOutOfBoundsException e) {
					throw new NoSuchElementException("Tag Number is too big");
				} catch(IOException e) {
					throw new NoSuchElementException(e.getMessage());
				}

				// Read the length of the content
				int length;

				try {
					i = 0;
					// The first length byte stays in buffer[0]. Its high bit selects the short or
					// the long form.
					this.offset += this.stream.read(buffer, i++, 1);

					// Long form: the low seven bits count the length bytes that follow, so 0x82
					// means two more bytes.
					if ((this.buffer[0] & 0x80) == 0x80) {
						// length is encoded using multiple-bytes
						final int count = this.buffer[0] & 0x7F;
						while (i <= count) {
							final int n = this.stream.read(buffer, i, count + 1 - i);
							if (n == -1) {
								throw new NoSuchElementException("Tag Length is too big");
							}
							this.offset += n;
							i += n;
						}
					}
					
					length = Conversions.asn1BytesToLength(buffer);
				} catch(IndexOutOfBoundsException e) {
					throw new NoSuchElementException("Tag Length is too big");
				} catch(IOException e) {
					throw new NoSuchElementException(e.getMessage());
				}

				/* 
				 * Read the content following the tag and length fields.
				 */

				if (length < 0) {
					// A negative decoded length is rejected before any content is read.
					throw new NoSuchElementException("Tag Length is too big");
				}
				try {
					// All content is consumed here, so the next call starts at the following tag.
					this.currentData = readContent(length);
				} catch(IndexOutOfBoundsException e) {
					throw new NoSuchElementException("Tag Length is too big");
				} catch(IOException e) {
					throw new NoSuchElementException(e.getMessage());					
				}
				// currentEvent is left unchanged for primitives. hasNext() only needs to know
				// whether END_DOCUMENT was reached.
				return ASN1StreamReader.Event.PRIMITIVE_TAG;

	           } else {
	                // handle any calls to next() while termination event on stack

	                TagTerminator termination = this.tagTerminations.pop();

	                // set the current tag to terminations tag
	                this.currentTag = termination.getTag();
	                // End tags carry no content. The tag is the one recorded when the terminator
	                // was created.
	                this.currentData = null;
	                return this.currentEvent = ASN1StreamReader.Event.END_TAG;
	            }
		}
	}


	/**
	 * Reads the given number of content bytes, growing the result only as
	 * data actually arrives from the stream.
	 */
	private byte[] readContent(int length) throws IOException {
		// Capacity starts at no more than BUFFER_SIZE, so a declared length of 100000 still begins
		// with 256 bytes and grows only as data arrives.
		final ByteArrayOutputStream content = new ByteArrayOutputStream(Math.min(length, BUFFER_SIZE));
		int remaining = length;
		while (remaining > 0) {
			// Short reads are accepted, and the loop repeats until remaining reaches zero.
			final int n = this.stream.read(this.buffer, 0, Math.min(remaining, this.buffer.length));
			// A stream that ends before all declared bytes arrive is reported the same way as an
			// oversized length.
			if (n == -1) {
				throw new NoSuchElementException("Tag Length is too big");
			}
			content.write(this.buffer, 0, n);
			this.offset += n;
			remaining -= n;
		}
		// A length of zero yields an empty array, not null.
		return content.toByteArray();
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Container class for information relating to a tag termination event.
	 */
	private static final class TagTerminator {
		private final byte[] tag;
		/**
		 * The stream offset at which the enclosing tag's content ends.
		 */
		private final long terminationOffset;

		/**
		 * Create an TagTerminator instance for the supplied tag and termination offset
		 * 
		 * @param tag byte[] of the tag to terminate
		 * @param terminationOffset long offset of the stream at which to return the termination event
		 */
		TagTerminator(byte[] tag, long terminationOffset) {
			this.terminationOffset = terminationOffset;
			this.tag  = tag;
		}

		/**
		 * @return the stream offset after which to return the termination event
		 */
		long getTerminationOffset() {
			return this.terminationOffset;
		}

		/**
		 * @return the byte[] of the tag to terminate
		 */
		byte[] getTag() {
			return this.tag;
		}
	}
}
