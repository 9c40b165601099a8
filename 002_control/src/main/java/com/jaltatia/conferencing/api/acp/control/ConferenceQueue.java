package com.jaltatia.conferencing.api.acp.control;

import com.jaltatia.conferencing.api.acp.control.events.DTMFListener;
import com.jaltatia.conferencing.api.acp.control.exceptions.UnknownChildObjectException;

import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Queue containing {@link Conference}s.
 */
public abstract class ConferenceQueue
extends AbstractConferencingObject<ConferenceQueue>
implements ConferencingObjectQueue<ConferenceQueue, Conference>,
           ConferenceContainer<ConferenceQueue> {

  /**
   * Returns a {@link List} giving the order of the {@link Conference}s contained within this {@link ConferenceQueue}.
   * @return a {@link List} giving the order of the {@link Conference}s contained within this {@link ConferenceQueue}
   */
  public final List<Conference> getConferences() {
    // The return type narrows Collection to List so the result keeps the queue order.
    return getEntries();
  }

  /**
   * Returns a {@link List} giving the order of the {@link Conference}s contained within this {@link ConferenceQueue},
   * which match the specified {@link Filter}s.
   * @return a {@link List} giving the order of the {@link Conference}s contained within this {@link ConferenceQueue},
   *         which match the specified {@link Filter}s
   */
  public final List<Conference> getConferences(final Filter<? super Conference>... filters) {
    // Filtering is done by getEntries; the resulting list is still in queue order.
    return getEntries(filters);
  }

  /**
   * Returns the user-defined name of this {@link ConferenceQueue}.
   * @see #NAME
   * @return the user-defined name of this {@link ConferenceQueue}
   */
  public final String getName() {
    // NAME, PURPOSES and ACTIVE are constants inherited through an implemented interface, not the
    // ones declared in Conference.
    return getPropertyValue(NAME);
  }

  /**
   * Returns the purpose(s) to which this {@link ConferenceQueue} is put.
   * @see #PURPOSES
   * @return the purpose(s) to which this {@link ConferenceQueue} is put
   */
  public final Set<ConferencingObjectQueue.Purpose> getPurposes() {
    return getPropertyValue(PURPOSES);
  }

  /**
   * Returns <code>true</code> if this {@link ConferenceQueue} is active.
   * @see #ACTIVE
   * @return <code>true</code> if this {@link ConferenceQueue} is active
   */
  public final boolean isActive() {
    // An unset value reads as false instead of failing on unboxing.
    return Boolean.TRUE.equals(getPropertyValue(ACTIVE));
  }

  /**
   * Returns the {@link Class} of the object contained within this {@link ConferenceQueue}.
   * @return {@link Class} of the object contained within this {@link ConferenceQueue}
   */
  public final Class<Conference> getEntryClass() {
    // This fixed class matches the Conference type argument given to ConferencingObjectQueue.
    return Conference.class;
  }

  /**
   * Adds a listener to receive the DTMF digits keyed on the {@link EndPoint}s of the {@link Conference}s in this
   * {@link ConferenceQueue}.
   * @param listener {@link DTMFListener} to add
   */
  public abstract void addDTMFListener(final DTMFListener listener);

  /**
   * Removes a listener added by {@link #addDTMFListener(DTMFListener)}.
   * @param listener {@link DTMFListener} to remove
   */
  public abstract void removeDTMFListener(final DTMFListener listener);

  @Override
  public final void addConferencePropertyChangeListener(final PropertyChangeListener listener) {
    // The ConferenceContainer methods below map one to one onto the queue's generic entry methods.
    addEntryPropertyChangeListener(listener);
  }

  @Override
  public final void addConferencePropertyChangeListener(final String propertyName,
                                                        final PropertyChangeListener listener) {
    addEntryPropertyChangeListener(propertyName, listener);
  }

  @Override
  public final Iterator<Conference> conferenceIterator() {
    // Iteration follows the queue order that getEntries exposes.
    return iterator();
  }

  @Override
  public final Iterator<Conference> conferenceIterator(final Filter<? super Conference>... filters) {
    return iterator(filters);
  }

  @Override
  public final Conference findConference(final Reference<Conference> reference) throws UnknownChildObjectException {
    // Keeps the ConferenceContainer contract: this throws when no match is found, while
    // lookupConference returns null.
    return findEntry(reference);
  }

  @Override
  public final Conference lookupConference(final Reference<Conference> reference) {
    return lookupEntry(reference);
  }

  @Override
  public final void removeConferencePropertyChangeListener(final PropertyChangeListener listener) {
    removeEntryPropertyChangeListener(listener);
  }

  @Override
  public final void removeConferencePropertyChangeListener(final String propertyName,
                                                           final PropertyChangeListener listener) {
    removeEntryPropertyChangeListener(propertyName, listener);
  }

}
