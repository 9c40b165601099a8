package com.jaltatia.conferencing.api.acp.control;

import com.jaltatia.conferencing.api.acp.control.events.ConferenceEndPointListener;
import com.jaltatia.conferencing.api.acp.control.exceptions.UnknownChildObjectException;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Represents a conference, containing {@link EndPoint}s, {@link EndPointQueue}s and sub-{@link Conference}s.
 */
public abstract class Conference
extends AbstractConferencingObject<Conference>
implements EndPointContainer<Conference> {

  /**
   * Nested resource for {@link Conference}s which announces participants.
   */
  public static abstract class ParticipantAnnouncer
  extends AbstractConnectionSpecificResource {

    /**
     * Returns the description of this {@link Conference.ParticipantAnnouncer}.
     * @return the description of this {@link Conference.ParticipantAnnouncer}
     */
    public abstract String getDescription();

  }

  /**
   * {@link Conference} property key for the name property.
   */
  public static final String NAME = ConferencingProvider.constant("name");

  /**
   * {@link Conference} property key for the conferee codes.
   */
  public static final String CONFEREE_CODES = ConferencingProvider.constant("confereeCodes");

  /**
   * {@link Conference} property key for the billing code.
   */
  public static final String BILLING_CODE = ConferencingProvider.constant("billingCode");

  /**
   * {@link Conference} property key for the billing {@link Conference} ID.
   */
  public static final String BILLING_CONFERENCE_ID = ConferencingProvider.constant("billingConferenceId");

  /**
   * {@link Conference} property key for the inter-conferencing provider ID.
   */
  public static final String INTER_CONFERENCING_PROVIDER_ID = ConferencingProvider.constant("interConferencingProviderId");

  /**
   * {@link Conference} property key for the confirmation code.
   */
  public static final String CONFIRMATION_CODE = ConferencingProvider.constant("confirmationCode");

  /**
   * {@link Conference} property key for the moderator codes.
   */
  public static final String MODERATOR_CODES = ConferencingProvider.constant("moderatorCodes");

  /**
   * {@link Conference} property key for the media source.
   */
  public static final String MEDIA_SOURCE = ConferencingProvider.constant("mediaSource");

  /**
   * {@link Conference} property key for the active property.
   */
  public static final String ACTIVE = ConferencingProvider.constant("active");

  /**
   * {@link Conference} property key for the parent {@link Conference}.
   */
  public static final String PARENT_CONFERENCE = ConferencingProvider.constant("parentConference");

  /**
   * {@link Conference} property key for the help queue join time.
   */
  public static final String HELP_QUEUE_JOIN_TIME = ConferencingProvider.constant("helpQueueJoinTime");

  /**
   * {@link Conference} property key for the participant code set.
   */
  public static final String PARTICIPANT_CODES = ConferencingProvider.constant("participantCodes");

  /**
   * {@link Conference} property key for the participant code group.
   */
  public static final String PARTICIPANT_CODE_GROUP = ConferencingProvider.constant("participantCodeGroup");

  /**
   * {@link Conference} property key for the call flow.
   */
  public static final String CALL_FLOW = ConferencingProvider.constant("callFlow");

  /**
   * {@link Conference} property key for the message set.
   */
  public static final String MESSAGE_SET = ConferencingProvider.constant("messageSet");

  /**
   * {@link Conference} property key for the participant entry announcer.
   */
  public static final String PARTICIPANT_ENTRY_ANNOUNCER = ConferencingProvider.constant("participantEntryAnnouncer");

  /**
   * {@link Conference} property key for the participant exit announcer.
   */
  public static final String PARTICIPANT_EXIT_ANNOUNCER = ConferencingProvider.constant("participantExitAnnouncer");

  /**
   * {@link Conference} property key for the record playback server.
   */
  public static final String RECORD_PLAYBACK_SERVER = ConferencingProvider.constant("recordPlaybackServer");

  /**
   * {@link Conference} property key for the custom fields of this conference.
   */
  public static final String CUSTOM_FIELDS = ConferencingProvider.constant("customFields");

  /**
   * {@link Conference} property key for the account number of this conference.
   */
  public static final String ACCOUNT_NUMBER = ConferencingProvider.constant("accountNumber");

  /**
   * {@link Conference} property key for the cross reference of this {@link Conference}.
   */
  public static final String CROSS_REFERENCE = ConferencingProvider.constant("crossReference");

  /**
   * {@link Conference} property key for the notes of this {@link Conference}
   */
  public static final String NOTES = ConferencingProvider.constant("notes");

  /**
   * {@link Conference} property key for the start time of this {@link Conference}
   */
  public static final String START_TIME = ConferencingProvider.constant("startTime");

  /**
   * {@link Conference} property key for the room of this {@link Conference}
   */
  public static final String ROOM = ConferencingProvider.constant("room");

  /**
   * {@link Conference} property key for the initial call list URI of this {@link Conference}
   */
  public static final String INITIAL_CALL_LIST_URI = ConferencingProvider.constant("initialCallListURI");

  /**
   * {@link Conference} property key for the date and time when a {@link Conference} is scheduled to start
   */
  public static final String SCHEDULED_START_DATETIME = ConferencingProvider.constant("scheduledStartDateTime");
  
  /**
   * {@link Conference} property key for the date and time when a {@link Conference} is scheduled to end
   */
  public static final String SCHEDULED_END_DATETIME = ConferencingProvider.constant("scheduledEndDateTime");

  /**
   * {@link Conference} property key for the maximum number of participants for this {@link Conference}.
   */
  public static final String MAX_NUMBER_OF_PARTICIPANTS = ConferencingProvider.constant("maximumNumberOfParticipants");

  /**
   * {@link Conference} property key for the name record play mode of this {@link Conference}.
   */
  public static final String NAME_RECORD_PLAY_MODE = ConferencingProvider.constant("nameRecordPlayMode");

  /**
   * Adds a listener to receive notification of changes to the {@link EndPoint}s associated with this {@link Conference}.
   * @param listener conference {@link EndPoint} listener to add
   */
  public final void addEndPointListener(final ConferenceEndPointListener listener) {
    // The listener is registered under EndPoint.class, so it hears only about end point children,
    // not queues or sub-conferences.
    addChildListener(EndPoint.class, listener);
  }

  /**
   * Returns the {@link EndPointQueue} matching the specified reference.
   * @return queue matching the specified reference
   * @throws UnknownChildObjectException an {@link EndPointQueue} with the specified reference was not
   *         found in this {@link Conference}
   */
  public final EndPointQueue findQueue(final Reference<EndPointQueue> reference)
  throws UnknownChildObjectException {
    // Unlike lookupQueue, a missing queue makes this throw UnknownChildObjectException instead of
    // returning null.
    return findChild(EndPointQueue.class, reference);
  }

  /**
   * Returns the sub-{@link Conference} matching the specified reference.
   * @return the sub-{@link Conference} matching the specified reference
   * @throws UnknownChildObjectException a sub-{@link Conference} with the specified reference was
   *         not found in this {@link Conference}
   */
  public final Conference findSubconference(final Reference<Conference> reference)
  throws UnknownChildObjectException {
    // Only children registered under Conference.class are searched; a reference to a queue or end
    // point cannot match here.
    return findChild(Conference.class, reference);
  }

  /**
   * Returns the account number of this {@link Conference}.
   * @see #ACCOUNT_NUMBER
   * @return account number (can be {@code null})
   */
  public final String getAccountNumber() {
    // This is one of several documented nullable properties; the getter applies no default.
    return getPropertyValue(ACCOUNT_NUMBER);
  }

  /**
   * Returns the billing code (if specified) of this {@link Conference}.
   * @see #BILLING_CODE
   * @return the billing code (if specified) of this {@link Conference}
   */
  public final String getBillingCode() {
    return getPropertyValue(BILLING_CODE);
  }

  /**
   * Returns the billing {@link Conference} id.
   * @see #BILLING_CONFERENCE_ID
   * @return billing {@link Conference} id (can be {@code null})
   */
  public final String getBillingConferenceId() {
    return getPropertyValue(BILLING_CONFERENCE_ID);
  }

  /**
   * Returns the inter-conferencing provider ID set for this {@link Conference}.
   * @see #INTER_CONFERENCING_PROVIDER_ID
   * @return inter-conferencing provider ID set for this {@link Conference}
   */
  public final String getInterConferencingProviderId() {
    return getPropertyValue(INTER_CONFERENCING_PROVIDER_ID);
  }

  /**
   * Returns the Conference Call Flow of this {@link Conference}.
   * @see #CALL_FLOW
   * @return the Conference Call Flow of this {@link Conference}
   */
  public final ConferenceCallFlow getCallFlow() {
    // The value type is inferred from the return type, as in all the property getters of this
    // class.
    return getPropertyValue(CALL_FLOW);
  }

  /**
   * Returns the conferee codes of this {@link Conference}.
   * @see #CONFEREE_CODES
   * @return the conferee codes of this {@link Conference}
   */
  public final Set<String> getConfereeCodes() {
    // The set is returned as getPropertyValue provides it, with no copy made here.
    return getPropertyValue(CONFEREE_CODES);
  }

  /**
   * Returns the confirmation code of this {@link Conference}.
   * @see #CONFIRMATION_CODE
   * @return the confirmation code of this {@link Conference}
   */
  public final String getConfirmationCode() {
    return getPropertyValue(CONFIRMATION_CODE);
  }

  /**
   * Returns the cross reference string of this {@link Conference}.
   * @see #CROSS_REFERENCE
   * @return the cross reference string of this {@link Conference}
   */
  public final String getCrossReference() {
    return getPropertyValue(CROSS_REFERENCE);
  }

  /**
   * List of custom fields set for this {@link Conference}.
   * @see #CUSTOM_FIELDS
   * @return list of custom fields set for this {@link Conference}
   */
  public final List<String> getCustomFields() {
    return getPropertyValue(CUSTOM_FIELDS);
  }

  /**
   * Returns the time at which a call was placed in the help queue.
   * @see #HELP_QUEUE_JOIN_TIME
   * @return the time at which a call was placed in the help queue
   */
  public final Date getHelpQueueJoinTime() {
    // This reads a property of the conference itself, although the documentation speaks of a call.
    return getPropertyValue(HELP_QUEUE_JOIN_TIME);
  }

  /**
   * Returns the media source of this {@link Conference}.
   * @see #MEDIA_SOURCE
   * @return the media source of this {@link Conference}
   */
  public final MediaSource getMediaSource() {
    return getPropertyValue(MEDIA_SOURCE);
  }

  /**
   * Returns the message set of this {@link Conference}.
   * @see #MESSAGE_SET
   * @return the message set of this {@link Conference}
   */
  public final MessageSet getMessageSet() {
    return getPropertyValue(MESSAGE_SET);
  }

  /**
   * Returns the entry announcer of this {@link Conference}.
   * @see #PARTICIPANT_ENTRY_ANNOUNCER
   * @return the entry participant announcer of this {@link Conference}
   */
  public final ParticipantAnnouncer getParticipantEntryAnnouncer() {
    // The entry and exit announcers are separate properties and may differ or be absent
    // independently.
    return getPropertyValue(PARTICIPANT_ENTRY_ANNOUNCER);
  }

  /**
   * Returns the exit participant announcer of this {@link Conference}.
   * @see #PARTICIPANT_EXIT_ANNOUNCER
   * @return the exit participant announcer of this {@link Conference}
   */
  public final ParticipantAnnouncer getParticipantExitAnnouncer() {
    return getPropertyValue(PARTICIPANT_EXIT_ANNOUNCER);
  }

  /**
   * Returns the moderator codes of this {@link Conference}.
   * @see #MODERATOR_CODES
   * @return the moderator codes of this {@link Conference}
   */
  public final Set<String> getModeratorCodes() {
    return getPropertyValue(MODERATOR_CODES);
  }

  /**
   * Returns the name of this {@link Conference}.
   * @see #NAME
   * @return the conference name (can be {@code null})
   */
  public final String getName() {
    return getPropertyValue(NAME);
  }

  /**
   * Returns the notes of this {@link Conference}.
   * @see #NOTES
   * @return the conference notes
   */
  public final String getNotes() {
    return getPropertyValue(NOTES);
  }

  /**
   * Returns the initial call list URI of this {@link Conference}.
   * @see #INITIAL_CALL_LIST_URI
   * @return the initial call list URI of this {@link Conference}
   */
  public final String getInitialCallListURI() {
    return getPropertyValue(INITIAL_CALL_LIST_URI);
  }

  /**
   * Returns the date and time that this {@link Conference} is scheduled to start.
   * @see #SCHEDULED_START_DATETIME
   * @return the date and time that this {@link Conference} is scheduled to start
   */
  public final Date getScheduledStartDateTime() {
    return getPropertyValue(SCHEDULED_START_DATETIME);
  }

  /**
   * Returns the date and time that this {@link Conference} is scheduled to end.
   * @see #SCHEDULED_END_DATETIME
   * @return the date and time that this {@link Conference} is scheduled to end
   */
  public final Date getScheduledEndDateTime() {
    return getPropertyValue(SCHEDULED_END_DATETIME);
  }

  /**
   * Returns the parent {@link Conference} for this {@link Conference} (or <code>null</code> if this {@link Conference}
   * has no parent).
   * @see #PARENT_CONFERENCE
   * @return the parent {@link Conference} for this {@link Conference} 
   */
  public final Conference getParentConference() {
    // A top-level conference has no parent, so callers walking up the tree stop on null.
    return getPropertyValue(PARENT_CONFERENCE);
  }

  /**
   * Returns the participant codes of this {@link Conference}.
   * @see #PARTICIPANT_CODES
   * @return the participant codes of this {@link Conference}
   */
  public final Set<String> getParticipantCodes() {
    return getPropertyValue(PARTICIPANT_CODES);
  }

  /**
   * Returns the participant code group in use for this {@link Conference}.
   * @see #PARTICIPANT_CODE_GROUP
   * @return the participant code group in use for this {@link Conference}
   */
  public final ParticipantCodeGroup getParticipantCodeGroup() {
    return getPropertyValue(PARTICIPANT_CODE_GROUP);
  }

  /**
   * Returns a collection of the queues of this {@link Conference}.
   * @return the queues of this {@link Conference}
   */
  public final Collection<EndPointQueue> getQueues() {
    // A call with no arguments resolves to this overload, not the varargs one, under Java overload
    // rules.
    return getChildren(EndPointQueue.class);
  }

  /**
   * Returns a collection of the queues of this {@link Conference}, filtered according to the
   * specified {@link Filter}s.
   * @return the queues of this {@link Conference}, filtered according to the specified {@link Filter}s
   */
  public final Collection<EndPointQueue> getQueues(final Filter<? super EndPointQueue>... filters) {
    // Filters are passed through to getChildren; how several filters combine is decided there.
    return getChildren(EndPointQueue.class, filters);
  }

  /**
   * Returns the record playback server associated with this {@link Conference}, if any.
   * @see #RECORD_PLAYBACK_SERVER
   * @return the record playback server associated with this {@link Conference}, if any
   */
  public final RecordPlaybackServer getRecordPlaybackServer() {
    return getPropertyValue(RECORD_PLAYBACK_SERVER);
  }

  /**
   * Returns the room associated with this {@link Conference}, if any.
   * @see #ROOM
   * @return the room associated with this {@link Conference}, if any
   */
  public final Room getRoom() {
    return getPropertyValue(ROOM);
  }

  /**
   * Returns the time and date that this {@link Conference} was started.
   * @see #START_TIME
   * @return time and date that this {@link Conference} was started
   */
  public final Date getStartTime() {
    return getPropertyValue(START_TIME);
  }
  
  /**
   * Returns the maximum number of participants in this {@link Conference}; 0 if not set.
   * @see #MAX_NUMBER_OF_PARTICIPANTS
   * @return max number of participants
   */
  public final int getMaxNumberOfParticipants() {
    // The value is read as Integer so that an unset value can be detected without an unboxing
    // failure.
    final Integer value = getPropertyValue(MAX_NUMBER_OF_PARTICIPANTS);
    // An unset maximum reads as 0, so callers cannot tell "unset" apart from an explicit 0.
    return value == null ? 0 : value;
  }
 
  /**
   * Returns the name record/play mode that this {@link Conference} is set to.
   * @see #NAME_RECORD_PLAY_MODE
   * @return name record/play mode
   */
  public final RecordParticipantNameMode getNameRecordPlayMode() {
    return getPropertyValue(NAME_RECORD_PLAY_MODE);
  }

  /**
   * Returns a collection of all the sub-{@link Conference}s linked to this {@link Conference}.
   * @return collection of all the sub-{@link Conference}s linked to this {@link Conference}
   */
  public final Collection<Conference> getSubconferences() {
    // Only direct children under Conference.class are returned; deeper sub-conferences are not
    // included here.
    return getChildren(Conference.class);
  }

  /**
   * Returns a collection of all the sub-{@link Conference}s linked to this {@link Conference}, which
   * have been filtered by the specified {@link Filter}s.
   * @return collection of all the sub-{@link Conference}s linked to this {@link Conference}, which
   *         have been filtered by the specified {@link Filter}s
   */
  public final Collection<Conference> getSubconferences(final Filter<? super Conference>... filters) {
    return getChildren(Conference.class, filters);
  }

  /**
   * Returns <code>true</code> if this {@link Conference} is active.
   * @see #ACTIVE
   * @return <code>true</code> if this {@link Conference} is active
   */
  public final boolean isActive() {
    // An unset "active" property reads as false instead of failing on unboxing.
    return Boolean.TRUE.equals(getPropertyValue(ACTIVE));
  }

  /**
   * Returns the {@link EndPointQueue} with the specified reference (or <code>null</code> if not found).
   * @return the {@link EndPointQueue} with the specified reference (or <code>null</code> if not found)
   */
  public final EndPointQueue lookupQueue(final Reference<EndPointQueue> reference) {
    // This is the non-throwing counterpart of findQueue and returns null when no match is found.
    return lookupChild(EndPointQueue.class, reference);
  }

  /**
   * Returns the sub-{@link Conference} with the specified reference (or <code>null</code> if not found).
   * @return the sub-{@link Conference} with the specified reference (or <code>null</code> if not found)
   */
  public final Conference lookupSubconference(final Reference<Conference> reference) {
    // This is the non-throwing counterpart of findSubconference.
    return lookupChild(Conference.class, reference);
  }

  /**
   * Returns an {@link Iterator} over all the queues linked to this {@link Conference}.
   * @return an {@link Iterator} over all the queues linked to this {@link Conference}
   */
  public final Iterator<EndPointQueue> queueIterator() {
    // The iterator comes from the same child store, keyed by class, as getQueues().
    return childIterator(EndPointQueue.class);
  }

  /**
   * Returns an {@link Iterator} over all the queues linked to this {@link Conference}, which have been filtered
   * by the specified {@link Filter}s.
   * @return an {@link Iterator} over all the queues linked to this {@link Conference}, which have been filtered
   *         by the specified {@link Filter}s
   */
  public final Iterator<EndPointQueue> queueIterator(final Filter<? super EndPointQueue>... filters) {
    return childIterator(EndPointQueue.class, filters);
  }

  /**
   * Removes the specified listener from this {@link Conference}'s list of conference end point listeners.
   * @param listener conference {@link EndPoint} listener to remove
   */
  public final void removeEndPointListener(final ConferenceEndPointListener listener) {
    // This must use the same EndPoint.class key as addEndPointListener, or the listener would stay
    // registered.
    removeChildListener(EndPoint.class, listener);
  }

  /**
   * Returns an {@link Iterator} over all the sub-{@link Conference}s linked to this {@link Conference}.
   * @return an {@link Iterator} over all the sub-{@link Conference}s linked to this {@link Conference}
   */
  public final Iterator<Conference> subconferenceIterator() {
    return childIterator(Conference.class);
  }

  /**
   * Returns an {@link Iterator} over filtered sub-{@link Conference}s linked to this {@link Conference}.
   * @return an {@link Iterator} over filtered sub-{@link Conference}s linked to this {@link Conference}
   */
  public final Iterator<Conference> subconferenceIterator(final Filter<? super Conference>... filters) {
    return childIterator(Conference.class, filters);
  }

  @Override
  public Iterator<EndPoint> endPointIterator() {
    // The EndPointContainer methods below all delegate to the generic child methods with
    // EndPoint.class as the key.
    return childIterator(EndPoint.class);
  }

  @Override
  public Iterator<EndPoint> endPointIterator(final Filter<? super EndPoint>... filters) {
    return childIterator(EndPoint.class, filters);
  }

  @Override
  public EndPoint findEndPoint(final Reference<EndPoint> ref)
  throws UnknownChildObjectException {
    // A missing end point throws here, while lookupEndPoint returns null.
    return findChild(EndPoint.class, ref);
  }

  @Override
  public Collection<EndPoint> getEndPoints() {
    return getChildren(EndPoint.class);
  }

  @Override
  public Collection<EndPoint> getEndPoints(final Filter<? super EndPoint>... filters) {
    return getChildren(EndPoint.class, filters);
  }

  @Override
  public EndPoint lookupEndPoint(final Reference<EndPoint> ref) {
    return lookupChild(EndPoint.class, ref);
  }

  @Override
  public void addEndPointPropertyChangeListener(final PropertyChangeListener listener) {
    // Property change listeners use the same EndPoint.class key that the remove methods use.
    addChildPropertyChangeListener(EndPoint.class, listener);
  }

  @Override
  public void addEndPointPropertyChangeListener(final String propertyName,
                                                final PropertyChangeListener listener) {
    // This variant fires only for changes to the named property.
    addChildPropertyChangeListener(EndPoint.class, propertyName, listener);
  }

  @Override
  public void removeEndPointPropertyChangeListener(final PropertyChangeListener listener) {
    removeChildPropertyChangeListener(EndPoint.class, listener);
  }

  @Override
  public void removeEndPointPropertyChangeListener(final String propertyName,
                                                   final PropertyChangeListener listener) {
    // Both the property name and the listener must match the values used when registering.
    removeChildPropertyChangeListener(EndPoint.class, propertyName, listener);
  }

}
