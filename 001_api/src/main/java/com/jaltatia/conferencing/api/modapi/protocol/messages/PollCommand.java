package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.api.modapi.protocol.types.PollCommandType;

import java.io.IOException;
import java.util.Arrays;

/**
 * This command is used to send generic conferencing commands.
 */
public class PollCommand extends AbstractCommand {

	/**
	 * Message type code that getModApiType reports for this command.
	 */
	public static final short MESSAGE = 310;

	/** Conference number to apply the command. */
	private short conferenceNumber = 0;
	/** This indicates which Poll command to send. */
	private PollCommandType commandID = PollCommandType.OPAPI_POLL_CMD_CLEAR;
	/** Range value of the command. */
	private short range = 0;
	/** Dynamic array of unsigned 16 bit values. */
	private short[] arArray = new short[0];

	/**
	 * @return the conferenceNumber
	 */
	public int getConferenceNumber() {
		return conferenceNumber & 0xffff;
	}

	/**
	 * @param conferenceNumber the conferenceNumber to set
	 */
	public void setConferenceNumber(int conferenceNumber) {
		this.conferenceNumber = (short) conferenceNumber;
	}

	/**
	 * @return the commandID
	 */
	public PollCommandType getCommandID() {
		return commandID;
	}

	/**
	 * @param command the commandID to set
	 */
	public void setCommandID(PollCommandType command) {
		commandID = command;
	}

	/**
	 * @return the range
	 */
	public int getRange() {
		return range & 0xffff;
	}

	/**
	 * @param range the range to set
	 */
	public void setRange(int range) {
		this.range = (short) range;
	}

	/**
	 * @return the array
	 */
	public short[] getArray() {
		// Returns the internal array, not a copy, so changes made through it change this command.
		// setArray copies its input instead.
		return arArray;
	}

	/**
	 * Sets a copy of the given array
	 *
	 * @param arArray the array to set
	 */
	public void setArray(short[] arArray) {
		// A null argument throws NullPointerException here.
		this.arArray = arArray.clone();
	}

	/**
	 * Sets the command parameters
	 *
	 * @param parameters
	 */
	public void setParameters(int... parameters) {
		arArray = new short[parameters.length];
		for (int i = 0; i < parameters.length; i++) {
			// Each parameter is cut to its low 16 bits, so 65535 and -1 are stored as the same
			// value.
			arArray[i] = (short) parameters[i];
		}
	}

	/**
	 * Retrieves the command parameters as unsigned values
	 *
	 * @return
	 */
	public int[] getParameters() {
		int[] result = new int[arArray.length];
		for (int i = 0; i < arArray.length; i++) {
			// Unsigned view of each entry: a stored -1 comes back as 65535.
			result[i] = arArray[i] & 0xffff;
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Comparing exact classes means a subclass instance is never equal to a PollCommand.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		PollCommand that = (PollCommand) o;

		if (conferenceNumber != that.conferenceNumber) {
			return false;
		}
		if (range != that.range) {
			return false;
		}
		if (!Arrays.equals(arArray, that.arArray)) {
			return false;
		}
		if (commandID != that.commandID) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result = conferenceNumber;
		// commandID must be non-null. hashCode and writeModApi both dereference it.
		result = 31 * result + commandID.hashCode();
		result = 31 * result + range;
		result = 31 * result + Arrays.hashCode(arArray);
		return result;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer("PollCommand");
		buf.append('[');
		buf.append("conferenceNumber = ");
		buf.append(conferenceNumber);
		buf.append(", ");
		buf.append("commandID = ");
		buf.append(commandID);
		buf.append(", ");
		buf.append("range = ");
		buf.append(range);
		buf.append(", {");
		// Entries are printed signed, so 65535 appears as -1.
		for (short value : arArray) {
			buf.append(value);
			buf.append(", ");
		}
		buf.append("}]");
		return buf.toString();
	}

	public int getModApiType() {
		return MESSAGE;
	}

	/**
	 * Wire order is conference, command code, range, count, then the entries. The count is read
	 * unsigned, allowing up to 65535 entries.
	 */
	public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
		conferenceNumber = in.readShort();
		commandID = PollCommandType.valueOf(in.readShort());
		range = in.readShort();
		arArray = new short[in.readShort() & 0xffff];
		if (arArray.length > 0) {
			in.readArray(arArray);
		} else {
			// With a count of 0 the sender still puts one placeholder short in the entry slot. It
			// is consumed here so the stream stays aligned.
			in.readShort();
		}
	}

	public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
		out.writeShort(conferenceNumber);
		out.writeShort(commandID.toInt());
		out.writeShort(range);
		out.writeShort(arArray.length);
		if (arArray.length > 0) {
			out.writeArray(arArray);
		} else {
			// An empty array still fills one 16-bit slot, matching the extra readShort in
			// readModApi.
			out.writeShort(0);
		}
	}
}
