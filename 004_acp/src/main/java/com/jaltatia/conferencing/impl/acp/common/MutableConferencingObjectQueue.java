package com.jaltatia.conferencing.impl.acp.common;

import com.jaltatia.conferencing.api.acp.control.ConferencingObject;

import java.util.Comparator;

/**
 * Internal dual of {@link com.jaltatia.conferencing.api.acp.control.ConferencingObjectQueue}
 * that can be mutated as well as queried.
 */
public interface MutableConferencingObjectQueue<E extends ConferencingObject<E>>
  extends MutableConferencingObjectContainer
{
  /**
   * Forces a re-sorting of the queue.
   */
  void resort();
    
  /**
   * Returns the comparator used to sort the queue.
   */
  Comparator<? super E> getQueueSortComparator();
}
