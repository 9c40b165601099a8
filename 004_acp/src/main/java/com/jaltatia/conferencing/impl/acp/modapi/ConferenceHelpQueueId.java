package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.ConferenceQueue;
import com.jaltatia.conferencing.impl.acp.common.AbstractReference;

/**
 * Identifies the {@link ConferenceHelpQueueImpl} resource, its type and owning {@link ConnectionImpl}
 */
class ConferenceHelpQueueId extends AbstractReference<ConferenceQueue, ConferenceHelpQueueId>
{
	/**
	 * The serialization version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The owning {@code ConnectionImpl}
	 */
	private final ConnectionId connectionId;

	/**
	 * Constructs a new reference to the conference help queue resource of the specified connection.
	 *
	 * @param connection
	 *            the connection with which this {@code ConferenceQueueId} must be associated; must not be
	 *            {@code null}
	 */
	ConferenceHelpQueueId(ConnectionImpl connection)
	{
		// getClass() serves as the null check: a null connection throws NullPointerException here.
		connection.getClass();
		this.connectionId = connection.getId();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if ((o == null) || (this.getClass() != o.getClass()))
		{
			return false;
		}
		ConferenceHelpQueueId that = (ConferenceHelpQueueId)o;
		// Equality and hashCode use only the connection id, so every id for the same connection
		// refers to the one help queue.
		if (connectionId.equals(that.connectionId))
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * This implementation returns the connection's hashcode.
	 *
	 * @return {@inheritDoc}
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		return connectionId.hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		buf.append(connectionId);
		buf.append("/cq/");
		// The suffix is the connection id's hash in hex, the same value hashCode returns.
		buf.append(Integer.toHexString(connectionId.hashCode()));
		return buf.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ConnectionImpl getConnection()
	{
		return connectionId.getConnection();
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This implementation returns a constant value.
	 */
	@Override
	public Class<ConferenceQueue> getReferencedClass()
	{
		return ConferenceQueue.class;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This implementation verifies that the conference help queue's parent connection is valid.
	 */
	@Override
	public boolean isValid()
	{
		// The queue reference is only valid while its owning connection id is present and valid.
		if (connectionId == null || !connectionId.isValid())
		{ // no owner, or parent is invalid
			return false;
		}
		return true;
	}
}
