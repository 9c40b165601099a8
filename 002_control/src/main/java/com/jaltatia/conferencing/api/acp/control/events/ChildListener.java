package com.jaltatia.conferencing.api.acp.control.events;

import java.util.EventListener;

/**
 * Receives {@linkplain ChildEvent events} regarding when children are added or removed.
 *
 * @param P The parent type.
 * @param C The child type.
 */
public interface ChildListener<P, C> extends EventListener {
	/**
	 * Invoked when the child is added to a parent.
	 *
	 * @param event the child added event.
	 */
	public void childAdded(ChildEvent<P, C> event);

	/**
	 * Invoked when the child is removed from a parent.
	 *
	 * @param event the child removed event.
	 */
	public void childRemoved(ChildEvent<P, C> event);
}
