/*
 * Carries the MESSAGE 432 command, which names a conference, a subconference index and a voice
 * channel. It moves them to and from the ModApi stream in that order, followed by six reserved
 * bytes. Only the channel number can be set, through the constructor or setter. The conference
 * number and subconference index are assigned only by readModApi and otherwise stay 0.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * Remove a port from a subconference.
 */
public class RemoveFromSubconference extends AbstractCommand {

	public static final short MESSAGE = 432;

	/**  Conference number. */
	private short conferenceNumber = 0;
	/** Index of subconference to remove port. */
	private short subconferenceIndex = 0;
	/** Voice channel number to remove */
	private short channelNumber = 0;
	/**
	 * Reserved bytes; the same array is filled by readModApi and sent by writeModApi.
	 */
	private byte[] rfu = new byte[6];

	public RemoveFromSubconference() {}

	/**
	 * Conference number and subconference index stay 0.
	 */
	public RemoveFromSubconference(int channelNumber) {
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

		RemoveFromSubconference that = (RemoveFromSubconference) o;

		// All three fields are compared as raw shorts.
		if (channelNumber != that.channelNumber) {
			return false;
		}
		if (conferenceNumber != that.conferenceNumber) {
			return false;
		}
		if (subconferenceIndex != that.subconferenceIndex) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Combines the same three fields as equals, so equal objects hash alike.
		int result = conferenceNumber;
		result = 31 * result + subconferenceIndex;
		result = 31 * result + channelNumber;
		return result;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer("RemoveFromSubconference");
		buf.append('[');
		buf.append("conferenceNumber = ");
		buf.append(conferenceNumber);
		buf.append(", ");
		buf.append("subconferenceIndex = ");
		buf.append(subconferenceIndex);
		buf.append(", ");
		buf.append("channelNumber = ");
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
		// Must match the order in writeModApi: conference, subconference index, channel, reserved
		// bytes.
		this.conferenceNumber = in.readShort();
		this.subconferenceIndex = in.readShort();
		this.channelNumber = in.readShort();
		in.readArray(this.rfu);
	}

	@Override
	public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
		out.writeShort(this.conferenceNumber);
		out.writeShort(this.subconferenceIndex);
		out.writeShort(this.channelNumber);
		out.writeArray(rfu);

	}

	public int getChannelNumber() {
		return channelNumber & 0xffff;
	}

	public void setChannelNumber(short channelNumber) {
		// Masking and casting a short leaves it unchanged, so (short) -1 is stored as -1 and read
		// back by getChannelNumber as 65535.
		this.channelNumber = (short) (channelNumber & 0xffff);
	}

}
