/*
 * Carries the MESSAGE 394 command: a single 16-bit voice channel number followed by six reserved
 * bytes, moved to and from the ModApi stream. The number is stored as a signed short and returned
 * unsigned by getChannelNumber.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * Releases the voice media channel with the given channel number.
 * 
 */
public class ReleaseChannel extends AbstractCommand {

	public static final short MESSAGE = 394;

	private short channelNumber = 0;
	private byte[] rfu = new byte[6];

	public ReleaseChannel() {}

	public ReleaseChannel(int channelNumber) {
		// Keeps the low 16 bits: 65536 becomes 0, and 65535 is stored as -1.
		this.channelNumber = (short) (channelNumber & 0xffff);
	}

	public int getChannelNumber() {
		// The mask turns a stored -1 back into 65535.
		return channelNumber & 0xffff;
	}

	public void setChannelNumber(int channelNumber) {
		this.channelNumber = (short) (channelNumber & 0xffff);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		ReleaseChannel that = (ReleaseChannel) o;

		if (channelNumber != that.channelNumber) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Hashes the signed short, the same field equals compares.
		int result = channelNumber;
		return result;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer("ReleaseChannel");
		buf.append('[');
		buf.append("channelNumber = ");
		// Appends the raw signed value, so channel 65535 prints as -1.
		buf.append(channelNumber);
		buf.append(']');
		return buf.toString();
	}

	@Override
	public int getModApiType() {
		return MESSAGE;
	}

	@Override
	public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
		// The read order must mirror writeModApi: channel, then reserved bytes.
		this.channelNumber = in.readShort();
		in.readArray(this.rfu);
	}

	@Override
	public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
		out.writeShort(this.channelNumber);
		out.writeArray(rfu);
	}

}
