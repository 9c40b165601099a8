package com.jaltatia.conferencing.api.acp.control;

/**
 * Selects the objects, such as the children of a {@link ConferencingObjectContainer}, that a query returns.
 * @param <T> type of the objects tested
 * @see Filters
 */
public interface Filter<T> {

  /**
   * Tests the specified object.
   * @param instance object to test
   * @return <code>true</code> if the object is selected
   */
  boolean matches(T instance);

}
