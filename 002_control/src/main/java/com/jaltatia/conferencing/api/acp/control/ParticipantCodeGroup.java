/*
 * A participant code group is a conferencing object that has a name, a description and an external
 * id, all read from its property map, and holds conferences as its children. Every
 * ConferenceContainer method forwards to the matching generic child operation of the base class
 * with Conference.class as the child type. Listener registration, iteration, lookup and listing
 * therefore all work on the same set of Conference children that the base class keeps.
 */
package com.jaltatia.conferencing.api.acp.control;

import com.jaltatia.conferencing.api.acp.control.exceptions.UnknownChildObjectException;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Iterator;

public abstract class ParticipantCodeGroup
		extends AbstractConferencingObject<ParticipantCodeGroup>
		implements ConferenceContainer<ParticipantCodeGroup> {
    public static final String NAME = ConferencingProvider.constant("name");

    public final String getName() {
		return (String) getPropertyValue(NAME);
	}

    public static final String DESCRIPTION = ConferencingProvider.constant("description");

    public final String getDescription() {
		return (String) getPropertyValue(DESCRIPTION);
	}

    public static final String EXTERNAL_ID = ConferencingProvider.constant("externalId");

    public final String getExternalId() { return (String)getPropertyValue( EXTERNAL_ID ); }

	/**
	 * Registration is delegated per child type. To stop notifications, pass the same listener, and
	 * the same property name if one was given, to the matching remove overload.
	 */
	@Override
	public final void addConferencePropertyChangeListener(final PropertyChangeListener listener) {
		addChildPropertyChangeListener(Conference.class, listener);
	}

	@Override
	public final void addConferencePropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
		addChildPropertyChangeListener(Conference.class, propertyName, listener);
	}

	@Override
	public final Iterator<Conference> conferenceIterator() {
		return childIterator(Conference.class);
	}

	/**
	 * Filters are passed through unchanged to childIterator. Call the no-argument overload to
	 * iterate over every conference child.
	 */
	@Override
	public final Iterator<Conference> conferenceIterator(final Filter<? super Conference>... filters) {
		return childIterator(Conference.class, filters);
	}

	/**
	 * Unlike lookupConference, this method declares UnknownChildObjectException, which findChild
	 * may throw when the reference matches no child.
	 */
	@Override
	public final Conference findConference(final Reference<Conference> reference) throws UnknownChildObjectException {
		return findChild(Conference.class, reference);
	}

	@Override
	public final Collection<Conference> getConferences() {
		return getChildren(Conference.class);
	}

	@Override
	public final Collection<Conference> getConferences(final Filter<? super Conference>... filters) {
		return getChildren(Conference.class, filters);
	}

	@Override
	public final Conference lookupConference(final Reference<Conference> reference) {
		return lookupChild(Conference.class, reference);
	}

	@Override
	public final void removeConferencePropertyChangeListener(final PropertyChangeListener listener) {
		removeChildPropertyChangeListener(Conference.class, listener);
	}

	@Override
	public final void removeConferencePropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
		removeChildPropertyChangeListener(Conference.class, propertyName, listener);
	}
}
