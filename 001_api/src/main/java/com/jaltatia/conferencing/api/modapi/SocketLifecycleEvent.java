package com.jaltatia.conferencing.api.modapi;

import java.util.EventObject;

/**
 * Defines an event that happens to a socket connection. Also
 * see {@link SocketLifecycleListener} for a full description.
 * 
 */
class SocketLifecycleEvent
extends EventObject {

	/**
	 * Creates a new SocketLifecycleEvent()
	 * @param source the Object on which the Event initially occurred.
	 */
	public SocketLifecycleEvent(final Object source) {
		super(source);
	}

	/* (non-Javadoc)
	 * @see java.util.EventObject#toString()
	 */
	public String toString() {
		return "SocketLifecycleEvent[source=" + super.toString() + "]";
	}
}
