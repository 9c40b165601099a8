package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.impl.acp.common.AbstractReference;

/**
 * The EndPointId identifier implementation
 */
class EndPointId extends AbstractReference<EndPoint, EndPointId> {
	private static final long serialVersionUID = 1L;

	private final ConnectionId connectionId;
	private final int channelNumber;
	private final int sequence;
	private transient int hash;

	/**
	 * Constructor
	 * 
	 * @param connection the impl of the given connection
	 * @param channelNumber the channel number
	 * @param sequence
	 */
	EndPointId(final ConnectionImpl connection, final int channelNumber, final int sequence) {
		if (connection == null) {
			throw new NullPointerException();
		}
		connectionId = connection.getId();
		this.channelNumber = channelNumber;
		this.sequence = sequence;
	}

	/**
	 * Getter for the <channelNumber> property
	 * 
	 * @return the property
	 */
	int getChannelNumber() {
		return channelNumber;
	}

	/**
	 * Getter for the <sequence> property
	 * 
	 * @return the property
	 */
	int getSequence() {
		return sequence;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}

		final EndPointId that = (EndPointId) o;

		if (channelNumber != that.channelNumber) {
			return false;
		}
		if (sequence != that.sequence) {
			return false;
		}
		if (!connectionId.equals(that.connectionId)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// On-demand computed & cached value, since this identifier is likely to be used as keys.
		int result = hash;
		// Zero means not yet computed. The field is transient, so it is recomputed after
		// deserialization, and a true hash of 0 is simply recomputed on each call.
		if (result == 0) {
			result = connectionId.hashCode();
			// Sequence is left out, so ids that differ only in sequence share a hash but stay
			// unequal. This is still consistent with equals.
			result = (31 * result) + channelNumber;
			hash = result;
		}
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder buf = new StringBuilder();
		buf.append(connectionId);
		buf.append("/ep/");
		// Channel in the upper 32 bits, sequence in the lower, e.g. channel 3, sequence 5 gives
		// "300000005".
		buf.append(Long.toHexString((channelNumber * 65536L * 65536L) + sequence));
		return buf.toString();
	}

	@Override
	public ConnectionImpl getConnection() {
		return connectionId.getConnection();
	}

	@Override
	public Class<EndPoint> getReferencedClass() {
		return EndPoint.class;
	}

	@Override
	public boolean isValid() {
		return (connectionId != null) && connectionId.isValid();
	}
}
