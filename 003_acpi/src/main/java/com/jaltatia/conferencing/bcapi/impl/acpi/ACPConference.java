/*
 * Adapts one ACP conference container to the BCAPI Conference and EnterQueue interfaces, so
 * callers can control and inspect it with BCAPI keys and ids. Commands check the bridge connection
 * and the conference's state or type, build an operation from the connection's operation factory,
 * and execute it on the container, sometimes under a moderator endpoint's authentication;
 * OperationExecutionException becomes BridgeException. Reads go through getParameter, which turns
 * ACP properties and states into BCAPI values. Two inner listeners turn ACP endpoint and property
 * changes into ACPEvent tables for this conference's dispatcher and the bridge. The bridge owns
 * the mapping between ACP references and BCAPI ids.
 */
package com.jaltatia.conferencing.bcapi.impl.acpi;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.ConferenceCallFlow;
import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.ConferencingObjectQueue;
import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.EndPointContainer;
import com.jaltatia.conferencing.api.acp.control.EndPointQueue;
import com.jaltatia.conferencing.api.acp.control.MediaResourcePool;
import com.jaltatia.conferencing.api.acp.control.MediaSource;
import com.jaltatia.conferencing.api.acp.control.MessageSet;
import com.jaltatia.conferencing.api.acp.control.Operator;
import com.jaltatia.conferencing.api.acp.control.ParticipantCodeGroup;
import com.jaltatia.conferencing.api.acp.control.RecordParticipantNameMode;
import com.jaltatia.conferencing.api.acp.control.RecordPlaybackServer;
import com.jaltatia.conferencing.api.acp.control.Reference;
import com.jaltatia.conferencing.api.acp.control.Room;
import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.States;
import com.jaltatia.conferencing.api.acp.control.events.ChildEvent;
import com.jaltatia.conferencing.api.acp.control.events.ConferenceEndPointListener;
import com.jaltatia.conferencing.api.acp.control.events.SourceSequentialEventListener;
import com.jaltatia.conferencing.api.acp.control.exceptions.OperationExecutionException;
import com.jaltatia.conferencing.api.acp.control.operations.MakeCall;
import com.jaltatia.conferencing.api.acp.control.operations.ModifyDetails;
import com.jaltatia.conferencing.api.acp.control.operations.Mute;
import com.jaltatia.conferencing.api.acp.control.operations.PlaybackModeStart;
import com.jaltatia.conferencing.api.acp.control.operations.PlaybackModeStop;
import com.jaltatia.conferencing.api.acp.control.operations.PollingModeStart;
import com.jaltatia.conferencing.api.acp.control.operations.PollingModeStop;
import com.jaltatia.conferencing.api.acp.control.operations.PollingQueryDetail;
import com.jaltatia.conferencing.api.acp.control.operations.PollingReset;
import com.jaltatia.conferencing.api.acp.control.operations.QAModeStart;
import com.jaltatia.conferencing.api.acp.control.operations.QAModeStop;
import com.jaltatia.conferencing.api.acp.control.operations.RecordingModeStart;
import com.jaltatia.conferencing.api.acp.control.operations.RecordingModeStop;
import com.jaltatia.conferencing.api.acp.control.operations.SecuredMode;
import com.jaltatia.conferencing.api.acp.control.operations.SecurityFeatures;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.LogMessage;
import com.jaltatia.conferencing.logging.Logger;
import com.spectel.bcapi.Bridge;
import com.spectel.bcapi.BridgeException;
import com.spectel.bcapi.BridgeListener;
import com.spectel.bcapi.Conference;
import com.spectel.bcapi.DisconnectException;
import com.spectel.bcapi.EnterQueue;
import com.spectel.bcapi.Participant;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

/**
 * Holds no endpoint list of its own: each query re-reads the ACP container and asks the bridge to
 * translate ACP references into BCAPI ids, so results reflect the container at the moment of the
 * call.
 */
public class ACPConference implements Conference, EnterQueue {

    @SuppressWarnings("hiding")
    private final static Logger LOGGER = Logger.getLogger(ACPConference.class);
    /**
     * Bridge shared with the participants; it maps ACP references to BCAPI ids and supplies port
     * groups, music sources, record/playback servers and sub-conference rooms. It also receives
     * every event this conference dispatches.
     */
    private final ACPBridge bridge;
    /**
     * May be null. In that case the constructor skips all setup, getParameter returns an empty
     * string for any non-empty key, and the participant and child id lists come back empty.
     */
    private final EndPointContainer conference;
    private final String conferenceId;
    /**
     * conferenceEventDispatcher receives this conference's events and the listeners added with
     * register. participantEventDispatcher is only handed to the ACPParticipant built when a dial
     * yields no endpoint.
     */
    private final EventDispatcher conferenceEventDispatcher;
    private final EventDispatcher participantEventDispatcher;
    /**
     * Maps a BCAPI key to an ACP property name for the keys that setParameter and setParameters
     * may write directly. AUX1 and AUX2 are accepted separately and go into the custom fields
     * list.
     */
    private HashMap<String, String> modifiableProperties;
    /**
     * Maps an ACP property name to a BCAPI key for event entries. Named NAME events read only the
     * name entry; the bulk-change path looks up each cached key here.
     */
    private HashMap<String, String> acpToBcapiPropertyMap;
    /**
     * Records whether the current recording was started as moderator. moderatorPlaybackState below
     * does the same for playback. A later stop with asModerator true is refused unless the
     * matching flag is set.
     */
    private boolean moderatorRecordingState = false;
    private boolean moderatorPlaybackState = false;
    /**
     * Last recording file name put into an event. It starts empty, so the first non-null file name
     * seen is reported.
     */
    private String recordingFilename = "";
    /**
     * Last seen values of selected ACP properties, seeded with the name. The bulk-change path
     * compares against it so only changed values are reported, and it also serves as that path's
     * lock.
     */
    private ConcurrentHashMap<String, Object> conferencePropertyValues;
    /**
     * Server names chosen for on-bridge and off-bridge recording. getRecordMode also treats any
     * server named OFFBRIDGE as meaning off-bridge mode.
     */
    private static final String DIGITAL_RECORDING = "DIGITAL";
    private static final String OFFBRIDGE_RECORDING = "OFFBRIDGE";
    /**
     * These ACP states are reported as BCAPI boolean flags in state-change events.
     * acpRecodingStates lists the states that trigger a recording property event instead.
     */
    private HashMap<State, String> acpStateToBcapiNameMap;
    private ArrayList<State> acpRecodingStates;
    /**
     * Snapshot of the custom fields list from the last change, used to report only the AUX1 and
     * AUX2 entries that differ. While it is null, both entries are reported.
     */
    private List<String> oldCustomFields;
    /**
     * These are the BCAPI and ACP names of the enter conference. getParameter swaps the ACP name
     * for the BCAPI one, and isEnterConference tests the ACP name.
     */
    private String bcapiEnterConference = "ENTER_CONFERENCE";
    private String acpiEnterConference = "ENTER CONF";
    /**
     * Passed to the ACPParticipant built when a dial yields no endpoint.
     */
    private final ExecutorService executorService;
    private static String EMPTY_STRING = "";
    /**
     * Kept as fields so removeListeners detaches the same instances that setupConferenceListeners
     * added.
     */
    private final ParticipantListener participantChildListener = new ParticipantListener();
    private final ConferencePropertyChangeListener propertyListener = new ConferencePropertyChangeListener();
    /**
     * Cache of the last polling query, keyed by participant id. startPolling and
     * clearPollingResults set it to null, and viewPollingResults rebuilds it on every call.
     */
    private Hashtable<String, Integer> pollResults = null;
    /**
     * ACP property key holding the recording file name. It is read for RECPLAY_FILENAME and
     * matched in property-change events.
     */
    private String recordingFileNameStr = "modapi.recordingFileName";

    /**
     * Delegates with conferenceId "0", which getConferenceId, events and log messages then carry.
     */
    public ACPConference(ACPBridge bridge, EndPointContainer conference, EventDispatcher conferenceEventDispatcher,
            EventDispatcher participantEventDispatcher, ExecutorService executorService) {
        this(bridge, conference, "0", conferenceEventDispatcher, participantEventDispatcher, executorService);
    }

    public ACPConference(ACPBridge bridge, EndPointContainer conference, String conferenceId,
            EventDispatcher conferenceEventDispatcher, EventDispatcher participantEventDispatcher,
            ExecutorService executorService) {

        this.conferenceEventDispatcher = conferenceEventDispatcher;
        this.participantEventDispatcher = participantEventDispatcher;
        this.bridge = bridge;
        this.conference = conference;
        this.conferenceId = conferenceId;
        this.executorService = executorService;

        // Setup order: endpoints already present are registered with the bridge first, then the
        // child and property listeners are attached, then the lookup maps are built. With a null
        // container none of this runs, so the maps and caches stay null.
        if (conference != null) {
            findParticipants();
            setupConferenceListeners();
            initializeListOfModifiableProperties();
            setupAcpToBcapiPropertyMap();
            setupAcpStateToBcapiNameMap();
        }
    }

