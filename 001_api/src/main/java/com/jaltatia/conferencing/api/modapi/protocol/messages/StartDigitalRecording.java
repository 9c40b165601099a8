/*
 * Builds, encodes and decodes the mod-api command that starts a digital recording on a channel,
 * with message code 11. The constructors and setters fill the fields, and writeModApi puts them on
 * the stream in the same order that readModApi takes them back: channel, conference, file name,
 * record type, the two flags, then the reserved bytes. Numbers are kept as raw shorts and bytes in
 * wire form, and the getters convert them back. The file name is cut to eight characters before it
 * is stored.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.api.modapi.protocol.types.StartRecordType;

import java.io.IOException;
import java.util.Arrays;

public class StartDigitalRecording extends AbstractCommand {

	// ~ Static fields/initializers --------------------------------------------

	public static final short MESSAGE = 11;
	/**
	 * Longest file name setRecordingFileName keeps; longer names are cut to this many characters.
	 */
	public static final int REC_FILENAME_LEN = 8;

	// ~ Fields ----------------------------------------------------------------

	private short channelNumber = 0;
	private short conferenceNumber = 0;
	/**
	 * One byte longer than the name limit, and all of it goes on the wire, so the field is
	 * fixed-size whatever name is stored.
	 */
	private final byte[] recordingFileName = new byte[REC_FILENAME_LEN + 1];
	/**
	 * Defaults sent when nothing is set: an ONBRIDGE recording with moderator DTMF and
	 * secure-conference recording both allowed.
	 */
	private byte recordType = StartRecordType.ONBRIDGE.getCode();
	private boolean allowModeratorDTMF = true;
	private boolean recordSecureConference = true;
	private final byte[] rfu = new byte[4];

	// ~ Constructors ----------------------------------------------------------

	public StartDigitalRecording() {
	}

	public StartDigitalRecording(final int number) {
		setChannelNumber(number);
	}

	/**
	 * recordType must not be null, since its code is read here; the file name passes through the
	 * same truncation as setRecordingFileName.
	 */
	public StartDigitalRecording(int channelNumber, int conferenceNumber,
			String recordingFileName, StartRecordType recordType,
			boolean allowModeratorDTMF, boolean recordSecurConference) {
		setChannelNumber(channelNumber);
		this.conferenceNumber = (short) conferenceNumber;
		setRecordingFileName(recordingFileName);
		this.recordType = recordType.getCode();
		this.allowModeratorDTMF = allowModeratorDTMF;
		this.recordSecureConference = recordSecurConference;
	}

	// ~ Methods
	// ---------------------------------------------------------------

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof StartDigitalRecording))
			return false;
		StartDigitalRecording csr = (StartDigitalRecording) o;
		if ((csr.channelNumber != channelNumber)
				|| (csr.conferenceNumber != conferenceNumber))
			return false;
		if (!java.util.Arrays.equals(recordingFileName, csr.recordingFileName))
			return false;
		if (csr.recordType != recordType)
			return false;
		if ((allowModeratorDTMF != csr.allowModeratorDTMF)
				|| (recordSecureConference != csr.recordSecureConference))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Hashes only the name bytes, which equals also compares, so equal messages always get
		// equal hashes.
		return Arrays.hashCode(recordingFileName);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<StartDigitalRecording (channelNum:");
		sb.append(channelNumber);
		sb.append(") - [conference Number:");
		sb.append(conferenceNumber);
		sb.append("] [recording file name:\"");
		sb.append(extractString(recordingFileName));
		sb.append("\", type:");
		sb.append(recordType);
		sb.append("] [asModerator:");
		sb.append(allowModeratorDTMF ? "Y" : "N");
		sb.append(", allowSecurity:");
		sb.append(recordSecureConference ? "Y" : "N");
		sb.append("]> [Modapi message - ");
		sb.append(MESSAGE);
		sb.append("]");
		return sb.toString();
	}

	@Override
	public int getModApiType() {
		// Same code as MESSAGE.
		return 11;
	}

	public void readModApi(ModApiInput in, ProtocolVersion version)
			throws IOException {
		channelNumber = in.readShort();
		conferenceNumber = in.readShort();
		in.readArray(recordingFileName);
		recordType = in.readByte();
		// Any nonzero byte reads as true; writeModApi sends only 1 or 0.
		allowModeratorDTMF = in.readByte() == 0 ? false : true;
		recordSecureConference = in.readByte() == 0 ? false : true;
		// Reserved bytes are read so the stream stays aligned for the next message; their values
		// are kept but ignored by equals.
		in.readArray(rfu);
	}

	public void writeModApi(ModApiOutput out, ProtocolVersion version)
			throws IOException {
		// A channel of -1, as stored by setChannelNumber(-1) or setChannelNumber(0xFFFF), goes out
		// as 0xFFFF.
		if (channelNumber == -1) {
			out.writeShort((short) 0xFFFF);
		} else {
			out.writeShort(channelNumber);
		}
		out.writeShort(conferenceNumber);
		out.writeArray(recordingFileName);
		out.writeByte(recordType);
		out.writeByte(allowModeratorDTMF ? (byte) 1 : (byte) 0);
		out.writeByte(recordSecureConference ? (byte) 1 : (byte) 0);
		out.writeArray(rfu);
	}

	public int getChannelNumber() {
		// Masking turns the stored short back into an unsigned value: a stored -1 returns 65535.
		return channelNumber & 0xFFFF;
	}

	public void setChannelNumber(int channelNumber) {
		// The cast keeps only the low 16 bits: 70000 is stored as 4464.
		this.channelNumber = (short) channelNumber;
	}

	public int getConferenceNumber() {
		return conferenceNumber & 0xFFFF;
	}

	public void setConferenceNumber(int conferenceNumber) {
		this.conferenceNumber = (short) conferenceNumber;
	}

	public String getRecordingFileName() {
		return extractString(recordingFileName);
	}

	/**
	 * Null or empty gives an empty name; a ten-character name such as RECORDING1 is stored as
	 * RECORDIN.
	 */
	public void setRecordingFileName(String recordingFileName) {
		if (recordingFileName == null || recordingFileName.length() == 0) {
			injectString(this.recordingFileName, "");
		} else if (recordingFileName.length() <= REC_FILENAME_LEN) {
			injectString(this.recordingFileName, recordingFileName);
		} else {
			injectString(this.recordingFileName,
					recordingFileName.substring(0, REC_FILENAME_LEN));
		}
	}

	public StartRecordType getRecordType() {
		return StartRecordType.valueOf(recordType);
	}

	public void setRecordType(StartRecordType recordType) {
		this.recordType = recordType.getCode();
	}

	public boolean isAllowModeratorDTMF() {
		return allowModeratorDTMF;
	}

	public void setAllowModeratorDTMF(boolean allowModeratorDTMF) {
		this.allowModeratorDTMF = allowModeratorDTMF;
	}

	public boolean isRecordSecureConference() {
		return recordSecureConference;
	}

	public void setRecordSecureConference(boolean recordSecureConference) {
		this.recordSecureConference = recordSecureConference;
	}
}
