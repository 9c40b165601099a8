/*
 * Child listener for a queue of conferencing objects. Besides additions and removals, it is told
 * when an element moves within the queue.
 */
package com.jaltatia.conferencing.api.acp.control.events;

import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.ConferencingObjectQueue;

public interface ConferencingObjectQueueListener<Q extends ConferencingObjectQueue<Q,E>, E extends ConferencingObject<E>>
	extends ChildListener<Q,E>
{
	public void childMoved( ChildEvent<Q,E> e );
}
