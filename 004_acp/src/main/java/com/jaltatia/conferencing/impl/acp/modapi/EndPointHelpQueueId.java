/*
 * Identifies the one help queue of a connection. The reference holds only the connection's id, so
 * two ids for the same connection are equal and hash alike, and getConnection and isValid both
 * defer to that connection id.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.EndPointQueue;
import com.jaltatia.conferencing.impl.acp.common.AbstractReference;

/**
 * Represents a reference to an endpoint queue instance
 */
class EndPointHelpQueueId extends AbstractReference<EndPointQueue, EndPointHelpQueueId> {
	private static final long serialVersionUID = 1L;

	private final ConnectionId connectionId;

	/**
	 * Constructor
	 * 
	 * @param connection the connection on which this queue exists
	 */
	EndPointHelpQueueId(final ConnectionImpl connection) {
		// A null connection is refused here, so connectionId is never null afterwards.
		if (connection == null) {
			throw new NullPointerException();
		}
		connectionId = connection.getId();
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}

		final EndPointHelpQueueId that = (EndPointHelpQueueId) o;

		// Identical references match without calling equals.
		if ((connectionId != that.connectionId) && !connectionId.equals(that.connectionId)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result;
		result = connectionId.hashCode();
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder buf = new StringBuilder();
		buf.append(connectionId);
		buf.append("/eq/");
		// The hex suffix is the connection id's hash, e.g. a hash of 255 gives
		// "<connectionId>/eq/ff".
		buf.append(Integer.toHexString(connectionId.hashCode()));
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
