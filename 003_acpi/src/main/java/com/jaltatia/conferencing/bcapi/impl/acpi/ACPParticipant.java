package com.jaltatia.conferencing.bcapi.impl.acpi;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.EndPointQueue;
import com.jaltatia.conferencing.api.acp.control.MediaResourcePool;
import com.jaltatia.conferencing.api.acp.control.MediaSource;
import com.jaltatia.conferencing.api.acp.control.Message;
import com.jaltatia.conferencing.api.acp.control.MessageSet;
import com.jaltatia.conferencing.api.acp.control.Room;
import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.States;
import com.jaltatia.conferencing.api.acp.control.events.SourceSequentialEventListener;
import com.jaltatia.conferencing.api.acp.control.exceptions.OperationExecutionException;
import com.jaltatia.conferencing.api.acp.control.exceptions.OperationNotEnabledException;
import com.jaltatia.conferencing.api.acp.control.operations.Access;
import com.jaltatia.conferencing.api.acp.control.operations.Hold;
import com.jaltatia.conferencing.api.acp.control.operations.Moderator;
import com.jaltatia.conferencing.api.acp.control.operations.ModifyDetails;
import com.jaltatia.conferencing.api.acp.control.operations.Mute;
import com.jaltatia.conferencing.api.acp.control.operations.PlaceInConference;
import com.jaltatia.conferencing.api.acp.control.operations.PlaceInMainConference;
import com.jaltatia.conferencing.api.acp.control.operations.PlaceInSubconference;
import com.jaltatia.conferencing.api.acp.control.operations.PlayAndCollect;
import com.jaltatia.conferencing.api.acp.control.operations.PlayConferenceRoster;
import com.jaltatia.conferencing.api.acp.control.operations.PlayMessage;
import com.jaltatia.conferencing.api.acp.control.operations.QAMoveQuestion;
import com.jaltatia.conferencing.api.acp.control.operations.QANextQuestion;
import com.jaltatia.conferencing.api.acp.control.operations.SendDTMF;
import com.jaltatia.conferencing.api.acp.control.operations.Silence;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;
import com.jaltatia.conferencing.impl.acp.common.OneShotStateListener;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.LogMessage;
import com.jaltatia.conferencing.logging.Logger;
import com.spectel.bcapi.Bridge;
import com.spectel.bcapi.BridgeException;
import com.spectel.bcapi.BridgeListener;
import com.spectel.bcapi.Conference;
import com.spectel.bcapi.DisconnectException;
import com.spectel.bcapi.Participant;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Adapts an ACP EndPoint to the BCAPI Participant interface and turns endpoint changes into BCAPI
 * events. When endPoint is null, no maps or listeners are set up, so methods that use them must
 * not be called.
 */
public class ACPParticipant implements Participant {

    /**
     * ACPBridge for the ACPConferenceService.
     */
    private final ACPBridge bridge;
    /**
     * LOGGER for the ACPConferenceService.
     */
    private static final Logger LOGGER = Logger.getLogger(ACPParticipant.class);
    /**
     * reference to the ACP ACPConference.
     */
    private ACPConference conference;
    /**
     * The ID of the conference the participant is in, or "0" if it is not in
     * a conference.
     */
    private String conferenceId;
    /**
     * reference to the ACP EndPoint.
     */
    private final EndPoint endPoint;
    /**
     * The participant ID for the ACP EndPoint.
     */
    private final String participantId;
    /**
     * Event dispatcher.
     */
    private final EventDispatcher participantEventDispatcher;
    /**
     * HashMap of all modifiable properties Where: key = bcapi participant
     * property value = acp participant property.
     */
    private HashMap<String, String> modifiableProperties;
    /**
     * HashMap for ACP participant property to a bcapi participant property
     * Where: key = acp participant property value = bcapi participant property.
     */
    private HashMap<String, String> acpToBcapiPropertyMap;
    /**
     * HashMap for mapping participant state to BCAPI property 
     * Both of the following maps have to be synchronized.
     */
    private HashMap<State, String> acpStateToBcapiNameMap;
    private ConcurrentHashMap<String, Object> endPointPropertyValues;
    private ConcurrentHashMap<String, Object> endPointStateValues;
    private final ExecutorService executorService;
    /**
     * A list of participants old states, for creating state change events.
     */
    private Set oldStates;
    /**
     * value of the inhelp queue state.
     */
    private boolean inHelpQueue;
    private List<String> oldCustomFields;
    private boolean selfMuted = false;
    private static String EMPTY_STRING = "";
    private final TalkingListener talkerListener = new TalkingListener();
    private final ParticipantPropertyChangeListener participantListener
            = new ParticipantPropertyChangeListener();
    private boolean mutedWhileOnHold = false;
    private boolean selfMutedWhileOnHold = false;
    private boolean operatorMutedWhileOnHold = false;

    /**
     * Constructor for the ACPParticipant.
     *
     * @param bridge ACPBridge that is passed in
     * @param endPoint EndPoint that is used
     * @param participantId ID of the participant
     * @param conference The ACPConferenceService that is passed in
     * @param participantEventDispatcher An event dispatcher for this
     * participant
     * @param executorService an executor service to be used
     */
    public ACPParticipant(final ACPBridge bridge,
            final EndPoint endPoint, final String participantId,
            final ACPConference conference,
            final EventDispatcher participantEventDispatcher,
            final ExecutorService executorService) {
        
        this.bridge = bridge;
        this.endPoint = endPoint;
        this.participantId = participantId;
        this.conference = conference;
        
        // "0" stands for "no conference" throughout this class.
        if (conference != null) {
            this.conferenceId = conference.getConferenceId();
        } else {
            this.conferenceId = "0";
        }
        this.participantEventDispatcher = participantEventDispatcher;
        this.executorService = executorService;

        // only do this if the endPoint object exists
        if (endPoint != null) {
            // Baseline states and help-queue membership are captured before listeners are
            // attached, so the first change is compared with the state at construction.
            initializeParticipantAttributes();
            initializeListOfModifiableProperties();
            setupEndPointListeners();
            setupAcpToBcapiPropertyMap();
            setupAcpStatesToBcapiNameMap();
        }
    }

    /**
     * setup of the map for mapping participant state to BCAPI property
     */
    private void setupAcpStatesToBcapiNameMap() {
        // Only these states have BCAPI flags. MUTED is left out because IS_SELF_MUTED is derived
        // alongside OBSERVE_ONLY in dealWithStateChange.
        acpStateToBcapiNameMap = new HashMap<State, String>();
        acpStateToBcapiNameMap.put(States.HELD, "IS_HELD");
        acpStateToBcapiNameMap.put(States.OBSERVE_ONLY, "IS_MUTED");
        acpStateToBcapiNameMap.put(States.SILENCED, "IS_OPER_MUTED");
        acpStateToBcapiNameMap.put(States.MODERATOR, "IS_MODERATOR");
        acpStateToBcapiNameMap.put(States.QA_HAS_QUESTION, "IS_IN_QA");
    }

    /**
     * setup the acpToBcapiPropertyMap
     */
    private void setupAcpToBcapiPropertyMap() {
        // propertyChange looks up names here only for keys tracked in endPointPropertyValues.
        acpToBcapiPropertyMap = new HashMap<String, String>();
        acpToBcapiPropertyMap.put("muted", "IS_SELF_MUTED");
        acpToBcapiPropertyMap.put("listenOnly", "IS_MUTED");
        acpToBcapiPropertyMap.put("silenced", "IS_OPER_MUTED");
        acpToBcapiPropertyMap.put("moderator", "IS_MODERATOR");
        acpToBcapiPropertyMap.put("held", "IS_HELD");
        acpToBcapiPropertyMap.put(EndPoint.NAME, "NAME");
        acpToBcapiPropertyMap.put(EndPoint.FROM_NUMBER, "CALLER_ID");
        acpToBcapiPropertyMap.put(EndPoint.FROM_DISPLAY, "PHONE_NUM");
        acpToBcapiPropertyMap.put("promptSet", "PROMPT_SET");
        acpToBcapiPropertyMap.put("inHelpQueue", "IS_HELP_REQ");
        acpToBcapiPropertyMap.put(EndPoint.ORGANIZATION_NAME, "COMPANY");
        acpToBcapiPropertyMap.put(EndPoint.TO_NUMBER, "DNIS_DIGITS");
    }

    /**
     * Add property change listeners to the endpoint
     */
    private void setupEndPointListeners() {
        // add endPoint listeners only if the end point exists
        if (endPoint != null) {
            // set up an easy to use map of all the property values of the 
            // endPoint that might change so we can track prop chg events.
            endPointPropertyValues = new ConcurrentHashMap<String, Object>();
            // Snapshot of the tracked property values; propertyChange reports the ones that differ
            // from it.
            endPointPropertyValues.put(EndPoint.NAME,
                    endPoint.getPropertyValue(EndPoint.NAME));
            endPointPropertyValues.put(EndPoint.ORGANIZATION_NAME,
                    endPoint.getPropertyValue(EndPoint.ORGANIZATION_NAME));
            endPointPropertyValues.put(EndPoint.TO_NUMBER,
                    endPoint.getPropertyValue(EndPoint.TO_NUMBER));
            endPointPropertyValues.put(EndPoint.FROM_NUMBER,
                    endPoint.getPropertyValue(EndPoint.FROM_NUMBER));
            endPointPropertyValues.put(EndPoint.FROM_DISPLAY,
                    endPoint.getPropertyValue(EndPoint.FROM_DISPLAY));
            endPointStateValues = new ConcurrentHashMap<String, Object>();
            endPointStateValues.put(EndPoint.MESSAGE_SET,
                    endPoint.getPropertyValue(EndPoint.MESSAGE_SET));
            endPointStateValues.put(EndPoint.STATE,
                    endPoint.getPropertyValue(EndPoint.STATE));
            // A copy, so later comparisons see the old contents even after the endpoint's list
            // changes.
            oldCustomFields = new ArrayList<String>(endPoint.getCustomFields());

            // add the listener for the talking property
            endPoint.addPropertyChangeListener(EndPoint.TALKING, talkerListener);
            // add the property chg listener for all endPoint properties, 
            // we will sort out the ones we care about in the listener
            endPoint.addPropertyChangeListener(participantListener);
        }
    }

    /**
     * The listener fields are final so removal passes the same instances that were added.
     */
    void removeListeners() {
        // remove endPoint listeners only if the end point exists
        if (endPoint != null) {
            endPoint.removePropertyChangeListener(EndPoint.TALKING, talkerListener);
            // remove the property chg listener for all endPoint properties
            endPoint.removePropertyChangeListener(participantListener);
        }
    }

    /**
     * Set list of modifiable properties This is where BCAPI participant
     * properties are mapped to the ACP participant properties If you want to
     * add a BCAPI participant property, add it to the list below
     */
    private void initializeListOfModifiableProperties() {
        // Maps writable BCAPI names to endpoint properties. AUX1 to AUX3 are handled separately as
        // custom fields.
        modifiableProperties = new HashMap<String, String>();

        modifiableProperties.put("NAME", EndPoint.NAME);
        modifiableProperties.put("PHONE_NUM", EndPoint.FROM_DISPLAY);
        modifiableProperties.put("COMPANY", EndPoint.ORGANIZATION_NAME);
        modifiableProperties.put("AUXILIARY_CODE", EndPoint.AUXILIARY_CODE);
    }

