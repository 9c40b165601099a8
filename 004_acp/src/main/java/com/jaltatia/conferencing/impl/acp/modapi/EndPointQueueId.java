/*
 * Identifies a conference's end point queue by its connection id plus a conference number.
 * Equality and hash use both, while getConnection and isValid defer to the connection id.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.EndPointQueue;
import com.jaltatia.conferencing.impl.acp.common.AbstractReference;

/**
 * Represents a reference to a conference's endpoint queue instance
 */
class EndPointQueueId extends AbstractReference<EndPointQueue, EndPointQueueId> {
	private static final long serialVersionUID = 3L;

	private final ConnectionId connectionId;
	private final int conferenceNumber;

	/**
	 * Constructor
	 * 
	 * @param connection the connection on which this conference exists
	 * @param conferenceNumber the conference object key
	 */
	EndPointQueueId(final ConnectionImpl connection, final int conferenceNumber) {
		// A null connection is rejected here, which keeps connectionId non-null for equals,
		// hashCode and toString.
		if (connection == null) {
			throw new NullPointerException();
		}
		connectionId = connection.getId();
		this.conferenceNumber = conferenceNumber;
	}

	/**
	 * Getter for the <conferenceNumber> property
	 * 
	 * @return the property
	 */
	int getConferenceNumber() {
		return conferenceNumber;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}

		final EndPointQueueId that = (EndPointQueueId) o;

		if (conferenceNumber != that.conferenceNumber) {
			return false;
		}
		if (!connectionId.equals(that.connectionId)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result;
		result = connectionId.hashCode();
		// Uses the usual 31-multiplier combination, e.g. a connection hash of 1 and conference 5
		// give 31 + 5 = 36.
		result = (31 * result) + conferenceNumber;
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder buf = new StringBuilder();
		buf.append(connectionId);
		buf.append("/eq/c/");
		// The number is shifted left 16 bits before printing, e.g. conference 3 gives 3 * 65536 =
		// 0x30000, printed as "30000". The multiply is int arithmetic, so products beyond int
		// range wrap around.
		buf.append(Integer.toHexString(conferenceNumber * 65536));
		return buf.toString();
	}

	@Override
	public ConnectionImpl getConnection() {
		return connectionId.getConnection();
	}

	@Override
	public Class<EndPointQueue> getReferencedClass() {
		return EndPointQueue.class;
	}

	@Override
	public boolean isValid() {
		return (connectionId != null) && connectionId.isValid();
	}
}
