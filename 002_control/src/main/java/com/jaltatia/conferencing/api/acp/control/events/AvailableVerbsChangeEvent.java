/*
 * Event whose only data is its source, the conferencing object whose available verbs changed.
 */
package com.jaltatia.conferencing.api.acp.control.events;

import com.jaltatia.conferencing.api.acp.control.ConferencingObject;

import java.util.EventObject;

public class AvailableVerbsChangeEvent<S extends ConferencingObject<S>> extends EventObject {
	private static final long serialVersionUID = 1L;

	public AvailableVerbsChangeEvent(ConferencingObject<S> source) {
		super( source );
	}

	/**
	 * The unchecked cast holds because the constructor accepts only a ConferencingObject.
	 */
	@Override
	public ConferencingObject<S> getSource() {
		return (ConferencingObject<S>) super.getSource();
	}
}
