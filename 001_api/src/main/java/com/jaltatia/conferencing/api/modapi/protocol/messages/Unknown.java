/*
 * Stands in for a message whose type code has no decoder of its own, carrying its payload as raw
 * bytes. The type and length come from the constructor; readModApi fills exactly length bytes and
 * writeModApi sends exactly length bytes. Neither side expects a response to it.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

public class Unknown extends Message {

	// ~ Fields
	// ----------------------------------------------------------------------

	private byte[] content = null;
	private final short type;
	private int length;

	// ~ Constructors
	// -----------------------------------------------------------------

	public Unknown(final short type) {
		this.type = type;
		// Zero length means reads and writes move no payload bytes.
		length = 0;
	}

	public Unknown(final short type, final int length) {
		this.type = type;
		this.length = length;
		content = new byte[this.length];
	}

	// ~ Methods
	// ------------------------------------------------------------------------

	/**
	 * Returns a string representation of the contents the Unknown object.
	 * 
	 * @return a common representation for debugging
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer("Unknown");
		buf.append('[');
		buf.append("type = ");
		buf.append(type);
		buf.append(", ");
		buf.append("length = ");
		buf.append(length);
		buf.append(']');
		return buf.toString();
	}

	public int getModApiType() {
		return type;
	}

	public void readModApi(final ModApiInput in, final ProtocolVersion version)
			throws IOException {
		// The buffer is made to match length before reading, so exactly length bytes are taken
		// from the stream.
		if (content == null) {
			content = new byte[this.length];
		} else if (content.length != length) {
			content = new byte[this.length];
		}
		in.readArray(content);

	}

	public void writeModApi(final ModApiOutput out, final ProtocolVersion version)
			throws IOException {
		if (content == null) {
			content = new byte[this.length];
		} else if (content.length != length) {
			// Pads or truncates to length: three stored bytes with a length of five go out as
			// those three bytes followed by two zero bytes.
			final byte[] temp = new byte[this.length];
			System.arraycopy(content, 0, temp, 0, Math.min(content.length,
					length));
			content = temp;
		}
		out.writeArray(content);
	}

	@Override
	public boolean isClientResponseExpected() {
		return false;
	}

	@Override
	public boolean isServerResponseExpected() {
		return false;
	}

}
