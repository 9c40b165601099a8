package com.jaltatia.conferencing.api.acp.control;

import com.jaltatia.conferencing.api.acp.control.events.DTMFListener;

import java.util.Date;
import java.util.List;

/**
 * Represents an end point: one participant's channel on the conferencing platform.
 */
public abstract class EndPoint
extends AbstractConferencingObject<EndPoint> {

  /**
   * Nested resource for {@link EndPoint}s which tells why a call was disconnected.
   */
  public static abstract class DisconnectReason
  extends AbstractConnectionSpecificResource {

    /**
     * Returns the description of this {@link EndPoint.DisconnectReason}.
     * @return the description of this {@link EndPoint.DisconnectReason}
     */
    public abstract String getDescription();

  }

  /**
   * Nested resource for {@link EndPoint}s which orders their questions in a Q&amp;A session.
   */
  public static abstract class QAPriority
  extends AbstractConnectionSpecificResource
  implements Comparable<QAPriority> {

    /**
     * Returns the description of this {@link EndPoint.QAPriority}.
     * @return the description of this {@link EndPoint.QAPriority}
     */
    public abstract String getDescription();

  }

  /**
   * {@link EndPoint} property key for the name property.
   */
  public static final String NAME = ConferencingProvider.constant("name");

  /**
   * {@link EndPoint} property key for the talking property.
   */
  public static final String TALKING = ConferencingProvider.constant("talking");

  /**
   * {@link EndPoint} property key for the call type description.
   */
  public static final String CALL_TYPE_DESCRIPTION = ConferencingProvider.constant("callTypeDescription");

  /**
   * {@link EndPoint} property key for the participant code.
   */
  public static final String PARTICIPANT_CODE = ConferencingProvider.constant("participantCode");

  /**
   * {@link EndPoint} property key for the PIN.
   */
  public static final String PIN = ConferencingProvider.constant("pin");

  /**
   * {@link EndPoint} property key for the auxiliary code.
   */
  public static final String AUXILIARY_CODE = ConferencingProvider.constant("auxiliaryCode");

  /**
   * {@link EndPoint} property key for the self identification code.
   */
  public static final String SELF_IDENTIFICATION_CODE = ConferencingProvider.constant("selfIdentificationCode");

  /**
   * {@link EndPoint} property key for the organization name.
   */
  public static final String ORGANIZATION_NAME = ConferencingProvider.constant("organizationName");

  /**
   * {@link EndPoint} property key for the custom fields; the same key as {@link Conference#CUSTOM_FIELDS}.
   */
  public static final String CUSTOM_FIELDS = ConferencingProvider.constant("customFields");

  /**
   * {@link EndPoint} property key for the message set.
   */
  public static final String MESSAGE_SET = ConferencingProvider.constant("messageSet");

  /**
   * {@link EndPoint} property key for the active property.
   */
  public static final String ACTIVE = ConferencingProvider.constant("active");

  /**
   * {@link EndPoint} property key for the disconnect reason.
   */
  public static final String DISCONNECT_REASON = ConferencingProvider.constant("disconnectReason");

  /**
   * {@link EndPoint} property key for the start time.
   */
  public static final String START_TIME = ConferencingProvider.constant("startTime");

  /**
   * {@link EndPoint} property key for the time the call joined its conference.
   */
  public static final String CONFERENCE_START_TIME = ConferencingProvider.constant("conferenceStartTime");

  /**
   * {@link EndPoint} property key for the authentication.
   */
  public static final String AUTHENTICATION = ConferencingProvider.constant("authentication");

  /**
   * {@link EndPoint} property key for the help queue join time.
   */
  public static final String HELP_QUEUE_JOIN_TIME = ConferencingProvider.constant("helpQueueJoinTime");

  /**
   * {@link EndPoint} property key for the called number.
   */
  public static final String TO_NUMBER = ConferencingProvider.constant("toNumber");

  /**
   * {@link EndPoint} property key for the calling number.
   */
  public static final String FROM_NUMBER = ConferencingProvider.constant("fromNumber");

  /**
   * {@link EndPoint} property key for the calling display name.
   */
  public static final String FROM_DISPLAY = ConferencingProvider.constant("fromDisplay");

  /**
   * {@link EndPoint} property key for the Q&amp;A priority.
   */
  public static final String QA_PRIORITY = ConferencingProvider.constant("qaPriority");

  /**
   * {@link EndPoint} property key for the called URI.
   */
  public static final String TO_URI = ConferencingProvider.constant("toURI");

  /**
   * {@link EndPoint} property key for the calling URI.
   */
  public static final String FROM_URI = ConferencingProvider.constant("fromURI");

  /**
   * {@link EndPoint} property key for the incoming media resource pool.
   */
  public static final String INCOMING_MEDIA_RESOURCE_POOL = ConferencingProvider.constant("incomingMediaResourcePool");

  /**
   * {@link EndPoint} property key for the unique participant identifier.
   */
  public static final String UNIQUE_PARTICIPANT_IDENTIFIER = ConferencingProvider.constant("uniqueParticipantIdentifier");

  /**
   * {@link EndPoint} property key for whether the secure parameters were validated.
   */
  public static final String SECURE_PARAMS_VALIDATED = ConferencingProvider.constant("secureParamsValidated");

  /**
   * Adds a listener to receive the DTMF digits keyed on this {@link EndPoint}.
   * @param listener {@link DTMFListener} to add
   */
  public abstract void addDTMFListener(final DTMFListener listener);

  /**
   * Removes a listener added by {@link #addDTMFListener(DTMFListener)}.
   * @param listener {@link DTMFListener} to remove
   */
  public abstract void removeDTMFListener(final DTMFListener listener);

  /**
   * Returns the authentication credentials of this {@link EndPoint}.
   * @see #AUTHENTICATION
   * @return the authentication credentials of this {@link EndPoint}
   */
  public final CPEndPointAuthentication getAuthentication() {
    return getPropertyValue(AUTHENTICATION);
  }

  /**
   * Returns the call type description of this {@link EndPoint}.
   * @see #CALL_TYPE_DESCRIPTION
   * @return the call type description of this {@link EndPoint}
   */
  public final String getCallTypeDescription() {
    return getPropertyValue(CALL_TYPE_DESCRIPTION);
  }

  /**
   * Returns the time at which this {@link EndPoint} joined its conference.
   * @see #CONFERENCE_START_TIME
   * @return the time at which this {@link EndPoint} joined its conference
   */
  public final Date getConferenceStartTime() {
    return getPropertyValue(CONFERENCE_START_TIME);
  }

  /**
   * Returns list of custom fields set for this {@link EndPoint}.
   * @see #CUSTOM_FIELDS
   * @return list of custom fields set for this {@link EndPoint}
   */
  public final List<String> getCustomFields() {
    return getPropertyValue(CUSTOM_FIELDS);
  }

  /**
   * Returns the reason this {@link EndPoint} was disconnected (can be {@code null}).
   * @see #DISCONNECT_REASON
   * @return the reason this {@link EndPoint} was disconnected (can be {@code null})
   */
  public final DisconnectReason getDisconnectReason() {
    return getPropertyValue(DISCONNECT_REASON);
  }

  /**
   * Returns the calling display name of this {@link EndPoint}.
   * @see #FROM_DISPLAY
   * @return the calling display name of this {@link EndPoint}
   */
  public final String getFromDisplay() {
    return getPropertyValue(FROM_DISPLAY);
  }

  /**
   * Returns the calling number of this {@link EndPoint}.
   * @see #FROM_NUMBER
   * @return the calling number of this {@link EndPoint}
   */
  public final String getFromNumber() {
    return getPropertyValue(FROM_NUMBER);
  }

  /**
   * Returns the calling URI of this {@link EndPoint}.
   * @see #FROM_URI
   * @return the calling URI of this {@link EndPoint}
   */
  public final String getFromURI() {
    return getPropertyValue(FROM_URI);
  }

  /**
   * Returns the time at which this {@link EndPoint} was placed in the help queue.
   * @see #HELP_QUEUE_JOIN_TIME
   * @return the time at which this {@link EndPoint} was placed in the help queue
   */
  public final Date getHelpQueueJoinTime() {
    return getPropertyValue(HELP_QUEUE_JOIN_TIME);
  }

  /**
   * Returns the media resource pool this {@link EndPoint} came in on.
   * @see #INCOMING_MEDIA_RESOURCE_POOL
   * @return the media resource pool this {@link EndPoint} came in on
   */
  public final MediaResourcePool getIncomingMediaResourcePool() {
    return getPropertyValue(INCOMING_MEDIA_RESOURCE_POOL);
  }

  /**
   * Returns the message set of this {@link EndPoint}.
   * @see #MESSAGE_SET
   * @return the message set of this {@link EndPoint}
   */
  public final MessageSet getMessageSet() {
    return getPropertyValue(MESSAGE_SET);
  }

  /**
   * Returns the name of this {@link EndPoint}.
   * @see #NAME
   * @return the name of this {@link EndPoint}
   */
  public final String getName() {
    return getPropertyValue(NAME);
  }

  /**
   * Returns the PIN of this {@link EndPoint}.
   * @see #PIN
   * @return the PIN of this {@link EndPoint}
   */
  public final String getPin() {
    return getPropertyValue(PIN);
  }

  /**
   * Returns the Q&amp;A priority of this {@link EndPoint}.
   * @see #QA_PRIORITY
   * @return the Q&amp;A priority of this {@link EndPoint}
   */
  public final QAPriority getQAPriority() {
    return getPropertyValue(QA_PRIORITY);
  }

  /**
   * Returns the self identification code of this {@link EndPoint}.
   * @see #SELF_IDENTIFICATION_CODE
   * @return the self identification code of this {@link EndPoint}
   */
  public final String getSelfIdentificationCode() {
    return getPropertyValue(SELF_IDENTIFICATION_CODE);
  }

  /**
   * Returns the time and date that this {@link EndPoint} was started.
   * @see #START_TIME
   * @return the time and date that this {@link EndPoint} was started
   */
  public final Date getStartTime() {
    return getPropertyValue(START_TIME);
  }

  /**
   * Returns the called URI of this {@link EndPoint}.
   * @see #TO_URI
   * @return the called URI of this {@link EndPoint}
   */
  public final String getToURI() {
    return getPropertyValue(TO_URI);
  }

  /**
   * Returns <code>true</code> if this {@link EndPoint} is active.
   * @see #ACTIVE
   * @return <code>true</code> if this {@link EndPoint} is active
   */
  public final boolean isActive() {
    // An unset "active" property reads as false instead of failing on unboxing.
    return Boolean.TRUE.equals(getPropertyValue(ACTIVE));
  }

}