    /**
     * conferenceId is kept in step with conference, with "0" when there is none.
     */
    void setConference(final ACPConference conference) {
        this.conference = conference;
        if (conference != null) {
            this.conferenceId = conference.getConferenceId();
        } else {
            this.conferenceId = "0";
        }
        LOGGER.log(Level.FINE, LogMessages.ACPP0001, new Object[]{participantId, conferenceId, conference});
    }

    /**
     * Returns all parameters of the participant, keyed by the BCAPI
     * parameter name. The flag parameters such as IS_HELP_REQ and IS_HELD
     * are booleans.
     *
     * @return Hashtable of parameters for the participant
     */
    @Override
    public Hashtable getParameters() {
        // Hashtable rejects null values, so every parameter read here must be non-null or this
        // throws NullPointerException. The capacity of 40 covers the 39 keys.
        final Hashtable<String, Object> returnHashTable = new Hashtable<String, Object>(40);
        returnHashTable.put("AUX1", getParameter("AUX1"));
        returnHashTable.put("AUX2", getParameter("AUX2"));
        returnHashTable.put("AUX3", getParameter("AUX3"));
        returnHashTable.put("COMPANY", getParameter("COMPANY"));
        returnHashTable.put("CONFERENCE_ID", getParameter("CONFERENCE_ID"));
        returnHashTable.put("DNIS_DIGITS", getParameter("DNIS_DIGITS"));
        returnHashTable.put("NAME", getParameter("NAME"));
        returnHashTable.put("PARTICIPANT_ID", getParameter("PARTICIPANT_ID"));
        returnHashTable.put("IS_HELP_REQ", getParameter("IS_HELP_REQ"));
        returnHashTable.put("IS_IN_POLL", getParameter("IS_IN_POLL"));
        returnHashTable.put("IS_MODERATOR", getParameter("IS_MODERATOR"));
        returnHashTable.put("IS_MUTED", getParameter("IS_MUTED"));
        returnHashTable.put("IS_SELF_MUTED", getParameter("IS_SELF_MUTED"));
        returnHashTable.put("IS_OPER_MUTED", getParameter("IS_OPER_MUTED"));
        returnHashTable.put("IS_TALKING", getParameter("IS_TALKING"));
        returnHashTable.put("IS_HELD", getParameter("IS_HELD"));
        returnHashTable.put("PROMPT_SET", getParameter("PROMPT_SET"));
        returnHashTable.put("STATE", getParameter("STATE"));
        returnHashTable.put("CALL_START", getParameter("CALL_START"));
        returnHashTable.put("CONF_START", getParameter("CONF_START"));
        returnHashTable.put("IS_IN_QA", getParameter("IS_IN_QA"));
        returnHashTable.put("IS_IN_SUBCONF", getParameter("IS_IN_SUBCONF"));
        returnHashTable.put("FROM_URI", getParameter("FROM_URI"));
        returnHashTable.put("TO_URI", getParameter("TO_URI"));
        returnHashTable.put("CALLER_ID", getParameter("CALLER_ID"));
        returnHashTable.put("QA_NEXT", getParameter("QA_NEXT"));
        returnHashTable.put("AUXILIARY_CODE", getParameter("AUXILIARY_CODE"));
        returnHashTable.put("CALL_TYPE", getParameter("CALL_TYPE"));
        returnHashTable.put("CHAN_TYPE", getParameter("CHAN_TYPE"));
        returnHashTable.put("INTERCEPTED_WITH", getParameter("INTERCEPTED_WITH"));
        returnHashTable.put("PINCODE", getParameter("PINCODE"));
        returnHashTable.put("PHONE_NUM", getParameter("PHONE_NUM"));
        returnHashTable.put("QA_PRIORITY", getParameter("QA_PRIORITY"));
        returnHashTable.put("IS_BACKPATH", getParameter("IS_BACKPATH"));
        returnHashTable.put("IS_INCOMING", getParameter("IS_INCOMING"));
        returnHashTable.put("IS_OPERATOR", getParameter("IS_OPERATOR"));
        returnHashTable.put("IS_VLL", getParameter("IS_VLL"));
        returnHashTable.put("IS_RECORDING_LINE", getParameter("IS_RECORDING_LINE"));
        returnHashTable.put("WEB_ID", getParameter("WEB_ID"));
        return returnHashTable;
    }

    /**
     * Return the value of the parameter given the name of the parameter
     *
     * @param parameterName The name of participant's parameter.
     * @return The value of the participant's parameter.
     */
    @Override
    public Object getParameter(final String parameterName) {

        // Unknown names return null.
        Object returnParameter = null;

        if (parameterName == null || parameterName.equals(EMPTY_STRING)) {
            return null;
        }

        if (parameterName.equals("AUX1")) {
            // AUX1 to AUX3 are custom fields 0 to 2, so the endpoint must hold at least three
            // custom fields.
            returnParameter = endPoint.getCustomFields().get(0);
        } else if (parameterName.equals("AUX2")) {
            returnParameter = endPoint.getCustomFields().get(1);
        } else if (parameterName.equals("AUX3")) {
            returnParameter = endPoint.getCustomFields().get(2);
        } else if (parameterName.equals("COMPANY")) {
            // COMPANY - CustomerProp(COMPANY)
            returnParameter = endPoint.getPropertyValue(EndPoint.ORGANIZATION_NAME);
        } else if (parameterName.equals("CONFERENCE_ID")) {
            // CONFERENCE_ID - Conference id already retrieved at creation
            returnParameter = conferenceId;
        } else if (parameterName.equals("DNIS_DIGITS")) {
            // DNIS_DIGITS - CustomerProp(DNIS)
            returnParameter = endPoint.getPropertyValue(EndPoint.TO_NUMBER);
        } else if (parameterName.equals("NAME")) {
            // NAME - CustomerProp(NAME)
            returnParameter = endPoint.getPropertyValue(EndPoint.NAME);
        } else if (parameterName.equals("PARTICIPANT_ID")) {
            // PARTICIPANT_ID - set at creation
            returnParameter = participantId;
        } else if (parameterName.equals("IS_HELP_REQ")) {
            // IS_HELP_REQ - true if the participant is in the help queue; 
            // false otherwise.
            returnParameter = endPoint.getPropertyValue(EndPoint.HELP_QUEUE_JOIN_TIME) != null;
        } else if (parameterName.equals("IS_IN_POLL")) {
            // IS_IN_POLL - true if polling is on in the participant's 
            // conference; false otherwise.
            returnParameter = conference != null && 
                    (Boolean) conference.getParameter("IS_POLLING_ON");
        } else if (parameterName.equals("IS_MODERATOR")) {
            // IS_MODERATOR - true if the participant is currently acting as a 
            // moderator; false otherwise.
            returnParameter = endPoint.getState().contains(States.MODERATOR);
        } else if (parameterName.equals("IS_MUTED")) {
            // IS_MUTED - true if the participant is currently muted; false otherwise.
            // change - only looks for global mute.
            returnParameter = endPoint.getState().contains(States.OBSERVE_ONLY);
        } else if (parameterName.equals("IS_SELF_MUTED")) {
            // IS_SELF_MUTED - true if the participant is currently self muted; 
            // false otherwise
            returnParameter = endPoint.getState().contains(States.MUTED);
        } else if (parameterName.equals("IS_OPER_MUTED")) {
            // IS_OPER_MUTED - true if the participant is currently operator 
            // muted; false otherwise.
            returnParameter = endPoint.getState().contains(States.SILENCED);
        } else if (parameterName.equals("IS_TALKING")) {
            // IS_TALKING - the talking property of the endpoint
            returnParameter = endPoint.getPropertyValue(EndPoint.TALKING);
        } else if (parameterName.equals("IS_HELD")) {
            // IS_HELD - true if the participant is currently on hold; false otherwise
            returnParameter = endPoint.getState().contains(States.HELD);
        } else if (parameterName.equals("PROMPT_SET")) {
            // PROMPT_SET - Return the prompt set number or 0 if the prompt set
            // has no name or its name does not end in a number.
            final String promptSetName = ((MessageSet) endPoint.getPropertyValue(EndPoint.MESSAGE_SET)).getName();
            // Example: a name of "Prompts_7" gives 7. A name with no underscore is parsed whole,
            // because lastIndexOf returns -1 and substring(0) keeps the full name, so "English"
            // fails, is logged, and the value stays 0.
            returnParameter = 0;
            if (promptSetName != null) {
                try {
                    returnParameter = Integer.parseInt(
                            promptSetName.substring(promptSetName.lastIndexOf("_") + 1));
                } catch (NumberFormatException nfe) {
                    LOGGER.log(Level.SEVERE, LogMessages.ACPP0002);
                }
            }
        } else if (parameterName.equals("STATE")) {
            // STATE - one of the STATE_ constants.
            // first assume we are in a conference
            Integer state = STATE_FULL_DUPLEX;
            
            // The branches are ordered and the first match wins. Message playback outranks
            // everything else. ESTABLISHING together with ACCESSED must be tested before either
            // state alone, or it would be reported as BEING_DIALED. A held moderator in an
            // intercept conference reports INTERCEPTOR, not ON_HOLD.
            if (conference == null) {
                // we are not in a conference
                state = STATE_FREE;
            } else if (endPoint.getState().contains(States.MESSAGE_PLAYBACK)) {
                state = STATE_IN_ANNUNCIATION;
            } else if ((endPoint.getState().contains(States.ESTABLISHING))
                    && endPoint.getState().contains(States.ACCESSED)) {
                state = STATE_WAITING_ON_INTERCEPT;
            } else if (endPoint.getState().contains(States.ESTABLISHING)) {
                state = STATE_BEING_DIALED;
            } else if (endPoint.getState().contains(States.ACCESSED)) {
                state = STATE_INTERCEPTEE;
            } else if (endPoint.getState().contains(States.MODERATOR)
                    && conference != null
                    && Conference.CONFTYPE_INTERCEPT.equals(
                            conference.getParameter("CONF_TYPE"))) {
                state = STATE_INTERCEPTOR;
            } else if (endPoint.getState().contains(States.HELD)) {
                state = STATE_ON_HOLD;
            }
            returnParameter = state;
        } else if (parameterName.equals("CALL_START")) {
            // CALL_START - time stamp of the time the participant entered 
            // the ACP. This is the number of seconds since 1970 
            // (i.e., unix time), or 0 if unknown.
            final Date startTime = endPoint.getStartTime();
            if (startTime == null) {
                returnParameter = 0;
            } else {
                // Milliseconds to seconds, so 1,500,000 ms gives 1,500 s. An int holds up to
                // 2,147,483,647 seconds.
                returnParameter = (int) (startTime.getTime() / 1000);
            }
        } else if (parameterName.equals("CONF_START")) {
            // CONF_START - time stamp of the time the participant entered 
            // the current conference. This is the number of seconds since 
            // 1970 (i.e., unix time), or 0 if unknown.
            final Date startTime = endPoint.getConferenceStartTime();
            if (startTime == null) {
                returnParameter = 0;
            } else {
                returnParameter = (int) (startTime.getTime() / 1000);
            }
        } else if (parameterName.equals("IS_IN_QA")) {
            // IS_IN_QA - true if the participant is in Q and A; false otherwise
            returnParameter = endPoint.getState().contains(States.QA_HAS_QUESTION);
        } else if (parameterName.equals("IS_IN_SUBCONF")) {
            // IS_IN_SUBCONF - true if the participant is currently in a subconference; false otherwise.
            returnParameter = conference != null && Conference.CONFTYPE_SUBCONF.equals(conference.getParameter("CONF_TYPE"));
        } else if (parameterName.equals("FROM_URI")) {
            // FROM_URI - the value of the From: header.
            returnParameter = endPoint.getFromURI();
        } else if (parameterName.equals("TO_URI")) {
            // TO_URI - the value of the To: header.
            returnParameter = endPoint.getToURI();
        } else if (parameterName.equals("CALLER_ID")) {
            // CALLER_ID - the from-number (i.e., calling party number), or 
            // FROM_URI if the from-number is empty.
            String callerId = endPoint.getFromNumber();
            // An empty from-number falls back to the From URI.
            if (callerId.equals(EMPTY_STRING)) {
                callerId = endPoint.getFromURI();
            }
            returnParameter = callerId;
        } else if (parameterName.equals("QA_NEXT")) {
            // QA_NEXT - not implemented.
            returnParameter = "NotImpl";
        } else if (parameterName.equals("AUXILIARY_CODE")) {
            // AUXILIARY_CODE - CustomerProp(AUXILIARY_CODE)
            returnParameter = endPoint.getPropertyValue(EndPoint.AUXILIARY_CODE);
        } else if (parameterName.equals("CALL_TYPE")) {
            // CALL_TYPE - Type of call this participant is using.
            returnParameter = endPoint.getCallTypeDescription();
        } else if (parameterName.equals("CHAN_TYPE")) {
            // CHAN_TYPE - always 1.
            returnParameter = new Integer(1);
        } else if (parameterName.equals("INTERCEPTED_WITH")) {
            // INTERCEPTED_WITH - not implemented.
            returnParameter = "NotImpl";
        } else if (parameterName.equals("PINCODE")) {
            // PINCODE - the PIN of the endpoint.
            returnParameter = endPoint.getPin();
        } else if (parameterName.equals("PHONE_NUM")) {
            // PHONE_NUM - CustomerProp(PHONE_NUM)
            returnParameter = endPoint.getFromDisplay();
        } else if (parameterName.equals("QA_PRIORITY")) {

            // QA_PRIORITY - CustomerProp(QA_PRIORITY)
            final EndPoint.QAPriority qaPriority = endPoint.getQAPriority();

            String qaPriorityDescription;
            // Empty when no priority is set. Normal and any other priority become " ", matching
            // the symbols setQaPriority accepts.
            returnParameter = EMPTY_STRING;

            if (qaPriority != null) {
                qaPriorityDescription = qaPriority.getDescription();
                if ("Excluded".equals(qaPriorityDescription)) {

                    returnParameter = "Excluded";
                } else if ("Top priority".equals(qaPriorityDescription)) {

                    returnParameter = "Top";
                } else {

                    returnParameter = " ";
                }
            }
        } else if (parameterName.equals("IS_BACKPATH")) {
            // IS_BACKPATH - always false.
            returnParameter = Boolean.FALSE;
        } else if (parameterName.equals("IS_INCOMING")) {
            // IS_INCOMING - true if the call is a dial in call; 
            // false otherwise.
            returnParameter = "dial_in".equals(endPoint.getCallTypeDescription());
        } else if (parameterName.equals("IS_OPERATOR")) {
            // IS_OPERATOR - true if the endpoint has the operator state; 
            // false otherwise.
            returnParameter = endPoint.getState().contains(States.OPERATOR);
        } else if (parameterName.equals("IS_VLL")) {
            // IS_VLL - true if the incoming media resource pool is a special 
            // resource; false otherwise.
            final MediaResourcePool mediaResourcePool = endPoint.getIncomingMediaResourcePool();
            returnParameter = mediaResourcePool != null && mediaResourcePool.isSpecialResource();
        } else if (parameterName.equals("IS_RECORDING_LINE")) {
            // IS_RECORDING_LINE - always false.
            returnParameter = Boolean.FALSE;
        } else if (parameterName.equals("WEB_ID")) {
            returnParameter = endPoint.getSelfIdentificationCode();
        }
        return returnParameter;
    }

