/*
 * Builds, encodes and decodes the mod-api command, code 13, that stops digital recording or
 * playback on a channel. Fields are held in wire form and readModApi takes them back in the same
 * order writeModApi writes them: channel, conference, record type, moderator flag, then two
 * reserved bytes. The getters turn the stored shorts back into unsigned values.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.api.modapi.protocol.types.StopRecordType;

import java.io.IOException;

public class StopDigitalRecordingOrPlayback extends AbstractCommand {

	// ~ Static fields/initializers --------------------------------------------

	public static final short MESSAGE = 13;

	// ~ Fields ----------------------------------------------------------------

	private short channelNumber = 0;
	private short conferenceNumber = 0;
	/**
	 * No setter or constructor changes this, so built messages always send STOP_ALL; only
	 * readModApi puts in another code.
	 */
	private byte recordType = StopRecordType.STOP_ALL.getCode();
	private boolean asModerator = false;
	private final byte[] rfu = new byte[2];

	// ~ Constructors ----------------------------------------------------------

	public StopDigitalRecordingOrPlayback() {
	}

	public StopDigitalRecordingOrPlayback(int channelNumber) {
		this.channelNumber = (short) channelNumber;
	}

	public StopDigitalRecordingOrPlayback(int channelNumber,
			int conferenceNumber, boolean asModerator) {
		this.channelNumber = (short) channelNumber;
		this.conferenceNumber = (short) conferenceNumber;
		this.asModerator = asModerator;
	}

	// ~ Methods
	// ---------------------------------------------------------------

	public int getChannelNumber() {
		// Masking undoes the signed short: a stored -1 returns 65535.
		return channelNumber & 0xFFFF;
	}

	public void setChannelNumber(int channelNumber) {
		this.channelNumber = (short) channelNumber;
	}

	public int getConferenceNumber() {
		return conferenceNumber & 0xFFFF;
	}

	public void setConferenceNumber(int conferenceNumber) {
		this.conferenceNumber = (short) conferenceNumber;
	}

	public StopRecordType getRecordType() {
		return StopRecordType.valueOf(recordType);
	}

	public boolean isAsModerator() {
		return asModerator;
	}

	public void setAsModerator(boolean asModerator) {
		this.asModerator = asModerator;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof StopDigitalRecordingOrPlayback))
			return false;
		StopDigitalRecordingOrPlayback csr = (StopDigitalRecordingOrPlayback) o;
		if ((csr.channelNumber != channelNumber)
				|| (csr.conferenceNumber != conferenceNumber))
			return false;
		if (recordType != csr.recordType)
			return false;
		if (asModerator != csr.asModerator)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Built from the two fields equals compares, so equal messages share a hash.
		return channelNumber * conferenceNumber;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<StopDigitalRecordingOrPlayback (channelNum:");
		sb.append(channelNumber);
		sb.append(") - [conference Number:");
		sb.append(conferenceNumber);
		sb.append("] [asModerator:");
		sb.append(asModerator ? "Y" : "N");
		sb.append("]> [Modapi message - ");
		sb.append(MESSAGE);
		sb.append("]");
		return sb.toString();
	}

	@Override
	public int getModApiType() {
		return MESSAGE;
	}

	public void readModApi(ModApiInput in, ProtocolVersion version)
			throws IOException {
		channelNumber = in.readShort();
		conferenceNumber = in.readShort();
		recordType = in.readByte();
		// Any nonzero byte counts as true; writeModApi sends 1 or 0.
		asModerator = in.readByte() == 0 ? false : true;
		// Reserved bytes are read only to keep the stream aligned; equals ignores them.
		in.readArray(rfu);
	}

	public void writeModApi(ModApiOutput out, ProtocolVersion version)
			throws IOException {
		out.writeShort(channelNumber);
		out.writeShort(conferenceNumber);
		out.writeByte(recordType);
		out.writeByte(asModerator ? (byte) 1 : (byte) 0);
		out.writeArray(rfu);
	}
}
