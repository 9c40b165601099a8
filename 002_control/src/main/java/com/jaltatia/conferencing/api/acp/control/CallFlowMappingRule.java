package com.jaltatia.conferencing.api.acp.control;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * A rule which associates a destination URI pattern with message sets and call flows.
 */
public abstract class CallFlowMappingRule
extends AbstractConferencingObject<CallFlowMappingRule> {

  /**
   * The name given to the {@link CallFlowMappingRule}. 
   * <p>
   * This can be any value that will identify the {@link CallFlowMappingRule}, for example, "My Rule".
   * </p>
   */
  public static final String NAME = ConferencingProvider.constant("name");

  /**
   * The messages played by the conferencing server to the {@link EndPoint} during the welcome phase before
   * participant code input.
   */
  public static final String WELCOME_MESSAGE = ConferencingProvider.constant("welcomeMessage");

  /**
   * The message set used by the conferencing server for each conferencing session matched with this rule.
   */
  public static final String MESSAGE_SET = ConferencingProvider.constant("messageSet");

  /**
   * Indicates whether the message set should cascade through to sub-conferences.
   */
  public static final String CONFERENCE_MESSAGE_SET_APPLIED = ConferencingProvider.constant("conferenceMessageSetApplied");

  /**
   * The inbound call flow used by the conferencing server for conferencing sessions matched with this rule.
   */
  public static final String INBOUND_CALL_FLOW = ConferencingProvider.constant("inboundCallFlow");

  /**
   * Inbound call flow to be used for calls that result from an error during the processing of a call.
   */
  public static final String ON_ERROR_CALL_FLOW = ConferencingProvider.constant("onErrorCallFlow");

  /**
   * Specifies a map of string keys and values which the media server can use to individualise or customise its
   * behavior.
   */
  public static final String END_POINT_PROPERTIES = ConferencingProvider.constant("endPointProperties");

  /**
   * Regular expression used to match destination URIs to {@link CallFlowMappingRule}s.
   */
  public static final String DESTINATION_URI_REGEX = ConferencingProvider.constant("destinationUriRegex");

  /**
   * Order in which rules are tested; a smaller value indicates a higher priority rule.
   */
  public static final String RULE_PRIORITY = ConferencingProvider.constant("rulePriority");

  /**
   * Passcode to securely access a {@link Conference} associated with this rule.
   */
  public static final String CONFERENCE_PASSCODE = ConferencingProvider.constant("conferencePasscode");

  /**
   * Returns the user-friendly name of this {@link CallFlowMappingRule}.
   * @see #NAME
   * @return the name of this {@link CallFlowMappingRule}
   */
  public final String getName() {
    // The result type is inferred from this method's return type; the same holds for every getter
    // below that calls getPropertyValue.
    return getPropertyValue(NAME);
  }
  
  /**
   * Returns the value of the "Welcome message" field of this {@link CallFlowMappingRule}.
   * @see #WELCOME_MESSAGE
   * @return the value of the welcome message
   */
  public final Message getWelcomeMessage() {
    return getPropertyValue(WELCOME_MESSAGE);
  }
  
  /**
   * Returns the value of the "Message set" field of this {@link CallFlowMappingRule}.
   * @see #MESSAGE_SET
   * @return the value of the message set
   */
  public final MessageSet getMessageSet() {
    return getPropertyValue(MESSAGE_SET);
  }
  
  /**
   * Returns <code>true</code> if the message set used for this {@link CallFlowMappingRule} should also apply to
   * any sub-conferences.
   * @see #CONFERENCE_MESSAGE_SET_APPLIED
   * @return <code>true</code> if the message set used for this {@link CallFlowMappingRule} should also apply to any
   *         sub-conferences, else <code>false</code>
   */
  public final boolean isConferenceMessageSetApplied() {
    // Boolean.TRUE.equals treats an unset (null) value as false instead of failing on unboxing.
    return Boolean.TRUE.equals(getPropertyValue(CONFERENCE_MESSAGE_SET_APPLIED));
  }
  
  /**
   * Returns the value of the "Inbound call flow" field of this {@link CallFlowMappingRule}.
   * @see #INBOUND_CALL_FLOW
   * @return the value of the inbound call flow of this {@link CallFlowMappingRule}
   */
  public final InboundCallFlow getInboundCallFlow() {
    return getPropertyValue(INBOUND_CALL_FLOW);
  }

  /**
   * Returns the value of the call flow used when an error occurs.
   * @see #ON_ERROR_CALL_FLOW
   * @return the value of the inbound call flow used when an error occurs.
   */
  public final InboundCallFlow getOnErrorCallFlow() {
    return getPropertyValue(ON_ERROR_CALL_FLOW);
  }

  /**
   * Returns the custom end point properties (if any) for this call flow mapping rule.
   * @see #END_POINT_PROPERTIES
   * @return custom end point properties
   */
  public final Map<String, Object> getEndPointProperties() {
    // The map is handed out as getPropertyValue returns it; callers should not assume it is a
    // copy.
    return getPropertyValue(END_POINT_PROPERTIES);
  }

  /**
   * Returns the value of the "Destination URI regular expression" field of this {@link CallFlowMappingRule}. 
   * @see #DESTINATION_URI_REGEX
   * @return the value of the destination URI regular expression of this {@link CallFlowMappingRule}
   */
  public final Pattern getDestinationUriRegex() {
    // The regex is stored and returned as a compiled Pattern, not as its source string.
    return getPropertyValue(DESTINATION_URI_REGEX);
  }
  
  /**
   * Returns the priority value of this {@link CallFlowMappingRule} which determines the order in which the rule
   * is tested; {@link Integer#MAX_VALUE} if not set.
   * @see #RULE_PRIORITY
   * @return the priority of this {@link CallFlowMappingRule}
   */
  public final int getRulePriority() {
    // The value is read as Integer so that an unset priority can be detected without an unboxing
    // failure.
    final Integer value = getPropertyValue(RULE_PRIORITY);
    // A smaller value means a higher priority, so an unset priority becomes Integer.MAX_VALUE and
    // such rules are tested after every rule that has a priority. A rule with an explicit
    // Integer.MAX_VALUE ties with unset rules.
    return value == null ? Integer.MAX_VALUE : value;
  }

  /**
   * Returns the passcode to securely access a {@link Conference} associated with this rule (may be
   * <code>null</code>).
   * @return conference passcode
   * @see #CONFERENCE_PASSCODE
   */
  public final String getConferencePasscode() {
    // The getter has no default, so callers must handle null when no passcode is set.
    return getPropertyValue(CONFERENCE_PASSCODE);
  }

  /**
   * Determines the class under which a destination URI will be looked up by this {@link CallFlowMappingRule}.
   * @param destinationUri destination URI to analyse
   * @return class under which the specified destination URI will be looked up by this {@link CallFlowMappingRule}
   */
  public abstract Class<? extends EndPointContainer<?>>
   lookupDestinationContainerClass(final String destinationUri);

  /**
   * Returns the {@link EndPointContainer} matching the specified destination URI.
   * @param type class of container to return
   * @param destinationUri destination URI to match
   * @param <T> type of container required
   * @return the {@link EndPointContainer} matching the specified destination URI
   */
  public abstract <T extends EndPointContainer<T>>
   T lookupDestinationContainer(final Class<T> type, final String destinationUri);

  /**
   * Returns the participant code that would be used for an {@link EndPoint} if it matched this
   * {@link CallFlowMappingRule}.
   * @param destinationUri destination URI to match
   * @return the participant code matching the specified destination URI
   */
  public abstract String lookupDestinationParticipantCode(final String destinationUri);

}
