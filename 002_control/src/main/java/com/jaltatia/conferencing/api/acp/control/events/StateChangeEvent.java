/*
 * Event reporting that a boolean state of a conferencing object changed, holding the state and its
 * new value.
 */
package com.jaltatia.conferencing.api.acp.control.events;

import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.State;

import java.util.EventObject;

public class StateChangeEvent extends EventObject {
	private final State state;
	private final boolean newValue;

	public StateChangeEvent(final ConferencingObject<? extends ConferencingObject<?>> source, final State state, final boolean new_value) {
		super(source);
		this.state = state;
		this.newValue = new_value;
	}

	public State getState() {
		return state;
	}

	public boolean isNewValue() {
		return newValue;
	}

	/**
	 * Derived by negating the new value, so the event treats every change as a flip of the state.
	 */
	public boolean isOldValue() {
		return !newValue;
	}

	/**
	 * For example, MUTED turned on gives StateChangeEvent[state = MUTED, newValue = true]->
	 * followed by EventObject's own text.
	 */
	public String toString() {
		final StringBuffer buf = new StringBuffer("StateChangeEvent");

		buf.append('[');

		buf.append("state = ");
		buf.append(state);
		buf.append(", ");

		buf.append("newValue = ");
		buf.append(newValue);

		buf.append(']');

		buf.append("->");
		buf.append(super.toString());

		return buf.toString();
	}

	@Override
	public ConferencingObject<? extends ConferencingObject<?>> getSource() {
		return (ConferencingObject<? extends ConferencingObject<?>>) super.getSource();
	}
}