    /**
     * Sets the value of the specified parameter to the given non-null string
     * value
     *
     * @param parameterName Name of the parameter to modify
     * @param value Value to set the parameter
     * @throws BridgeException Throws exception if error occurs
     */
    @Override
    public void setParameter(final String parameterName, final String value)
            throws BridgeException {
        // The connection is checked first, so a disconnected participant gets DisconnectException
        // even for invalid arguments.
        checkConnectionStatus("not connected");

        if (parameterName == null || parameterName.equals(EMPTY_STRING)) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPP0003);
            throw new BridgeException(LOGGER.format(LogMessages.ACPP0003));
        }

        if (value == null) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0002);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0002));
        }

        // Only the names in modifiableProperties and AUX1 to AUX3 can be written.
        if (!modifiableProperties.containsKey(parameterName)) {
            //need to check for aux's
            if (!parameterName.equals("AUX1") && !parameterName.equals("AUX2")
                    && !parameterName.equals("AUX3")) {
                LOGGER.log(Level.SEVERE, LogMessages.ACPGEN0001,
                        parameterName);
                throw new BridgeException(LOGGER.format(LogMessages.ACPGEN0001,
                        parameterName));
            }
        }

        LOGGER.log(Level.FINE, LogMessages.ACPP0004, new Object[]{parameterName, value, participantId});

        String newValue = value;
        // Where PHONE_NUM parameter is longer than 40 characters only the first 
        // 40 will be stored and returned.
        if (parameterName.equals("PHONE_NUM") && (newValue.length() > 40)) {
            // Example: a 45-character value keeps its first 40 characters.
            newValue = newValue.substring(0, 40);
        }

        final ModifyDetails modifyDetails =
                endPoint.getConnection().getOperationFactory().newModifyDetails();
        if (modifiableProperties.containsKey(parameterName)) {
            modifyDetails.addPropertyValue(modifiableProperties.get(parameterName), newValue);
        } else {
            final List<String> customFields = endPoint.getCustomFields();

            try {
                // now set the custom fields list
                final int index = Integer.parseInt(parameterName.substring(
                        parameterName.length() - 1)) - 1;
                // The whole list is sent back so the other custom fields keep their current
                // values.
                customFields.set(index, newValue);

                modifyDetails.addPropertyValue(EndPoint.CUSTOM_FIELDS, customFields);
            } catch (NumberFormatException nfe) {
                LOGGER.log(Level.SEVERE, LogMessages.ACPP0005, parameterName);

            }
        }

        try {
            endPoint.execute(modifyDetails);
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing setParameter: " + oee.getMessage());
        }
    }

    /**
     * Sets the parameters for the participant from the given hashtable
     *
     * @param theparameters Hashtable representing the parameters to be set
     * @throws BridgeException Throws exception if error occurs
     */
    @Override
    public void setParameters(final Hashtable theparameters) throws BridgeException {
        LOGGER.log(Level.FINE, LogMessages.ACPP0006, new Object[]{theparameters, participantId});

        // check to make sure we were got some parameters.
        if (theparameters == null || theparameters.isEmpty()) {
            // Null or empty input returns before the connection check, so it succeeds even when
            // disconnected.
            return;
        }

        checkConnectionStatus("not connected");

        // Where PHONE_NUM parameter is longer than 40 characters only the first 
        // 40 will be stored and returned.
        if (theparameters.containsKey("PHONE_NUM")) {
            String newValue = (String) theparameters.get("PHONE_NUM");
            if (newValue.length() > 40) {

                // Truncation writes into the caller's table, so the caller sees the shortened
                // value afterwards.
                theparameters.put("PHONE_NUM", newValue.substring(0, 40));
            }
        }

        final ModifyDetails modifyDetails
                = endPoint.getConnection().getOperationFactory().newModifyDetails();

        // All keys go into one ModifyDetails. An invalid key or a non-String value throws before
        // execute, so nothing is applied.
        Iterator params = theparameters.keySet().iterator();
        while (params.hasNext()) {

            final Object key = params.next();

            // test for valid parameter
            if (!modifiableProperties.containsKey(key)) {
                if (!key.equals("AUX1") && !key.equals("AUX2")
                        && !key.equals("AUX3")) {
                    LOGGER.log(Level.SEVERE, LogMessages.ACPGEN0001, key);
                    throw new BridgeException(LOGGER.format(LogMessages.ACPGEN0001, key));
                }
            }

            // test for value
            if (!(theparameters.get(key) instanceof String)) {
                LOGGER.log(Level.SEVERE, LogMessages.ACPC0007, theparameters.get(key));
                throw new BridgeException(LOGGER.format(LogMessages.ACPC0007, theparameters.get(key)));
            }

            if (modifiableProperties.containsKey(key)) {
                modifyDetails.addPropertyValue(modifiableProperties.get(key), theparameters.get(key));
            } else {
                try {
                    final String keyStr = (String) key;
                    final List<String> customFields = endPoint.getCustomFields();
                    // now set the custom fields list
                    final int index = Integer.parseInt(keyStr.substring(
                            keyStr.length() - 1)) - 1;
                    customFields.set(index, (String) theparameters.get(key));

                    modifyDetails.addPropertyValue(EndPoint.CUSTOM_FIELDS, customFields);
                } catch (NumberFormatException nfe) {
                    LOGGER.log(Level.SEVERE, LogMessages.ACPP0005, key);
                }
            }
        }

        try {
            endPoint.execute(modifyDetails);
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing setParameters: " + oee.getMessage());
        }
    }

    /**
     * set current participant to use a prompt set
     *
     * @param promptSetNum Number of the prompt set. Valid values are between 1
     * and 20.
     * @throws com.spectel.bcapi.BridgeException Throws exception if error
     * occurs
     */
    @Override
    public void setPromptSet(final Integer promptSetNum) throws BridgeException {
        // Valid prompt sets are 1 to 20. The number is turned into a message set by the bridge.
        checkConnectionStatus("not connected");
        if (promptSetNum == null) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPGEN0002);
            throw new BridgeException(LOGGER.format(LogMessages.ACPGEN0002));
        } else if (promptSetNum < 1 || promptSetNum > 20) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPGEN0003);
            throw new BridgeException(LOGGER.format(LogMessages.ACPGEN0003));
        }

        LOGGER.log(Level.FINE, LogMessages.ACPP0007, new Object[]{promptSetNum, participantId});

        final ModifyDetails modifyDetails =
                endPoint.getConnection().getOperationFactory().newModifyDetails();
        modifyDetails.addPropertyValue(EndPoint.MESSAGE_SET,
                bridge.getPromptSet(promptSetNum));
        try {
            endPoint.execute(modifyDetails);
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing setPRomptSet: " + oee.getMessage());
        }
    }

    @Override
    public void setAsynchronous() {
    }

    @Override
    public void setSynchronous(final long timeout) {
    }

    @Override
    public boolean isConnected() {
        // All four conditions are needed for any operation guarded by checkConnectionStatus.
        return bridge != null
                && bridge.isConnected()
                && endPoint != null
                && endPoint.isActive();
    }

    private void checkConnectionStatus(final String exceptionMessage) throws BridgeException {
        if (!isConnected()) {
            LOGGER.log(Level.SEVERE, LogMessage.make(exceptionMessage));
            throw new DisconnectException(exceptionMessage);
        }
    }

    /**
     * Registers an object in the current bridge that is interested in getting
     * information from this object (of BridgeListener)
     *
     * @param listener BridgeListener attached to current participant.
     */
    @Override
    public void register(final BridgeListener listener) {
        LOGGER.log(Level.FINE, LogMessages.ACPP0008, participantId);
        participantEventDispatcher.registerListener(
                new ACPListener(listener, null, null, participantId, null));
    }

    /**
     * Deregisters an object from the current bridge
     *
     * @param listener BridgeListener attached to current participant.
     */
    @Override
    public void deRegister(final BridgeListener listener) {
        LOGGER.log(Level.FINE, LogMessages.ACPP0009, participantId);
        // A fresh wrapper is built with the same arguments as in register, so removal depends on
        // ACPListener equality rather than on the instance.
        participantEventDispatcher.deRegisterListener(
                new ACPListener(listener, null, null, participantId, null));
    }

    /**
     * Disconnects and removes the current participant from its conference.
     *
     * @throws com.spectel.bcapi.BridgeException Throws exception if error
     * occurs.
     */
    @Override
    public void disconnect() throws BridgeException {
        checkConnectionStatus("not connected");
        LOGGER.log(Level.FINE, LogMessages.ACPP0010, participantId);
        try {
            endPoint.execute(
                    endPoint.getConnection().getOperationFactory().newDisconnect());
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing disconnect: " + oee.getMessage());
        }
    }

    /**
     * Put current object on hold without music
     */
    @Override
    public void hold() throws BridgeException {
        checkConnectionStatus("not connected");
        // hold(Integer) checks the connection again.
        hold(Conference.MUSIC_SRC_OFF);
    }

    /**
     * Put current object on hold
     *
     * @param musicSource Which music to play while on hold. Valid values are
     * MUSIC_SRC_OFF to MUSIC_SRC_M4.
     * @throws com.spectel.bcapi.BridgeException Throws exception if error
     * occurs.
     */
    @Override
    public void hold(final Integer musicSource) throws BridgeException {
        checkConnectionStatus("not connected");

        // A conference in playback mode refuses holds before the music source is checked.
        if (conference != null && Conference.REC_STATE_PLAYBACK.equals(conference.getParameter("RECORD_STATE"))) {
            throw new BridgeException("Unable to preform hold, Conference in Playback mode");
        }

        if (musicSource == null
                || musicSource < Conference.MUSIC_SRC_OFF
                || musicSource > Conference.MUSIC_SRC_M4) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPP0011, musicSource);
            throw new BridgeException(LOGGER.format(LogMessages.ACPP0011, musicSource));
        }

        LOGGER.log(Level.FINE, LogMessages.ACPP0012, participantId);
        final Hold hold = endPoint.getConnection().getOperationFactory().newHold().on();
        final Collection<MediaSource> mediaSources = bridge.getMusicSources();
        // MUSIC_SRC_OFF selects the source named "NO_MUSIC". Any other value selects "MUSIC" plus
        // a two-digit number, so 3 gives "MUSIC03" and 12 gives "MUSIC12". If no source matches,
        // the hold is executed with no source set.
        for (MediaSource ms : mediaSources) {
            if (musicSource.equals(Conference.MUSIC_SRC_OFF)
                    && ms.getName().equals("NO_MUSIC")) {

                hold.setSource(ms);
                break;
            }

            String number = (musicSource < 10 ? "0" + musicSource : EMPTY_STRING + musicSource);
            if (ms.getName().equals("MUSIC" + number)) {

                hold.setSource(ms);
                break;
            }
        }

        try {
            endPoint.execute(hold);
        } catch (OperationNotEnabledException one) {
            throw new BridgeException("HOLD operation not allowed on line at this time, please try again.");
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing hold: " + oee.getMessage());
        }
    }

    /**
     * Turn off the hold on the participant.
     */
    @Override
    public void holdOff() throws BridgeException {
        checkConnectionStatus("not connected");
        LOGGER.log(Level.FINE, LogMessages.ACPP0013, participantId);
        try {
            endPoint.execute(
                    endPoint.getConnection().getOperationFactory().newHold().off());
            // A mute requested while held is applied once hold is off.
            if (mutedWhileOnHold) {

                mute();
            }
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing holdOff: " + oee.getMessage());
        }

        // Runs in the background so it can wait for hold-off to complete before re-applying mutes.
        // While HELD is still set, mute() and selfMute() only record a flag and return, so
        // re-applying them earlier would have no effect.
        final Runnable holdOffExecuter = new Runnable() {

            @Override
            public void run() {
                final Hold holdOff =
                        endPoint.getConnection().getOperationFactory().newHold().off();
                endPoint.execute(holdOff);
                try {
                    holdOff.await();
                } catch (InterruptedException ie) {
                    LOGGER.log(Level.SEVERE, ie, LogMessages.ACPP0014);
                }
                if (mutedWhileOnHold) {

                    try {
                        mute();
                    } catch (BridgeException be) {
                        LOGGER.log(Level.SEVERE, be, LogMessages.ACPP0015);
                    }
                }
                if (selfMutedWhileOnHold) {
                    try {
                        selfMute();
                    } catch (BridgeException be) {
                        LOGGER.log(Level.SEVERE, be, LogMessages.ACPP0015);
                    }
                }
            }
        };
        executorService.submit(holdOffExecuter);
    }

    /**
     * Turn to muting the participant.
     */
    @Override
    public void mute() throws BridgeException {
        checkConnectionStatus("The participant is not connected.");
        LOGGER.log(Level.FINE, LogMessages.ACPP0016, participantId);
        // While held, the request is only remembered; holdOff re-applies it. An already silenced
        // participant needs nothing more.
        if (endPoint.getState().contains(States.HELD)) {
            mutedWhileOnHold = true;
            return;
        } else if (endPoint.getState().contains(States.SILENCED)) {

            LOGGER.log(Level.FINE, LogMessages.ACPP0017, participantId);
            return;
        }

        if (conference != null && conference.isInterceptConf()) {
            throw new BridgeException("Not allowed to mute in intercept conference");
        }

        // First applies the participant's own mute through the endpoint's authentication, when
        // that verb is allowed, and waits up to 10 s. It then silences the participant. mute()
        // returns before either operation finishes, and failures inside the task do not reach the
        // caller.
        final Runnable muteExecuter = new Runnable() {

            @Override
            public void run() {
                if (endPoint.getVerbsAs(endPoint.getAuthentication()).contains(Verb.MUTE)) {
                    final Mute mute = endPoint.getConnection().getOperationFactory().newMute().on();

                    endPoint.executeAs(endPoint.getAuthentication(), mute);

                    try {
                        mute.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException ie) {
                        LOGGER.log(Level.SEVERE, ie, LogMessages.ACPP0014);
                    }
                }
                endPoint.execute(endPoint.getConnection().getOperationFactory().newSilence().on());
            }
        };
        executorService.submit(muteExecuter);
    }

    /**
     * Turn off muting the participant.
     */
    @Override
    public void unMute() throws BridgeException {
        checkConnectionStatus("The participant is not connected.");
        // Cleared so a later holdOff does not mute the participant again.
        mutedWhileOnHold = false;
        LOGGER.log(Level.FINE, LogMessages.ACPP0018, participantId);
        final Runnable UnMuteExecuter = new Runnable() {

            @Override
            public void run() {
                // Undoes the two layers in reverse order of mute(): silence off first, then the
                // self mute off under the endpoint's own authentication.
                final Silence silence = endPoint.getConnection().getOperationFactory().newSilence().off();
                endPoint.execute(silence);
                try {
                    silence.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ie) {
                    LOGGER.log(Level.SEVERE, ie, LogMessages.ACPP0019);
                }
                if (endPoint.getVerbsAs(endPoint.getAuthentication()).contains(Verb.MUTE)) {
                    endPoint.executeAs(endPoint.getAuthentication(), endPoint.getConnection().getOperationFactory().newMute().off());
                }
            }
        };
        executorService.submit(UnMuteExecuter);
    }

    /**
     * Turn to self muting the participant.
     */
    @Override
    public void selfMute() throws BridgeException {
        checkConnectionStatus("The participant is not connected.");
        if (endPoint.getState().contains(States.HELD)) {
            selfMutedWhileOnHold = true;
            return;
        } else if (endPoint.getState().contains(States.MUTED)) {
            return;
        }
        LOGGER.log(Level.FINE, LogMessages.ACPP0020, participantId);
        try {
            endPoint.execute(endPoint.getConnection().getOperationFactory().newMute().on());
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing selfMute: " + oee.getMessage());
        }
    }

    /**
     * Turn off self muting the participant.
     */
    @Override
    public void selfUnMute() throws BridgeException {
        checkConnectionStatus("The participant is not connected.");
        // Cleared even when the participant is not muted, so a pending self mute from hold time is
        // dropped.
        selfMutedWhileOnHold = false;
        if (!endPoint.getState().contains(States.MUTED)) {
            return;
        }
        LOGGER.log(Level.FINE, LogMessages.ACPP0021, participantId);
        try {

            endPoint.executeAs(endPoint.getAuthentication(), endPoint.getConnection().getOperationFactory().newMute().off());
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing selfUnMute: " + oee.getMessage());
        }
    }

    /**
     * Turn to muting the participant.
     */
    @Override
    public void operatorMute() throws BridgeException {
        checkConnectionStatus("The participant is not connected.");
        // While held this does nothing, and unlike mute() the request is not remembered for
        // holdOff.
        if (endPoint.getState().contains(States.HELD)) {
            return;
        }
        LOGGER.log(Level.FINE, LogMessages.ACPP0022, participantId);
        try {
            endPoint.execute(endPoint.getConnection().getOperationFactory().newSilence().on());
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing operatorMute: " + oee.getMessage());
        }
    }

    /**
     * Turn off muting the participant.
     */
    @Override
    public void operatorUnMute() throws BridgeException {
        checkConnectionStatus("The participant is not connected.");

        LOGGER.log(Level.FINE, LogMessages.ACPP0023, participantId);
        try {

            endPoint.execute(endPoint.getConnection().getOperationFactory().newSilence().off());
        } catch (OperationExecutionException oee) {

            throw new BridgeException("Error performing operatorUnMute: " + oee.getMessage());
        }
    }

    /**
     * Play a message and collect any DTMF.
     *
     * @param msgNum message number
     * @param promptSetNum Prompt set to use for the message
     * @throws com.spectel.bcapi.BridgeException exception will be thrown if
     * error occurs.
     */
    public void playAndCollect(final short msgNum, final short promptSetNum)
            throws BridgeException {
        LOGGER.log(Level.FINE, LogMessages.ACPP0024, new Object[]{msgNum, promptSetNum, participantId});
        // Null limits and a null match string mean the operation is sent without those settings.
        playAndCollect(msgNum, promptSetNum, null, null, null);
    }

    /**
     * Play a message and collect any DTMF.
     *
     * @param msgNum Message number to play for the participant
     * @param promptSetNum Prompt set number to use for the message
     * @param minDigits Minimum number of digits to collect
     * @param maxDigits Maximum number of digits to collect
     * @throws com.spectel.bcapi.BridgeException Throws exception if error
     * occurs.
     */
    public void playAndCollect(final short msgNum, final short promptSetNum,
            final byte minDigits, final byte maxDigits)
            throws BridgeException {

        // Negative limits are rejected, and a byte caps each limit at 127. Nothing requires
        // minDigits to be at most maxDigits.
        if ((minDigits < 0) || (maxDigits < 0)) {

            LOGGER.log(Level.SEVERE, LogMessages.ACPP0025, new Object[]{minDigits, maxDigits});
            throw new BridgeException(LOGGER.format(LogMessages.ACPP0025, new Object[]{minDigits, maxDigits}));
        }

        LOGGER.log(Level.FINE, LogMessages.ACPP0026, new Object[]{msgNum, promptSetNum, minDigits,
                    maxDigits, participantId});
        playAndCollect(msgNum, promptSetNum, Byte.valueOf(minDigits), Byte.valueOf(maxDigits), null);
    }

    /**
     * Play a message and collect any DTMF.
     *
     * @param msgNum Message number to play for the participant
     * @param promptSetNum Prompt set number to use for the message
     * @param toMatch String of DTMF characters to try to match
     * @throws com.spectel.bcapi.BridgeException Throws exception if error
     * occurs.
     */
    public void playAndCollect(final short msgNum, final short promptSetNum, final String toMatch)
            throws BridgeException {

        if (toMatch == null || toMatch.length() == 0) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPP0027);
            throw new BridgeException(LOGGER.format(LogMessages.ACPP0027));

        }

        LOGGER.log(Level.FINE, LogMessages.ACPP0028, new Object[]{msgNum, promptSetNum, toMatch, participantId});
        playAndCollect(msgNum, promptSetNum, null, null, toMatch);
    }

    /**
     * Play a message and collect any DTMF, then dispatch a PAC event with the
     * collected digits.
     *
     * @param msgNum Message number to play for the participant
     * @param promptSetNum Prompt set number to use for the message
     * @param minDigits Minimum number of digits to collect, or null
     * @param maxDigits Maximum number of digits to collect, or null
     * @param toMatch String of DTMF characters to try to match, or null
     */
    private void playAndCollect(final short msgNum, final short promptSetNum,
            final Byte minDigits, final Byte maxDigits, final String toMatch)
            throws BridgeException {
        // No connection check is done here. When the message number is unknown this only logs and
        // returns, so no PAC event is sent.
        PlayAndCollect playAndCollect =
                endPoint.getConnection().getOperationFactory().newPlayAndCollect();
        Message message = getMessage(msgNum);
        if (message == null) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPP0029);
            return;
        }
        playAndCollect.setMessageToPlay(message);
        // The short is widened to look up the prompt set.
        playAndCollect.setMessageSet(bridge.getPromptSet(Integer.valueOf(promptSetNum)));
        if (toMatch != null) {

            playAndCollect.setDtmfToMatch(toMatch);
        }
        if (minDigits != null && maxDigits != null) {

            playAndCollect.setMinDigits(minDigits.byteValue());
            playAndCollect.setMaxDigits(maxDigits.byteValue());
        }
        try {

            endPoint.execute(playAndCollect);
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing playAndCollect: " + oee.getMessage());
        }
        // get() blocks until digits are collected, so the wait happens on the executor rather than
        // in the caller.
        final Runnable playAndCollectExecuter = new Runnable() {

            @Override
            public void run() {
                try {
                    String digits = playAndCollect.get();
                    // The checks below run in order and each later one overrides the earlier ones:
                    // min-not-met, then max-exceeded, then timeout, then match or no-match. For
                    // example, with toMatch "12" and digits "", the status becomes NO_MATCH and
                    // then TIMEOUT. If minDigits is 1, it ends as MIN_NOT_MET. The starting value
                    // of 1 is always replaced.
                    Integer pacStatus = 1;
                    if ((toMatch != null) && (!digits.equals(toMatch))) {
                        pacStatus = Participant.PAC_EVENT_NO_MATCH;
                    } else {
                        pacStatus = Participant.PAC_EVENT_MATCH;
                    }
                    if (digits.equals(EMPTY_STRING)) {
                        pacStatus = Participant.PAC_EVENT_TIMEOUT;
                    }
                    if ((maxDigits != null)
                            && (digits.length() > maxDigits)) {
                        pacStatus = Participant.PAC_EVENT_MAX_EXCEEDED;
                    }
                    if ((minDigits != null)
                            && (digits.length() < minDigits)) {
                        pacStatus = Participant.PAC_EVENT_MIN_NOT_MET;
                    }

                    Hashtable<String, Object> table = new Hashtable<String, Object>();
                    table.put("PAC_DIGITS", digits);
                    table.put("PAC_STATUS", pacStatus);
                    table.put("PARTICIPANT_ID", participantId);
                    table.put("CONFERENCE_ID", conferenceId);
                    table.put("SUB_EVENT_TYPE", Bridge.PAC_EVENT);
                    table.put("EVENT_TYPE", Bridge.PARTICIPANT_EVENT);
                    final ACPEvent pacEvent = new ACPEvent(table, (String) getParameter("PHONE_NUM"));
                    dispatchEvents(pacEvent);
                } catch (InterruptedException ie) {
                    LOGGER.log(Level.SEVERE, LogMessages.ACPP0030);
                } catch (ExecutionException ee) {
                    LOGGER.log(Level.SEVERE, LogMessages.ACPP0030);
                }
            }
        };
        executorService.submit(playAndCollectExecuter);
    }

    /**
     * Retrieve the message corresponding to the message number
     *
     * @param msgNum the number at the end of the message's media URI
     * @return the matching message, or null if there is none
     */
    private Message getMessage(final int msgNum) {
        // The message number is the last path segment of the media URI. ".../42" gives 42. A
        // segment such as "42.wav" fails, is logged, and the loop moves on. The first match is
        // returned.
        Collection<Message> messages = bridge.getMessages();
        for (Message message : messages) {
            String mediaURI = message.getMediaURI();
            try {
                int msNum = Integer.parseInt(mediaURI.substring(
                        mediaURI.lastIndexOf("/") + 1));

                if (msgNum != msNum) {

                    continue;
                }
                return message;
            } catch (NumberFormatException nfe) {
                LOGGER.log(Level.SEVERE, LogMessages.ACPP0031);
            }
        }
        return null;
    }

    /**
     * Place the current participant in or out of moderator mode.
     *
     * @param state true to make the participant a moderator, false otherwise
     * @throws com.spectel.bcapi.BridgeException Throws exception if error
     * occurs.
     */
    public void makeModerator(final boolean state)
            throws BridgeException {
        checkConnectionStatus("line or bridge not connected.");
        // Does nothing when the participant is already in the requested mode.
        if (state == endPoint.getState().contains(States.MODERATOR)) {

            return;
        }
        LOGGER.log(Level.FINE, LogMessages.ACPP0032, new Object[]{state, participantId});
        final Moderator moderator = endPoint.
                getConnection().
                getOperationFactory().
                newModerator();

        if (state) {

            moderator.on();
        } else {

            moderator.off();
        }

        try {
            endPoint.execute(moderator);
        } catch (OperationExecutionException oee) {

            throw new BridgeException("Error performing makeModerator: " + oee.getMessage());
        }
    }

    /**
     * Not supported; does nothing.
     */
    @Override
    public void toggle() throws BridgeException {
    }

    /**
     * Not supported; does nothing.
     *
     * @param theconferenceId ignored
     * @throws com.spectel.bcapi.BridgeException never thrown
     */
    @Override
    public void intercept(final String theconferenceId)
            throws BridgeException {
    }

    /**
     * Turn off the current intercept.
     */
    public void interceptOff() throws BridgeException {
        try {
            endPoint.executeAs(endPoint.getAuthentication(), endPoint.getConnection().getOperationFactory().newAccess().off());
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing interceptOff: " + oee.getMessage());
        }
    }

    /**
     * move the current participant in the Q&A channel
     *
     * @param amount movement amount
     * @throws BridgeException Throws exception if error occurs.
     */
    @Override
    public void moveQaPosition(final int amount)
            throws BridgeException {
        // With inQa true, the amount is taken as the new position.
        moveQaPosition(amount, false, false, true);
    }

    /**
     * move the current participant in the Q&A channel. If inQa is true the
     * amount is the new position; otherwise a negative amount moves the
     * participant to the top and a positive amount to the bottom.
     *
     * @param amount amount of q&a channel to move by
     * @param inHelp not used
     * @param inMod not used
     * @param inQa whether amount is used as the new position
     * @throws BridgeException Throws exception if error occurs.
     */
    @Override
    public void moveQaPosition(
            final int amount,
            final boolean inHelp,
            final boolean inMod,
            final boolean inQa)
            throws BridgeException {
        checkConnectionStatus("not connected");

        QAMoveQuestion qaMoveQuestion =
                endPoint.getConnection().getOperationFactory().newQAMoveQuestion();
        if (inQa) {

            qaMoveQuestion.setNewPosition(amount);
        } else {

            // Positions here are absolute. A negative amount moves to position 0 (the top), a
            // positive one to the current Q&A list size (the bottom), and zero executes nothing.
            // The conference must be set for a positive amount.
            qaMoveQuestion.setRelative(false);
            if (amount < 0) {
                qaMoveQuestion.setNewPosition(0);
            } else if (amount > 0) {

                qaMoveQuestion.setNewPosition(conference.getQAParticipantIds().size());
            } else {
                return;
            }
        }
        try {
            endPoint.execute(qaMoveQuestion);
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing askQuestionOnQAChan: " + oee.getMessage());
        }
    }

    /**
     * remove the current participant from the Q&A channel.
     *
     * @throws com.spectel.bcapi.BridgeException Throws exception if error
     * occurs.
     */
    @Override
    public void removeFromQa() throws BridgeException {
        checkConnectionStatus("not connected");
        if (!endPoint.getState().contains(States.QA_HAS_QUESTION)) {

            throw new BridgeException("Participant not in a Q&A");
        }

        // Observe-only participants have their question cancelled; the others have it finished.
        if (endPoint.getState().contains(States.OBSERVE_ONLY)) {

            endPoint.execute(endPoint.getConnection().getOperationFactory().newQACancelQuestion());
        } else {

            endPoint.execute(endPoint.getConnection().getOperationFactory().newQAFinishedQuestion());
        }
    }

    /**
     * Remove the next person from the Q&A channel and put them out to talk.
     *
     * @throws com.spectel.bcapi.BridgeException Throws exception if error
     * occurs.
     */
    @Override
    public void askQuestionOnQAChan() throws BridgeException {
        LOGGER.log(Level.FINE, LogMessages.ACPP0033, this.participantId);
        // Requires the participant to be in a conference.
        EndPointQueue qAQueue = conference.getQAQueue();
        if (qAQueue == null) {
            throw new BridgeException("Error performing askQuestionOnQAChan");
        }

        // Each current speaker is taken out of Q&A before the next question is requested. The
        // one-shot listener is created before removeFromQa so the OBSERVE_ONLY change cannot be
        // missed. The wait is at most 3 s per speaker, and a timeout or interrupt lets the loop
        // carry on.
        Vector activeSpeakers = conference.getActiveSpeakerIds();
        for (String activeSpeaker : (Vector<String>) activeSpeakers) {

            CountDownLatch stateListener = OneShotStateListener.newOneShotStateListener(((ACPParticipant) bridge.getParticipant(activeSpeaker)).endPoint,
                    States.OBSERVE_ONLY,
                    true);
            bridge.getParticipant(activeSpeaker).removeFromQa();
            try {
                stateListener.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException ie) {
            }
        }

        QANextQuestion qaNextQuestion =
                endPoint.getConnection().getOperationFactory().newQANextQuestion();

        try {
            endPoint.execute(qaNextQuestion);
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing askQuestionOnQAChan: " + oee.getMessage());
        }
    }

    /**
     * Move the current person to the bottom of the Q&A channel.
     */
    @Override
    public void resumeQAChan() throws BridgeException {
        LOGGER.log(Level.FINE, LogMessages.ACPP0034, participantId);
        try {
            endPoint.execute(
                    endPoint.getConnection().getOperationFactory().newQAPostponeQuestion());
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing resumeQAChan: " + oee.getMessage());
        }

    }

    /**
     * Give the participant a specific Q&A priority.
     *
     * @param prioritySymbol New priority with possible values of
     * <ul>
     * <li>' ' - Normal priority
     * <li>'Top' - Top priority
     * <li>'Excluded' - Exclude from the Q&A
     * </ul>
     * A null value is ignored; any other value is rejected.
     *
     * @throws com.spectel.bcapi.BridgeException Throws exception if error
     * occurs.
     */
    @Override
    public void setQaPriority(final String prioritySymbol) throws BridgeException {
        checkConnectionStatus("not connected");
        // nothing to do if priority is null
        if (prioritySymbol == null) {

            return;
        }

        // Only " ", "Top" and "Excluded" are accepted. These are the same symbols that QA_PRIORITY
        // reports.
        if (!prioritySymbol.equals(" ")
                && !prioritySymbol.equals("Top")
                && !prioritySymbol.equals("Excluded")) {
            throw new BridgeException("The requested priority of <"
                    + prioritySymbol + "> is invalid.");
        }

        final EndPoint.QAPriority qAPriority;

        if (prioritySymbol.equals(" ")) {

            qAPriority = bridge.getQAPriorities("Normal priority");
        } else if (prioritySymbol.equals("Top")) {

            qAPriority = bridge.getQAPriorities("Top priority");
        } else if (prioritySymbol.equals("Excluded")) {

            qAPriority = bridge.getQAPriorities("Excluded");
        } else {

            // Needed so the final qAPriority is definitely assigned on every path.
            throw new BridgeException("The requested priority of <"
                    + prioritySymbol + "> is invalid.");
        }

        final ModifyDetails modifyQAPriority = endPoint.getConnection().
                getOperationFactory().
                newModifyDetails();

        modifyQAPriority.addPropertyValue(EndPoint.QA_PRIORITY, qAPriority);
        modifyQAPriority.setValidating(false);

        endPoint.execute(modifyQAPriority);
    }

    /**
     * Get the polling vote of the participant from its conference.
     *
     * @return the polling vote, or 0 if the participant is not in a
     * conference
     * @throws com.spectel.bcapi.BridgeException Throws exception if error
     * occurs.
     */
    @Override
    public int getPollingVote() throws BridgeException {
        checkConnectionStatus("The participant is not connected.");
        // 0 when the participant is not in a conference.
        if (conference != null) {

            return conference.getPollingVote(participantId);
        }
        return 0;
    }

    /**
     * put the current participant into a conference
     *
     * @param theconferenceId The conference id to set for the current
     * participant. If null or an invalid ID is passed the placement will
     * fail.
     * @throws com.spectel.bcapi.BridgeException Throws exception if error
     * occurs.
     */
    @Override
    public void placeInConference(final String theconferenceId)
            throws BridgeException {
        LOGGER.log(Level.FINE, LogMessages.ACPP0035, new Object[]{participantId, theconferenceId});

        putInConference(theconferenceId);
    }

    /**
     * transfer the current participant to a conference, unless the participant
     * is accessed or a message is being played to it.
     * @param theconferenceId The conference to transfer the participant to.
     * @throws com.spectel.bcapi.BridgeException Throws exception if error
     * occurs.
     */
    @Override
    public void transferToConference(final String theconferenceId)
            throws BridgeException {
        LOGGER.log(Level.FINE, LogMessages.ACPP0036, new Object[]{participantId, theconferenceId});
        
        // Accessed participants and those hearing a message are left where they are, without an
        // error.
        if (endPoint.getState().contains(States.ACCESSED) ||
                endPoint.getState().contains(States.MESSAGE_PLAYBACK)){
            return;
        }
        putInConference(theconferenceId);
    }
    
    /**
     * Place the participant in the given conference.
     *
     * @param theconferenceId the ID of the destination conference
     * @throws BridgeException if the ID is null or unknown, the conference is
     * secured or the placement fails
     */
    private void putInConference(
            final String theconferenceId) throws BridgeException {
        // Rules: a null ID or an unknown ID throws, the current conference is a no-op, and a
        // secured destination throws.
        if (theconferenceId == null) {

            throw new BridgeException("Invalid conference id is specified, or not connected");
        }

        if (!bridge.isConferenceIdInUse(theconferenceId)) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPP0037, theconferenceId);
            throw new BridgeException(LOGGER.format(LogMessages.ACPP0037, theconferenceId));
        }

        // already in the requested conference
        if (conference != null && theconferenceId.equals(conference.getConferenceId())) {

            return;
        }

        final PlaceInConference placeInConference =
                endPoint.getConnection().getOperationFactory().newPlaceInConference();

        final ACPConference acpConference = (ACPConference) bridge.getConference(theconferenceId);
        // This local is the ACP control conference and shadows the conference field for the rest
        // of the method.
        final com.jaltatia.conferencing.api.acp.control.Conference conference =
                (com.jaltatia.conferencing.api.acp.control.Conference) acpConference.getConference();

        if (conference.getState().contains(States.SECURED_MODE)) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPP0038, theconferenceId);
            throw new BridgeException(LOGGER.format(LogMessages.ACPP0038, theconferenceId));
        }
        placeInConference.setDestinationConference(conference);
        try {

            endPoint.execute(placeInConference);
        } catch (OperationExecutionException oee) {

            throw new BridgeException("Error performing placeInConference: " + oee.getMessage());
        }
    }

    /**
     * Request a personal operator for the current participant.
     *
     * @throws com.spectel.bcapi.BridgeException Throws exception if error
     * occurs.
     */
    @Override
    public void requestOperator() throws BridgeException {
        checkConnectionStatus("not connected");

        LOGGER.log(Level.FINE, LogMessages.ACPP0039, participantId);
        if (conference != null && conference.isInterceptConf()) {

            throw new BridgeException("Not allowed to request help in intercept conference");
        }
        try {

            endPoint.execute(endPoint.getConnection().getOperationFactory().newRequestHelp());
        } catch (OperationExecutionException oee) {

            throw new BridgeException("Error performing requestOperator: " + oee.getMessage());
        }
    }

    /**
     * Request a personal operator for the current participant.
     * @param obey whether to refuse the request when help requests are not
     * allowed in the conference
     * @throws com.spectel.bcapi.BridgeException Throws exception if error
     * occurs.
     */
    @Override
    public void requestOperator(final boolean obey) throws BridgeException {
        // With obey true, the conference must be set, and IS_HELP_REQ_ALLOWED is unboxed.
        if (obey && !(Boolean) conference.getParameter("IS_HELP_REQ_ALLOWED")) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPGEN0004);
            throw new BridgeException(LOGGER.format(LogMessages.ACPGEN0004));
        }
        requestOperator();
    }

    /**
     * Request a operator for all the participants in the conference.
     *
     * @throws com.spectel.bcapi.BridgeException Throws exception if error
     * occurs.
     */
    @Override
    public void requestConferenceWideOperator() throws BridgeException {
        LOGGER.log(Level.FINE, LogMessages.ACPP0040, participantId);
        conference.requestOperator();
    }

    /**
     * Request a operator for all the participants in the conference. Only
     * request the operator if it is allowed at this time. If it is allowed then
     * function just like requestOperator otherwise throw an exception.
     */
    @Override
    public void requestConferenceWideOperator(final boolean obey)
            throws BridgeException {
        if (obey && !(Boolean) conference.getParameter("IS_HELP_REQ_ALLOWED")) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPGEN0004);
            throw new BridgeException(LOGGER.format(LogMessages.ACPGEN0004));
        }
        requestConferenceWideOperator();
    }

    /**
     * Cancel operator request for the current participant.
     *
     * @throws com.spectel.bcapi.BridgeException Throws exception if error
     * occurs.
     */
    @Override
    public void cancelOperatorRequest() throws BridgeException {
        checkConnectionStatus("not connected");
        LOGGER.log(Level.FINE, LogMessages.ACPP0041, participantId);
        // Cancel is sent only while the participant is in the help queue.
        if ((Boolean) getParameter("IS_HELP_REQ")) {
            try {

                endPoint.execute(endPoint.getConnection().getOperationFactory().newCancelHelp());
            } catch (OperationExecutionException oee) {

                throw new BridgeException("Error performing cancelOperatorRequest: " + oee.getMessage());
            }
        }
    }

    /**
     * Cancel operator requests for all participants in the current conference.
     *
     * @throws com.spectel.bcapi.BridgeException Throws exception if error
     * occurs.
     */
    @Override
    public void cancelConferenceWideOperatorRequest() throws BridgeException {
        LOGGER.log(Level.FINE, LogMessages.ACPP0042, participantId);
        conference.cancelOperatorRequest();
    }

    /**
     * Gets the reason the participant dropped from the bridge.
     *
     * @return Integer representing the reason the participant dropped from the
     * bridge.
     */
    @Override
    public Integer getDisconnectReason() {

        final EndPoint.DisconnectReason disconnectReason = endPoint.getDisconnectReason();
        // A null reason means DR_NULL while still connected, and DR_SYS_OTHER once the line has
        // gone.
        if (disconnectReason == null) {
            return isConnected() ? DR_NULL : DR_SYS_OTHER;
        }

        // The BCAPI reason code is the position of the reason in the connection's array. A reason
        // at index 3 returns 3, so the array order defines the codes.
        final EndPoint.DisconnectReason[] disconnectReasons = bridge.getConnection().getDisconnectReasons();
        for (int disconnectReasonIndex = 0;
                disconnectReasonIndex < disconnectReasons.length;
                disconnectReasonIndex++) {

            if (disconnectReason.equals(disconnectReasons[disconnectReasonIndex])) {

                return disconnectReasonIndex;
            }
        }

        return DR_SYS_OTHER;
    }

    @Override
    public void sendDTMF(final String digits, final boolean append)
            throws BridgeException {
        // Captured so the task can call setParameter on this participant.
        final Participant thisParticipant = this;
        final Runnable sendDTMFRunable = new Runnable() {

            @Override
            public void run() {
                try {

                    String operatorId = EMPTY_STRING;
                    SendDTMF sendDTMF =
                            endPoint.getConnection().getOperationFactory().newSendDTMF();
                    sendDTMF.setDtmf(digits);
                    endPoint.execute(sendDTMF);
                    // After a successful send, PHONE_NUM becomes the digits. With append it
                    // becomes the old display plus the digits, so "Op" and "12" give "Op 12". If
                    // the send reports false, PHONE_NUM is set to the empty string.
                    if (sendDTMF.get()) {
                        if (append) {
                            operatorId = endPoint.getFromDisplay() + " " + digits;
                        } else {
                            operatorId = digits;
                        }
                    }
                    try {

                        thisParticipant.setParameter("PHONE_NUM", operatorId);
                    } catch (BridgeException be) {
                        LOGGER.log(Level.SEVERE, be, LogMessages.ACPP0043);
                    }
                } catch (InterruptedException ie) {
                    LOGGER.log(Level.SEVERE, ie, LogMessages.ACPP0044);
                } catch (ExecutionException ee) {
                    LOGGER.log(Level.SEVERE, ee, LogMessages.ACPP0044);
                } catch (OperationExecutionException oee) {
                    LOGGER.log(Level.SEVERE, oee, LogMessages.ACPP0044);
                }
            }
        };
        executorService.submit(sendDTMFRunable);
    }

    /**
     * play a message to the channel
     *
     * @throws BridgeException Throws exception if error occurs.
     * @param msgNum Message number to play for the participant
     */
    @Override
    public void playAnnunciator(final int msgNum) throws BridgeException {
        // Unlike playAndCollect, an unknown message number throws here.
        checkConnectionStatus("Participant " + participantId + " is not connected");
        PlayMessage playMessage =
                endPoint.getConnection().getOperationFactory().newPlayMessage();
        Message message = getMessage(msgNum);
        if (message == null) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPP0045);
            throw new BridgeException("DRP file does not exist");
        }
        playMessage.setMessage(message);
        try {

            endPoint.execute(playMessage);
        } catch (OperationExecutionException oee) {

            throw new BridgeException("Error performing playAnnunciator: " + oee.getMessage());
        }
    }

    /**
     * Initialize the Participant attributes which are needed in order to
     * compare and generate events.
     */
    private void initializeParticipantAttributes() {

        // Initialize the BCAPI attributes used for generating events
        // set old states
        oldStates = endPoint.getState();
        // var that isn't a Set
        inHelpQueue = endPoint.getHelpQueueJoinTime() != null;
    }

    /**
     * Place the participant in a subconference room.
     *
     * @param subconference the subconference room
     * @param moderatorAuth authentication to execute the placement with, or
     * null to use the endpoint's own authentication
     * @throws com.spectel.bcapi.BridgeException if the placement fails
     */
    void putInSubconference(final Room subconference,
            final CPAuthentication moderatorAuth) throws BridgeException {

        final PlaceInSubconference placeInSubconference =
                endPoint.getConnection().getOperationFactory().newPlaceInSubconference();

        placeInSubconference.setRoom(subconference);
        try {

            // Runs under the moderator's authentication when given, otherwise under the endpoint's
            // own, and waits up to 2 s. A timeout or any other exception becomes a
            // BridgeException.
            if (moderatorAuth != null) {
                final PlaceInSubconference placeInSub =
                        endPoint.executeAs(moderatorAuth, placeInSubconference);

                placeInSub.get(2, TimeUnit.SECONDS);
            } else {

                final PlaceInSubconference placeInSub =
                        endPoint.executeAs(endPoint.getAuthentication(), placeInSubconference);

                placeInSub.get(2, TimeUnit.SECONDS);
            }
        } catch (Exception oee) {

            throw new BridgeException("Error performing putInSubConference: " + oee.getMessage());
        }
    }

    /**
     * This will return the participant to the main conference from wherever
     * else they may have been.
     *
     * @throws com.spectel.bcapi.BridgeException
     */
    void returnToConference() throws BridgeException {
        final PlaceInMainConference placeInMainConference =
                endPoint.
                getConnection().
                getOperationFactory().
                newPlaceInMainConference();

        try {

            endPoint.execute(placeInMainConference);
        } catch (OperationExecutionException oee) {

            throw new BridgeException("Error performing returnToConference: " + oee.getMessage());
        }
    }

    /**
     * Simple routine to get the participant ID for further reference, if
     * required
     *
     * @return Participant ID for the current participant.
     */
    String getParticipantID() {
        return participantId;
    }

    /**
     * Returns the Parameters of the current Participant.
     *
     * @return String representing the Parameters of the current Participant.
     */
    @Override
    public String toString() {
        // Builds the full parameter table, so every parameter is read from the endpoint.
        return getParameters().toString();
    }

    /**
     * Check to see if the participant is still in the conference.
     *
     * @return true if the Participant is still in the bridge, false otherwise.
     */
    Boolean isActive() {
        // Unboxed, so the ACTIVE property must not be null.
        return (Boolean) endPoint.getPropertyValue(EndPoint.ACTIVE);
    }

    /**
     * this will activate the roster for the participant.
     *
     * @throws com.spectel.bcapi.BridgeException
     */
    void playRoster() throws BridgeException {
        PlayConferenceRoster playConferenceRoster =
                endPoint.getConnection().getOperationFactory().newPlayConferenceRoster();

        try {

            endPoint.executeAs(endPoint.getAuthentication(), playConferenceRoster);
        } catch (OperationExecutionException oee) {

            throw new BridgeException("Error performing Roster");
        }
    }

    /**
     * Will attempt to attach the current session to the channel.
     *
     * @throws com.spectel.bcapi.BridgeException
     */
    void access() throws BridgeException {
        // Only a moderator may access. The call then blocks until the operation completes, and an
        // interrupt or failure is thrown as a BridgeException.
        if (!endPoint.getState().contains(States.MODERATOR)) {

            LOGGER.log(Level.SEVERE, LogMessages.ACPP0046,
                    participantId);
            throw new BridgeException(LOGGER.format(LogMessages.ACPP0046,
                    participantId));
        }
        final Access access =
                endPoint.getConnection().getOperationFactory().newAccess().on();

        try {

            endPoint.executeAs(endPoint.getAuthentication(), access);
        } catch (OperationExecutionException oee) {

            throw new BridgeException("Error performing dial with intercept");
        }
        try {

            access.get();
        } catch (InterruptedException ie) {
            LOGGER.log(Level.SEVERE, ie);
            Thread.currentThread().interrupt();
            throw new BridgeException("Error performing dial with intercept");
        } catch (ExecutionException ee) {
            LOGGER.log(Level.SEVERE, ee);
            throw new BridgeException("Error performing dial with intercept");
        }
    }

    /**
     * Creates a ParticipantBridgeEnterEvent for this participant at the Bridge
     * level, followed by a CONF_START property change event.
     */
    void createParticipantBridgeEnterEvent() {
        // The bridge enter event goes to the participant dispatcher and straight to the bridge,
        // bypassing any conference. CONFERENCE_ID is "0" because it is a bridge-level event. The
        // CONF_START event that follows goes through dispatchEvents.
        Hashtable participantParams = getParameters();
        Hashtable<String, Object> eventParams = new Hashtable<String, Object>();
        eventParams.put("PARTICIPANT_ID", participantId);
        eventParams.put("CONFERENCE_ID", "0");
        eventParams.put("SUB_EVENT_TYPE", Bridge.STATE_CHANGE);
        eventParams.put("EVENT_TYPE", Bridge.PARTICIPANT_EVENT);
        eventParams.put("COMPANY", participantParams.get("COMPANY"));
        eventParams.put("CALL_TYPE", participantParams.get("CALL_TYPE"));
        eventParams.put("FROM_URI", participantParams.get("FROM_URI"));
        eventParams.put("DNIS_DIGITS", participantParams.get("DNIS_DIGITS"));
        eventParams.put("CALLER_ID", participantParams.get("CALLER_ID"));
        eventParams.put("IS_SELF_MUTED", participantParams.get("IS_SELF_MUTED"));
        eventParams.put("PROMPT_SET", participantParams.get("PROMPT_SET"));
        eventParams.put("NAME", participantParams.get("NAME"));

        final ACPEvent bridgeEnterEvent =
                new ACPEvent(eventParams, (String) getParameter("PHONE_NUM"));
        participantEventDispatcher.addEvent(bridgeEnterEvent);
        bridge.dispatchEvents(bridgeEnterEvent);

        // send the CONF_START PROPERTY_CHANGE event immediately afterward
        eventParams = new Hashtable<String, Object>();
        eventParams.put("PARTICIPANT_ID", participantId);
        eventParams.put("CONFERENCE_ID", "0");
        eventParams.put("SUB_EVENT_TYPE", Bridge.PROPERTY_CHANGE);
        eventParams.put("EVENT_TYPE", Bridge.PARTICIPANT_EVENT);
        eventParams.put("CONF_START", participantParams.get("CONF_START"));

        final ACPEvent bridgePropertyChangeEvent =
                new ACPEvent(eventParams, (String) getParameter("PHONE_NUM"));
        this.dispatchEvents(bridgePropertyChangeEvent);
    }

    void createParticipantConferenceEnterEvent() {
        // A conference ID of "0" counts as no conference.
        if (conference == null || conference.getConferenceId().equals("0")) {
            // if this participant is not in a conference, do not create this
            // event.
            return;
        }
        Hashtable<String, Object> eventParams = new Hashtable<String, Object>();
        eventParams.put("PARTICIPANT_ID", participantId);
        eventParams.put("CONFERENCE_ID", conference.getConferenceId());
        eventParams.put("SUB_EVENT_TYPE", Bridge.PARTICIPANT_ENTER);
        eventParams.put("EVENT_TYPE", Bridge.CONFERENCE_EVENT);

        final ACPEvent conferenceEnterEvent =
                new ACPEvent(eventParams, (String) getParameter("PHONE_NUM"));
        dispatchEvents(conferenceEnterEvent);

        // the participant's CONF_START changed with the conference it entered: a state change
        // that carries it and the WEB_ID
        eventParams = new Hashtable<String, Object>(eventParams);
        eventParams.put("EVENT_TYPE", Bridge.PARTICIPANT_EVENT);
        eventParams.put("SUB_EVENT_TYPE", Bridge.STATE_CHANGE);
        eventParams.put("CONF_START", getParameter("CONF_START"));
        eventParams.put("WEB_ID", getParameter("WEB_ID"));
        dispatchEvents(new ACPEvent(eventParams, (String) getParameter("PHONE_NUM")));
    }

    void createParticipantSubConferenceEnterEvent(final String outerConferenceId) {
        LOGGER.log(Level.FINE, LogMessages.ACPP0047, conference);
        Hashtable<String, Object> eventParams = new Hashtable<String, Object>();
        // The outer conference ID, when given, takes precedence over the participant's own.
        if (outerConferenceId != null) {

            eventParams.put("CONFERENCE_ID", outerConferenceId);
        } else {

            eventParams.put("CONFERENCE_ID", conferenceId);
        }
        eventParams.put("EVENT_TYPE", Bridge.CONFERENCE_EVENT);
        eventParams.put("SUB_EVENT_TYPE", Bridge.SUBCONFERENCE_START);
        final ACPEvent conferenceEnterEvent =
                new ACPEvent(eventParams, (String) getParameter("PHONE_NUM"));
        dispatchEvents(conferenceEnterEvent);
    }

    void createParticipantExitEvent(final String outerConferenceId) {

        if (conference == null || conference.getConferenceId().equals("0")) {
            // if this participant is not in a conference, do not create this
            // event.
            return;
        }

        // Starts from a copy of every current parameter so the exit event carries the last known
        // values, then overrides the event fields.
        final Hashtable<String, Object> eventParams =
                new Hashtable<String, Object>(getParameters());

        eventParams.put("CONFERENCE_ID", outerConferenceId);
        eventParams.put("PARTICIPANT_ID", participantId);
        eventParams.put("EVENT_TYPE", Bridge.CONFERENCE_EVENT);
        eventParams.put("SUB_EVENT_TYPE", Bridge.PARTICIPANT_EXIT);
        eventParams.put("DISC_REASON", getDisconnectReason());
        final ACPEvent conferenceExitEvent =
                new ACPEvent(eventParams, (String) getParameter("PHONE_NUM"));
        dispatchEvents(conferenceExitEvent);
    }

    void createParticipantUserConferenceEnterEvent() {
        if (conference == null || conference.getConferenceId().equals("0")) {
            // if this participant is not in a conference, do not create this
            // event.
            return;
        }

        Hashtable<String, Object> eventParams = new Hashtable<String, Object>();
        eventParams.put("PARTICIPANT_ID", participantId);
        eventParams.put("CONFERENCE_ID", conferenceId);
        eventParams.put("SUB_EVENT_TYPE", Bridge.PARTICIPANT_USER_ENTER);
        eventParams.put("EVENT_TYPE", Bridge.CONFERENCE_EVENT);

        final ACPEvent userConferenceEnterEvent =
                new ACPEvent(eventParams, (String) getParameter("PHONE_NUM"));
        dispatchEvents(userConferenceEnterEvent);
    }

    void createParticipantUserExitEvent(final String outerConferenceId) {
        if (conference == null || conference.getConferenceId().equals("0")) {
            // if this participant is not in a conference, do not create this
            // event.
            return;
        }

        // PARTICIPANT_ID comes from the copied parameters.
        final Hashtable<String, Object> eventParams =
                new Hashtable<String, Object>(getParameters());

        eventParams.put("CONFERENCE_ID", outerConferenceId);
        eventParams.put("EVENT_TYPE", Bridge.CONFERENCE_EVENT);
        eventParams.put("SUB_EVENT_TYPE", Bridge.PARTICIPANT_USER_EXIT);
        eventParams.put("DISC_REASON", getDisconnectReason());
        final ACPEvent conferenceUserExitEvent =
                new ACPEvent(eventParams, (String) getParameter("PHONE_NUM"));
        dispatchEvents(conferenceUserExitEvent);
    }

    /**
     * Creates and dispatches a DTMF event for the digits the participant
     * pressed.
     *
     * @param dtmf the DTMF digits
     * @param timeStamp the time stamp of the digits
     */
    void createDTMFEvent(final String dtmf, final Long timeStamp) {
        final Hashtable<String, Object> eventParams = new Hashtable<String, Object>();
        eventParams.put("PARTICIPANT_ID", participantId);
        eventParams.put("CONFERENCE_ID", conferenceId);
        eventParams.put("EVENT_TYPE", Bridge.DTMF_EVENT);
        eventParams.put("SUB_EVENT_TYPE", Bridge.PROPERTY_CHANGE);
        eventParams.put("DTMF_STRING", dtmf);
        // reduce the time stamp to a microsecond value below one second
        final long modifiedUSec = (timeStamp / 1000) % 1000000;
        eventParams.put("DTMF_TIMESTAMP_USEC", modifiedUSec);
        try {

            // If the bridge time cannot be read, the event is sent without DTMF_TIMESTAMP.
            eventParams.put("DTMF_TIMESTAMP", bridge.currentTimeMillis());
        } catch (BridgeException be) {
            LOGGER.log(Level.SEVERE, be, LogMessages.ACPP0048);
        }
        final ACPEvent acpEvent = new ACPEvent(eventParams, (String) getParameter("PHONE_NUM"));
        dispatchEvents(acpEvent);
    }

    /**
     * Turns every endpoint property change into BCAPI PROPERTY_CHANGE and STATE_CHANGE events,
     * based on the snapshots taken in setupEndPointListeners. It allows an unlimited event
     * backlog.
     */
    private class ParticipantPropertyChangeListener implements PropertyChangeListener, SourceSequentialEventListener {

        /**
         * Receives property change events for current EndPoint and dispatches
         * property change and state change events for the tracked values.
         *
         * @param evt The PropertyChangeEvent to be received.
         */
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            try {
                // Locking the map keeps compare-and-update of the snapshot from interleaving
                // between callbacks.
                synchronized (endPointPropertyValues) {
                    final Hashtable<String, Object> eventParams = new Hashtable<String, Object>();

                    eventParams.put("PARTICIPANT_ID", participantId);
                    eventParams.put("CONFERENCE_ID", conferenceId);
                    eventParams.put("EVENT_TYPE", Bridge.PARTICIPANT_EVENT);
                    eventParams.put("SUB_EVENT_TYPE", Bridge.PROPERTY_CHANGE);
                    // An event is sent only if keys were added beyond the four fixed ones.
                    int initialSize = eventParams.size();

                    for (String prop : endPointPropertyValues.keySet()) {
                        if (!endPoint.getPropertyValue(prop).equals(endPointPropertyValues.get(prop))) {
                            endPointPropertyValues.put(prop, endPoint.getPropertyValue(prop));
                            // A change in poll digits is stored but not reported, and it lowers
                            // the baseline by one. With the four fixed keys, the baseline drops to
                            // 3, so a PROPERTY_CHANGE event carrying no changed property is
                            // dispatched when nothing else changed.
                            if ("modapi.pollDigits".equals(prop)) {
                                // if the poll digits were set, we want to find no difference
                                initialSize--;
                            } else {

                                eventParams.put(acpToBcapiPropertyMap.get(prop), endPoint.getPropertyValue(prop));
                            }
                        }
                    }

                    List<String> customFields = endPoint.getCustomFields();
                    for (int i = 0; i < customFields.size(); i++) {
                        // Compared index by index against the previous copy, which must be at
                        // least as long as the current list.
                        if (!customFields.get(i).equals(oldCustomFields.get(i))) {
                            eventParams.put("AUX" + (i + 1), customFields.get(i));
                        }
                    }
                    // The snapshot is refreshed after each callback so the next one only reports
                    // newer edits.
                    oldCustomFields = new ArrayList<String>(endPoint.getCustomFields());

                    // If there are some properties that have changed
                    if (eventParams.size() > initialSize) {
                        final ACPEvent acpEvent = new ACPEvent(eventParams, (String) getParameter("PHONE_NUM"));
                        dispatchEvents(acpEvent);
                    }

                }
                synchronized (endPointStateValues) {
                    final Hashtable<String, Object> eventParams = new Hashtable<String, Object>();
                    eventParams.put("PARTICIPANT_ID", participantId);
                    eventParams.put("CONFERENCE_ID", conferenceId);
                    eventParams.put("EVENT_TYPE", Bridge.PARTICIPANT_EVENT);
                    eventParams.put("SUB_EVENT_TYPE", Bridge.STATE_CHANGE);
                    int initialSize = eventParams.size();

                    for (String prop : endPointStateValues.keySet()) {
                        if (!endPoint.getPropertyValue(prop).equals(endPointStateValues.get(prop))) {
                            if (prop.equals(EndPoint.MESSAGE_SET)) {
                                endPointStateValues.put(prop, endPoint.getPropertyValue(prop));
                                String promptSetName = endPoint.getMessageSet().getName();
                                // Same suffix parsing as PROMPT_SET. A non-numeric suffix is
                                // logged and no PROMPT_SET value is reported.
                                try {
                                    Integer promptSetNum = new Integer(promptSetName.substring(promptSetName.lastIndexOf("_") + 1));
                                    eventParams.put("PROMPT_SET", promptSetNum);
                                } catch (NumberFormatException nfe) {
                                    LOGGER.log(Level.SEVERE, LogMessages.ACPP0002);
                                }
                            } else if (prop.equals(EndPoint.STATE)) {
                                // Dispatches its own STATE_CHANGE event and updates the stored
                                // STATE value itself, so nothing is added to eventParams here.
                                dealWithStateChange();

                            }
                        }
                    }
                    // var that isn't a set
                    if (inHelpQueue != (endPoint.getHelpQueueJoinTime() != null)) {
                        inHelpQueue = endPoint.getHelpQueueJoinTime() != null;
                        eventParams.put("IS_HELP_REQ", inHelpQueue);
                    }

                    // If there are some states that have changed
                    if (eventParams.size() > initialSize) {
                        final ACPEvent acpEvent = new ACPEvent(eventParams, (String) getParameter("PHONE_NUM"));
                        dispatchEvents(acpEvent);
                    }
                }
            } catch (Throwable t) {
                LOGGER.log(Level.SEVERE, t, LogMessages.ACPB0040);
            }
        }

        /**
         * Diffs the current state set against oldStates. Added mapped states become true, removed
         * ones become false, and states without a BCAPI name are ignored. The STATE_CHANGE event
         * is dispatched even when no mapped flag changed.
         */
        private void dealWithStateChange() {
            Set currentStates = endPoint.getState();
            Hashtable<String, Object> eventParams = new Hashtable<String, Object>();
            eventParams.put("PARTICIPANT_ID", participantId);
            eventParams.put("CONFERENCE_ID", conferenceId);
            eventParams.put("EVENT_TYPE", Bridge.PARTICIPANT_EVENT);
            eventParams.put("SUB_EVENT_TYPE", Bridge.STATE_CHANGE);
            for (Object cs : currentStates.toArray()) {
                if (!oldStates.contains(cs)) {

                    final String property = acpStateToBcapiNameMap.get(cs);
                    if (property != null) {
                        // IS_SELF_MUTED is reported with OBSERVE_ONLY only when MUTED is also
                        // present. selfMuted remembers this so the matching false is sent when
                        // OBSERVE_ONLY goes away.
                        eventParams.put(property, true);
                        // if we are mute we might as well be self mute
                        if (cs.equals(States.OBSERVE_ONLY) 
                                && currentStates.contains(States.MUTED)) {
                            eventParams.put("IS_SELF_MUTED", true);
                            selfMuted = true;
                        }
                    }
                }
            }
            for (Object os : oldStates.toArray()) {
                if (!currentStates.contains(os)) {
                    final String property = acpStateToBcapiNameMap.get(os);
                    if (property != null) {
                        eventParams.put(property, false);
                        // if we are unmute we might as well be self unmute
                        if (os.equals(States.OBSERVE_ONLY) && selfMuted) {
                            eventParams.put("IS_SELF_MUTED", false);
                            selfMuted = false;
                        }
                    }
                }
            }

            final ACPEvent acpEvent = new ACPEvent(eventParams, (String) getParameter("PHONE_NUM"));
            dispatchEvents(acpEvent);

            // set new states
            oldStates = currentStates;
            endPointStateValues.put(EndPoint.STATE, currentStates);
        }

        @Override
        public int getEventBacklogLimit() {
            return Integer.MAX_VALUE;
        }

        /* (non-Javadoc)
         * Never purge events
         */
        @Override
        public boolean eventBacklogWarning(Object o, int i) {
            return true;
        }

        @Override
        public void eventBacklogPurged(Object o, int i) {

            LOGGER.log(Level.SEVERE, LogMessage.make(
                    "Event backlog! Purging {0} events from {1}"), 
                    new Object[]{i, o});
        }
    }

    /**
     * The talker event carries no talking value; receivers read IS_TALKING from the participant.
     */
    private class TalkingListener implements PropertyChangeListener {

        /**
         * Receives property change events for current EndPoint, currently
         * supports only "talking" property events.
         *
         * @param evt The PropertyChangeEvent to be received.
         */
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // generate talker event
            Hashtable<String, Object> eventParams = new Hashtable<String, Object>();

            eventParams.put("PARTICIPANT_ID", participantId);
            eventParams.put("CONFERENCE_ID", conferenceId);
            eventParams.put("EVENT_TYPE", Bridge.TALKER_EVENT);
            eventParams.put("SUB_EVENT_TYPE", Bridge.STATE_CHANGE);

            final ACPEvent acpEvent = new ACPEvent(eventParams, (String) getParameter("PHONE_NUM"));
            dispatchEvents(acpEvent);
        }
    }

    /**
     * Every event goes to the participant's own dispatcher, then to the conference if there is
     * one, otherwise to the bridge, never to both.
     */
    public void dispatchEvents(final ACPEvent event) {
        participantEventDispatcher.addEvent(event);
        if (conference != null) {
            conference.dispatchEvents(event);
        } else {
            bridge.dispatchEvents(event);
        }
    }
}
