package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.ConnectionSpecificResource;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.modapi.protocol.types.ChannelDisconnectReason;

import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * <strong>You should not need to use this interface directly in your applications</strong> <br /> Implementation of
 * ChannelDisconnectReason
 * 
 * @see ChannelDisconnectReason
 */
class DisconnectReasonImpl extends EndPoint.DisconnectReason {
	/**
	 * An unmodifiable sorted map of MODAPI ChannelDisconnectReason to internal DisconnectReason
	 */
	public static final SortedMap<ChannelDisconnectReason, DisconnectReasonImpl> MODAPI_MAP;

	private static final EndPoint.DisconnectReason[] VALUES;

	/**
	 * Initialize map
	 */
	static {
		// TreeMap keeps the entries in ChannelDisconnectReason's natural ordering, so VALUES and
		// values() come out in that same order.
		final SortedMap<ChannelDisconnectReason, DisconnectReasonImpl> modapiMap = new TreeMap<>();
		for (ChannelDisconnectReason r : ChannelDisconnectReason.values()) {
			// Exactly one instance is created per reason, here, so lookup hands back the same
			// shared object for a given reason every time.
			modapiMap.put(r, new DisconnectReasonImpl(r.getDescription()));
		}
		MODAPI_MAP = Collections.unmodifiableSortedMap(modapiMap);
		VALUES = MODAPI_MAP.values().toArray(new EndPoint.DisconnectReason[MODAPI_MAP.values()
			.size()]);
	}

	/**
	 * Get all values
	 * 
	 * @return array of all values
	 */
	static EndPoint.DisconnectReason[] values() {
		// A copy is returned so callers cannot overwrite or reorder the shared array.
		return VALUES.clone();
	}

	/**
	 * Lookup the ACP experimental equivalent from a ModAPI Disconnect Reason
	 * 
	 * @param disconnectReason the ModAPI disconnect reason
	 * 
	 * @return the ACP experimental equivalent disconnect reason
	 */
	static DisconnectReasonImpl lookup(ChannelDisconnectReason disconnectReason) {
		// A null or unmapped reason falls back to the UNKNOWN entry rather than returning null.
		if ((disconnectReason == null) || !MODAPI_MAP.containsKey(disconnectReason)) {
			return MODAPI_MAP.get(ChannelDisconnectReason.UNKNOWN);
		}
		return MODAPI_MAP.get(disconnectReason);
	}

	private final String description;

	/**
	 * Constructor
	 * 
	 * @param description the text description of the status
	 */
	private DisconnectReasonImpl(final String description) {
		this.description = description;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		final StringBuffer buf = new StringBuffer("EndPoint.DisconnectReason");
		buf.append('[');
		buf.append(description);
		buf.append(']');
		return buf.toString();
	}

	@Override
	public Class<? extends ConnectionSpecificResource> getResourceClass() {
		return EndPoint.DisconnectReason.class;
	}
}