    /**
     * Attaches both listeners and seeds the caches the property listener compares against. These
     * are the current name and, if present, a copy of the custom fields list, so the first change
     * reports only fields that really differ.
     */
    private void setupConferenceListeners() {
        conference.addChildListener(EndPoint.class, participantChildListener);
        conference.addPropertyChangeListener(propertyListener);
        conferencePropertyValues = new ConcurrentHashMap<String, Object>();
        conferencePropertyValues.put(com.jaltatia.conferencing.api.acp.control.Conference.NAME, conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.NAME));
        if (conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.CUSTOM_FIELDS) != null) {
            oldCustomFields = new ArrayList<String>((List<String>) conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.CUSTOM_FIELDS));
        }
    }

    /**
     * Detaches the listeners added in setupConferenceListeners; until then the container keeps
     * calling back into this object. Does nothing for a null container.
     */
    void removeListeners() {
        if (conference != null) {
            conference.removeChildListener(EndPoint.class, participantChildListener);
            conference.removePropertyChangeListener(propertyListener);
        }
    }

    /**
     * When a mapped state is entered or left, it becomes a true or false flag under its BCAPI
     * name. RECORDING_MODE, PAUSED and PLAYBACK_MODE are kept apart because a change in them is
     * reported as a recording property event instead.
     */
    private void setupAcpStateToBcapiNameMap() {
        acpStateToBcapiNameMap = new HashMap<State, String>();
        acpStateToBcapiNameMap.put(States.LECTURE_MODE, "IS_LECTURE_ON");
        acpStateToBcapiNameMap.put(States.SECURITY_FEATURES, "IS_SECURITY_ALLOWED");
        acpStateToBcapiNameMap.put(States.SECURED_MODE, "IS_LOCKED");
        acpStateToBcapiNameMap.put(States.QA_MODE, "IS_QA_ON");
        acpStateToBcapiNameMap.put(States.MODERATOR_DISCONNECT_MODE, "IS_MOD_HANGUP");
        acpStateToBcapiNameMap.put(States.POLLING_MODE, "IS_POLLING_ON");
        acpRecodingStates = new ArrayList<State>();
        acpRecodingStates.add(States.RECORDING_MODE);
        acpRecodingStates.add(States.PAUSED);
        acpRecodingStates.add(States.PLAYBACK_MODE);

    }

    /**
     * Only these keys are translated in property events. The recording key entry maps the file
     * name property to RECPLAY_FILENAME.
     */
    private void setupAcpToBcapiPropertyMap() {
        acpToBcapiPropertyMap = new HashMap<String, String>();
        acpToBcapiPropertyMap.put(com.jaltatia.conferencing.api.acp.control.Conference.NAME, "CONF_NAME");
        acpToBcapiPropertyMap.put(recordingFileNameStr, "RECPLAY_FILENAME");
        acpToBcapiPropertyMap.put("recording", "RECORD_STATE_ONBRIDGE");
    }

    /**
     * Only CONF_NAME and BILLING_CONFID are written through this map. setParameter also accepts
     * AUX1 and AUX2, and rejects any other key.
     */
    private void initializeListOfModifiableProperties() {
        modifiableProperties = new HashMap<String, String>();
        modifiableProperties.put("CONF_NAME", com.jaltatia.conferencing.api.acp.control.Conference.NAME);
        modifiableProperties.put("BILLING_CONFID", com.jaltatia.conferencing.api.acp.control.Conference.BILLING_CONFERENCE_ID);
    }

    /**
     * Registers every endpoint present at construction with the bridge, operators included, so
     * later id lookups find them.
     */
    private void findParticipants() {
        for (Object endPoint : conference.getEndPoints()) {
            bridge.addParticipant((EndPoint) endPoint, this);
        }
    }

    /**
     * Validation order: connection, non-empty key, non-null value, then an allowed key. Each
     * failure throws before any operation is built.
     */
    @Override
    public void setParameter(String key, String value) throws BridgeException {
        checkConnectionStatus("not connected");
        if (key == null || key.equals(EMPTY_STRING)) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0001);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0001));
        }
        if (value == null) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0002);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0002));
        }
        if (!modifiableProperties.containsKey(key) && !key.equals("AUX1") && !key.equals("AUX2")) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPGEN0001, key);
            throw new BridgeException(LOGGER.format(LogMessages.ACPGEN0001, key));
        }

        LOGGER.log(Level.FINE, LogMessages.ACPC0004, new Object[]{key, value, conferenceId});

        ModifyDetails modify = conference.getConnection().getOperationFactory().newModifyDetails();

        // Mapped keys set their ACP property directly. AUX1 and AUX2 take the conference's custom
        // fields list, replace one entry and send the whole list back. The last character picks
        // the entry, so AUX2 gives index 2 - 1 = 1. Only these two keys reach this branch, so the
        // parse sees 1 or 2.
        if (modifiableProperties.containsKey(key)) {
            modify.addPropertyValue(modifiableProperties.get(key), value);
        } else {
            List<String> customFields = ((com.jaltatia.conferencing.api.acp.control.Conference) conference).getCustomFields();
            try {
                int index = Integer.parseInt(key.substring(key.length() - 1)) - 1;
                customFields.set(index, value);
                modify.addPropertyValue(EndPoint.CUSTOM_FIELDS, customFields);
            } catch (NumberFormatException nfe) {
                LOGGER.log(Level.SEVERE, LogMessages.ACPC0005, key);
            }
        }

        try {
            conference.execute(modify);
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing setParameter: " + oee.getMessage());
        }
    }

    /**
     * A null or empty table returns without even checking the connection. All keys are checked
     * inside the loop before the single execute, so one bad key or non-String value throws and
     * nothing from the table is applied.
     */
    @Override
    public void setParameters(Hashtable param) throws BridgeException {
        if (param != null && !param.isEmpty()) {
            LOGGER.log(Level.FINE, LogMessages.ACPC0006, param.toString());
            checkConnectionStatus("not connected");
            ModifyDetails modify = conference.getConnection().getOperationFactory().newModifyDetails();
            for (Object key : param.keySet()) {
                if (!modifiableProperties.containsKey(key) && !key.equals("AUX1") && !key.equals("AUX2")) {
                    LOGGER.log(Level.SEVERE, LogMessages.ACPGEN0001, key);
                    throw new BridgeException(LOGGER.format(LogMessages.ACPGEN0001, key));
                }

                if (!(param.get(key) instanceof String)) {
                    LOGGER.log(Level.SEVERE, LogMessages.ACPC0007, key);
                    throw new BridgeException(LOGGER.format(LogMessages.ACPC0007, key));
                }

                LOGGER.log(Level.FINE, LogMessages.ACPC0004, new Object[]{key, param.get(key), conferenceId});

                // Same routing as setParameter: mapped keys go straight to their ACP property, and
                // AUX1 or AUX2 replace one entry of the custom fields list.
                if (modifiableProperties.containsKey(key)) {
                    modify.addPropertyValue(modifiableProperties.get(key), param.get(key));
                } else {
                    try {
                        String keyStr = (String) key;
                        List<String> customFields = ((com.jaltatia.conferencing.api.acp.control.Conference) conference).getCustomFields();
                        int index = Integer.parseInt(keyStr.substring(keyStr.length() - 1)) - 1;
                        customFields.set(index, (String) param.get(key));
                        modify.addPropertyValue(EndPoint.CUSTOM_FIELDS, customFields);
                    } catch (NumberFormatException nfe) {
                        LOGGER.log(Level.SEVERE, LogMessages.ACPC0005, key);
                    }
                }
            }
            try {
                conference.execute(modify);
            } catch (OperationExecutionException oee) {
                throw new BridgeException("Error performing setParameters: " + oee.getMessage());
            }
        }
    }

    /**
     * Accepts prompt sets 1 to 20 inclusive; the bridge turns the number into the MessageSet
     * stored on the conference. getParameter("PROMPT_SET") later reads the number back from that
     * set's external id.
     */
    @Override
    public void setPromptSet(Integer promptSet) throws BridgeException {
        checkConnectionStatus("not connected");
        if (promptSet == null) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPGEN0002);
            throw new BridgeException(LOGGER.format(LogMessages.ACPGEN0002));
        }
        if (promptSet < 1 || promptSet > 20) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPGEN0003);
            throw new BridgeException(LOGGER.format(LogMessages.ACPGEN0003));
        }
        LOGGER.log(Level.FINE, LogMessages.ACPC0010, new Object[]{promptSet, conferenceId});
        ModifyDetails modifyDetails = conference.getConnection().getOperationFactory().newModifyDetails();
        modifyDetails.addPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.MESSAGE_SET, bridge.getPromptSet(promptSet));

        try {
            conference.execute(modifyDetails);
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing setPromptSet: " + oee.getMessage());
        }
    }

    /**
     * Lists only endpoints directly in this container, not those in sub-conferences. Operators are
     * skipped, and endpoints the bridge has no id for are logged and left out. A new Vector is
     * returned on each call.
     */
    @Override
    public Vector getLocalParticipantIds() {
        Vector<String> participantsIDs = new Vector<String>();
        if (conference != null) {
            Collection<EndPoint> endPoints = conference.getEndPoints();
            for (EndPoint endPoint : endPoints) {
                // We don't need the Operators
                if (endPoint.getState().contains(States.OPERATOR)) {
                    continue;
                }
                String participantId = bridge.getParticipantId(endPoint.getId());
                if (participantId != null) {
                    participantsIDs.add(participantId);
                } else {
                    LOGGER.log(Level.SEVERE, LogMessages.ACPC0011, conferenceId);
                }
            }
        }

        return participantsIDs;
    }

    /**
     * Sub-conferences are translated to BCAPI ids through the bridge. A container that is not a
     * Conference has none, so its list is empty.
     */
    @Override
    public Vector getChildConferenceIds() {
        if (conference instanceof com.jaltatia.conferencing.api.acp.control.Conference) {
            Collection<com.jaltatia.conferencing.api.acp.control.Conference> subConferences = ((com.jaltatia.conferencing.api.acp.control.Conference) conference).getSubconferences();
            Vector<String> subConferenceIds = new Vector<String>();

            for (com.jaltatia.conferencing.api.acp.control.Conference subConference : subConferences) {
                subConferenceIds.add(bridge.getConferenceId(subConference.getId()));
            }
            return subConferenceIds;
        } else {
            return new Vector<String>();
        }
    }

    /**
     * Falls back to this conference's own id when there is no parent or the bridge has no id for
     * it. getParameter("CONF_TYPE") relies on this: a result equal to the own id means a normal
     * conference.
     */
    @Override
    public String getParentConferenceId() {
        if (conference instanceof com.jaltatia.conferencing.api.acp.control.Conference) {
            com.jaltatia.conferencing.api.acp.control.Conference parentConference = ((com.jaltatia.conferencing.api.acp.control.Conference) conference).getParentConference();
            if (parentConference == null) {
                return conferenceId;
            }
            String parentId = bridge.getConferenceId(parentConference.getId());
            if (parentId != null) {
                return parentId;
            }
            return conferenceId;
        } else {
            return conferenceId;
        }
    }

    /**
     * Checks run in order: connection, not an intercept conference (DisconnectException), already
     * in lecture mode (returns quietly), then isLectureModeSettable.
     */
    @Override
    public void startLecture() throws BridgeException {
        checkConnectionStatus("not connected");
        if (isInterceptConf()) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0012);
            throw new DisconnectException(LOGGER.format(LogMessages.ACPC0012));
        }
        if (conference.getState().contains(States.LECTURE_MODE)) {
            return;
        }
        if (!isLectureModeSettable()) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0013);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0013));
        }
        try {
            conference.execute(conference.getConnection().getOperationFactory().newLectureMode().on());
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing startLecture: " + oee.getMessage());
        }
    }

    /**
     * With obeyRestrictions, the bridge-wide IS_MOD_LECTURE_ALLOWED value must be true; it is cast
     * to Boolean, so the bridge must supply one. Without obeyRestrictions the check is skipped.
     */
    @Override
    public void startLecture(boolean obeyRestrictions) throws BridgeException {
        if (obeyRestrictions && !(Boolean) bridge.getParameter("IS_MOD_LECTURE_ALLOWED")) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0014);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0014));
        }
        startLecture();
    }

    /**
     * Mirrors startLecture, but returns quietly when lecture mode is already off.
     */
    @Override
    public void stopLecture() throws BridgeException {
        checkConnectionStatus("not connected");
        if (isInterceptConf()) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0015);
            throw new DisconnectException(LOGGER.format(LogMessages.ACPC0015));
        }
        if (!conference.getState().contains(States.LECTURE_MODE)) {
            return;
        }
        try {
            conference.execute(conference.getConnection().getOperationFactory().newLectureMode().off());
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing stopLecture: " + oee.getMessage());
        }
    }

    /**
     * Lecture mode is refused during QA, polling or playback. The PLAYBACK_STATE_ONBRIDGE test
     * matches only active playback, because getPlaybackMode reports paused playback as
     * REC_STATE_PAUSED. The PLAYBACK_MODE state test covers the paused case as well.
     */
    private boolean isLectureModeSettable() {
        return !conference.getState().contains(States.QA_MODE) && !conference.getState().contains(States.POLLING_MODE)
                && !getParameter("PLAYBACK_STATE_ONBRIDGE").equals(REC_STATE_PLAYBACK) && !conference.getState().contains(States.PLAYBACK_MODE);
    }

    private boolean isLocked() {
        return conference.getState().contains(States.SECURED_MODE);
    }

    /**
     * Both tests go through CONF_TYPE, which compares getParentConferenceId with this id and then
     * looks for a room; see getParameter.
     */
    boolean isNormalConf() {
        return getParameter("CONF_TYPE").equals(CONFTYPE_NORMAL);
    }

    boolean isInterceptConf() {
        return getParameter("CONF_TYPE").equals(CONFTYPE_INTERCEPT);
    }

    /**
     * Compares the raw ACP name, before getParameter renames the enter conference.
     */
    boolean isEnterConference() {
        return conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.NAME).equals(acpiEnterConference);
    }

    /**
     * Mutes the whole conference under the connection's own authentication. The overload below
     * runs as a named moderator instead.
     */
    @Override
    public void startMuteAll() throws BridgeException {
        checkConnectionStatus("not connected");
        checkConnectionStatus("not connected");
        if (isInterceptConf()) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0016, getConferenceId());
            throw new DisconnectException(LOGGER.format(LogMessages.ACPC0016, getConferenceId()));
        }

        try {
            conference.execute(conference.getConnection().getOperationFactory().newMute().on());
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing startMuteAll: " + oee.getMessage());
        }
    }

    /**
     * The moderator id is compared as text, so moderatorId 7 matches participant id "7". A match
     * that is not a moderator ends the call with DisconnectException. No match leaves the
     * authentication null, which also throws.
     */
    @Override
    public void startMuteAll(short moderatorId) throws BridgeException {
        checkConnectionStatus("not connected");
        if (isInterceptConf()) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0016, getConferenceId());
            throw new DisconnectException(LOGGER.format(LogMessages.ACPC0016, getConferenceId()));
        }
        Mute mute = conference.getConnection().getOperationFactory().newMute().on();
        CPAuthentication moderatorAuthentication = null;

        // make sure participant is a Moderator
        for (Object endPointObj : conference.getEndPoints()) {
            EndPoint endPoint = (EndPoint) endPointObj;
            if (Short.toString(moderatorId).equals(bridge.getParticipantId(endPoint.getId()))) {
                if (!endPoint.getState().contains(States.MODERATOR)) {
                    LOGGER.log(Level.SEVERE, LogMessages.ACPC0017, new Object[]{moderatorId, getConferenceId()});
                    throw new DisconnectException(LOGGER.format(LogMessages.ACPC0017, new Object[]{moderatorId, getConferenceId()}));
                }
                moderatorAuthentication = endPoint.getAuthentication();
            }
        }
        if (moderatorAuthentication == null) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0018, new Object[]{moderatorId, getConferenceId()});
            throw new DisconnectException(LOGGER.format(LogMessages.ACPC0018, new Object[]{moderatorId, getConferenceId()}));
        }
        try {
            conference.executeAs(moderatorAuthentication, mute);
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing startMuteAll: " + oee.getMessage());
        }
    }

    /**
     * Unmutes as the first moderator found among the endpoints. With no moderator present it
     * throws and nothing is sent.
     */
    @Override
    public void stopMuteAll() throws BridgeException {
        checkConnectionStatus("not connected");
        Mute unMute = conference.getConnection().getOperationFactory().newMute().off();
        CPAuthentication moderatorAuthentication = null;

        for (Object endPointObj : conference.getEndPoints()) {
            EndPoint endPoint = (EndPoint) endPointObj;
            if (endPoint.getState().contains(States.MODERATOR)) {
                moderatorAuthentication = endPoint.getAuthentication();
                break;
            }
        }

        if (moderatorAuthentication == null) {
            throw new BridgeException("Moderator not found: Stop MuteAll");
        }

        try {
            conference.executeAs(moderatorAuthentication, unMute);
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing stopMuteAll: " + oee.getMessage());
        }
    }

    /**
     * Sends QAModeStart without checking the current mode; stopQA, by contrast, returns quietly
     * when QA is already off.
     */
    @Override
    public void startQA() throws BridgeException {
        checkConnectionStatus("not connected");
        QAModeStart qaModeStart = conference.getConnection().getOperationFactory().newQAModeStart();
        try {
            conference.execute(qaModeStart);
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing startQA: " + oee.getMessage());
        }
    }

    @Override
    public void stopQA() throws BridgeException {
        checkConnectionStatus("not connected");
        if (!conference.getState().contains(States.QA_MODE)) {
            return;
        }
        QAModeStop qaModeStop = conference.getConnection().getOperationFactory().newQAModeStop();
        try {
            conference.execute(qaModeStop);
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing stopQA: " + oee.getMessage());
        }
    }

    /**
     * Outside QA mode the list is empty. Otherwise ids are added in four passes, each skipping ids
     * already present: moderators; QA queue entries in queue order that are not waiting for help;
     * other endpoints flagged QA_HAS_QUESTION; then non-operator endpoints in the help queue. With
     * moderator "1", queue ["4","2"] and "5" flagged, the list starts 1, 4, 2, 5.
     */
    @Override
    public Vector getQAParticipantIds() throws BridgeException {

        Vector<String> qaQueueIds = new Vector<String>();
        checkConnectionStatus("not connected");
        if (!conference.getState().contains(States.QA_MODE)) {
            return qaQueueIds;
        }
        if (conference != null) {
            for (Object endPointObj : conference.getEndPoints()) {
                EndPoint endPoint = (EndPoint) endPointObj;
                if (endPoint.getState().contains(States.MODERATOR)) {
                    qaQueueIds.add(bridge.getParticipantId(endPoint.getId()));
                }
            }

            // get the queue of questioners and add them in order
            // to the list
            EndPointQueue qaQueue = getQAQueue();
            if (qaQueue != null) {
                List endpointsAsList = qaQueue.getEndPoints();
                if (endpointsAsList != null) {
                    List<EndPoint> endpoints = endpointsAsList;
                    for (EndPoint endPoint : endpoints) {
                        String participantId = bridge.getParticipantId(endPoint.getId());
                        // An endpoint in the help queue is held back here so that the last pass
                        // lists it after the questioners.
                        boolean inHelpQueue = (endPoint.getPropertyValue(EndPoint.HELP_QUEUE_JOIN_TIME) != null);
                        if (!qaQueueIds.contains(participantId) && !inHelpQueue) {
                            qaQueueIds.add(bridge.getParticipantId(endPoint.getId()));
                        }
                    }
                }
            }
            // then we have to add the rest of the conferees who
            // have a question.
            // Don't re-add if the conferee is in the queue.
            Collection<EndPoint> endpointset = conference.getEndPoints();
            for (Iterator<EndPoint> i = endpointset.iterator(); i.hasNext();) {
                EndPoint endPoint = i.next();
                endPoint.getPropertyValues();
                if (endPoint.getState().contains(States.QA_HAS_QUESTION)) {
                    String participantId = bridge.getParticipantId(endPoint.getId());
                    if (!qaQueueIds.contains(participantId)) {
                        qaQueueIds.add(participantId);
                    }
                }
            }

            // and finally, we need the conferees who are currently
            // in the helpQueue
            for (Object endPointObj : conference.getEndPoints()) {
                EndPoint endPoint = (EndPoint) endPointObj;
                boolean inHelpQueue = (endPoint.getPropertyValue(EndPoint.HELP_QUEUE_JOIN_TIME) != null);
                String participantId = bridge.getParticipantId(endPoint.getId());
                if (inHelpQueue && !qaQueueIds.contains(participantId) && !endPoint.getState().contains(States.OPERATOR)) {
                    qaQueueIds.add(participantId);
                }
            }

        }

        return qaQueueIds;

    }

    /**
     * Filters the ordered list above, keeping its order, by each participant's IS_IN_QA,
     * IS_MODERATOR and IS_HELP_REQ values. Moderators normally pass through includeMods. With
     * includeMods false, a moderator waiting for help still passes through includeHelp, because
     * the third branch does not test isModerator.
     */
    @Override
    public Vector getQAParticipantIds(boolean includeQA, boolean includeMods, boolean includeHelp) throws BridgeException {
        checkConnectionStatus("not connected");
        Vector<String> qaQueueIds = new Vector<String>();

        for (Object id : getQAParticipantIds()) {
            String participantId = (String) id;
            ACPParticipant participant = (ACPParticipant) bridge.getParticipant(participantId);
            boolean inQA = (Boolean) participant.getParameter("IS_IN_QA");
            boolean isModerator = (Boolean) participant.getParameter("IS_MODERATOR");
            boolean inHelpQueue = (Boolean) participant.getParameter("IS_HELP_REQ");

            if (includeMods && isModerator) {
                qaQueueIds.add(participantId);
            } else if (includeQA && inQA && !inHelpQueue && !isModerator) {
                qaQueueIds.add(participantId);
            } else if (includeHelp && inHelpQueue) {
                qaQueueIds.add(participantId);
            }
        }

        return qaQueueIds;

    }

    /**
     * Returns the queue whose purposes include QA_QUESTIONS. The loop does not stop at the first
     * match, so with several such queues the last one wins. Returns null when there is none or the
     * container is not a Conference.
     */
    EndPointQueue getQAQueue() {
        EndPointQueue qaQueue = null;

        if (conference instanceof com.jaltatia.conferencing.api.acp.control.Conference) {
            Collection<EndPointQueue> conferenceQueues = ((com.jaltatia.conferencing.api.acp.control.Conference) conference).getQueues();
            for (EndPointQueue queue : conferenceQueues) {
                if (queue.getPurposes().contains(ConferencingObjectQueue.Purposes.QA_QUESTIONS)) {
                    qaQueue = queue;
                }
            }
        }
        return qaQueue;
    }

    /**
     * The cached results are cleared before the checks, so even a refused start forgets the last
     * query. If polling is already on, the call returns quietly. The start is sent with
     * setIncludeAll(true).
     */
    @Override
    public void startPolling() throws BridgeException {
        checkConnectionStatus("not connected");
        pollResults = null;
        if (isInterceptConf()) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0019);
            throw new DisconnectException(LOGGER.format(LogMessages.ACPC0019));
        }
        if (!inService()) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0020);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0020));
        }
        if (conference.getState().contains(States.POLLING_MODE)) {
            return;
        }

        LOGGER.log(Level.FINE, LogMessages.ACPC0021, conferenceId);

        PollingModeStart pollingModeStart = conference.getConnection().getOperationFactory().newPollingModeStart();
        pollingModeStart.setIncludeAll(true);

        try {
            conference.execute(pollingModeStart);
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing startPolling: " + oee.getMessage());
        }
    }

    /**
     * Returns quietly when polling is off. pollResults is not cleared here; the next
     * viewPollingResults replaces it anyway.
     */
    @Override
    public void stopPolling() throws BridgeException {
        checkConnectionStatus("not connected");

        if (isInterceptConf()) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0022);
            throw new DisconnectException(LOGGER.format(LogMessages.ACPC0022));
        }
        if (!conference.getState().contains(States.POLLING_MODE)) {
            return;
        }
        LOGGER.log(Level.FINE, LogMessages.ACPC0023, conferenceId);

        PollingModeStop pollingModeStop = conference.getConnection().getOperationFactory().newPollingModeStop();
        try {
            conference.execute(pollingModeStop);
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing stopPolling: " + oee.getMessage());
        }
    }

    /**
     * Drops the local cache first, then asks the conference to reset its polling.
     */
    @Override
    public void clearPollingResults() throws BridgeException {
        checkConnectionStatus("not connected");
        LOGGER.log(Level.FINE, LogMessages.ACPC0024, conferenceId);
        pollResults = null;
        PollingReset pollingReset = conference.getConnection().getOperationFactory().newPollingReset();
        try {
            conference.execute(pollingReset);
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing clearPollingResults: " + oee.getMessage());
        }
    }

    /**
     * Always runs a new query; there is no connection check here. The query's future maps
     * endpoints to votes, which are rekeyed by BCAPI participant id. When nothing comes back, each
     * local participant gets 0, so a poll with no votes still lists everyone.
     */
    @Override
    public Hashtable viewPollingResults() throws BridgeException {

        LOGGER.log(Level.FINE, LogMessages.ACPC0025, conferenceId);

        pollResults = new Hashtable<String, Integer>();
        PollingQueryDetail pollingQuery = conference.getConnection().getOperationFactory().newPollingQueryDetail();

        try {
            conference.execute(pollingQuery);
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing viewPollingResults: " + oee.getMessage());
        }

        try {
            HashMap<EndPoint, Integer> tmpPollResults = new HashMap<EndPoint, Integer>(pollingQuery.get());
            for (EndPoint key : tmpPollResults.keySet()) {
                pollResults.put(bridge.getParticipantId(key.getId()), tmpPollResults.get(key));
            }
        } catch (InterruptedException ie) {
            LOGGER.log(Level.SEVERE, ie, LogMessages.ACPC0026);
            throw new BridgeException("Error performing viewPollingResults: " + ie.getMessage());
        } catch (ExecutionException ee) {
            LOGGER.log(Level.SEVERE, ee, LogMessages.ACPC0026);
            throw new BridgeException("Error performing viewPollingResults: " + ee.getMessage());
        }
        if (pollResults.isEmpty()) {
            LOGGER.log(Level.FINE, LogMessages.ACPC0027, conferenceId);
            getDefaultPollingResults();
        }
        LOGGER.log(Level.FINE, LogMessages.ACPC0028, pollResults);
        return pollResults;
    }

    /**
     * Fills the existing pollResults in place, so viewPollingResults must have created the table
     * first. The returned table is that same object.
     */
    private Hashtable getDefaultPollingResults() {

        for (Object id : getLocalParticipantIds()) {
            pollResults.put((String) id, 0);
        }
        return pollResults;
    }

    /**
     * Runs a full polling query on each call and returns 0 for a participant absent from the
     * results.
     */
    Integer getPollingVote(String participantId) throws BridgeException {
        viewPollingResults();
        if (pollResults != null && pollResults.containsKey(participantId)) {
            return pollResults.get(participantId);
        }
        return 0;
    }

    /**
     * Casts the container to Conference without checking. Returns true only when the conference is
     * active and the bridge is connected.
     */
    @Override
    public boolean inService() {
        return ((com.jaltatia.conferencing.api.acp.control.Conference) conference).isActive() && bridge.isConnected();
    }

    /**
     * These overloads fill in defaults on the way to the seven-argument dial: port group
     * "default", no optional table and hold byte 0.
     */
    @Override
    public Participant dial(String name, String company, String phoneNumber, boolean dialModerator) throws BridgeException {
        String portGroup = "default";
        return dial(name, company, phoneNumber, portGroup, dialModerator);
    }

    @Override
    public Participant dial(String name, String company, String phoneNumber, String portGroup, boolean dialModerator)
            throws BridgeException {
        Hashtable optional = null;
        return dial(name, company, phoneNumber, portGroup, dialModerator, optional);
    }

    @Override
    public Participant dial(String name, String company, String phoneNumber, String portGroup, boolean dialModerator,
            Hashtable optional) throws BridgeException {
        byte holdState = 0;
        return dial(name, company, phoneNumber, portGroup, dialModerator, holdState, optional);
    }

    /**
     * Places one outbound call into this conference and waits for the resulting endpoint.
     * optionalParams is only logged.
     */
    @Override
    public Participant dial(String name, String company, String phoneNumber, String portGroup, boolean isModerator, byte holdState,
            Hashtable optionalParams) throws BridgeException {
        LOGGER.log(Level.FINE, LogMessages.ACPC0029, new Object[]{name, company, phoneNumber, portGroup, isModerator, optionalParams});
        if (phoneNumber == null || phoneNumber.length() < 1) {
            throw new BridgeException("null or empty phoneNum: " + phoneNumber);
        }
        Participant dialledParticipant;

        // Dialling out of an intercept conference is refused once it
        // already holds two local conferees.
        if (isInterceptConf() && (getLocalParticipantIds().size() == 2)) {
            throw new BridgeException("Dial out not allowed from intercept");
        }

        MakeCall dialout = conference.getConnection().getOperationFactory().newMakeCall();

        if (name != null) {
            dialout.setEndPointProperty(EndPoint.NAME, name);
        }
        if (company != null) {
            dialout.setEndPointProperty(EndPoint.ORGANIZATION_NAME, company);
        }
        // A null port group falls back to the bridge's "default" pool, the same name the shorter
        // overloads pass in.
        if (portGroup != null) {
            // use the specified portGroup
            MediaResourcePool mediaResourcePool = bridge.getPortGroup(portGroup);
            dialout.setMediaResourcePool(mediaResourcePool);
        } else {
            // otherwise let the dial use 'default';
            MediaResourcePool mediaResourcePool = bridge.getPortGroup("default");
            dialout.setMediaResourcePool(mediaResourcePool);
        }
        Set<State> states = new HashSet<State>();
        if (isModerator) {
            states.add(States.MODERATOR);
        }
        // Hold bytes from HOLD_M1 through HOLD_NO_MUSIC inclusive put the endpoint in HELD.
        // NO_HOLD adds nothing, and any other byte throws before the call is placed.
        if (HOLD_M1 <= holdState && holdState <= HOLD_NO_MUSIC) {
            states.add(States.HELD);
        } else if (holdState != NO_HOLD) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0030, holdState);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0030, holdState));
        }
        // States are attached only when there is at least one, so a plain call sets no states on
        // the MakeCall.
        if (!(states.isEmpty())) {
            dialout.setEndPointStates(states);
        }
        dialout.setDestination(phoneNumber);

        try {
            conference.execute(dialout);
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing dial: " + oee.getMessage());
        }

        dialledParticipant = null;

        // dialout.get() blocks until the call operation finishes. An endpoint that is missing or
        // no longer active yields no registered participant.
        try {
            EndPoint dialledEndPoint = dialout.get();
            if (dialledEndPoint != null) {
                if (dialledEndPoint.isActive()) {
                    dialledParticipant = bridge.addParticipant(dialledEndPoint, this);
                }
            }
        } catch (InterruptedException ie) {
            throw new BridgeException("dial failed", ie);
        } catch (ExecutionException ee) {
            throw new BridgeException("dial failed", ee);
        }
        // Instead of null, the caller then receives a new ACPParticipant built with a null
        // endpoint and id "0".
        if (dialledParticipant == null) {
            return new ACPParticipant(bridge, null, "0", null, participantEventDispatcher, executorService);
        }

        return dialledParticipant;
    }

    /**
     * Intercept overloads pass a null portGroup through; the main dial in the intercept conference
     * turns it into "default".
     */
    @Override
    public Participant dial(String name, String company, String phoneNumber, boolean isModerator, String interceptorID)
            throws BridgeException {
        return dial(name, company, phoneNumber, null, isModerator, interceptorID);
    }

    @Override
    public Participant dial(String name, String company, String phoneNumber, String portGroup, boolean dialModerator,
            String interceptorID) throws BridgeException {
        return dial(name, company, phoneNumber, portGroup, dialModerator, interceptorID, null);
    }

    /**
     * Dials a party into an intercept conference together with an existing participant of this
     * conference. The interceptor must be a local participant here, not one in a sub-conference,
     * and this conference must not itself be an intercept conference.
     */
    public Participant dial(String name, String company, String phoneNumber, String portGroup, boolean isModerator, String interceptorId,
            byte holdState, Hashtable optional) throws BridgeException {
        LOGGER.log(Level.FINE, LogMessages.ACPC0029, new Object[]{name, company, phoneNumber, portGroup, isModerator, optional});
        if (validHoldState(holdState)) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0030, holdState);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0030, holdState));
        }
        if (isInterceptConf()) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0031);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0031));
        }
        // getParticipantIds includes sub-conference members. The first test therefore separates an
        // unknown id from one that is only in a sub-conference, which the second test rejects with
        // its own message.
        if (!getParticipantIds().contains(interceptorId)) {
            throw new BridgeException("No Participant with id " + interceptorId + " in Conference " + getConferenceId());
        }
        if (!getLocalParticipantIds().contains(interceptorId)) {
            throw new BridgeException("Could not start intercept conference with interceptor " + interceptorId);
        }
        ACPParticipant moderator = (ACPParticipant) getParticipant(interceptorId);

        // access() is called on the interceptor before the child conferences are searched for it.
        moderator.access();

        com.jaltatia.conferencing.api.acp.control.Conference interceptConference = null;

        // Polls the child conferences up to 10 times, 500 ms apart, waiting about 5 seconds at
        // most for an endpoint carrying the interceptor's id. The loop variable named conference
        // shadows the field, which is why the search reads this.conference. An interrupted sleep
        // is logged and polling continues.
        for (int i = 0; i < 10; i++) {
            for (Object conferenceObject : this.conference.getChildren(com.jaltatia.conferencing.api.acp.control.Conference.class)) {
                com.jaltatia.conferencing.api.acp.control.Conference conference = (com.jaltatia.conferencing.api.acp.control.Conference) conferenceObject;
                for (EndPoint endPoint : conference.getEndPoints()) {
                    if (interceptorId.equals(bridge.getParticipantId(endPoint.getId()))) {
                        interceptConference = conference;
                        break;
                    }
                }
                if (interceptConference != null) {
                    break;
                }
            }
            if (interceptConference != null) {
                break;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                LOGGER.log(Level.SEVERE, e);
            }
        }
        if (interceptConference == null) {
            throw new BridgeException("Unable to start intercept conference for participant " + interceptorId);
        }
        // The intercept conference's own ACPConference places the call, so the main dial's hold,
        // port group and two-participant intercept rules apply there.
        ACPConference interceptACPConference = (ACPConference) bridge.getConference(bridge.getConferenceId(interceptConference.getId()));

        Participant interceptedParticipant = interceptACPConference.dial(name, company, phoneNumber, portGroup, isModerator, holdState, optional);

        // A participant whose STATE is still STATE_FREE after the dial counts as never having
        // joined, and the call fails.
        if (Participant.STATE_FREE.equals(interceptedParticipant.getParameter("STATE"))) {
            throw new BridgeException("Interceptee never entered the intercept conference.");
        }

        return interceptedParticipant;
    }

    /**
     * Defaults the hold byte to 0.
     */
    @Override
    public Participant dialWithRestrictions(String name, String company, String phoneNumber, String portGroup, boolean dialModerator,
            String interceptorID) throws BridgeException {
        return dialWithRestrictions(name, company, phoneNumber, portGroup, dialModerator, interceptorID, (byte) 0);
    }

    /**
     * Adds restrictions on top of dial. The hold byte must be one of the six known values,
     * HOLD_NO_MUSIC may not be combined with an interceptor, and IS_TUI_DIAL_OUT_ALLOWED (the
     * MAKE_CALL verb) must hold. A null interceptorID dials into this conference; otherwise the
     * call goes into an intercept conference.
     */
    @Override
    public Participant dialWithRestrictions(String name, String company, String phoneNumber, String portGroup, boolean dialModerator,
            String interceptorID, byte holdState) throws BridgeException {
        LOGGER.log(Level.FINE, LogMessages.ACPC0032, new Object[]{name, company, phoneNumber, portGroup, dialModerator});
        if (validHoldState(holdState)) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0030, holdState);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0030, holdState));
        }
        if (holdState == HOLD_NO_MUSIC && interceptorID != null) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0033);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0033));
        }
        if (!((Boolean) getParameter("IS_TUI_DIAL_OUT_ALLOWED"))) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0034);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0034));
        }
        if (interceptorID == null) {
            return dial(name, company, phoneNumber, portGroup, dialModerator, holdState, null);
        } else {
            return dial(name, company, phoneNumber, portGroup, dialModerator, interceptorID, holdState, null);
        }
    }

    /**
     * Returns true when holdState matches none of NO_HOLD, HOLD_M1 to HOLD_M4 and HOLD_NO_MUSIC;
     * callers throw when it returns true.
     */
    private boolean validHoldState(byte holdState) {
        return holdState != NO_HOLD && holdState != HOLD_M1 && holdState != HOLD_M2 && holdState != HOLD_M3 && holdState != HOLD_M4
                && holdState != HOLD_NO_MUSIC;
    }

    /**
     * Uses NO_HOLD.
     */
    @Override
    public Participant dial(String name, String company, String phoneNumber, String portGroup, boolean dialModerator,
            String interceptorID, Hashtable optional) throws BridgeException {
        return dial(name, company, phoneNumber, portGroup, dialModerator, interceptorID, NO_HOLD, optional);

    }

    /**
     * Requires security features on the conference and at least one moderator endpoint. Secured
     * mode is switched on as the first moderator, and the call waits for the result. Unlike
     * unLock, it does not return early when the conference is already locked.
     */
    @Override
    public void lock() throws BridgeException {
        LOGGER.log(Level.FINE, LogMessages.ACPC0035, new Object[]{conferenceId, conference.getState().contains(States.SECURITY_FEATURES)});

        checkConnectionStatus("not connected");
        Boolean isSecurityAllowed = conference.getState().contains(States.SECURITY_FEATURES);
        if (!isSecurityAllowed) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0036);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0036));
        }
        SecuredMode securedMode = conference.getConnection().getOperationFactory().newSecuredMode().on();
        EndPoint moderatorEndPoint = getModeratorEndPoint();
        if (moderatorEndPoint != null) {
            try {
                conference.executeAs(moderatorEndPoint.getAuthentication(), securedMode);
            } catch (OperationExecutionException oee) {
                throw new BridgeException("Error performing lock: " + oee.getMessage());
            }
            try {
                securedMode.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
                throw new BridgeException("Error performing lock: " + e.getMessage());
            } catch (ExecutionException e) {
                e.printStackTrace();
                throw new BridgeException("Error performing lock: " + e.getMessage());
            }
        } else {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0037);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0037));
        }
    }

    /**
     * Returns quietly if not locked. Otherwise it turns secured mode off as the first moderator
     * and waits for completion.
     */
    @Override
    public void unLock() throws BridgeException {
        LOGGER.log(Level.FINE, LogMessages.ACPC0038, new Object[]{conferenceId, conference.getState().contains(States.SECURITY_FEATURES)});
        checkConnectionStatus("not connected");
        if (!isLocked()) {
            return;
        }
        SecuredMode securedMode = conference.getConnection().getOperationFactory().newSecuredMode().off();
        EndPoint moderatorEndPoint = getModeratorEndPoint();
        if (moderatorEndPoint != null) {
            try {
                conference.executeAs(moderatorEndPoint.getAuthentication(), securedMode);
            } catch (OperationExecutionException oee) {
                throw new BridgeException("Error performing unLock: " + oee.getMessage());
            }
        } else {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0039);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0039));
        }
        try {
            securedMode.get();
        } catch (InterruptedException ie) {
            throw new BridgeException("Error performing unLock: " + ie.getMessage());
        } catch (ExecutionException ee) {
            throw new BridgeException("Error performing unLock: " + ee.getMessage());
        }
    }

    /**
     * Security features may not be turned off while the conference is locked. Otherwise the
     * requested value is sent and waited for, even if it is already set.
     */
    @Override
    public void setSecurityAllowed(boolean allowSecurity) throws BridgeException {
        LOGGER.log(Level.FINE, LogMessages.ACPC0040, new Object[]{allowSecurity, conferenceId,
            conference.getState().contains(States.SECURITY_FEATURES)});
        checkConnectionStatus("not connected");
        boolean isLocked = conference.getState().contains(States.SECURED_MODE);
        if (isLocked && !allowSecurity) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0041);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0041));
        }
        SecurityFeatures conferenceAllowSecurity = conference.getConnection().getOperationFactory().newSecurityFeatures();
        if (allowSecurity) {
            conferenceAllowSecurity.on();
        } else {
            conferenceAllowSecurity.off();
        }
        try {
            conference.execute(conferenceAllowSecurity);
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing setSecurityAllowed: " + oee.getMessage());
        }
        try {
            conferenceAllowSecurity.get();
        } catch (InterruptedException ie) {
            throw new BridgeException("Error performing setSecurityAllowed: " + ie.getMessage());
        } catch (ExecutionException ee) {
            throw new BridgeException("Error performing setSecurityAllowed: " + ee.getMessage());
        }
    }

    /**
     * Requires recording mode that is not already paused; both failures throw rather than return
     * quietly.
     */
    @Override
    public void pauseRecording() throws BridgeException {
        checkConnectionStatus("not connected");
        LOGGER.log(Level.FINE, LogMessages.ACPC0042, conferenceId);
        if (!conference.getState().contains(States.RECORDING_MODE)) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0043);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0043));
        }
        if (conference.getState().contains(States.PAUSED)) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0044);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0044));
        }
        try {
            conference.execute(conference.getConnection().getOperationFactory().newRecordingModePause());
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing pauseRecording: " + oee.getMessage());
        }
    }

    /**
     * Needs both RECORDING_MODE and PAUSED.
     */
    @Override
    public void continueRecording() throws BridgeException {
        checkConnectionStatus("not connected");
        LOGGER.log(Level.FINE, LogMessages.ACPC0045, conferenceId);
        if (!(conference.getState().contains(States.PAUSED) && conference.getState().contains(States.RECORDING_MODE))) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0046);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0046));
        }
        try {
            conference.execute(conference.getConnection().getOperationFactory().newRecordingModeResume());
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing continueRecording: " + oee.getMessage());
        }
    }

    /**
     * Only checks for playback mode, so a pause is still sent when playback is already paused.
     */
    @Override
    public void pausePlayback() throws BridgeException {
        checkConnectionStatus("not connected");
        LOGGER.log(Level.FINE, LogMessages.ACPC0047, conferenceId);
        if (!conference.getState().contains(States.PLAYBACK_MODE)) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0048);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0048));
        }
        try {
            conference.execute(conference.getConnection().getOperationFactory().newPlaybackModePause());
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing pausePlayback: " + oee.getMessage());
        }
    }

    @Override
    public void continuePlayback() throws BridgeException {
        checkConnectionStatus("not connected");
        LOGGER.log(Level.FINE, LogMessages.ACPC0049, conferenceId);
        if (!(conference.getState().contains(States.PAUSED) && conference.getState().contains(States.PLAYBACK_MODE))) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0050);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0050));
        }
        try {
            conference.execute(conference.getConnection().getOperationFactory().newPlaybackModeResume());
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing continuePlayback: " + oee.getMessage());
        }
    }

    @Override
    public void stopRecording() throws BridgeException {
        stopRecording(false);
    }

    /**
     * A stop with asModerator true is accepted only if the current recording was started with
     * asModerator true, as moderatorRecordingState records. A stop with false is never blocked by
     * that flag.
     */
    @Override
    public void stopRecording(boolean asModerator) throws BridgeException {
        checkConnectionStatus("not connected");
        LOGGER.log(Level.FINE, LogMessages.ACPC0051, new Object[]{conferenceId, asModerator});
        if (!conference.getState().contains(States.RECORDING_MODE)) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0052);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0052));
        }
        if (!moderatorRecordingState && asModerator) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0041);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0041));
        }
        RecordingModeStop recordingModeStop = conference.getConnection().getOperationFactory().newRecordingModeStop();
        recordingModeStop.setAsModerator(asModerator);
        try {
            conference.execute(recordingModeStop);
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing stopRecording: " + oee.getMessage());
        }
    }

    @Override
    public void startRecording() throws BridgeException {
        startRecording(null, false);
    }

    @Override
    public void startRecording(String fileName) throws BridgeException {
        startRecording(fileName, false);
    }

    @Override
    public void startRecording(boolean asModerator) throws BridgeException {
        startRecording(null, asModerator);
    }

    /**
     * Refused in polling or secured mode, or when the conference's verbs lack
     * RECORDING_MODE_START. The call blocks on the start operation and fails if its result is
     * null.
     */
    @Override
    public void startRecording(String fileName, boolean asModerator) throws BridgeException {
        checkConnectionStatus("not connected");
        if (conference.getState().contains(States.POLLING_MODE) || conference.getState().contains(States.SECURED_MODE)
                || !conference.getVerbs().contains(Verb.RECORDING_MODE_START)) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0053);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0053));
        }
        LOGGER.log(Level.FINE, LogMessages.ACPC0054, new Object[]{conferenceId, fileName, asModerator});
        moderatorRecordingState = asModerator;

        RecordingModeStart recordingModeStart = conference.getConnection().getOperationFactory().newRecordingModeStart();
        // A given name must be non-empty and contain no '.' or '/'. No existing recording URL may
        // contain it as a substring, so the name sales is refused if a recording weeklysales
        // exists. A null name sets no recording name.
        if (fileName != null) {
            if (fileName.equals("") || fileName.contains(".") || fileName.contains("/")) {
                LOGGER.log(Level.SEVERE, LogMessages.ACPC0055);
                throw new BridgeException(LOGGER.format(LogMessages.ACPC0055));
            }
            for (String recordingUrl : bridge.getRecordingsList()) {
                if (recordingUrl.contains(fileName)) {
                    LOGGER.log(Level.SEVERE, LogMessages.ACPC0056);
                    throw new BridgeException(LOGGER.format(LogMessages.ACPC0056));
                }
            }
            recordingModeStart.setRecordingName(fileName);
        }
        // DTMF is enabled on the operation exactly when asModerator is true.
        recordingModeStart.setDTMFEnabled(asModerator);
        // Picks the first server that matches the mode: DIGITAL when on-bridge, OFFBRIDGE when
        // off-bridge. getRecordMode reports off-bridge whenever an OFFBRIDGE server exists, so a
        // bridge with both kinds uses the off-bridge server. With no match, no server is set on
        // the operation.
        Collection<RecordPlaybackServer> recordPlaybackServers = bridge.getRecordPlaybackServer();
        for (RecordPlaybackServer rps : recordPlaybackServers) {
            if (REC_MODE_ONBRIDGE.equals(getParameter("RECORDING_MODE")) && rps.getName().equals(DIGITAL_RECORDING)) {
                recordingModeStart.setRecordingServer(rps);
                break;
            } else if (REC_MODE_OFFBRIDGE.equals(getParameter("RECORDING_MODE")) && rps.getName().equals(OFFBRIDGE_RECORDING)) {
                recordingModeStart.setRecordingServer(rps);
                break;
            }
        }
        try {
            conference.execute(recordingModeStart);
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing startRecording: " + oee.getMessage());
        }
        try {
            String successful = recordingModeStart.get();
            if (successful == null) {
                LOGGER.log(Level.SEVERE, LogMessages.ACPC0057);
                throw new BridgeException(LOGGER.format(LogMessages.ACPC0057));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new BridgeException("Error performing startRecording: " + e.getMessage());
        } catch (ExecutionException e) {
            e.printStackTrace();
            throw new BridgeException("Error performing startRecording: " + e.getMessage());
        }
    }

    @Override
    public void startPlayback(String fileName) throws BridgeException {
        startPlayback(fileName, false);
    }

    /**
     * Refused while recording, playing back or in QA, and for a null or empty file name. The
     * bridge turns the name into the URI that is sent, and server choice follows startRecording.
     * Unlike startRecording, it does not wait for the result.
     */
    @Override
    public void startPlayback(String fileName, boolean asModerator) throws BridgeException {
        checkConnectionStatus("not connected");
        LOGGER.log(Level.FINE, LogMessages.ACPC0058, new Object[]{conferenceId, fileName, asModerator});
        if (conference.getState().contains(States.RECORDING_MODE) || conference.getState().contains(States.PLAYBACK_MODE)
                || conference.getState().contains(States.QA_MODE)) {
            throw new BridgeException("The conference is in a mode which does not allow the requested operation to be performed.");
        }
        if (fileName == null || fileName.length() == 0) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0059, new Object[]{conferenceId, asModerator});
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0059, new Object[]{conferenceId, asModerator}));
        }
        // Remembered so that stopPlayback(true) can be checked against it.
        moderatorPlaybackState = asModerator;
        PlaybackModeStart playbackModeStart = conference.getConnection().getOperationFactory().newPlaybackModeStart();
        LOGGER.log(Level.FINE, LogMessages.ACPC0060, fileName);
        String fileUrl = bridge.getRecordingUrl(fileName);
        LOGGER.log(Level.FINE, LogMessages.ACPC0061, fileUrl);
        playbackModeStart.setRecordingURI(fileUrl);

        playbackModeStart.setDTMFEnabled(asModerator);
        Collection<RecordPlaybackServer> recordPlaybackServers = bridge.getRecordPlaybackServer();
        for (RecordPlaybackServer rps : recordPlaybackServers) {
            if (REC_MODE_ONBRIDGE.equals(getParameter("RECORDING_MODE")) && rps.getName().equals(DIGITAL_RECORDING)) {
                playbackModeStart.setPlaybackServer(rps);
                break;
            } else if (REC_MODE_OFFBRIDGE.equals(getParameter("RECORDING_MODE")) && rps.getName().equals(OFFBRIDGE_RECORDING)) {
                playbackModeStart.setPlaybackServer(rps);
                break;
            }
        }
        try {
            conference.execute(playbackModeStart);
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing startPlayback: " + oee.getMessage());
        }
    }

    @Override
    public void stopPlayback() throws BridgeException {
        stopPlayback(false);
    }

    /**
     * The moderator check comes before the mode check, so asModerator true without a moderator
     * start fails even when nothing is playing.
     */
    @Override
    public void stopPlayback(boolean asModerator) throws BridgeException {
        checkConnectionStatus("not connected");
        LOGGER.log(Level.FINE, LogMessages.ACPC0062, new Object[]{conferenceId, asModerator});
        if (asModerator && !moderatorPlaybackState) {
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0041));
        }
        if (!conference.getState().contains(States.PLAYBACK_MODE)) {
            throw new BridgeException("System(internal) not in playback mode");
        }
        PlaybackModeStop playbackModeStop = conference.getConnection().getOperationFactory().newPlaybackModeStop();
        playbackModeStop.setAsModerator(asModerator);
        try {
            conference.execute(playbackModeStop);
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing stopPlayback: " + oee.getMessage());
        }
    }

    @Override
    public void addToSubConf(String participantId) throws BridgeException {
        addToSubConf(participantId, 1);
    }

    /**
     * Works only from a normal, top-level conference. The index picks a room from the bridge's
     * list, 1-based, so index 1 is rooms[0]. The move is authorised by the first moderator
     * endpoint here; if there is none, null is passed to putInSubconference.
     */
    @Override
    public void addToSubConf(String participantId, Integer subConfIndex) throws BridgeException {
        checkConnectionStatus("not connected");
        if (participantId == null || subConfIndex == null) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0063, new Object[]{participantId, subConfIndex});
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0063, new Object[]{participantId, subConfIndex}));
        }
        if (participantId.length() == 0) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0064);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0064));
        }
        if (!isNormalConf()) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0065);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0065));
        }
        LOGGER.log(Level.FINE, LogMessages.ACPC0066, new Object[]{participantId, subConfIndex});
        Room subconferenceRoom = isValidSubConference(subConfIndex);

        ACPParticipant participant = (ACPParticipant) bridge.getParticipant(participantId);
        if (participant == null) {
            throw new BridgeException("Unable to find participant " + participantId + " in the conference");
        }
        CPAuthentication moderatorAuthentication = null;
        for (Object endPointObj : conference.getEndPoints()) {
            EndPoint endPoint = (EndPoint) endPointObj;
            if (endPoint.getState().contains(States.MODERATOR)) {
                moderatorAuthentication = endPoint.getAuthentication();
                break;
            }
        }
        participant.putInSubconference(subconferenceRoom, moderatorAuthentication);
    }

    /**
     * Needs at least one sub-conference. An id not found among the sub-conference participants is
     * ignored without error; for a found one, returnToConference is called on the participant.
     */
    @Override
    public void removeFromSubConf(final String participantId) throws BridgeException {
        checkConnectionStatus("not connected");
        if (getChildConferenceIds().isEmpty()) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0067);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0067));
        }
        if (participantId == null) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0068);
            throw new BridgeException("null");
        }
        @SuppressWarnings("unchecked")
        Vector<String> subConfParticipantIds = this.getSubConfParticipantIds();
        if (subConfParticipantIds.contains(participantId)) {
            LOGGER.log(Level.FINE, LogMessages.ACPC0070, participantId);
            ACPParticipant participant = (ACPParticipant) bridge.getParticipant(participantId);
            participant.returnToConference();
        }
    }

    @Override
    public void stopSubConference() throws BridgeException {
        stopSubConference(Integer.valueOf(1));
    }

    /**
     * Finds the sub-conference whose name is this conference's name plus "s0" plus the index, so
     * Sales with index 2 gives Saless02. Each non-operator endpoint there goes through
     * removeFromSubConf. An index outside the room list throws with a sub-conference message.
     */
    @Override
    public void stopSubConference(Integer subConfIndex) throws BridgeException {
        checkConnectionStatus("not connected");
        if (this.getChildConferenceIds().isEmpty()) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0067);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0067));
        }
        try {
            isValidSubConference(subConfIndex);
        } catch (BridgeException be) {
            LOGGER.log(Level.SEVERE, be, LogMessages.ACPC0071);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0071));
        }
        LOGGER.log(Level.FINE, LogMessages.ACPC0072, subConfIndex);
        for (com.jaltatia.conferencing.api.acp.control.Conference subConference : ((com.jaltatia.conferencing.api.acp.control.Conference) conference).getSubconferences()) {
            String confId = bridge.getConferenceId(subConference.getId());
            String currentSubConferenceName = (String) bridge.getConference(confId).getParameter("CONF_NAME");
            String subConferenceName = getParameter("CONF_NAME") + "s0" + subConfIndex;
            if (currentSubConferenceName.equals(subConferenceName)) {
                for (EndPoint endPoint : subConference.getEndPoints()) {
                    if (!endPoint.getState().contains(States.OPERATOR)) {
                        removeFromSubConf(bridge.getParticipantId(endPoint.getId()));
                    }
                }
            }
        }
    }

    /**
     * The enter conference never reports sub-conference members. Otherwise the local ids of each
     * sub-conference known to the bridge are appended; sub-conferences without an ACPConference
     * are skipped.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Vector getSubConfParticipantIds() {
        if (conference == null || isEnterConference()) {
            return new Vector<String>();
        } else {
            Vector<String> participantIds = new Vector<String>();
            for (com.jaltatia.conferencing.api.acp.control.Conference subConference : ((com.jaltatia.conferencing.api.acp.control.Conference) conference).getSubconferences()) {
                String subConferenceId = bridge.getConferenceId(subConference.getId());
                Conference acpSubConference = bridge.getConference(subConferenceId);
                if (acpSubConference != null) {
                    participantIds.addAll(acpSubConference.getLocalParticipantIds());
                }

            }
            LOGGER.log(Level.FINE, LogMessages.ACPC0073, new Object[]{participantIds.size(), participantIds});
            return participantIds;
        }

    }

    /**
     * getParticipant only finds ids in this conference or its sub-conferences, and the roster is
     * then played through that participant.
     */
    @Override
    public void playRoster(String tgtPartId) throws BridgeException {
        checkConnectionStatus("not connected");
        if (isInterceptConf()) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0074);
            throw new DisconnectException(LOGGER.format(LogMessages.ACPC0074));
        }
        if (tgtPartId == null || tgtPartId.equals(EMPTY_STRING)) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0075);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0075));
        }
        LOGGER.log(Level.FINE, LogMessages.ACPC0077, new Object[]{tgtPartId, conferenceId});
        ACPParticipant participant = (ACPParticipant) getParticipant(tgtPartId);
        participant.playRoster();
    }

    /**
     * Plays the source participant's name to the target: PlayParticipantName runs on the target
     * endpoint under the source endpoint's authentication. Both must be non-operator endpoints
     * directly in this conference, otherwise the call throws.
     */
    @Override
    public void playParticipantInfo(String srcPartId, String tgtPartId) throws BridgeException {
        checkConnectionStatus("not connected");
        if (isInterceptConf()) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0078, conferenceId);
            throw new DisconnectException(LOGGER.format(LogMessages.ACPC0078, conferenceId));
        }
        if (srcPartId == null || srcPartId.equals(EMPTY_STRING) || tgtPartId == null || tgtPartId.equals(EMPTY_STRING)) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0079, new Object[]{srcPartId, tgtPartId});
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0079, new Object[]{srcPartId, tgtPartId}));
        }
        LOGGER.log(Level.FINE, LogMessages.ACPC0080, new Object[]{srcPartId, tgtPartId});
        EndPoint srcEndPoint = null;
        EndPoint tgtEndPoint = null;
        for (Object endPointObj : conference.getEndPoints()) {
            EndPoint endPoint = (EndPoint) endPointObj;
            if (endPoint.getState().contains(States.OPERATOR)) {
                continue;
            }
            String participantId = bridge.getParticipantId(endPoint.getId());
            if (srcPartId.equals(participantId)) {
                srcEndPoint = endPoint;
            }
            if (tgtPartId.equals(participantId)) {
                tgtEndPoint = endPoint;
            }
        }

        if (srcEndPoint == null || tgtEndPoint == null) {
            throw new BridgeException("Invalid attribute Annunciator Number. ?");
        }

        try {
            tgtEndPoint.executeAs(srcEndPoint.getAuthentication(), conference.getConnection().getOperationFactory().newPlayParticipantName());
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing playParticipantInfo: " + oee.getMessage());
        }

    }

    /**
     * Sends one Disconnect operation for the whole container.
     */
    @Override
    public void closeConference() throws BridgeException {
        checkConnectionStatus("not connected");
        LOGGER.log(Level.FINE, LogMessages.ACPC0081, conferenceId);
        try {
            conference.execute(conference.getConnection().getOperationFactory().newDisconnect());
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing closeConference(): " + oee.getMessage());
        }
    }

    /**
     * Needs at least one local participant and refuses intercept conferences.
     */
    @Override
    public void requestOperator() throws BridgeException {
        checkConnectionStatus("requestOperator not connected, conferenceId:" + conferenceId);
        if (this.getLocalParticipantIds().isEmpty()) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0082, conferenceId);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0082, conferenceId));
        }
        if (isInterceptConf()) {
            throw new BridgeException("Not allowed to request help in intercept conference");
        }
        LOGGER.log(Level.FINE, LogMessages.ACPC0083, conferenceId);
        try {
            conference.execute(conference.getConnection().getOperationFactory().newRequestHelp());
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing requestOperator(): " + oee.getMessage());
        }
    }

    /**
     * With obeyRestrictions, help requests must be allowed for moderators, as
     * isVerbAllowed(REQUEST_HELP) reports.
     */
    @Override
    public void requestOperator(boolean obeyRestrictions) throws BridgeException {
        checkConnectionStatus("requestOperator not connected, conferenceId:" + conferenceId);
        if (obeyRestrictions && !((Boolean) getParameter("IS_HELP_REQ_ALLOWED"))) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPGEN0004);
            throw new BridgeException(LOGGER.format(LogMessages.ACPGEN0004));
        }
        LOGGER.log(Level.FINE, LogMessages.ACPC0083, conferenceId);
        requestOperator();
    }

    /**
     * The participant check counts sub-conference members too. The request is cancelled only while
     * the conference's help-queue join time is set; otherwise nothing happens.
     */
    @Override
    public void cancelOperatorRequest() throws BridgeException {
        checkConnectionStatus("requestOperator not connected, conferenceId:" + conferenceId);
        if (this.getParticipantIds().isEmpty()) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0082, this.getConferenceId());
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0082, this.getConferenceId()));
        }
        if ((Boolean) getParameter("IS_HELP_REQ")) {
            LOGGER.log(Level.FINE, LogMessages.ACPC0085, conferenceId);
            try {
                conference.execute(conference.getConnection().getOperationFactory().newCancelHelp());
            } catch (OperationExecutionException oee) {
                throw new BridgeException("Error performing cancelOperatorRequest: " + oee.getMessage());
            }
        }
    }

    /**
     * Returns when moderator disconnect mode is already on. It runs as the first moderator; with
     * no moderator it only logs, and the caller gets no exception. disableModeratorHangup mirrors
     * this.
     */
    @Override
    public void enableModeratorHangup() throws BridgeException {
        checkConnectionStatus("not connected");
        if ((Boolean) getParameter("IS_MOD_HANGUP")) {
            return;
        }
        EndPoint moderatorEndPoint = getModeratorEndPoint();
        if (moderatorEndPoint != null) {
            LOGGER.log(Level.FINE, LogMessages.ACPC0086, conferenceId);
            try {
                conference.executeAs(moderatorEndPoint.getAuthentication(), conference.getConnection().getOperationFactory()
                        .newModeratorDisconnectMode().on());
            } catch (OperationExecutionException oee) {
                throw new BridgeException("Error performing enableModeratorHangup: " + oee.getMessage());
            }
        } else {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0087);
        }
    }

    @Override
    public void disableModeratorHangup() throws BridgeException {
        checkConnectionStatus("not connected");
        if (!(Boolean) getParameter("IS_MOD_HANGUP")) {
            return;
        }
        EndPoint moderatorEndPoint = getModeratorEndPoint();
        if (moderatorEndPoint != null) {
            LOGGER.log(Level.FINE, LogMessages.ACPC0088, conferenceId);
            try {
                conference.executeAs(moderatorEndPoint.getAuthentication(), conference.getConnection().getOperationFactory()
                        .newModeratorDisconnectMode().off());
            } catch (OperationExecutionException oee) {
                throw new BridgeException("Error performing disableModeratorHangup: " + oee.getMessage());
            }
        } else {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0089);
        }
    }

    @Override
    public void enableMusic() throws BridgeException {
        enableMusic(MUSIC_SRC_M1);
    }

    /**
     * Only MUSIC_SRC_M1 to MUSIC_SRC_M4 are accepted. The number is padded to two digits and
     * matched against source names, so 3 looks for MUSIC03. The source found becomes the
     * conference's media source.
     */
    @Override
    public void enableMusic(Integer musicSource) throws BridgeException {

        checkConnectionStatus("Not connected");
        if (!musicSource.equals(MUSIC_SRC_M1) && !musicSource.equals(MUSIC_SRC_M2) && !musicSource.equals(MUSIC_SRC_M3)
                && !musicSource.equals(MUSIC_SRC_M4)) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0090, musicSource);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0090, musicSource));
        }
        LOGGER.log(Level.FINE, LogMessages.ACPC0091, new Object[]{conferenceId, musicSource});

        ModifyDetails modifyDetails = conference.getConnection().getOperationFactory().newModifyDetails();
        MediaSource mediaSource = null;
        for (MediaSource ms : bridge.getMusicSources()) {
            String number = musicSource < 10 ? "0" + musicSource.toString() : musicSource.toString();
            if ((ms.getName()).equals("MUSIC" + number)) {
                mediaSource = ms;
                break;
            }
        }
        if (mediaSource == null) {
            throw new BridgeException("Unable to find music source " + musicSource);
        }
        modifyDetails.addPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.MEDIA_SOURCE, mediaSource);
        try {
            conference.execute(modifyDetails);
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing enableMusic(): " + oee.getMessage());
        }
    }

    /**
     * Selects the source named NO_MUSIC. If the bridge has none, the modify operation is executed
     * with no value set.
     */
    @Override
    public void disableMusic() throws BridgeException {
        checkConnectionStatus("Not Connected");
        LOGGER.log(Level.FINE, LogMessages.ACPC0092, conferenceId);
        ModifyDetails modifyDetails = conference.getConnection().getOperationFactory().newModifyDetails();

        for (MediaSource ms : bridge.getMusicSources()) {
            if (ms.getName().equals("NO_MUSIC")) {
                modifyDetails.addPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.MEDIA_SOURCE, ms);
                break;
            }
        }

        try {
            conference.execute(modifyDetails);
        } catch (OperationExecutionException oee) {
            throw new BridgeException("Error performing enableMusic(): " + oee.getMessage());
        }

    }

    /**
     * Empty outside QA mode. Otherwise each endpoint in the QA queue that is not OBSERVE_ONLY
     * counts as speaking, in queue order.
     */
    @Override
    public Vector getActiveSpeakerIds() throws BridgeException {
        Vector<String> activeSpeakers = new Vector<String>();
        if (!conference.getState().contains(States.QA_MODE)) {
            return activeSpeakers;
        }

        EndPointQueue qaQueue = getQAQueue();
        if (qaQueue != null) {
            for (EndPoint endPoint : qaQueue.getEndPoints()) {
                if (!endPoint.getState().contains(States.OBSERVE_ONLY)) {
                    activeSpeakers.add(bridge.getParticipantId(endPoint.getId()));
                }
            }

        }
        return activeSpeakers;
    }

    /**
     * Builds a full snapshot by calling getParameter once per key, so each call reads many
     * properties and states from the container and bridge. toString uses it, and a null container
     * gives an empty table.
     */
    @Override
    public Hashtable getParameters() {
        Hashtable<String, Object> conferenceAttributes = new Hashtable<String, Object>();
        if (conference != null) {
            conferenceAttributes.put("CONF_NAME", getParameter("CONF_NAME"));
            conferenceAttributes.put("IN_SERVICE", getParameter("IN_SERVICE"));
            conferenceAttributes.put("ACCOUNT_NUM", getParameter("ACCOUNT_NUM"));
            conferenceAttributes.put("AUX1", getParameter("AUX1"));
            conferenceAttributes.put("AUX2", getParameter("AUX2"));
            conferenceAttributes.put("BILLING_ID", getParameter("BILLING_ID"));
            conferenceAttributes.put("CROSS_REFERENCE", getParameter("CROSS_REFERENCE"));
            conferenceAttributes.put("IS_LECTURE_ON", getParameter("IS_LECTURE_ON"));
            conferenceAttributes.put("IS_LOCKED", getParameter("IS_LOCKED"));
            conferenceAttributes.put("IS_SECURITY_ALLOWED", getParameter("IS_SECURITY_ALLOWED"));
            conferenceAttributes.put("MODERATOR_CODE", getParameter("MODERATOR_CODE"));
            conferenceAttributes.put("PARTICIPANT_CODE", getParameter("PARTICIPANT_CODE"));
            conferenceAttributes.put("MUSIC_SRC", getParameter("MUSIC_SRC"));
            conferenceAttributes.put("IS_HELP_REQ", getParameter("IS_HELP_REQ"));
            conferenceAttributes.put("CONF_TYPE", getParameter("CONF_TYPE"));
            conferenceAttributes.put("IS_QA_ON", getParameter("IS_QA_ON"));
            conferenceAttributes.put("AUTO_EXTEND_PARTICIPANTS", getParameter("AUTO_EXTEND_PARTICIPANTS"));
            conferenceAttributes.put("BILLING_CONFID", getParameter("BILLING_CONFID"));
            conferenceAttributes.put("CALL_FLOW", getParameter("CALL_FLOW"));
            conferenceAttributes.put("CONFERENCE_ID", getParameter("CONFERENCE_ID"));
            conferenceAttributes.put("CONFIRM_NUM", getParameter("CONFIRM_NUM"));
            conferenceAttributes.put("DIAL_LIST", getParameter("DIAL_LIST"));
            conferenceAttributes.put("ENTRY_TONEVAL", getParameter("ENTRY_TONEVAL"));
            conferenceAttributes.put("EXIT_TONEVAL", getParameter("EXIT_TONEVAL"));
            conferenceAttributes.put("FLEX_MODERATOR_CODE", getParameter("FLEX_MODERATOR_CODE"));
            conferenceAttributes.put("GLOBAL_ID", getParameter("GLOBAL_ID"));
            conferenceAttributes.put("IS_CONF_VIEW", getParameter("IS_CONF_VIEW"));
            conferenceAttributes.put("IS_DIALOUT_BLOCKED", getParameter("IS_DIALOUT_BLOCKED"));
            conferenceAttributes.put("IS_ENTRY_ON", getParameter("IS_ENTRY_ON"));
            conferenceAttributes.put("IS_EXIT_ON", getParameter("IS_EXIT_ON"));
            conferenceAttributes.put("IS_GAIN_ON", getParameter("IS_GAIN_ON"));
            conferenceAttributes.put("IS_GLOBAL_CONF", getParameter("IS_GLOBAL_CONF"));
            conferenceAttributes.put("IS_HELP_REQ_ALLOWED", getParameter("IS_HELP_REQ_ALLOWED"));
            conferenceAttributes.put("IS_LEADER_PIN", getParameter("IS_LEADER_PIN"));
            conferenceAttributes.put("IS_MOD_HANGUP", getParameter("IS_MOD_HANGUP"));
            conferenceAttributes.put("IS_MUSIC_ON", getParameter("IS_MUSIC_ON"));
            conferenceAttributes.put("IS_MUTEALL_ON", getParameter("IS_MUTEALL_ON"));
            conferenceAttributes.put("IS_POLLING_ON", getParameter("IS_POLLING_ON"));
            conferenceAttributes.put("IS_TUI_DIAL_OUT_ALLOWED", getParameter("IS_TUI_DIAL_OUT_ALLOWED"));
            conferenceAttributes.put("MAX_PARTS", getParameter("MAX_PARTS"));
            conferenceAttributes.put("MAX_SUB_PARTS", getParameter("MAX_SUB_PARTS"));
            conferenceAttributes.put("NRP_MODE", getParameter("NRP_MODE"));
            conferenceAttributes.put("PART_COUNT", getParameter("PART_COUNT"));
            conferenceAttributes.put("PLAYBACK_STATE_AUX", getParameter("PLAYBACK_STATE_AUX"));
            conferenceAttributes.put("PLAYBACK_STATE_ONBRIDGE", getParameter("PLAYBACK_STATE_ONBRIDGE"));
            conferenceAttributes.put("PROMPT_SET", getParameter("PROMPT_SET"));
            conferenceAttributes.put("QA_NEXT", getParameter("QA_NEXT"));
            conferenceAttributes.put("QA_QUESTIONER", getParameter("QA_QUESTIONER"));
            conferenceAttributes.put("RECORDING_MODE", getParameter("RECORDING_MODE"));
            conferenceAttributes.put("RECORD_STATE", getParameter("RECORD_STATE"));
            conferenceAttributes.put("RECORD_STATE_AUX", getParameter("RECORD_STATE_AUX"));
            conferenceAttributes.put("RECORD_STATE_OFFBRIDGE", getParameter("RECORD_STATE_OFFBRIDGE"));
            conferenceAttributes.put("RECORD_STATE_ONBRIDGE", getParameter("RECORD_STATE_ONBRIDGE"));
            conferenceAttributes.put("RECPLAY_FILENAME", getParameter("RECPLAY_FILENAME"));
            conferenceAttributes.put("RESERVATION_GROUP", getParameter("RESERVATION_GROUP"));
            conferenceAttributes.put("SCHED_END_DAY", getParameter("SCHED_END_DAY"));
            conferenceAttributes.put("SCHED_END_MONTH", getParameter("SCHED_END_MONTH"));
            conferenceAttributes.put("SCHED_END_TIME", getParameter("SCHED_END_TIME"));
            conferenceAttributes.put("SCHED_END_YEAR", getParameter("SCHED_END_YEAR"));
            conferenceAttributes.put("SCHED_START_DAY", getParameter("SCHED_START_DAY"));
            conferenceAttributes.put("SCHED_START_MONTH", getParameter("SCHED_START_MONTH"));
            conferenceAttributes.put("SCHED_START_TIME", getParameter("SCHED_START_TIME"));
            conferenceAttributes.put("SCHED_START_YEAR", getParameter("SCHED_START_YEAR"));
            conferenceAttributes.put("SUBCONF_INDEX", getParameter("SUBCONF_INDEX"));

        }
        return conferenceAttributes;
    }

    /**
     * Returns the first element of the QA queue's entries list, or an empty string when there is
     * no queue or it is empty.
     */
    private String getQaNext() {
        EndPointQueue qaQueue = getQAQueue();
        if (qaQueue != null) {
            List<EndPoint> qaList = qaQueue.getEntries();
            if (!qaList.isEmpty()) {
                EndPoint nextQA = qaList.get(0);
                if (nextQA != null) {
                    return bridge.getParticipantId(nextQA.getId());
                }
            }
        }
        return EMPTY_STRING;
    }

    /**
     * Returns the first endpoint in the QA queue that is neither OBSERVE_ONLY nor a moderator, or
     * an empty string if there is none.
     */
    private String getQaQuestioner() {
        EndPointQueue qaQueue = getQAQueue();
        if (qaQueue != null) {
            for (EndPoint endPoint : qaQueue.getEndPoints()) {
                if (!endPoint.getState().contains(States.OBSERVE_ONLY) && !endPoint.getState().contains(States.MODERATOR)) {
                    return bridge.getParticipantId(endPoint.getId());
                }
            }
        }
        return EMPTY_STRING;
    }

    /**
     * Translates one BCAPI key into a value from the ACP container, its states or the bridge. A
     * null or empty key gives null, a null container gives an empty string, and a key not handled
     * below gives null. Missing ACP values mostly come back as an empty string or 0.
     */
    @Override
    public Object getParameter(String key) {
        if (key == null || key.equals(EMPTY_STRING)) {
            return null;
        }
        if (conference == null) {
            return EMPTY_STRING;
        }

        // The enter conference's ACP name is reported under its BCAPI name; any other name is
        // passed through.
        if (key.equals("CONF_NAME")) {
            if (conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.NAME).equals(acpiEnterConference)) {
                return bcapiEnterConference;
            } else {
                return conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.NAME);
            }
        } else if (key.equals("IN_SERVICE")) {
            return (Boolean) conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.ACTIVE) && conference.getConnection().isOpen();
        } else if (key.equals("ACCOUNT_NUM")) {
            Object requestedParameter = conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.ACCOUNT_NUMBER);
            if (requestedParameter == null) {
                requestedParameter = EMPTY_STRING;
            }
            return requestedParameter;
        } else if (key.equals("AUX1")) {
            Object requestedParameter = conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.CUSTOM_FIELDS);
            if (requestedParameter == null) {
                requestedParameter = EMPTY_STRING;
            } else {
                requestedParameter = ((List<String>) requestedParameter).get(0);
            }
            return requestedParameter;
        } else if (key.equals("AUX2")) {
            Object requestedParameter = conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.CUSTOM_FIELDS);
            if (requestedParameter == null) {
                requestedParameter = EMPTY_STRING;
            } else {
                requestedParameter = ((List<String>) requestedParameter).get(1);
            }
            return requestedParameter;
        } else if (key.equals("BILLING_ID")) {
            Object requestedParameter = conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.BILLING_CODE);
            if (requestedParameter == null) {
                requestedParameter = EMPTY_STRING;
            }
            return requestedParameter;
        } else if (key.equals("CROSS_REFERENCE")) {
            Object requestedParameter = conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.CROSS_REFERENCE);
            if (requestedParameter == null) {
                requestedParameter = EMPTY_STRING;
            }
            return requestedParameter;
        } else if (key.equals("IS_LECTURE_ON")) {
            Object requestedParameter = conference.getState().contains(States.LECTURE_MODE);
            if (requestedParameter == null) {
                requestedParameter = false;
            }
            return requestedParameter;
        } else if (key.equals("IS_LOCKED")) {
            Object requestedParameter = conference.getState().contains(States.SECURED_MODE);
            if (requestedParameter == null) {
                requestedParameter = false;
            }
            return requestedParameter;
        } else if (key.equals("MODERATOR_CODE")) {
            Object requestedParameter = null;
            Set moderatorCodes = (Set) conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.MODERATOR_CODES);
            if (moderatorCodes != null && !moderatorCodes.isEmpty()) {
                if (moderatorCodes.size() > 1) {
                    LOGGER.log(Level.WARNING, LogMessages.ACPC0093, conferenceId);
                }
                requestedParameter = moderatorCodes.iterator().next();
            }
            if (requestedParameter == null) {
                requestedParameter = EMPTY_STRING;
            }
            return requestedParameter;
        } else if (key.equals("PARTICIPANT_CODE")) {
            Object requestedParameter = null;
            Set confereeCodes = (Set) conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.CONFEREE_CODES);
            if (confereeCodes != null && !confereeCodes.isEmpty()) {
                if (confereeCodes.size() > 1) {
                    LOGGER.log(Level.WARNING, LogMessages.ACPC0094, conferenceId);
                }
                requestedParameter = confereeCodes.iterator().next();
            }
            if (requestedParameter == null) {
                requestedParameter = EMPTY_STRING;
            }
            return requestedParameter;
        } else if (key.equals("MUSIC_SRC")) {
            Object mediaSource = conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.MEDIA_SOURCE);
            Object requestedParameter = MUSIC_SRC_OFF;
            if (mediaSource != null) {
                String mediaSourceName = ((MediaSource) conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.MEDIA_SOURCE)).getName();
                if (!mediaSourceName.equals("NO_MUSIC")) {
                    for (int i = 1; i < bridge.getMusicSources().size(); i++) {
                        String number = i < 10 ? "0" + Integer.toString(i) : Integer.toString(i);
                        if (mediaSourceName.equals("MUSIC" + number)) {
                            requestedParameter = i;
                            break;
                        }

                    }
                } else {
                    requestedParameter = MUSIC_SRC_OFF;
                }
            }
            return requestedParameter;

        } else if (key.equals("IS_MUSIC_ON")) {
            return !(MUSIC_SRC_OFF.equals(getParameter("MUSIC_SRC")));
        } else if (key.equals("IS_HELP_REQ")) {
            return conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.HELP_QUEUE_JOIN_TIME) != null ? true : false;
        } else if (key.equals("CONF_TYPE")) {
            Object requestedParameter;
            if (this.getParentConferenceId().equals(conferenceId)) {
                requestedParameter = CONFTYPE_NORMAL;
            } else if (conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.ROOM) != null) {
                requestedParameter = CONFTYPE_SUBCONF;
            } else {
                requestedParameter = CONFTYPE_INTERCEPT;
            }

            return requestedParameter;
        } else if (key.equals("CONFIRM_NUM")) {

            Object requestedParameter = conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.CONFIRMATION_CODE);
            if (requestedParameter == null) {
                requestedParameter = EMPTY_STRING;
            }
            return requestedParameter;

        } else if (key.equals("IS_QA_ON")) {
            Object requestedParameter = conference.getState().contains(States.QA_MODE);
            if (requestedParameter == null) {
                requestedParameter = false;
            }
            return requestedParameter;

        } else if (key.equals("SUBCONF_INDEX")) {
            return getSubConferenceIndex();
        } else if (key.equals("CONFERENCE_ID")) {
            return conferenceId;
        } else if (key.equals("PART_COUNT")) {
            return getLocalParticipantIds().size();
        } else if (key.equals("BILLING_CONFID")) {
            Object requestedParameter = conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.BILLING_CONFERENCE_ID);
            if (requestedParameter == null) {
                requestedParameter = EMPTY_STRING;
            }
            return requestedParameter;
        } else if (key.equals("IS_SECURITY_ALLOWED")) {
            return conference.getState().contains(States.SECURITY_FEATURES);
        } else if (key.equals("CALL_FLOW")) {
            Object obj = conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.CALL_FLOW);
            if (obj != null) {
                ConferenceCallFlow conferenceCallFlow = (ConferenceCallFlow) obj;
                String callFlowName = conferenceCallFlow.getName();
                if (callFlowName.equals("SCAN")) {
                    return CALL_FLOW_SPECTEL;
                } else if (callFlowName.equals("FLEX")) {
                    return CALL_FLOW_FLEX;
                } else {
                    return CALL_FLOW_DEFAULT;
                }
            } else {
                return CALL_FLOW_DEFAULT;
            }
        } else if (key.equals("ENTRY_TONEVAL")) {
            return getEntryExitTone(com.jaltatia.conferencing.api.acp.control.Conference.PARTICIPANT_ENTRY_ANNOUNCER);
        } else if (key.equals("EXIT_TONEVAL")) {
            return getEntryExitTone(com.jaltatia.conferencing.api.acp.control.Conference.PARTICIPANT_EXIT_ANNOUNCER);
        } else if (key.equals("IS_ENTRY_ON")) {
            return !(TONEVAL_OFF.equals(getEntryExitTone(com.jaltatia.conferencing.api.acp.control.Conference.PARTICIPANT_ENTRY_ANNOUNCER)));
        } else if (key.equals("IS_EXIT_ON")) {
            return !(TONEVAL_OFF.equals(getEntryExitTone(com.jaltatia.conferencing.api.acp.control.Conference.PARTICIPANT_EXIT_ANNOUNCER)));
        } else if (key.equals("IS_GAIN_ON")) {
            return conference.getState().contains(States.AUTOMATIC_GAIN_CONTROL_MODE);
        } else if (key.equals("IS_HELP_REQ_ALLOWED")) {
            return isVerbAllowed(Verb.REQUEST_HELP);
        } else if (key.equals("IS_MOD_HANGUP")) {
            return conference.getState().contains(States.MODERATOR_DISCONNECT_MODE);
        } else if (key.equals("PLAYBACK_STATE_AUX")) {
            return getPlaybackMode();
        } else if (key.equals("PLAYBACK_STATE_ONBRIDGE")) {
            return getPlaybackMode();
        } else if (key.equals("PROMPT_SET")) {

            MessageSet messageSet;
            if (conference instanceof com.jaltatia.conferencing.api.acp.control.Conference) {
                messageSet = ((com.jaltatia.conferencing.api.acp.control.Conference) conference).getMessageSet();
            } else {
                messageSet = null;
            }
            Integer promptSet = 1;
            if (messageSet != null) {
                String promptSetId = messageSet.getExternalId();
                if (promptSetId != null) {
                    try {
                        promptSet = Integer.parseInt(promptSetId);
                    } catch (NumberFormatException nfe) {
                        promptSet = 1;
                        LOGGER.log(Level.SEVERE, LogMessages.ACPC0095);
                    }
                }
            }
            if (promptSet.equals(0)) {
                promptSet = 1;
            }
            return promptSet;

        } else if (key.equals("QA_NEXT")) {
            return getQaNext();
        } else if (key.equals("QA_QUESTIONER")) {
            return getQaQuestioner();
        } else if (key.equals("RECORDING_MODE")) {
            return getRecordMode();
        } else if (key.equals("RECORD_STATE")) {
            return getRecordState();
        } else if (key.equals("RECORD_STATE_AUX")) {
            return getRecordState();
        } else if (key.equals("RECORD_STATE_OFFBRIDGE")) {
            if (REC_MODE_OFFBRIDGE.equals(getRecordMode())) {
                return getRecordState();
            } else {
                return REC_STATE_STOPPED;
            }
        } else if (key.equals("RECORD_STATE_ONBRIDGE")) {
            if (REC_MODE_OFFBRIDGE.equals(getRecordMode())) {
                return REC_STATE_STOPPED;
            } else {
                Integer recordStateOnBridge = REC_STATE_STOPPED;
                if (conference.getState().contains(States.RECORDING_MODE) && conference.getState().contains(States.PAUSED)) {
                    recordStateOnBridge = REC_STATE_PAUSED;
                } else if (conference.getState().contains(States.RECORDING_MODE)) {
                    recordStateOnBridge = REC_STATE_RECORDING;
                }
                return recordStateOnBridge;
            }
        } else if (key.equals("RECPLAY_FILENAME")) {
            Object returnValue = conference.getPropertyValue(recordingFileNameStr);
            if (returnValue == null) {
                returnValue = EMPTY_STRING;
            }
            return returnValue;
        } else if (key.equals("IS_MUTEALL_ON")) {
            return conference.getState().contains(States.MUTED);
        } else if (key.equals("IS_POLLING_ON")) {
            return conference.getState().contains(States.POLLING_MODE);
        } else if (key.equals("IS_TUI_DIAL_OUT_ALLOWED")) {
            return conference.getVerbs().contains(Verb.MAKE_CALL);
        } else if (key.equals("RESERVATION_GROUP")) {
            return getResGroupId();
        } else if (key.equals("AUTO_EXTEND_PARTICIPANTS")) {
            return conference.getState().contains(States.ENFORCE_PARTICIPANT_LIMITS);
        } else if (key.equals("DIAL_LIST")) {
            String dialList = (String) conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.INITIAL_CALL_LIST_URI);
            if (dialList != null) {
                return dialList.substring(dialList.lastIndexOf("/") + 1);
            } else {
                return EMPTY_STRING;
            }
        } else if (key.equals("FLEX_MODERATOR_CODE")) {
            if (CALL_FLOW_FLEX.equals(getParameter("CALL_FLOW"))) {
                return getParameter("MODERATOR_CODE");
            } else {
                return EMPTY_STRING;
            }
        } else if (key.equals("GLOBAL_ID")) {
            String globalId = (String) conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.INTER_CONFERENCING_PROVIDER_ID);
            if (globalId != null) {
                return globalId;
            } else {
                return EMPTY_STRING;
            }
        } else if (key.equals("IS_CONF_VIEW")) {
            Object confView = conference.getPropertyValue("modapi.useConferenceViewer");
            return confView == null ? false : (Boolean) confView;
        } else if (key.equals("IS_DIALOUT_BLOCKED")) {
            return !isVerbAllowed(Verb.MAKE_CALL);
        } else if (key.equals("IS_GLOBAL_CONF")) {
            String icpId = (String) conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.INTER_CONFERENCING_PROVIDER_ID);
            return icpId != null && !icpId.equals("");
        } else if (key.equals("IS_LEADER_PIN")) {
            return EMPTY_STRING;
        } else if (key.equals("MAX_PARTS")) {
            Integer maxNumberOfParticipants = (Integer) conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.MAX_NUMBER_OF_PARTICIPANTS);
            if (maxNumberOfParticipants != null) {
                return maxNumberOfParticipants;
            } else {
                return 0;
            }
        } else if (key.equals("MAX_SUB_PARTS")) {
            return 0;
        } else if (key.equals("NRP_MODE")) {
            RecordParticipantNameMode nrp = (RecordParticipantNameMode) conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.NAME_RECORD_PLAY_MODE);
            if (nrp != null && nrp.isRecordingName()) {
                Set<Class<? extends ConferencingObject>> targets = nrp.getDefaultPlaybackTargets();
                if (targets.contains(Operator.class)) {
                    return NRPMODE_OPERATOR_ONLY;
                } else if (targets.contains(com.jaltatia.conferencing.api.acp.control.Conference.class)) {
                    return NRPMODE_CONFERENCE;
                } else if (targets.contains(EndPoint.class)) {
                    return NRPMODE_CONFERENCE;
                }
            }
            return NRPMODE_OFF;
        } else if (key.equals("SCHED_END_DAY")) {
            Date endDate = (Date) conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.SCHEDULED_END_DATETIME);
            if (endDate != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(endDate);
                return cal.get(Calendar.DATE);
            } else {
                return 0;
            }
        } else if (key.equals("SCHED_END_MONTH")) {
            Date endDate = (Date) conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.SCHEDULED_END_DATETIME);
            if (endDate != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(endDate);
                return cal.get(Calendar.MONTH);
            } else {
                return 0;
            }
        } else if (key.equals("SCHED_END_TIME")) {
            Date endDate = (Date) conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.SCHEDULED_END_DATETIME);
            if (endDate != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(endDate);
                return cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
            } else {
                return 0;
            }
        } else if (key.equals("SCHED_END_YEAR")) {
            Date endDate = (Date) conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.SCHEDULED_END_DATETIME);
            if (endDate != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(endDate);
                return cal.get(Calendar.YEAR) - 1900;
            } else {
                return 0;
            }
        } else if (key.equals("SCHED_START_DAY")) {
            Date endDate = (Date) conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.SCHEDULED_START_DATETIME);
            if (endDate != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(endDate);
                return cal.get(Calendar.DATE);
            } else {
                return 0;
            }
        } else if (key.equals("SCHED_START_MONTH")) {
            Date endDate = (Date) conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.SCHEDULED_START_DATETIME);
            if (endDate != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(endDate);
                return cal.get(Calendar.MONTH);
            } else {
                return 0;
            }
        } else if (key.equals("SCHED_START_TIME")) {
            Date endDate = (Date) conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.SCHEDULED_START_DATETIME);
            if (endDate != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(endDate);
                return cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
            } else {
                return 0;
            }
        } else if (key.equals("SCHED_START_YEAR")) {
            Date endDate = (Date) conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.SCHEDULED_START_DATETIME);
            if (endDate != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(endDate);
                return cal.get(Calendar.YEAR) - 1900;
            } else {
                return 0;
            }
        }
        return null;
    }

    /**
     * Paused playback gives PAUSED, active playback gives PLAYBACK, and anything else gives
     * STOPPED. PLAYBACK_STATE_AUX and PLAYBACK_STATE_ONBRIDGE both use this.
     */
    private Integer getPlaybackMode() {
        Integer playbackState = REC_STATE_STOPPED;

        if (conference.getState().contains(States.PLAYBACK_MODE) && conference.getState().contains(States.PAUSED)) {
            playbackState = REC_STATE_PAUSED;
        } else if (conference.getState().contains(States.PLAYBACK_MODE)) {
            playbackState = REC_STATE_PLAYBACK;
        }
        return playbackState;
    }

    /**
     * Combines recording and playback: paused recording or paused playback gives PAUSED, then
     * RECORDING, then PLAYBACK, else STOPPED. RECORD_STATE and RECORD_STATE_AUX both use it.
     */
    private Integer getRecordState() {
        Integer recordState = REC_STATE_STOPPED;
        if (conference.getState().contains(States.RECORDING_MODE) && conference.getState().contains(States.PAUSED)) {
            recordState = REC_STATE_PAUSED;
        } else if (conference.getState().contains(States.PLAYBACK_MODE) && conference.getState().contains(States.PAUSED)) {
            recordState = REC_STATE_PAUSED;
        } else if (conference.getState().contains(States.RECORDING_MODE)) {
            recordState = REC_STATE_RECORDING;
        } else if (conference.getState().contains(States.PLAYBACK_MODE)) {
            recordState = REC_STATE_PLAYBACK;
        }
        return recordState;
    }

    /**
     * Off-bridge as soon as any record/playback server is named OFFBRIDGE, otherwise on-bridge;
     * the conference itself is not consulted.
     */
    private Integer getRecordMode() {
        for (RecordPlaybackServer rps : bridge.getRecordPlaybackServer()) {
            if (rps.getName().equals(OFFBRIDGE_RECORDING)) {
                return REC_MODE_OFFBRIDGE;
            }
        }
        return REC_MODE_ONBRIDGE;
    }

    /**
     * Picks the first authentication type on the connection whose default endpoint states include
     * MODERATOR, and asks which verbs that type may run on this conference. Returns false when no
     * such type exists, so the answer describes a moderator, not the caller.
     */
    boolean isVerbAllowed(Verb verb) {
        Connection connection = bridge.getConnection();
        for (Class<? extends CPAuthentication> auth : connection.getAuthentications()) {
            Set<State> states = connection.getDefaultEndPointStates(auth);
            if (states != null && states.contains(States.MODERATOR)) {
                return conference.getAllVerbsAs(auth).contains(verb);
            }
        }
        return false;
    }

    /**
     * Returns the participant code group's external id parsed as an int, or 0 when there is no
     * group. Integer.parseInt throws NumberFormatException for a non-numeric id.
     */
    int getResGroupId() {
        ParticipantCodeGroup participantCodeGroup = (ParticipantCodeGroup) conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.PARTICIPANT_CODE_GROUP);
        int resGroupId = 0;
        if (participantCodeGroup != null) {
            resGroupId = Integer.parseInt(participantCodeGroup.getExternalId());
        }
        return resGroupId;
    }

    /**
     * Maps the announcer's description text to a TONEVAL constant: None, System default, Tone,
     * Message, or Tone and message. An unrecognised description gives TONEVAL_OFF, and a container
     * that is not a Conference gives 0.
     */
    Integer getEntryExitTone(String entryOrExit) {
        if (conference != null && conference instanceof com.jaltatia.conferencing.api.acp.control.Conference) {
            com.jaltatia.conferencing.api.acp.control.Conference.ParticipantAnnouncer participantAnnouncer = (com.jaltatia.conferencing.api.acp.control.Conference.ParticipantAnnouncer) conference.getPropertyValue(entryOrExit);
            String participantAnnouncerDescription = participantAnnouncer.getDescription();
            Integer returnValue = TONEVAL_OFF;
            if (participantAnnouncerDescription.equals("None")) {
                returnValue = TONEVAL_OFF;
            } else if (participantAnnouncerDescription.equals("System default")) {
                returnValue = TONEVAL_SYS;
            } else if (participantAnnouncerDescription.equals("Tone")) {
                returnValue = TONEVAL_TONE;
            } else if (participantAnnouncerDescription.equals("Message")) {
                returnValue = TONEVAL_MESSAGE;
            } else if (participantAnnouncerDescription.equals("Tone and message")) {
                returnValue = TONEVAL_BOTH;
            }
            return returnValue;
        }
        return 0;

    }

    /**
     * Local participants followed by sub-conference participants. getLocalParticipantIds returns a
     * new Vector, so appending to it touches no shared state.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Vector getParticipantIds() {
        Vector<String> allParticipantIds = getLocalParticipantIds();

        LOGGER.log(Level.FINE, LogMessages.ACPC0096, new Object[]{allParticipantIds.size(), conferenceId, allParticipantIds});
        if (conference instanceof com.jaltatia.conferencing.api.acp.control.Conference) {
            allParticipantIds.addAll(getSubConfParticipantIds());
        }

        return allParticipantIds;
    }

    /**
     * Returns the bridge's participant only if the id belongs to this conference or one of its
     * sub-conferences, and null otherwise. The membership test rebuilds the id lists on each call.
     */
    @Override
    public Participant getParticipant(String key) {
        Participant participant = null;

        if (getParticipantIds().contains(key)) {
            participant = bridge.getParticipant(key);
            LOGGER.log(Level.FINE, LogMessages.ACPC0097, key);
        }
        return participant;
    }

    /**
     * setAsynchronous, setSynchronous and logoff have empty bodies, so calling them changes
     * nothing here.
     */
    @Override
    public void setAsynchronous() {

    }

    @Override
    public void setSynchronous(long timeout) {

    }

    @Override
    public void logoff() throws BridgeException {

    }

    /**
     * Wraps the listener in an ACPListener bound to this conference id and adds it to the
     * conference dispatcher.
     */
    @Override
    public void register(BridgeListener listener) {
        LOGGER.log(Level.FINE, LogMessages.ACPC0098, conferenceId);
        conferenceEventDispatcher.registerListener(new ACPListener(listener, null, conferenceId, null, null));
    }

    /**
     * Passes a newly built wrapper with the same arguments as register, so removal depends on how
     * the dispatcher matches wrappers.
     */
    @Override
    public void deRegister(BridgeListener listener) {
        LOGGER.log(Level.FINE, LogMessages.ACPC0099, conferenceId);
        conferenceEventDispatcher.deRegisterListener(new ACPListener(listener, null, conferenceId, null, null));
    }

    @Override
    public String toString() {
        return getParameters().toString();
    }

    String getConferenceId() {
        return conferenceId;
    }

    // ////////////////////////////////////////////////////////////////////
    // Event creation
    // ////////////////////////////////////////////////////////////////////
    void createConferenceStartEvent() {
        // Carries only the conference id and event type; like every event here, it goes to this
        // conference's dispatcher and then to the bridge.
        Hashtable<String, Object> eventParameters = new Hashtable<String, Object>();
        eventParameters.put("CONFERENCE_ID", conferenceId);
        eventParameters.put("SUB_EVENT_TYPE", Bridge.CONFERENCE_START);
        eventParameters.put("EVENT_TYPE", Bridge.CONFERENCE_EVENT);
        ACPEvent event = new ACPEvent(eventParameters, null);
        dispatchEvents(event);
    }

    /**
     * Same shape as the start event, with CONFERENCE_END as sub-type.
     */
    void createConferenceEndEvent() {
        Hashtable<String, Object> eventParameters = new Hashtable<String, Object>();
        eventParameters.put("CONFERENCE_ID", conferenceId);
        eventParameters.put("SUB_EVENT_TYPE", Bridge.CONFERENCE_END);
        eventParameters.put("EVENT_TYPE", Bridge.CONFERENCE_EVENT);
        ACPEvent event = new ACPEvent(eventParameters, null);
        dispatchEvents(event);
    }

    /**
     * Throws when the bridge is disconnected or the conference's ACTIVE property is explicitly
     * false; a missing ACTIVE value counts as active. The given message is both logged and used as
     * the exception text.
     */
    private void checkConnectionStatus(String exceptionMessage) throws BridgeException {
        Boolean active = (Boolean) conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.ACTIVE);
        if (!bridge.isConnected() || (active != null && !active)) {
            LOGGER.log(Level.SEVERE, LogMessage.make(exceptionMessage));
            throw new BridgeException(exceptionMessage);
        }
    }

    EndPointContainer getConference() {
        return conference;
    }

    /**
     * Returns the room for a 1-based index. With three rooms, 1 to 3 are accepted and 3 gives
     * rooms[2]; 0, negatives and 4 throw.
     */
    private Room isValidSubConference(Integer subConfIndex) throws BridgeException {

        Room[] rooms = bridge.getSubConferenceRooms();
        if (subConfIndex <= 0 || subConfIndex > rooms.length) {
            LOGGER.log(Level.SEVERE, LogMessages.ACPC0100, subConfIndex);
            throw new BridgeException(LOGGER.format(LogMessages.ACPC0100, subConfIndex));
        }

        return rooms[subConfIndex - 1];
    }

    /**
     * Inverse of isValidSubConference: returns the 1-based position of this conference's ROOM in
     * the bridge's room list. It returns 0 when there is no parent, no room, or a room not in the
     * list.
     */
    private int getSubConferenceIndex() {
        if (conference instanceof com.jaltatia.conferencing.api.acp.control.Conference && ((com.jaltatia.conferencing.api.acp.control.Conference) conference).getParentConference() != null
                && conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.ROOM) != null) {
            Room[] rooms = bridge.getSubConferenceRooms();
            Room subConferenceRoom = (Room) conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.ROOM);
            for (int i = 0; i < rooms.length; i++) {
                if (rooms[i].equals(subConferenceRoom)) {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the first moderator in endpoint iteration order, or null. lock, unLock and the
     * moderator hangup methods act under its authentication.
     */
    private EndPoint getModeratorEndPoint() {
        for (Object endpointObj : conference.getEndPoints()) {
            EndPoint endPoint = (EndPoint) endpointObj;
            if (endPoint.getState().contains(States.MODERATOR)) {
                return endPoint;
            }
        }
        return null;
    }

    /**
     * Sent from childAdded when an endpoint joins a child conference that has no room, which
     * CONF_TYPE classes as an intercept conference.
     */
    private void createStartInterceptEvent() {
        Hashtable<String, Object> eventParameters = new Hashtable<String, Object>();
        eventParameters.put("CONFERENCE_ID", conferenceId);
        eventParameters.put("SUB_EVENT_TYPE", Bridge.INTERCEPT_START);
        eventParameters.put("EVENT_TYPE", Bridge.CONFERENCE_EVENT);
        ACPEvent event = new ACPEvent(eventParameters, null);
        dispatchEvents(event);
    }

    /**
     * Turns endpoints joining or leaving this container into BCAPI participant events, ignoring
     * operators. Each Throwable is caught and logged, so a failure does not escape into the
     * container's event delivery.
     */
    private class ParticipantListener implements ConferenceEndPointListener {

        @Override
        public void childAdded(ChildEvent<com.jaltatia.conferencing.api.acp.control.Conference, EndPoint> evt) {
            try {
                EndPoint endPoint = evt.getChild();

                // Operators are not reported as participants.
                if (endPoint.getState().contains(States.OPERATOR)) {
                    return;
                }

                String participantId = bridge.getParticipantId(endPoint.getId());
                ACPParticipant participant;

                if (participantId != null) {
                    participant = (ACPParticipant) bridge.getParticipant(participantId);
                } else {
                    // Check for an existing participant id that is no longer in the conference.
                    // Otherwise we might end up with multiple ids for the same endpoint.
                    participant = bridge.getRecentlyLeftParticipant(endPoint.getId());

                    if (participant == null) {
                        // Only add the participant if it's not already in the list
                        participant = bridge.addParticipant(endPoint, ACPConference.this);
                    }
                }

                if (participant != null) {
                    LOGGER.log(Level.FINE, LogMessages.ACPC0101, new Object[]{participant.getParticipantID(), conferenceId});
                    // setConference makes this ACPConference the participant's conference before
                    // its enter events are built.
                    participant.setConference(ACPConference.this);

                    // A child conference with a room produces a sub-conference enter event for the
                    // participant, and a child without one produces an intercept start event for
                    // the conference. Either comes before the ordinary enter events; a top-level
                    // conference sends only those.
                    if (conference instanceof com.jaltatia.conferencing.api.acp.control.Conference) {
                        if (((com.jaltatia.conferencing.api.acp.control.Conference) conference).getParentConference() != null) {
                            if (conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.ROOM) != null) {
                                participant.createParticipantSubConferenceEnterEvent(bridge.getConferenceId(conference.getId()));
                            } else {
                                createStartInterceptEvent();
                            }
                        }
                    }
                    participant.createParticipantConferenceEnterEvent();
                    participant.createParticipantUserConferenceEnterEvent();
                } else {
                    LOGGER.log(Level.SEVERE, LogMessages.ACPC0102);
                }
            } catch (Throwable t) {
                LOGGER.log(Level.SEVERE, t, LogMessages.ACPB0040);
            }
        }

        /**
         * Uses the same lookup as childAdded and falls back to recently-left participants when the
         * bridge has no current id for the endpoint. The exit events carry this conference's id.
         */
        @Override
        public void childRemoved(ChildEvent<com.jaltatia.conferencing.api.acp.control.Conference, EndPoint> evt) {
            try {
                EndPoint endPoint = evt.getChild();

                // Operators are not reported as participants.
                if (endPoint.getState().contains(States.OPERATOR)) {
                    return;
                }

                Reference endPointId = endPoint.getId();
                String participantId = bridge.getParticipantId(endPointId);
                ACPParticipant removedParticipant = null;

                if (participantId != null) {
                    removedParticipant = (ACPParticipant) bridge.getParticipant(participantId);
                } else {
                    removedParticipant = bridge.getRecentlyLeftParticipant(endPointId);
                }

                if (removedParticipant != null) {
                    LOGGER.log(Level.FINE, LogMessages.ACPC0103, new Object[]{removedParticipant.getParticipantID(), conferenceId});
                    removedParticipant.createParticipantExitEvent(conferenceId);
                    removedParticipant.createParticipantUserExitEvent(conferenceId);
                } else {
                    LOGGER.log(Level.SEVERE, LogMessages.ACPC0104, endPointId);
                }
            } catch (Throwable t) {
                LOGGER.log(Level.SEVERE, t, LogMessages.ACPB0040);
            }
        }
    }

    /**
     * Turns ACP property changes into BCAPI PROPERTY_CHANGE and STATE_CHANGE events. A named
     * property is handled on its own. An event with no property name is treated as a change of
     * several values at once and is compared against the cached values.
     */
    private class ConferencePropertyChangeListener implements PropertyChangeListener, SourceSequentialEventListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            try {
                String property = evt.getPropertyName();
                Hashtable<String, Object> eventParameters = new Hashtable<String, Object>();

                // Under the cache lock, each cached property is re-read, and changed non-null
                // values are reported under their BCAPI key and cached. The header takes three
                // entries, so the event is sent only when the table has grown past initialSize.
                if (property == null) {
                    synchronized (conferencePropertyValues) {

                        Hashtable<String, Object> propertyChangeEventParams = new Hashtable<String, Object>();
                        propertyChangeEventParams.put("CONFERENCE_ID", conferenceId);
                        propertyChangeEventParams.put("EVENT_TYPE", Bridge.CONFERENCE_EVENT);
                        propertyChangeEventParams.put("SUB_EVENT_TYPE", Bridge.PROPERTY_CHANGE);

                        int initialSize = propertyChangeEventParams.size();
                        for (String key : conferencePropertyValues.keySet()) {
                            Object propertyValue = conference.getPropertyValue(key);
                            if (propertyValue != null && !propertyValue.equals(conferencePropertyValues.get(key))) {
                                propertyChangeEventParams.put(acpToBcapiPropertyMap.get(key), propertyValue);
                                conferencePropertyValues.put(key, propertyValue);
                            }
                        }
                        // The first two custom fields are compared entry by entry, so old [a, b]
                        // and new [a, c] report only AUX2 = c. The snapshot is then replaced, so
                        // the same change is not reported twice.
                        List<String> customFields = (List<String>) conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.CUSTOM_FIELDS);

                        if (customFields != null) {
                            for (int i = 0; i < 2; i++) {
                                if (oldCustomFields == null || !customFields.get(i).equals(oldCustomFields.get(i))) {
                                    propertyChangeEventParams.put("AUX" + (i + 1), customFields.get(i));
                                }
                            }
                            oldCustomFields = new ArrayList<String>(customFields);
                        }

                        if (propertyChangeEventParams.size() > initialSize) {
                            ACPEvent acpEvent = new ACPEvent(propertyChangeEventParams, null);
                            dispatchEvents(acpEvent);
                        }
                    }
                    // The same event also goes through the state diff, which uses its old and new
                    // values as state sets.
                    dealWithStateChange(evt);
                } else {
                    Object newValue = evt.getNewValue();

                    if (property.equals(com.jaltatia.conferencing.api.acp.control.Conference.NAME)) {
                        eventParameters.put("CONFERENCE_ID", conferenceId);
                        eventParameters.put("SUB_EVENT_TYPE", Bridge.PROPERTY_CHANGE);
                        eventParameters.put("EVENT_TYPE", Bridge.CONFERENCE_EVENT);
                        eventParameters.put(acpToBcapiPropertyMap.get(com.jaltatia.conferencing.api.acp.control.Conference.NAME), newValue);
                    } else if (property.equals(EndPoint.CUSTOM_FIELDS)) {
                        // Reads the list from the conference rather than from the event, compares
                        // it like the bulk path, and stores the event's new value in the cache.
                        List<String> customFields = (List<String>) conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.CUSTOM_FIELDS);
                        for (int i = 0; i < 2; i++) {
                            if (oldCustomFields == null || !customFields.get(i).equals(oldCustomFields.get(i))) {
                                eventParameters.put("AUX" + (i + 1), customFields.get(i));
                            }
                        }
                        oldCustomFields = new ArrayList<String>(customFields);
                        conferencePropertyValues.put(EndPoint.CUSTOM_FIELDS, newValue);
                        eventParameters.put("CONFERENCE_ID", conferenceId);
                        eventParameters.put("SUB_EVENT_TYPE", Bridge.PROPERTY_CHANGE);
                        eventParameters.put("EVENT_TYPE", Bridge.CONFERENCE_EVENT);
                    } else if (property.equals(recordingFileNameStr)) {
                        eventParameters.put("CONFERENCE_ID", conferenceId);
                        eventParameters.put("SUB_EVENT_TYPE", Bridge.PROPERTY_CHANGE);
                        eventParameters.put("EVENT_TYPE", Bridge.CONFERENCE_EVENT);
                        eventParameters.put("RECPLAY_FILENAME", newValue);
                    } else if (property.equals(com.jaltatia.conferencing.api.acp.control.Conference.HELP_QUEUE_JOIN_TIME)) {
                        eventParameters.put("CONFERENCE_ID", conferenceId);
                        eventParameters.put("SUB_EVENT_TYPE", Bridge.STATE_CHANGE);
                        eventParameters.put("EVENT_TYPE", Bridge.CONFERENCE_EVENT);

                        if (newValue == null) {
                            eventParameters.put("IS_HELP_REQ", false);
                        } else {
                            eventParameters.put("IS_HELP_REQ", true);
                        }
                    } else if (property.equals(com.jaltatia.conferencing.api.acp.control.Conference.STATE)) {
                        dealWithStateChange(evt);
                    } else if (property.equals(com.jaltatia.conferencing.api.acp.control.Conference.MESSAGE_SET)) {
                        eventParameters.put("CONFERENCE_ID", conferenceId);
                        eventParameters.put("SUB_EVENT_TYPE", Bridge.PROPERTY_CHANGE);
                        eventParameters.put("EVENT_TYPE", Bridge.CONFERENCE_EVENT);
                        // The prompt set number comes from the message set name after its last
                        // underscore, so a set named msgs_7 gives 7. A name without an underscore
                        // is parsed whole, and a non-numeric suffix throws, which the outer catch
                        // logs.
                        Integer promptSet = new Integer(((MessageSet) newValue).getName().substring(((MessageSet) newValue).getName().lastIndexOf("_") + 1));
                        eventParameters.put("PROMPT_SET", promptSet);
                    }
                }

                // Properties not handled above leave the table empty, so nothing is sent for them.
                // The STATE branch sends its events through dealWithStateChange instead.
                if (eventParameters.size() > 0) {
                    ACPEvent propertyChangeEvent = new ACPEvent(eventParameters, null);
                    dispatchEvents(propertyChangeEvent);
                }
            } catch (Throwable t) {
                LOGGER.log(Level.SEVERE, t, LogMessages.ACPB0040);
            }
        }

        /**
         * Diffs the old and new state sets. A mapped state that appears sets its BCAPI flag to
         * true, one that disappears sets it to false, and all flags go out in one STATE_CHANGE
         * event. Recording, paused and playback states send a separate recording event per changed
         * state, so entering RECORDING_MODE and PAUSED together sends two.
         */
        private void dealWithStateChange(PropertyChangeEvent evt) {

            Hashtable<String, Object> stateChangeEventParams = new Hashtable<String, Object>();
            stateChangeEventParams.put("CONFERENCE_ID", conferenceId);
            stateChangeEventParams.put("EVENT_TYPE", Bridge.CONFERENCE_EVENT);
            stateChangeEventParams.put("SUB_EVENT_TYPE", Bridge.STATE_CHANGE);

            int initialSize = stateChangeEventParams.size();

            Set currentStates = (Set) evt.getNewValue();
            Set oldStates = (Set) evt.getOldValue();
            if (currentStates != null) {
                for (Object currentState : currentStates.toArray()) {
                    if (!oldStates.contains(currentState)) {
                        if (acpStateToBcapiNameMap.containsKey(currentState)) {
                            String property = acpStateToBcapiNameMap.get(currentState);
                            stateChangeEventParams.put(property, true);
                        } else if (acpRecodingStates.contains(currentState)) {
                            createRecordingPropertyChangeEvent();
                        }
                    }
                }
            }
            if (oldStates != null) {
                for (Object oldState : oldStates.toArray()) {
                    if (!currentStates.contains(oldState)) {
                        if (acpStateToBcapiNameMap.containsKey(oldState)) {
                            String property = acpStateToBcapiNameMap.get(oldState);
                            stateChangeEventParams.put(property, false);
                        } else if (acpRecodingStates.contains(oldState)) {
                            createRecordingPropertyChangeEvent();
                        }
                    }
                }
            }
            if (stateChangeEventParams.size() > initialSize) {
                ACPEvent acpEvent = new ACPEvent(stateChangeEventParams, null);
                dispatchEvents(acpEvent);
            }
        }

        /**
         * Always dispatches, even with only the three header entries. RECPLAY_FILENAME is added
         * only when the file name differs from the last one reported, and recordingFilename is
         * updated to it.
         */
        public void createRecordingPropertyChangeEvent() {
            Hashtable<String, Object> recordingPropertyEventParams = new Hashtable<String, Object>();
            recordingPropertyEventParams.put("CONFERENCE_ID", conferenceId);
            recordingPropertyEventParams.put("EVENT_TYPE", Bridge.CONFERENCE_EVENT);
            recordingPropertyEventParams.put("SUB_EVENT_TYPE", Bridge.PROPERTY_CHANGE);

            if (conference.getPropertyValue(recordingFileNameStr) != null && !recordingFilename.equals(conference.getPropertyValue(recordingFileNameStr))) {
                recordingFilename = (String) conference.getPropertyValue(recordingFileNameStr);
                recordingPropertyEventParams.put("RECPLAY_FILENAME", recordingFilename);
            }
            ACPEvent acpEvent = new ACPEvent(recordingPropertyEventParams, null);
            dispatchEvents(acpEvent);
        }

        /**
         * Backlog hooks: the largest int is returned as the backlog limit and every warning
         * returns true. A purge is only logged with its count and source.
         */
        @Override
        public int getEventBacklogLimit() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean eventBacklogWarning(@SuppressWarnings("unused") Object source, @SuppressWarnings("unused") int eventCount) {
            return true;
        }

        @Override
        public void eventBacklogPurged(Object source, int eventCount) {
            LOGGER.log(Level.SEVERE, LogMessage.make("Event backlog! Purging {0} events from {1}"), new Object[]{eventCount, source});
        }
    }

    /**
     * Each event goes first to this conference's own dispatcher, for listeners added with
     * register, and then to the bridge.
     */
    public void dispatchEvents(ACPEvent event) {
        conferenceEventDispatcher.addEvent(event);
        bridge.dispatchEvents(event);
    }

    /**
     * Returns the raw MODERATOR_CODES set, which may be null. getParameter("MODERATOR_CODE"), by
     * contrast, returns only its first element.
     */
    Set<String> getModeratorPasscodes() {
        return (Set<String>) conference.getPropertyValue(com.jaltatia.conferencing.api.acp.control.Conference.MODERATOR_CODES);
    }
}
