package com.jaltatia.conferencing.api.acp.control;

import com.jaltatia.conferencing.api.acp.control.events.DTMFListener;
import com.jaltatia.conferencing.api.acp.control.exceptions.UnknownChildObjectException;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Iterator;

/**
 * Represents a {@link ConferencingObjectContainer} for {@link EndPoint}s.
 * @param <IMPL_CLASS> class of implementation of {@link EndPointContainer}
 */
public interface EndPointContainer<IMPL_CLASS extends EndPointContainer<IMPL_CLASS>>
extends ConferencingObjectContainer<IMPL_CLASS> {

  /**
   * Adds a listener to receive the DTMF digits keyed on the {@link EndPoint}s in this {@link EndPointContainer}.
   * @param listener {@link DTMFListener} to add
   */
  void addDTMFListener(final DTMFListener listener);

  /**
   * Registers a new property change listener for end points.
   * @param listener {@link PropertyChangeListener} to register
   * @see EndPoint
   */
  void addEndPointPropertyChangeListener(final PropertyChangeListener listener);

  /**
   * Registers a new property change listener for end points on the named bean property.
   * @param propertyName name of property to listen for changes to
   * @param listener {@link PropertyChangeListener} to register
   * @see EndPoint
   */
  void addEndPointPropertyChangeListener(final String propertyName, final PropertyChangeListener listener);

  /**
   * Returns an {@link Iterator} over the {@link EndPoint}s in this {@link EndPointContainer}.
   * @return an {@link Iterator} over the {@link EndPoint}s in this {@link EndPointContainer}
   */
  Iterator<EndPoint> endPointIterator();

  /**
   * Returns an {@link Iterator} over the {@link EndPoint}s in this {@link EndPointContainer},
   * which have been filtered by the specified {@link Filter}s.
   * @return an {@link Iterator} over the {@link EndPoint}s in this {@link EndPointContainer},
   *         which have been filtered by the specified {@link Filter}s
   */
  Iterator<EndPoint> endPointIterator(final Filter<? super EndPoint>... filters);

  /**
   * Returns the {@link EndPoint} with the specified reference.
   * @param reference reference of {@link EndPoint} to return
   * @return the {@link EndPoint} with the specified reference
   * @throws UnknownChildObjectException an {@link EndPoint} with the specified reference was not found
   */
  EndPoint findEndPoint(final Reference<EndPoint> reference) throws UnknownChildObjectException;

  /**
   * Returns a {@link Collection} of all the {@link EndPoint}s in this {@link EndPointContainer}.
   * @return a {@link Collection} of all the {@link EndPoint}s in this {@link EndPointContainer}
   */
  Collection<EndPoint> getEndPoints();

  /**
   * Returns a {@link Collection} of all the {@link EndPoint}s which match the specified {@link Filter}s in this
   * {@link EndPointContainer}.
   * @return a {@link Collection} of all the {@link EndPoint}s which match the specified {@link Filter}s in this
   *         {@link EndPointContainer}
   */
  Collection<EndPoint> getEndPoints(final Filter<? super EndPoint>... filters);

  /**
   * Returns the {@link EndPoint} with the specified reference - unlike {@link #findEndPoint(Reference)} this
   * method does not throw {@link UnknownChildObjectException}.
   * @param reference reference of {@link EndPoint} to return
   * @return the matching {@link EndPoint}, or <code>null</code> if it is not present
   */
  EndPoint lookupEndPoint(Reference<EndPoint> reference);

  /**
   * Removes a listener added by {@link #addDTMFListener(DTMFListener)}.
   * @param listener {@link DTMFListener} to remove
   */
  void removeDTMFListener(final DTMFListener listener);

  /**
   * Removes a property change listener for end points from this {@link EndPointContainer}.
   * @param listener {@link PropertyChangeListener} to remove
   * @see EndPoint
   */
  void removeEndPointPropertyChangeListener(final PropertyChangeListener listener);

  /**
   * Removes a property change listener for end points on the named bean property from this {@link EndPointContainer}.
   * @param propertyName name of property to listen for changes to
   * @param listener {@link PropertyChangeListener} to remove
   * @see EndPoint
   */
  void removeEndPointPropertyChangeListener(final String propertyName, final PropertyChangeListener listener);

}
