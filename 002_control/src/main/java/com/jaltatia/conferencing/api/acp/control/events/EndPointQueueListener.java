package com.jaltatia.conferencing.api.acp.control.events;

import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.EndPointQueue;

/**
 * Monitors {@link EndPoint}s belonging to a {@link EndPointQueue}.
 */
public interface EndPointQueueListener
		extends ConferencingObjectQueueListener<EndPointQueue,EndPoint> {
}
