package com.jaltatia.conferencing.api.acp.control;

import com.jaltatia.conferencing.api.acp.control.exceptions.UnknownChildObjectException;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Iterator;

/**
 * Represents a {@link ConferencingObjectContainer} for {@link Conference}s.
 * @param <IMPL_CLASS> class of implementation of {@link ConferenceContainer}
 */
public interface ConferenceContainer<IMPL_CLASS extends ConferenceContainer<IMPL_CLASS>>
extends ConferencingObjectContainer<IMPL_CLASS> {

  /**
   * Registers a new property change listener for conferences.
   * @param listener {@link PropertyChangeListener} to register
   * @see Conference
   */
  void addConferencePropertyChangeListener(final PropertyChangeListener listener);

  /**
   * Registers a new property change listener for conferences on the named bean property.
   * @param propertyName name of property to listen for changes to
   * @param listener {@link PropertyChangeListener} to register
   * @see Conference
   */
  void addConferencePropertyChangeListener(final String propertyName, final PropertyChangeListener listener);

  /**
   * Returns an {@link Iterator} over the {@link Conference}s in this {@link ConferenceContainer}.
   * @return an {@link Iterator} over the {@link Conference}s in this {@link ConferenceContainer}
   */
  Iterator<Conference> conferenceIterator();

  /**
   * Returns an {@link Iterator} over the {@link Conference}s in this {@link ConferenceContainer},
   * which have been filtered by the specified {@link Filter}s.
   * @return an {@link Iterator} over the {@link Conference}s in this {@link ConferenceContainer},
   *         which have been filtered by the specified {@link Filter}s
   */
  Iterator<Conference> conferenceIterator(final Filter<? super Conference>... filters);

  /**
   * Returns the {@link Conference} with the specified reference.
   * @param reference reference of {@link Conference} to return
   * @return the {@link Conference} with the specified reference
   * @throws UnknownChildObjectException a {@link Conference} with the specified reference was not found
   */
  Conference findConference(final Reference<Conference> reference) throws UnknownChildObjectException;

  /**
   * Returns a {@link Collection} of all the {@link Conference}s in this {@link ConferenceContainer}.
   * @return a {@link Collection} of all the {@link Conference}s in this {@link ConferenceContainer}
   */
  Collection<Conference> getConferences();

  /**
   * Returns a {@link Collection} of all the {@link Conference}s which match the specified {@link Filter}s in this
   * {@link ConferenceContainer}.
   * @return a {@link Collection} of all the {@link Conference}s which match the specified {@link Filter}s in this
   *         {@link ConferenceContainer}
   */
  Collection<Conference> getConferences(final Filter<? super Conference>... filters);

  /**
   * Returns the {@link Conference} with the specified reference - unlike {@link #findConference(Reference)} this
   * method does not throw {@link UnknownChildObjectException}.
   * @param reference reference of {@link Conference} to return
   * @return the matching {@link Conference}, or <code>null</code> if it is not present
   */
  Conference lookupConference(Reference<Conference> reference);

  /**
   * Removes a property change listener for conferences from this {@link ConferenceContainer}.
   * @param listener {@link PropertyChangeListener} to remove
   * @see Conference
   */
  void removeConferencePropertyChangeListener(final PropertyChangeListener listener);

  /**
   * Removes a property change listener for conferences on the named bean property from this {@link ConferenceContainer}.
   * @param propertyName name of property to listen for changes to
   * @param listener {@link PropertyChangeListener} to remove
   * @see Conference
   */
  void removeConferencePropertyChangeListener(final String propertyName, final PropertyChangeListener listener);

}
