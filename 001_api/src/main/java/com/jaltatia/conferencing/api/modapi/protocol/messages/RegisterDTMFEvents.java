/*
 * Carries the MESSAGE 73 command: a single flag byte that turns DTMF events on or off, followed by
 * seven reserved bytes. The constructor and setter write 1 or 0. readModApi keeps whatever byte
 * arrives, and isDTMFEventsEnabled treats any nonzero value as enabled.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * Command used so the client application can request DTMF events.
 */
public class RegisterDTMFEvents extends AbstractCommand {

	public static final short MESSAGE = 73;

	/**
	 * 0 by default, meaning disabled; 1 or 0 when set locally.
	 */
	private byte sendDTMF;
	/** RFU. Should be 0. */
	private byte[] rfu = new byte[7];

	/**
	 * Creates an instance with DTMF events disabled.
	 */
	public RegisterDTMFEvents() {}

	public RegisterDTMFEvents(boolean dtmfEventsEnabled) {
		sendDTMF = (byte) (dtmfEventsEnabled ? 1 : 0);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		RegisterDTMFEvents that = (RegisterDTMFEvents) o;

		// Compares the raw byte, so instances read with 1 and with 2 both report enabled but are
		// not equal.
		if (sendDTMF != that.sendDTMF) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return (int) sendDTMF;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer("RegisterDTMFEvents");
		buf.append('[');
		// Prints only true or false, not the raw byte.
		buf.append(isDTMFEventsEnabled());
		buf.append(']');
		return buf.toString();
	}

	/**
	 * Are the DTMF events currently enabled?
	 *
	 * @return
	 */
	public boolean isDTMFEventsEnabled() {
		return sendDTMF != 0;
	}

	public int getModApiType() {
		return MESSAGE;
	}

	public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
		// Any nonzero byte read here counts as enabled.
		sendDTMF = in.readByte();
		in.readArray(rfu);
	}

	public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
		out.writeByte(sendDTMF);
		out.writeArray(rfu);
	}

	/**
	 * Enable/disable the DTMF events
	 *
	 * @param dtmfEventsEnabled
	 */
	public void setDTMFEventsEnabled(boolean dtmfEventsEnabled) {
		sendDTMF = (byte) (dtmfEventsEnabled ? 1 : 0);
	}

}
