/*
 * Holds a ModApi command of type 431 whose fields name a conference, a subconference within it and
 * a channel, sent as three 16-bit numbers followed by six reserved bytes. Constructors and setters
 * store each number in a short by keeping only its low 16 bits, and the getters widen them back to
 * the unsigned range 0 to 65535. readModApi and writeModApi use one field order, so a command
 * written and read back keeps its three numbers. equals and hashCode look only at those three
 * numbers.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * Move a participant's channel of a conference into one of its subconferences.
 */
public class AddToSubconference extends
		AbstractCommand {

	public static final short MESSAGE = 431;
	
	private short conferenceNumber = 0;
	/**
	 * Defaults to 1, not 0, when the no-argument constructor is used.
	 */
	private short subconferenceIndex = 1;
	private short channelNumber = 0;
	/**
	 * Reserved bytes: readModApi fills them and writeModApi sends them back as they are; equals
	 * and hashCode ignore them.
	 */
	private byte [] rfu = new byte[6];
	
	/* ---------------------  Generic Command Methods ----------------------- */

	public AddToSubconference() {};

	/**
	 * Create a new AddToSubconference command
	 * @param conferenceNumber The conference containing the subconference
	 * @param subconferenceIndex The subconference number
	 * @param channelNumber The channel to transfer to the subconference
	 */
	public AddToSubconference(
		final int conferenceNumber,
		final int subconferenceIndex,
		final int channelNumber) {
		// Masking keeps the low 16 bits, so 70000 is stored as 4464 and 65535 is stored as the
		// short -1.
		this.conferenceNumber = (short)(conferenceNumber & 0xffff);
		this.subconferenceIndex = (short)(subconferenceIndex & 0xffff);
		this.channelNumber = (short)(channelNumber & 0xffff); 
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}

		AddToSubconference that = (AddToSubconference) o;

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
		// Combines the same three fields that equals compares, so equal commands always get the
		// same hash.
		int result = (int)conferenceNumber;
		result = (31 * result) + subconferenceIndex;
		result = (31 * result) + channelNumber;
		return result;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer("AddToSubconference");
		buf.append('[');
		buf.append("conferenceNumber = ");
			buf.append(this.conferenceNumber);
		buf.append(", ");
		buf.append("subconferenceIndex = ");
			buf.append(this.subconferenceIndex);
		buf.append(", ");
		buf.append("channelNumber = ");
			buf.append(this.channelNumber);
		buf.append(']');
		return buf.toString();
	}

	public int getModApiType() {
		return MESSAGE;
	}

	public void readModApi(final ModApiInput in, final ProtocolVersion version)
		throws IOException {
		// The order must match writeModApi: conference, subconference, channel, then the reserved
		// bytes.
		this.conferenceNumber = in.readShort();
		this.subconferenceIndex = in.readShort();
		this.channelNumber = in.readShort();
		in.readArray(rfu);
	}

	public void writeModApi(final ModApiOutput out, final ProtocolVersion version)
		throws IOException {
		out.writeShort(this.conferenceNumber);
		out.writeShort(this.subconferenceIndex);
		out.writeShort(this.channelNumber);
		out.writeArray(rfu);
	}

	/* ---------------------  ModApi Command Methods ---------------------- */


	public int getChannelNumber() {
		// Without the mask, widening would turn a stored -1 into -1; with it the caller gets
		// 65535.
		return ((int)channelNumber & 0xffff);
	}

	public int getConferenceNumber() {
		return ((int)conferenceNumber & 0xffff);
	}

	public int getSubconferenceIndex() {
		return ((int)subconferenceIndex & 0xffff);
	}

	public void setChannelNumber(final short channelNumber) {
		this.channelNumber = (short)(channelNumber & 0xffff);
	}

	public void setConferenceNumber(final int conferenceNumber) {
		this.conferenceNumber = (short)(conferenceNumber & 0xffff);
	}

	public void setSubconferenceIndex(final short subconferenceIndex) {
		this.subconferenceIndex = (short)(subconferenceIndex & 0xffff);
	}
}
