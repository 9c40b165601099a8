package com.jaltatia.conferencing.api.acp.control.events;

import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.EndPoint;

/**
 * Monitors {@link EndPoint}s belonging to a {@link Conference}.
 */
public interface ConferenceEndPointListener
		extends ChildListener<Conference, EndPoint> {
}
