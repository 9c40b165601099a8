/*
 * Carries the MESSAGE 341 event, which names a conference and a queue type, and moves them to and
 * from the ModApi stream. The queue type is kept as its raw 16-bit code from QueueType.toInt()
 * rather than as the enum. A code read from the stream is therefore written back unchanged even
 * when getQueueType cannot map it. The wire layout is conference number, type code, then 28
 * reserved bytes, whatever the protocol version.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.api.modapi.protocol.types.QueueType;

import java.io.IOException;

public class QueueChanged extends AbstractEvent {

	public static final short MESSAGE = 341;

	private short conferenceNumber;
	/**
	 * Raw code from QueueType.toInt(); it is 0 until a queue type is set or read.
	 */
	private short type = 0;
	private byte[] rfu = new byte[28];

	public QueueChanged() {}

	/**
	 * Create an object with the specified conference number and the queue
	 * type initialized to QueueType.Q_AND_A.
	 * 
	 */
	public QueueChanged(int conferenceNumber) {
		// Delegates with Q_AND_A, so this and QueueChanged(n, QueueType.Q_AND_A) build equal
		// objects.
		this(conferenceNumber, QueueType.Q_AND_A);
	}

	/**
	 * Create an object with conferenceNumber initialized to 0. You will need to
	 * set that explicitly.
	 * 
	 */
	public QueueChanged(QueueType queueType) {
		this(0, queueType);
	}

	/**
	 * Create an object with the specified conference number and queue type.
	 * 
	 */
	public QueueChanged(int conferenceNumber, QueueType queueType) {
		// this() does nothing; the setters below do the conversion into shorts.
		this();
		setConferenceNumber(conferenceNumber);
		setQueueType(queueType);
	}

	public void setConferenceNumber(int conferenceNumber) {
		// Masking then casting gives the same result as a plain cast: 70000 & 0xFFFF is 4464.
		this.conferenceNumber = (short) (conferenceNumber & 0xFFFF);
	}

	public void setQueueType(QueueType queueType) {
		// A null queueType throws NullPointerException from toInt().
		this.type = (short) queueType.toInt();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		QueueChanged that = (QueueChanged) obj;

		if (conferenceNumber != that.conferenceNumber) {
			return false;
		}
		// Compares raw codes, so two events holding the same unmapped code are equal even though
		// getQueueType returns null for both.
		if (type != that.type) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result = (int) conferenceNumber;
		result = 31 * result + (int) type;
		return result;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer("QueueChanged");
		buf.append('[');
		buf.append("conferenceNumber = ");
		buf.append(conferenceNumber);
		buf.append(", ");
		buf.append("queueType = ");
		// Goes through getQueueType, so an unmapped code prints as null.
		buf.append(getQueueType());
		buf.append(']');
		return buf.toString();
	}

	public QueueType getQueueType() {
		try {
			// If valueOf rejects the stored code with IllegalArgumentException, null is returned
			// instead, so callers must handle null.
			return QueueType.valueOf(type);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public int getModApiType() {
		return MESSAGE;
	}

	@Override
	public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
		conferenceNumber = in.readShort();
		// Stored without validation; the code is only checked when getQueueType maps it.
		type = in.readShort();
		in.readArray(rfu);
	}

	@Override
	public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
		out.writeShort(conferenceNumber);
		out.writeShort(type);
		out.writeArray(rfu);
	}

	public int getConferenceNumber() {
		return conferenceNumber & 0xffff;
	}
}
