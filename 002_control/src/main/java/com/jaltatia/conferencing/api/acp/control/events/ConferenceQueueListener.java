package com.jaltatia.conferencing.api.acp.control.events;

import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.ConferenceQueue;

/**
 * Monitors {@link Conference}s belonging to a {@link ConferenceQueue}.
 */
public interface ConferenceQueueListener
		extends ChildListener<ConferenceQueue,Conference> {
}
