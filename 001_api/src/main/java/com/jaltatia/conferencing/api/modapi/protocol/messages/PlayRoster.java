/*
 * Holds the two 16-bit fields of the MESSAGE 64 command, the roster conference and the line to
 * play it on, and moves them to and from the ModApi stream. Values are kept as signed shorts and
 * handed out unsigned by the getters. readModApi and writeModApi use the same order (conference,
 * line, then six reserved bytes) and ignore the protocol version.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * Plays the roster of a conference on the specified line.
 */
public class PlayRoster extends AbstractCommand {

	public static final short MESSAGE = 64;

	public static final int REC_FILENAME_LEN = 8;

	/** The roster of this conference */
	private short rosterConference;
	/** the line to play the roster on */
	private short lineToPlayOn;
	/** RFU. Should be 0. */
	private byte[] rfu = new byte[6];

	/** Creates with rosterConference=lineToPlayOn=0 */
	public PlayRoster() {
		rosterConference = lineToPlayOn = 0;
	}

	/** Creates with rosterConference set */
	public PlayRoster(int rosterConference) {
		// lineToPlayOn keeps its default of 0. The cast keeps only the low 16 bits, so 70000 is
		// stored as 4464.
		this.rosterConference = (short) rosterConference;
	}

	/** Creates with rosterConference and lineToPlayOn set */
	public PlayRoster(int rosterConference, int lineToPlayOn) {
		this.rosterConference = (short) rosterConference;
		this.lineToPlayOn = (short) lineToPlayOn;
	}

	public int getRosterConference() {
		// The mask undoes sign extension, so a stored -1 comes back as 65535.
		return rosterConference & 0xFFFF;
	}

	public void setRosterConference(int rosterConference) {
		this.rosterConference = (short) rosterConference;
	}

	public int getLineToPlayOn() {
		return lineToPlayOn & 0xffff;
	}

	public void setLineToPlayOn(int lineToPlayOn) {
		this.lineToPlayOn = (short) lineToPlayOn;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof PlayRoster)) {
			return false;
		}
		PlayRoster obj = (PlayRoster) o;
		// Compares the stored shorts, so objects built from 70000 and 4464 are equal.
		return obj.rosterConference == rosterConference && obj.lineToPlayOn == lineToPlayOn;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal objects hash alike.
		return rosterConference * 31 + lineToPlayOn;
	}

	@Override
	public String toString() {
		// Appends the raw signed shorts, so a line set to 65535 prints as -1 here while
		// getLineToPlayOn returns 65535.
		return new StringBuilder().append("<PlayRoster (rosterConference:").append(rosterConference).append(") - [Line to play on:").append(lineToPlayOn).append("]> [Modapi message - ").append(MESSAGE).append("]").toString();
	}

	public int getModApiType() {
		return MESSAGE;
	}

	public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
		// Must mirror the field order in writeModApi.
		rosterConference = in.readShort();
		lineToPlayOn = in.readShort();
		// The same rfu array is filled here and sent by writeModApi, so whatever readArray leaves
		// in it is what a later write sends.
		in.readArray(rfu);
	}

	public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
		out.writeShort(rosterConference);
		out.writeShort(lineToPlayOn);
		out.writeArray(rfu);
	}

}
