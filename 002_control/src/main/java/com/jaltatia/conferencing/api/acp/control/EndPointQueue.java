package com.jaltatia.conferencing.api.acp.control;

import com.jaltatia.conferencing.api.acp.control.exceptions.UnknownChildObjectException;

import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Queue containing {@link EndPoint}s.
 */
public abstract class EndPointQueue
extends AbstractConferencingObject<EndPointQueue>
implements ConferencingObjectQueue<EndPointQueue, EndPoint>,
           EndPointContainer<EndPointQueue> {

  /**
   * Returns a {@link List} giving the order of the {@link EndPoint}s contained within this {@link EndPointQueue}.
   * @return a {@link List} giving the order of the {@link EndPoint}s contained within this {@link EndPointQueue}
   */
  @Override
  public final List<EndPoint> getEndPoints() {
    return getEntries();
  }

  /**
   * Returns a {@link List} giving the order of the {@link EndPoint}s contained within this {@link EndPointQueue},
   * which match the specified {@link Filter}s.
   * @return a {@link List} giving the order of the {@link EndPoint}s contained within this {@link EndPointQueue},
   *         which match the specified {@link Filter}s
   */
  @Override
  public final List<EndPoint> getEndPoints(final Filter<? super EndPoint>... filters) {
    return getEntries(filters);
  }

  /**
   * Returns the user-defined name of this {@link EndPointQueue}.
   * @see #NAME
   * @return the user-defined name of this {@link EndPointQueue}
   */
  public final String getName() {
    return getPropertyValue(NAME);
  }

  /**
   * Returns the purpose(s) to which this {@link EndPointQueue} is put.
   * @see #PURPOSES
   * @return the purpose(s) to which this {@link EndPointQueue} is put
   */
  public final Set<ConferencingObjectQueue.Purpose> getPurposes() {
    return getPropertyValue(PURPOSES);
  }

  /**
   * Returns <code>true</code> if this {@link EndPointQueue} is active.
   * @see #ACTIVE
   * @return <code>true</code> if this {@link EndPointQueue} is active
   */
  public final boolean isActive() {
    return Boolean.TRUE.equals(getPropertyValue(ACTIVE));
  }

  /**
   * Returns the {@link Class} of the object contained within this {@link EndPointQueue}.
   * @return {@link Class} of the object contained within this {@link EndPointQueue}
   */
  public final Class<EndPoint> getEntryClass() {
    return EndPoint.class;
  }

  @Override
  public final void addEndPointPropertyChangeListener(final PropertyChangeListener listener) {
    addEntryPropertyChangeListener(listener);
  }

  @Override
  public final void addEndPointPropertyChangeListener(final String propertyName,
                                                      final PropertyChangeListener listener) {
    addEntryPropertyChangeListener(propertyName, listener);
  }

  @Override
  public final Iterator<EndPoint> endPointIterator() {
    return iterator();
  }

  @Override
  public final Iterator<EndPoint> endPointIterator(final Filter<? super EndPoint>... filters) {
    return iterator(filters);
  }

  @Override
  public final EndPoint findEndPoint(final Reference<EndPoint> reference) throws UnknownChildObjectException {
    return findEntry(reference);
  }

  @Override
  public final EndPoint lookupEndPoint(final Reference<EndPoint> reference) {
    return lookupEntry(reference);
  }

  @Override
  public final void removeEndPointPropertyChangeListener(final PropertyChangeListener listener) {
    removeEntryPropertyChangeListener(listener);
  }

  @Override
  public final void removeEndPointPropertyChangeListener(final String propertyName,
                                                         final PropertyChangeListener listener) {
    removeEntryPropertyChangeListener(propertyName, listener);
  }

}
