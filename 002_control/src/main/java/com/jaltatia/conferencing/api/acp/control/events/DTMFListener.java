/*
 * Callback interface through which DTMFEvent notifications are delivered.
 */
package com.jaltatia.conferencing.api.acp.control.events;

public interface DTMFListener {
	public void dtmfReceived(DTMFEvent event);
}
