package com.jaltatia.conferencing.api.acp.control.events;

import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.Connection;

/**
 * Monitors {@link Conference}s belonging to a {@link Connection}.
 */
public interface ConferenceListener
		extends ChildListener<Connection, Conference> {
}
