/*
 * Callback interface through which StateChangeEvent notifications are delivered.
 */
package com.jaltatia.conferencing.api.acp.control.events;

public interface StateChangeListener {
	public void stateChanged(StateChangeEvent event);
}
