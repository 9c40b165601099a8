package com.jaltatia.conferencing.api.acp.control.events;

import com.jaltatia.conferencing.api.acp.control.ConferencingObject;

import java.util.EventListener;

/**
 * The event carries only the source object; listeners must query the verbs again.
 */
public interface AvailableVerbsChangeListener<S extends ConferencingObject<S>> extends EventListener {
	/**
	 * Sent when the available verbs for a conferencing object change.
	 */
	public void availableVerbsChanged(AvailableVerbsChangeEvent<S> event);
}
