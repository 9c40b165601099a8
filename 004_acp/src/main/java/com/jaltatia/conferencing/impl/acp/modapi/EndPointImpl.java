/*
 * Represents one bridge channel as a conferencing end point. Status tag streams from the
 * connection become properties, states and conference membership, and requested verbs become
 * protocol commands. statusUpdate is the inbound path: the constructor calls it with the full
 * status and the connection later calls it with deltas. It stores channel-state fields under
 * modapiStateLock and conference-number fields under confNumbersLock, signalling each lock's
 * condition. The static PERFORMERS map holds one performer per verb; most submit a task that sends
 * a command, waits for the acknowledgement and then waits on one of those conditions until
 * statusUpdate reports the effect.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.CPEndPointAuthentication;
import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.EndPointContainer;
import com.jaltatia.conferencing.api.acp.control.EndPointQueue;
import com.jaltatia.conferencing.api.acp.control.Filter;
import com.jaltatia.conferencing.api.acp.control.Filters;
import com.jaltatia.conferencing.api.acp.control.MediaResourcePool;
import com.jaltatia.conferencing.api.acp.control.MediaSource;
import com.jaltatia.conferencing.api.acp.control.MessageSet;
import com.jaltatia.conferencing.api.acp.control.PropertyType;
import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.States;
import com.jaltatia.conferencing.api.acp.control.events.DTMFListener;
import com.jaltatia.conferencing.api.acp.control.exceptions.OperationCancelledException;
import com.jaltatia.conferencing.api.acp.control.exceptions.OperationExecutionException;
import com.jaltatia.conferencing.api.acp.control.operations.AbortSignalToNoiseRatioMeasurement;
import com.jaltatia.conferencing.api.acp.control.operations.Access;
import com.jaltatia.conferencing.api.acp.control.operations.CancelHelp;
import com.jaltatia.conferencing.api.acp.control.operations.CompletedFuture;
import com.jaltatia.conferencing.api.acp.control.operations.ConferencingProviderLink;
import com.jaltatia.conferencing.api.acp.control.operations.DTMFRegeneration;
import com.jaltatia.conferencing.api.acp.control.operations.Disconnect;
import com.jaltatia.conferencing.api.acp.control.operations.Fault;
import com.jaltatia.conferencing.api.acp.control.operations.Hold;
import com.jaltatia.conferencing.api.acp.control.operations.MeasureDTMFSignalToNoiseRatio;
import com.jaltatia.conferencing.api.acp.control.operations.MeasureSignalToNoiseRatio;
import com.jaltatia.conferencing.api.acp.control.operations.Moderator;
import com.jaltatia.conferencing.api.acp.control.operations.ModifyDetails;
import com.jaltatia.conferencing.api.acp.control.operations.Mute;
import com.jaltatia.conferencing.api.acp.control.operations.Observe;
import com.jaltatia.conferencing.api.acp.control.operations.PlaceInConference;
import com.jaltatia.conferencing.api.acp.control.operations.PlaceInMainConference;
import com.jaltatia.conferencing.api.acp.control.operations.PlaceInSubconference;
import com.jaltatia.conferencing.api.acp.control.operations.PlayAndCollect;
import com.jaltatia.conferencing.api.acp.control.operations.PlayConferenceRoster;
import com.jaltatia.conferencing.api.acp.control.operations.PlayMessage;
import com.jaltatia.conferencing.api.acp.control.operations.PlayParticipantName;
import com.jaltatia.conferencing.api.acp.control.operations.PollingAssist;
import com.jaltatia.conferencing.api.acp.control.operations.PollingReset;
import com.jaltatia.conferencing.api.acp.control.operations.QACancelQuestion;
import com.jaltatia.conferencing.api.acp.control.operations.QAFinishedQuestion;
import com.jaltatia.conferencing.api.acp.control.operations.QAHaveQuestion;
import com.jaltatia.conferencing.api.acp.control.operations.QAMoveQuestion;
import com.jaltatia.conferencing.api.acp.control.operations.QANextQuestion;
import com.jaltatia.conferencing.api.acp.control.operations.QAPostponeQuestion;
import com.jaltatia.conferencing.api.acp.control.operations.RequestHelp;
import com.jaltatia.conferencing.api.acp.control.operations.SendDTMF;
import com.jaltatia.conferencing.api.acp.control.operations.Silence;
import com.jaltatia.conferencing.api.acp.control.operations.StateChange;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;
import com.jaltatia.conferencing.api.asn1.stream.ASN1EventFactory;
import com.jaltatia.conferencing.api.asn1.stream.events.ASN1Event;
import com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag;
import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.messages.AccessChannel;
import com.jaltatia.conferencing.api.modapi.protocol.messages.AddToSubconference;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelAccessed;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelDial;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelHangup;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelPutOnHold;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelTakeOffHold;
import com.jaltatia.conferencing.api.modapi.protocol.messages.CommandAck;
import com.jaltatia.conferencing.api.modapi.protocol.messages.InterceptEnd;
import com.jaltatia.conferencing.api.modapi.protocol.messages.InterceptStart;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ManageQASession;
import com.jaltatia.conferencing.api.modapi.protocol.messages.MeasureChannelSNR;
import com.jaltatia.conferencing.api.modapi.protocol.messages.MuteAck;
import com.jaltatia.conferencing.api.modapi.protocol.messages.MuteOperator;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlaceChannelInConference;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlayAndCollectAnyDTMF;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlayAndCollectExactMatch;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlayAndCollectLimitedMatch;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlayLineInfo;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlayRoster;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PollCommand;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ReleaseChannel;
import com.jaltatia.conferencing.api.modapi.protocol.messages.RemoveFromSubconference;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SetChannelFlags;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SetHelpRequestState;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Status;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SystemConfiguration;
import com.jaltatia.conferencing.api.modapi.protocol.types.BridgeFeature;
import com.jaltatia.conferencing.api.modapi.protocol.types.ChannelDisconnectReason;
import com.jaltatia.conferencing.api.modapi.protocol.types.ChannelFlag;
import com.jaltatia.conferencing.api.modapi.protocol.types.ChannelState;
import com.jaltatia.conferencing.api.modapi.protocol.types.ChannelSubState;
import com.jaltatia.conferencing.api.modapi.protocol.types.HelpRequestType;
import com.jaltatia.conferencing.api.modapi.protocol.types.LinePlayActionType;
import com.jaltatia.conferencing.api.modapi.protocol.types.PollCommandType;
import com.jaltatia.conferencing.impl.acp.common.ActiveObject;
import com.jaltatia.conferencing.impl.acp.common.DefaultEndPointImpl;
import com.jaltatia.conferencing.impl.acp.common.DefaultPerformer;
import com.jaltatia.conferencing.impl.acp.common.InnerConferencingObject;
import com.jaltatia.conferencing.impl.acp.common.Performer;
import com.jaltatia.conferencing.impl.acp.common.util.FilteredCheckedCollection;
import com.jaltatia.conferencing.impl.acp.modapi.events.PlayAndCollectEvent;
import com.jaltatia.conferencing.impl.acp.modapi.events.PlayAndCollectListener;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One instance per channel number. Performers never write the channel fields directly; state,
 * conference numbers and properties change only when the bridge reports them through statusUpdate.
 * Getters therefore show the last reported status, not the result of a command that is still in
 * flight.
 */
public class EndPointImpl
extends DefaultEndPointImpl<EndPointImpl, EndPointId, ConnectionImpl>
implements ActiveObject {
    /**
     * These strings are also used as property names in the constructor and in statusUpdate, where
     * they are written out literally. Renaming a constant therefore does not rename the property
     * it stands for.
     */
    protected static final String CHANNEL_NUMBER = "modapi.channelNumber";
    protected static final String PLABACK_FILENAME = "modapi.playbackFilename";
    /**
     * Public name of the descriptor that statusUpdate fills from tag 781; the constructor
     * registers it under the same literal string.
     */
    public static final String CONFERENCE_TIME_IN_MINUTES = "conferenceTimeInMinutes";
    private static final Logger LOGGER = Logger.getLogger(EndPointImpl.class);
    /**
     * One factory shared by all instances; it builds the primitive tags that go into Status
     * commands.
     */
    private static final ASN1EventFactory ASN_1_EVENT_FACTORY = ASN1EventFactory.newInstance();
    /**
     * Read from the configuration once, at construction. It picks the initial state, keeps
     * CONFERENCING_PROVIDER_LINK set for LINK channels whatever tag 870 says, and limits the
     * ConferencingProviderLink verb to USER channels.
     */
    private final SystemConfiguration.ChannelType channelType;
    /**
     * Guards modapiConferenceNumber, modapiPrevConferenceNumber, parentConference and
     * owningConferenceId. Performers take this lock before sending a command whose effect they
     * then await on confNumbersChanged. statusUpdate needs the same lock to signal, and await
     * releases it, so the signal cannot slip in between the send and the wait.
     */
    private final ReentrantLock confNumbersLock = new ReentrantLock();
    private final Condition confNumbersChanged = this.confNumbersLock.newCondition();
    /**
     * Current and previous conference numbers as last reported by tags 779 and 832. Both start at
     * 0. statusUpdate replaces them only when the set of containers computed from them changes.
     */
    private int modapiConferenceNumber = 0;
    private int modapiPrevConferenceNumber = 0;
    /**
     * The conference object cached by statusUpdate when it resolves membership.
     * getParentConference does not use it; that method looks up the real conference number on
     * every call.
     */
    private BaseConferenceImpl parentConference = null;
    /**
     * Id at the top of the parent chain when membership was last resolved. When it changes, a new
     * moderator or conferee authentication is issued and AUTHENTICATING is cleared.
     */
    private ConferenceId owningConferenceId = null;
    /**
     * Guards the two seized flags, the channel state and the substate. The condition is signalled
     * on each change, and Disconnect waits on it for the channel to go idle.
     */
    private final ReentrantLock modapiStateLock = new ReentrantLock();
    private final Condition modapiStateChanged = this.modapiStateLock.newCondition();
    /**
     * Seized-in and seized-out flags. ESTABLISHING is set exactly when they differ, and either one
     * being true keeps the end point active.
     */
    private boolean modapiSeizedOut = false;
    private boolean modapiSeizedIn = false;
    /**
     * Starts at CP_IDLE with no seizure, so a new instance counts as inactive until its initial
     * status says otherwise.
     */
    private ChannelState modapiState = ChannelState.CP_IDLE;
    private ChannelSubState modapiSubState = ChannelSubState.SS_NULL;
    /**
     * Signalled at the end of each statusUpdate call, whether or not anything changed.
     * ModifyDetails waits on it to recheck the properties it expects to change.
     */
    private final ReentrantLock statusUpdateLock = new ReentrantLock();
    private final Condition statusUpdate = this.statusUpdateLock.newCondition();
    /**
     * Matches end points that have this instance's id. It is passed when registering DTMF and
     * play-and-collect listeners, so the connection's processors deliver only this channel's
     * events to them.
     */
    private final Filter<EndPoint> thisFilter = new Filter<EndPoint>(){

        public boolean matches(EndPoint instance) {
            return EndPointImpl.this.getId().equals(instance.getId());
        }
    };
    /**
     * Seconds that a play-and-collect waits for digits after its command is acknowledged.
     */
    private static final int LONG_TIME = 300;
    /**
     * Seconds used for most command-response waits and condition waits in the performers.
     */
    private static final long SHORT_TIME = 10L;
    /**
     * Built once for the class, with one anonymous EndPointImplSecPerformer per verb. Every
     * checkAvailable, checkEnabled, checkEnabledAs and checkEnabledFor override below first
     * requires the superclass result, so overrides can only narrow what the base allows.
     * checkAvailable looks at the connection's capabilities, checkEnabled at this end point's
     * state, and the As/For variants at the caller's authentication. perform stores the result
     * future on the operation.
     */
    private static final Map<Verb, Performer<EndPointImpl, ?>> PERFORMERS = DefaultPerformer.buildPerformerMap(new EndPointImplSecPerformer<Mute>(Verb.MUTE, StdSecPerformer.SecLevel.CONFEREE){

        @Override
        protected boolean checkAvailable(ConnectionImpl connection) {
            // Mute is offered only when the bridge configuration enables conferee mute.
            return super.checkAvailable(connection) && connection.getConfig().isConfereeMuteEnabled();
        }

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            // Mute cannot be changed while the channel is silenced, is a provider link, or is
            // playing a message.
            return super.checkEnabled(instance) && !instance.isInState(States.SILENCED) && !instance.isInState(States.CONFERENCING_PROVIDER_LINK) && !instance.isInState(States.MESSAGE_PLAYBACK);
        }

        @Override
        protected boolean checkEnabledAs(EndPointImpl instance, Class<? extends CPAuthentication> authClass) {
            // For an authentication class that is ConnectionImpl or a subclass of it, the verb is
            // disabled while MUTED is set; other classes are not affected by the current mute
            // state.
            return super.checkEnabledAs(instance, authClass) && (!ConnectionImpl.class.isAssignableFrom(authClass) || !instance.isInState(States.MUTED));
        }

        @Override
        protected boolean checkEnabledFor(EndPointImpl instance, CPAuthentication authentication) {
            // Decides per caller. The end point's own authentication may always toggle its mute. A
            // moderator may do so only while the end point is not muted and belongs to the
            // conference the moderator is authenticated for. Any other authentication that passed
            // the base check is allowed.
            if (!super.checkEnabledFor(instance, authentication)) {
                return false;
            }
            if (instance.getAuthentication() == authentication || instance.getAuthentication().equals(authentication)) {
                return true;
            }
            if (authentication instanceof CPAuthModerator) {
                CPAuthModerator moderator = (CPAuthModerator)authentication;
                // Membership is checked by asking the moderator's conference for this id and
                // comparing the result with this instance. An end point that appears in a
                // different conference object, or in none, fails the check.
                BaseConferenceImpl conf = (BaseConferenceImpl)instance.getConnection().lookupConference(moderator.getConferenceId());
                return !instance.isInState(States.MUTED) && conf != null && instance.equals(conf.lookupEndPoint(instance.getId()));
            }
            return true;
        }

        @Override
        public void perform(Mute operation, CPAuthentication authentication, EndPointImpl instance) {
            // Sends a Status command with tag 875 for this channel, and the mode evaluated against
            // the current MUTED flag picks 1 or 0 as the value. statusUpdate maps the same tag
            // back to MUTED, so the state changes only when the bridge echoes it.
            operation.set(EndPointImpl.successOnStatusCmdAck(instance, authentication, 875, operation.getMode().eval(instance.getState().contains(States.MUTED), 1, 0)));
        }
    }, new EndPointImplSecPerformer<SendDTMF>(Verb.SEND_DTMF, StdSecPerformer.SecLevel.CONFEREE){

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            // Digits cannot be sent while the call is still being set up or while a message is
            // playing.
            return super.checkEnabled(instance) && !instance.isInState(States.ESTABLISHING) && !instance.isInState(States.MESSAGE_PLAYBACK);
        }

        @Override
        public void perform(SendDTMF operation, CPAuthentication authentication, EndPointImpl instance) {
            // Dials the requested digits on the channel without blocking and appends them to any
            // dial string already in progress. The future completes through successOnCmdAck.
            ChannelDial cmd = new ChannelDial();
            cmd.setChannelNumber(instance.getId().getChannelNumber());
            cmd.setBlocking(false);
            cmd.setDialString(operation.getDtmf());
            cmd.setAppend(true);
            operation.set(EndPointImpl.successOnCmdAck(instance, authentication, cmd));
        }
    }, new EndPointImplSecPerformer<ModifyDetails>(Verb.MODIFY_DETAILS){

        // Works in three steps. It builds the Status tags and the set of accepted property names,
        // then rejects the request if validating and any property was not accepted. Finally it
        // submits a task that sends the tags and waits up to 5 seconds for statusUpdate to report
        // the new values.
        @Override
        public void perform(ModifyDetails operation, CPAuthentication authentication, EndPointImpl instance) {
            final List<ASN1Event> events = new ArrayList<>();
            // The first tag carries the channel number so the Status command targets this channel.
            // PlayMessage and successOnStatusCmdAck use the same first tag.
            events.add(ASN_1_EVENT_FACTORY.createPrimitiveTag(0, 777, instance.getId().getChannelNumber()));
            final Set<String> valid = new HashSet<>();
            // Name and Q&A priority travel together in tag 1033, because statusUpdate reads a
            // leading '@', '+' or '=' on the reported name as the priority. A request that sets
            // only one of the two fills in the other from the current value.
            if (operation.getPropertyValues().containsKey(EndPoint.NAME) || operation.getPropertyValues().containsKey(EndPoint.QA_PRIORITY)) {
                String confName = operation.getPropertyValues().containsKey(EndPoint.NAME) ? (String)operation.getPropertyValues().get(EndPoint.NAME) : instance.getName();
                Object priority = operation.getPropertyValues().containsKey(EndPoint.QA_PRIORITY) ? operation.getPropertyValues().get(EndPoint.QA_PRIORITY) : instance.getQAPriority();
                // A priority that is not a QAPriorityImpl, including null, is replaced by the
                // current priority, so the prefix is still computed. The same value is not marked
                // valid in the loop below, so validation still rejects it.
                if (!(priority instanceof QAPriorityImpl)) {
                    priority = instance.getQAPriority();
                }
                // Moderators get the moderator prefix whatever priority was requested.
                if (instance.isInState(States.MODERATOR)) {
                    events.add(ASN_1_EVENT_FACTORY.createPrimitiveTag(0, 1033, QAPriorityImpl.applyModeratorPrefix(confName)));
                } else {
                    events.add(ASN_1_EVENT_FACTORY.createPrimitiveTag(0, 1033, ((QAPriorityImpl)priority).applyPrefix(confName)));
                }
            }
            boolean customFieldsChanged = false;
            // Marks each property the protocol can carry as valid and adds its tag. NAME and a
            // well-typed QA_PRIORITY already have their tag from above. Keys not matched by any
            // branch are left out of valid.
            for (Map.Entry<String, Object> entry : operation.getPropertyValues().entrySet()) {
                String name = entry.getKey();
                if (EndPoint.NAME.equals(name)) {
                    valid.add(name);
                    continue;
                }
                if (EndPoint.QA_PRIORITY.equals(name)) {
                    if (operation.getPropertyValues().get(EndPoint.QA_PRIORITY) instanceof QAPriorityImpl) {
                        valid.add(name);
                    }
                    continue;
                }
                if (EndPoint.CALL_TYPE_DESCRIPTION.equals(name)) {
                    events.add(ASN_1_EVENT_FACTORY.createPrimitiveTag(0, 1025, entry.getValue().toString()));
                    valid.add(name);
                    continue;
                }
                if (EndPoint.ORGANIZATION_NAME.equals(name)) {
                    events.add(ASN_1_EVENT_FACTORY.createPrimitiveTag(0, 1026, entry.getValue().toString()));
                    valid.add(name);
                    continue;
                }
                if (EndPoint.AUXILIARY_CODE.equals(name)) {
                    events.add(ASN_1_EVENT_FACTORY.createPrimitiveTag(0, 1060, entry.getValue().toString()));
                    valid.add(name);
                    continue;
                }
                // Positions 0 to 2 of the list map to tags 1056, 1057 and 1058. Null entries and
                // positions past the list's end are skipped, so ["a", null] sends only the first
                // field. A value that is not a List fails this test and ends up invalid.
                if (EndPoint.CUSTOM_FIELDS.equals(name) && entry.getValue() instanceof List) {
                    List<?> value = (List<?>)entry.getValue();
                    if (value.size() >= 1 && value.get(0) != null) {
                        events.add(ASN_1_EVENT_FACTORY.createPrimitiveTag(0, 1056, value.get(0).toString()));
                        // Set when any sent field differs from the current one. Example: current
                        // ["a","b","c"] and requested ["a","x"] gives true because of position 1.
                        customFieldsChanged = !instance.getCustomFields().get(0).equals(value.get(0)) || customFieldsChanged;
                    }
                    if (value.size() >= 2 && value.get(1) != null) {
                        events.add(ASN_1_EVENT_FACTORY.createPrimitiveTag(0, 1057, value.get(1).toString()));
                        customFieldsChanged = !instance.getCustomFields().get(1).equals(value.get(1)) || customFieldsChanged;
                    }
                    if (value.size() >= 3 && value.get(2) != null) {
                        events.add(ASN_1_EVENT_FACTORY.createPrimitiveTag(0, 1058, value.get(2).toString()));
                        customFieldsChanged = !instance.getCustomFields().get(2).equals(value.get(2)) || customFieldsChanged;
                    }
                    valid.add(name);
                    continue;
                }
                if (EndPoint.FROM_DISPLAY.equals(name)) {
                    events.add(ASN_1_EVENT_FACTORY.createPrimitiveTag(0, 1049, entry.getValue().toString()));
                    valid.add(name);
                    continue;
                }
                // A message set is accepted only as a MessageSetImpl. Its type goes into tag 873,
                // which statusUpdate reads back into MESSAGE_SET.
                if (!EndPoint.MESSAGE_SET.equals(name) || !(entry.getValue() instanceof MessageSetImpl)) continue;
                MessageSetImpl promptSet = (MessageSetImpl)entry.getValue();
                events.add(ASN_1_EVENT_FACTORY.createPrimitiveTag(0, 873, promptSet.getType()));
                valid.add(name);
            }
            // When validating, a single unaccepted key fails the whole request before anything is
            // sent. Example: {NAME:"Ann", "foo":1} gives one valid name against two keys, and the
            // exception lists only "foo".
            if (operation.isValidating() && valid.size() != operation.getPropertyValues().size()) {
                HashMap badProperties = new HashMap();
                for (Map.Entry entry : operation.getPropertyValues().entrySet()) {
                    if (valid.contains(entry.getKey())) continue;
                    badProperties.put(entry.getKey(), entry.getValue());
                }
                throw new OperationExecutionException(LOGGER.format(LogMessages.EPI0031, instance, badProperties));
            }
            // Copied into effectively final locals so the anonymous task can capture them.
            final ConnectionImpl connection = instance.getConnection();
            final boolean customFieldsModified = customFieldsChanged;
            operation.set(connection.submit(new Callable<Set<String>>(){

                @Override
                public Set<String> call() throws Exception {
                    // Records the current value of each requested property that is not already at
                    // the requested value. Entries leave this map once statusUpdate has moved the
                    // property away from the recorded value.
                    Map<String, Object> deltas = new HashMap<>();
                    // Validating requests consider only accepted names; non-validating ones
                    // consider every requested key.
                    for (String property : operation.isValidating() ? valid : operation.getPropertyValues().keySet()) {
                        if (instance.getPropertyValue(property).equals(operation.getPropertyValues().get(property))) continue;
                        // When the request includes custom fields, each differing property is
                        // recorded only if some custom field really changed. Otherwise the loop
                        // records nothing and the task does not wait.
                        if (operation.getPropertyValues().keySet().contains(Conference.CUSTOM_FIELDS)) {
                            if (!customFieldsModified) continue;
                            deltas.put(property, instance.getPropertyValue(property));
                            continue;
                        }
                        deltas.put(property, instance.getPropertyValue(property));
                    }
                    // Waits at most SHORT_TIME seconds for the response. The first message must be
                    // a CommandAck, otherwise the task fails with an IOException.
                    List rsp = instance.send(authentication, new Status(events)).get(SHORT_TIME, TimeUnit.SECONDS);
                    if (!(rsp.iterator().next() instanceof CommandAck)) {
                        throw new IOException(LOGGER.format(LogMessages.EPI0030, instance, rsp));
                    }
                    // The lock is taken before the first check so that a statusUpdate arriving
                    // between the check and the wait cannot be lost; statusUpdate signals under
                    // this lock.
                    instance.statusUpdateLock.lock();
                    try {
                        EndPointImpl.checkChanges(deltas, instance);
                        // One overall deadline of 5000 ms. Each signal rechecks the map, and the
                        // loop stops when the map is empty, the deadline passes, or await times
                        // out.
                        long end = System.currentTimeMillis() + 5000L;
                        for (long waitTime = end - System.currentTimeMillis(); !deltas.isEmpty() && waitTime > 0L && instance.statusUpdate.await(waitTime, TimeUnit.MILLISECONDS); waitTime = end - System.currentTimeMillis()) {
                            EndPointImpl.checkChanges(deltas, instance);
                        }
                        // Properties still unchanged after the wait are reported with their
                        // requested values, not their current ones.
                        if (!deltas.isEmpty()) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            for (Map.Entry<String, Object> entry : deltas.entrySet()) {
                                map.put(entry.getKey(), operation.getPropertyValues().get(entry.getKey()));
                            }
                            throw new OperationExecutionException(LOGGER.format(LogMessages.EPI0032, instance, map));
                        }
                        // The future yields the accepted names. For a non-validating request this
                        // can be fewer names than were requested.
                        return valid;
                    }
                    finally {
                        instance.statusUpdateLock.unlock();
                    }
                }

            }));
        }

    }, new EndPointImplSecPerformer<Moderator>(Verb.MODERATOR){

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            // Requires an active owning conference. Moderator status can be toggled when that
            // conference has moderator codes, or when it has no conferee codes at all. A
            // conference with only conferee codes disables the verb.
            if (super.checkEnabled(instance)) {
                BaseConferenceImpl owningConference = instance.getOwningConference();
                if (owningConference != null) {
                    return !owningConference.getModeratorCodes().isEmpty() || owningConference.getConfereeCodes().isEmpty();
                }
                return false;
            }
            return false;
        }

        @Override
        public void perform(Moderator operation, CPAuthentication authentication, EndPointImpl instance) {
            // Tag 823 carries the requested moderator value. statusUpdate maps both 823 and 887
            // back to MODERATOR.
            operation.set(EndPointImpl.successOnStatusCmdAck(instance, authentication, 823, operation.getMode().eval(instance.getState().contains(States.MODERATOR), 1, 0)));
        }
    }, new EndPointImplSecPerformer<QANextQuestion>(Verb.QA_NEXT_QUESTION){

        @Override
        protected boolean checkAvailable(ConnectionImpl connection) {
            // All Q&A verbs require the bridge to advertise the Q_AND_A feature.
            return super.checkAvailable(connection) && connection.getBridgeFeatures().contains(BridgeFeature.Q_AND_A);
        }

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            // Needs a channel that has a question and is observe-only, and is not a moderator,
            // provider link, still establishing or authenticating.
            if (!super.checkEnabled(instance) || !instance.isInState(States.QA_HAS_QUESTION) || !instance.isInState(States.OBSERVE_ONLY) || instance.isInState(States.MODERATOR) || instance.isInState(States.CONFERENCING_PROVIDER_LINK) || instance.isInState(States.ESTABLISHING) || instance.isInState(States.AUTHENTICATING)) {
                return false;
            }
            // The parent must be an active, non-access conference in QA_MODE.
            BaseConferenceImpl conf = instance.getParentConference();
            if (conf != null && conf.isInState(States.QA_MODE) && !conf.isAccessConference()) {
                // The Q&A queue is looked up under an id derived from the conference. If it is
                // missing, the verb is disabled and a FINE message is logged.
                EndPointQueue queue = conf.lookupChild(EndPointQueue.class, new QASessionQueueId(conf));
                if (queue == null) {
                    LOGGER.log(Level.FINE, LogMessages.EPI0001);
                    return false;
                }
                // Enabled only when no queued end point lacks OBSERVE_ONLY, so no other queued
                // channel is currently out of observe-only.
                return queue.getEndPoints(new Filter[]{Filters.stateExcludesAny(new State[]{States.OBSERVE_ONLY})}).isEmpty();
            }
            return false;
        }

        @Override
        public void perform(QANextQuestion operation, CPAuthentication authentication, EndPointImpl instance) {
            operation.set(instance.getConnection().submit(new Callable<EndPoint>(){

                @Override
                public EndPoint call() throws Exception {
                    // Sends the TALK_EX flag for this channel in its current conference.
                    // QAFinishedQuestion sends the same flag.
                    ManageQASession cmd = new ManageQASession();
                    cmd.setFlags(Collections.singleton(ManageQASession.Flags.OPAPI_QAFLGS_CHAN_TALK_EX));
                    cmd.setChannelNumber(instance.getId().getChannelNumber());
                    cmd.setConferenceNumber(instance.getModapiConferenceNumber());
                    List resp = instance.getConnection().send(authentication, cmd).get(SHORT_TIME, TimeUnit.SECONDS);
                    // Dynamic verbs are refreshed after any response, acknowledged or not.
                    instance.updateDynamicVerbs();
                    if (resp.iterator().next() instanceof CommandAck) {
                        // After an acknowledgement the future yields the end point the connection
                        // holds for this channel number; any other response logs a warning and
                        // yields null.
                        EndPoint ep = instance.getConnection().lookupEndPoint(instance.getId().getChannelNumber());
                        LOGGER.log(Level.INFO, LogMessages.EPI0002, cmd, ep);
                        return ep;
                    }
                    LOGGER.log(Level.WARNING, LogMessages.EPI0003, new Object[]{cmd, resp});
                    return null;
                }
            }));
        }
    }, new EndPointImplSecPerformer<QACancelQuestion>(Verb.QA_CANCEL_QUESTION){

        @Override
        protected boolean checkAvailable(ConnectionImpl connection) {
            return super.checkAvailable(connection) && connection.getBridgeFeatures().contains(BridgeFeature.Q_AND_A);
        }

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            // Same gate as QANextQuestion, with MESSAGE_PLAYBACK also blocking it, but without the
            // queue check.
            if (!super.checkEnabled(instance) || !instance.getState().contains(States.QA_HAS_QUESTION) || !instance.getState().contains(States.OBSERVE_ONLY) || instance.getState().contains(States.MODERATOR) || instance.isInState(States.CONFERENCING_PROVIDER_LINK) || instance.isInState(States.ESTABLISHING) || instance.isInState(States.AUTHENTICATING) || instance.isInState(States.MESSAGE_PLAYBACK)) {
                return false;
            }
            BaseConferenceImpl conf = instance.getParentConference();
            if (conf != null && conf.isInState(States.QA_MODE) && !conf.isAccessConference()) {
                return true;
            }
            return false;
        }

        @Override
        public void perform(QACancelQuestion operation, CPAuthentication authentication, EndPointImpl instance) {
            operation.set(instance.getConnection().submit(new Callable<Boolean>(){

                @Override
                public Boolean call() throws Exception {
                    ManageQASession cmd = new ManageQASession();
                    // CHAN_DELETE for this channel. The future yields TRUE only when the first
                    // response is a CommandAck.
                    cmd.setFlags(Collections.singleton(ManageQASession.Flags.OPAPI_QAFLGS_CHAN_DELETE));
                    cmd.setChannelNumber(instance.getId().getChannelNumber());
                    cmd.setConferenceNumber(instance.getModapiConferenceNumber());
                    List resp = instance.getConnection().send(authentication, cmd).get(SHORT_TIME, TimeUnit.SECONDS);
                    instance.updateDynamicVerbs();
                    if (resp.iterator().next() instanceof CommandAck) {
                        LOGGER.log(Level.INFO, LogMessages.EPI0004, cmd);
                        return Boolean.TRUE;
                    }
                    LOGGER.log(Level.WARNING, LogMessages.EPI0005, new Object[]{cmd, resp});
                    return Boolean.FALSE;
                }
            }));
        }
    }, new EndPointImplSecPerformer<QAHaveQuestion>(Verb.QA_HAVE_QUESTION){

        @Override
        protected boolean checkAvailable(ConnectionImpl connection) {
            // Raising a question also requires the protocol version to compare at or above
            // MX_5_1_SP1A.
            return super.checkAvailable(connection) && connection.getBridgeFeatures().contains(BridgeFeature.Q_AND_A) && connection.compareProtocolVersion(ConnectionImpl.MX_5_1_SP1A) >= 0;
        }

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            // The opposite of the other Q&A gates on QA_HAS_QUESTION: the channel must not have a
            // question yet, but must be observe-only.
            if (!super.checkEnabled(instance) || instance.getState().contains(States.QA_HAS_QUESTION) || !instance.getState().contains(States.OBSERVE_ONLY) || instance.getState().contains(States.MODERATOR) || instance.isInState(States.CONFERENCING_PROVIDER_LINK) || instance.isInState(States.ESTABLISHING) || instance.isInState(States.AUTHENTICATING)) {
                return false;
            }
            BaseConferenceImpl conf = instance.getParentConference();
            if (conf != null && conf.isInState(States.QA_MODE) && !conf.isAccessConference()) {
                return true;
            }
            return false;
        }

        @Override
        public void perform(QAHaveQuestion operation, CPAuthentication authentication, EndPointImpl instance) {
            operation.set(instance.getConnection().submit(new Callable<Boolean>(){

                @Override
                public Boolean call() throws Exception {
                    ManageQASession cmd = new ManageQASession();
                    // CMD_EX with the CHAN_ADD command for this channel. The future yields TRUE
                    // only on an acknowledgement.
                    cmd.setFlags(Collections.singleton(ManageQASession.Flags.OPAPI_QAFLGS_CHAN_CMD_EX));
                    cmd.setChannelNumber(instance.getId().getChannelNumber());
                    cmd.setConferenceNumber(instance.getModapiConferenceNumber());
                    cmd.setChannelCommand(ManageQASession.ChanCommand.OPAPI_QACMDEX_CHAN_ADD);
                    List resp = instance.getConnection().send(authentication, cmd).get(SHORT_TIME, TimeUnit.SECONDS);
                    instance.updateDynamicVerbs();
                    if (resp.iterator().next() instanceof CommandAck) {
                        LOGGER.log(Level.INFO, LogMessages.EPI0004, cmd);
                        return Boolean.TRUE;
                    }
                    LOGGER.log(Level.WARNING, LogMessages.EPI0005, new Object[]{cmd, resp});
                    return Boolean.FALSE;
                }
            }));
        }
    }, new EndPointImplSecPerformer<QAMoveQuestion>(Verb.QA_MOVE_QUESTION){

        @Override
        protected boolean checkAvailable(ConnectionImpl connection) {
            return super.checkAvailable(connection) && connection.getBridgeFeatures().contains(BridgeFeature.Q_AND_A);
        }

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            // Moving a question needs a channel that has one and is still observe-only, inside an
            // active, non-access conference in QA_MODE.
            if (!super.checkEnabled(instance) || !instance.getState().contains(States.QA_HAS_QUESTION) || !instance.getState().contains(States.OBSERVE_ONLY) || instance.getState().contains(States.MODERATOR) || instance.isInState(States.CONFERENCING_PROVIDER_LINK) || instance.isInState(States.ESTABLISHING) || instance.isInState(States.AUTHENTICATING)) {
                return false;
            }
            BaseConferenceImpl conf = instance.getParentConference();
            if (conf != null && conf.isInState(States.QA_MODE) && !conf.isAccessConference()) {
                return true;
            }
            return false;
        }

        @Override
        public void perform(QAMoveQuestion operation, CPAuthentication authentication, EndPointImpl instance) {
            ManageQASession cmd = new ManageQASession();
            // Relative moves send the offset unchanged. Absolute moves map Integer.MAX_VALUE to -1
            // and send other positions unchanged, so a request for MAX_VALUE goes out as -1.
            if (operation.isRelative()) {
                cmd.setFlags(Collections.singleton(ManageQASession.Flags.OPAPI_QAFLGS_CHAN_RELMOVE));
                cmd.setPosition(operation.getNewPosition());
            } else {
                cmd.setFlags(Collections.singleton(ManageQASession.Flags.OPAPI_QAFLGS_CHAN_ABSMOVE));
                cmd.setPosition(operation.getNewPosition() == Integer.MAX_VALUE ? -1 : operation.getNewPosition());
            }
            cmd.setChannelNumber(instance.getId().getChannelNumber());
            cmd.setConferenceNumber(instance.getModapiConferenceNumber());
            operation.set(EndPointImpl.successOnCmdAck(instance, authentication, cmd));
        }
    }, new EndPointImplSecPerformer<QAFinishedQuestion>(Verb.QA_FINISHED_QUESTION){

        @Override
        protected boolean checkAvailable(ConnectionImpl connection) {
            return super.checkAvailable(connection) && connection.getBridgeFeatures().contains(BridgeFeature.Q_AND_A);
        }

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            // Finishing and postponing apply to a channel that has a question and is not
            // observe-only; the question verbs above require observe-only instead.
            if (!super.checkEnabled(instance) || !instance.getState().contains(States.QA_HAS_QUESTION) || instance.getState().contains(States.OBSERVE_ONLY) || instance.getState().contains(States.MODERATOR) || instance.isInState(States.CONFERENCING_PROVIDER_LINK) || instance.isInState(States.ESTABLISHING) || instance.isInState(States.AUTHENTICATING)) {
                return false;
            }
            BaseConferenceImpl conf = instance.getParentConference();
            if (conf != null && conf.isInState(States.QA_MODE) && !conf.isAccessConference()) {
                return true;
            }
            return false;
        }

        @Override
        public void perform(QAFinishedQuestion operation, CPAuthentication authentication, EndPointImpl instance) {
            operation.set(instance.getConnection().submit(new Callable<Boolean>(){

                @Override
                public Boolean call() throws Exception {
                    ManageQASession cmd = new ManageQASession();
                    cmd.setFlags(Collections.singleton(ManageQASession.Flags.OPAPI_QAFLGS_CHAN_TALK_EX));
                    cmd.setChannelNumber(instance.getId().getChannelNumber());
                    cmd.setConferenceNumber(instance.getModapiConferenceNumber());
                    List resp = instance.getConnection().send(authentication, cmd).get(SHORT_TIME, TimeUnit.SECONDS);
                    instance.updateDynamicVerbs();
                    // Acknowledgement decides the Boolean result; no end point is returned, unlike
                    // QANextQuestion.
                    return resp.iterator().next() instanceof CommandAck;
                }
            }));
        }
    }, new EndPointImplSecPerformer<QAPostponeQuestion>(Verb.QA_POSTPONE_QUESTION){

        @Override
        protected boolean checkAvailable(ConnectionImpl connection) {
            return super.checkAvailable(connection) && connection.getBridgeFeatures().contains(BridgeFeature.Q_AND_A);
        }

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            // Same gate as QAFinishedQuestion.
            if (!super.checkEnabled(instance) || !instance.getState().contains(States.QA_HAS_QUESTION) || instance.getState().contains(States.OBSERVE_ONLY) || instance.getState().contains(States.MODERATOR) || instance.isInState(States.CONFERENCING_PROVIDER_LINK) || instance.isInState(States.ESTABLISHING) || instance.isInState(States.AUTHENTICATING)) {
                return false;
            }
            BaseConferenceImpl conf = instance.getParentConference();
            if (conf != null && conf.isInState(States.QA_MODE) && !conf.isAccessConference()) {
                return true;
            }
            return false;
        }

        @Override
        public void perform(QAPostponeQuestion operation, CPAuthentication authentication, EndPointImpl instance) {
            operation.set(instance.getConnection().submit(new Callable<Boolean>(){

                @Override
                public Boolean call() throws Exception {
                    ManageQASession cmd = new ManageQASession();
                    // CMD_EX with CHAN_RESUME for this channel in its current conference.
                    cmd.setFlags(Collections.singleton(ManageQASession.Flags.OPAPI_QAFLGS_CHAN_CMD_EX));
                    cmd.setChannelCommand(ManageQASession.ChanCommand.OPAPI_QACMDEX_CHAN_RESUME);
                    cmd.setChannelNumber(instance.getId().getChannelNumber());
                    cmd.setConferenceNumber(instance.getModapiConferenceNumber());
                    List resp = instance.getConnection().send(authentication, cmd).get(SHORT_TIME, TimeUnit.SECONDS);
                    instance.updateDynamicVerbs();
                    return resp.iterator().next() instanceof CommandAck;
                }
            }));
        }
    }, new EndPointImplSecPerformer<Silence>(Verb.SILENCE){

        @Override
        public void perform(Silence operation, CPAuthentication authentication, EndPointImpl instance) {
            // Tag 876 carries the silence value. statusUpdate maps it back to SILENCED.
            operation.set(EndPointImpl.successOnStatusCmdAck(instance, authentication, 876, operation.getMode().eval(instance.getState().contains(States.SILENCED), 1, 0)));
        }

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            // Silencing is blocked for provider links and during message playback.
            return super.checkEnabled(instance) && !instance.getState().contains(States.CONFERENCING_PROVIDER_LINK) && !instance.isInState(States.MESSAGE_PLAYBACK);
        }
    }, new EndPointImplSecPerformer<Disconnect>(Verb.DISCONNECT, StdSecPerformer.SecLevel.CONFEREE){

        @Override
        public void perform(Disconnect operation, CPAuthentication authentication, EndPointImpl instance) {
            // The hang-up succeeds only after the acknowledgement and after the channel state
            // leaves active. The task waits up to SHORT_TIME seconds for the acknowledgement and
            // then up to 10 seconds in total for the state change. Either timeout yields false.
            operation.set(instance.getConnection().submit(new Callable<Boolean>(){

                @Override
                public Boolean call() throws Exception {
                    // The channel-state lock is held across the wait. awaitNanos releases it, so
                    // statusUpdate can store the new state and signal modapiStateChanged.
                    instance.modapiStateLock.lock();
                    try {
                        Future<Boolean> booleanFuture = EndPointImpl.successOnCmdAck(instance, authentication, new ChannelHangup(instance.getId().getChannelNumber()));
                        if (booleanFuture.get(SHORT_TIME, TimeUnit.SECONDS).booleanValue()) {
                            long nanosTimeout = TimeUnit.SECONDS.toNanos(10L);
                            // awaitNanos returns the time left, so spurious wakeups and signals
                            // for unrelated state changes spend the same 10-second budget rather
                            // than restarting it.
                            while (instance.isModapiStateActive()) {
                                if (nanosTimeout <= 0L) {
                                    return false;
                                }
                                nanosTimeout = instance.modapiStateChanged.awaitNanos(nanosTimeout);
                            }
                            return true;
                        }
                        return false;
                    }
                    finally {
                        instance.modapiStateLock.unlock();
                    }
                }

            }));
        }
    }, new EndPointImplSecPerformer<PollingReset>(Verb.POLLING_RESET, StdSecPerformer.SecLevel.MODERATOR, StdSecPerformer.SecLevel.MODERATOR, false, true, false){

        @Override
        protected boolean checkAvailable(ConnectionImpl connection) {
            // Polling verbs require the bridge to advertise the POLLING feature.
            return super.checkAvailable(connection) && connection.getBridgeFeatures().contains(BridgeFeature.POLLING);
        }

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            // Enabled for any non-link channel whose active parent conference is in POLLING_MODE
            // and is not an access conference.
            if (!super.checkEnabled(instance) || instance.isInState(States.CONFERENCING_PROVIDER_LINK)) {
                return false;
            }
            BaseConferenceImpl conf = instance.getParentConference();
            if (conf != null && conf.isInState(States.POLLING_MODE) && !conf.isAccessConference()) {
                return true;
            }
            return false;
        }

        @Override
        public void perform(PollingReset operation, CPAuthentication authentication, EndPointImpl instance) {
            // Clears this channel's poll entry. The command is sent only when the parent is a
            // UserConferenceImpl, using that conference's number and this channel as the single
            // parameter.
            PollCommand command = new PollCommand();
            command.setCommandID(PollCommandType.OPAPI_POLL_CMD_CLEAR);
            BaseConferenceImpl conf = instance.getParentConference();
            if (conf instanceof UserConferenceImpl) {
                command.setConferenceNumber(conf.getId().getConferenceNumber());
                command.setParameters(new int[]{instance.getId().getChannelNumber()});
                operation.set(EndPointImpl.successOnCmdAck(instance, authentication, command));
            }
        }
    }, new EndPointImplSecPerformer<PollingAssist>(Verb.POLLING_ASSIST, StdSecPerformer.SecLevel.OPERATOR, StdSecPerformer.SecLevel.MODERATOR, false, true, true){

        @Override
        protected boolean checkAvailable(ConnectionImpl connection) {
            return super.checkAvailable(connection) && connection.getBridgeFeatures().contains(BridgeFeature.POLLING);
        }

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            // Same gate as PollingReset, with ESTABLISHING and AUTHENTICATING also blocking it.
            if (!super.checkEnabled(instance) || instance.isInState(States.CONFERENCING_PROVIDER_LINK) || instance.isInState(States.ESTABLISHING) || instance.isInState(States.AUTHENTICATING)) {
                return false;
            }
            BaseConferenceImpl conf = instance.getParentConference();
            if (conf != null && conf.isInState(States.POLLING_MODE) && !conf.isAccessConference()) {
                return true;
            }
            return false;
        }

        @Override
        public void perform(PollingAssist operation, CPAuthentication authentication, EndPointImpl instance) {
            // Same structure as PollingReset, but with the HELP command id.
            PollCommand command = new PollCommand();
            command.setCommandID(PollCommandType.OPAPI_POLL_CMD_HELP);
            BaseConferenceImpl conf = instance.getParentConference();
            if (conf instanceof UserConferenceImpl) {
                command.setConferenceNumber(conf.getId().getConferenceNumber());
                command.setParameters(new int[]{instance.getId().getChannelNumber()});
                operation.set(EndPointImpl.successOnCmdAck(instance, authentication, command));
            }
        }
    }, new EndPointImplSecPerformer<Access>(Verb.ACCESS, StdSecPerformer.SecLevel.MODERATOR, StdSecPerformer.SecLevel.MODERATOR, false, true, true){

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            // Access requires a call that has finished setting up.
            return super.checkEnabled(instance) && !instance.isInState(States.ESTABLISHING);
        }

        @Override
        protected boolean checkEnabledFor(EndPointImpl instance, CPAuthentication authentication) {
            // Operator channels are never accessed. An operator may access a channel that is not
            // accessed yet, or one that is already accessed in the operator's own conference. A
            // moderator may act when there is no active parent, when the parent is not an access
            // conference, or when the moderator is in that access conference. Any other
            // authentication is refused.
            if (!super.checkEnabledFor(instance, authentication)) {
                return false;
            }
            if (instance.getState().contains(States.OPERATOR)) {
                return false;
            }
            if (authentication instanceof OperatorImpl) {
                if (instance.getState().contains(States.ACCESSED)) {
                    OperatorImpl operator = (OperatorImpl)authentication;
                    return instance.getModapiConferenceNumber() == operator.getOperatorConferenceNumber();
                }
                return true;
            }
            if (authentication instanceof CPAuthModerator) {
                CPAuthModerator auth = (CPAuthModerator)authentication;
                EndPointImpl moderator = instance.getConnection().lookupEndPoint(auth.getEndPointId().getChannelNumber());
                BaseConferenceImpl conference = instance.getParentConference();
                return conference == null || !conference.isAccessConference() || conference.getEndPoints().contains(moderator);
            }
            return false;
        }

        @Override
        public void perform(Access operation, CPAuthentication authentication, EndPointImpl instance) {
            // The operator and moderator paths differ. The operator path moves the channel into or
            // out of the operator's conference with AccessChannel and ReleaseChannel. The
            // moderator path starts or ends an intercept.
            if (authentication instanceof OperatorImpl) {
                final OperatorImpl operator = (OperatorImpl)authentication;
                final StateChange stateChange = operation.getMode();
                operation.set(instance.getConnection().submit(new Callable<Boolean>(){

                    @Override
                    public Boolean call() throws Exception {
                        // The operator first leaves any user conference and stops any observation,
                        // each within SHORT_TIME seconds, so it is in neither of those when it
                        // accesses a channel.
                        if (operator.isInUserConference() && !operator.unaccessConference(SHORT_TIME, TimeUnit.SECONDS)) {
                            throw new IOException(LOGGER.format(LogMessages.UCI0134, operator));
                        }
                        if (operator.isObservingEndPoint() && !operator.unobserveEndPoint(SHORT_TIME, TimeUnit.SECONDS)) {
                            throw new IOException(LOGGER.format(LogMessages.UCI0133, operator));
                        }
                        int channelNumber = instance.getId().getChannelNumber();
                        boolean accessed = instance.getState().contains(States.ACCESSED);
                        // The future yields the accessed state the operation ends in: true after
                        // accessing or when already accessed, false after releasing or when
                        // already released.
                        if (stateChange.eval(accessed, true, false)) {
                            if (!accessed) {
                                // The lock is held from before the send until the await, so the
                                // confNumbersChanged signal from statusUpdate for this move cannot
                                // be missed.
                                instance.confNumbersLock.lock();

                                try {
                                    // Unmutes the operator line first. A missing MuteAck is only
                                    // logged at FINE and does not stop the access.
                                    List resp = operator.send(new MuteOperator(operator.getOperatorChannelNumber(), false)).get(SHORT_TIME, TimeUnit.SECONDS);

                                    if (resp.isEmpty() || !(resp.get(0) instanceof MuteAck)) {
                                        LOGGER.log(Level.FINE, LogMessages.UCI0051, new Object[]{operator, resp});
                                    }

                                    resp = operator.send(new AccessChannel(channelNumber)).get(SHORT_TIME, TimeUnit.SECONDS);

                                    if (resp.isEmpty() || !(resp.get(0) instanceof ChannelAccessed)) {
                                        throw new IllegalStateException("Cannot access end point"); }

                                    // After ChannelAccessed, statusUpdate must report new
                                    // conference numbers within SHORT_TIME seconds. Otherwise the
                                    // channel is released again, without waiting for that release,
                                    // and the task fails.
                                    if (!instance.confNumbersChanged.await(SHORT_TIME, TimeUnit.SECONDS)) {
                                        operator.send(new ReleaseChannel(channelNumber));
                                        throw new IllegalStateException("Cannot access end point");
                                    }
                                }
                                finally {
                                    instance.confNumbersLock.unlock();
                                }
                            }
                            return true;
                        }
                        if (accessed) {
                            instance.confNumbersLock.lock();

                            try {
                                // Releasing must be acknowledged and then confirmed by a
                                // conference-number change within SHORT_TIME seconds; either
                                // failure throws IllegalStateException.
                                List resp = operator.send(new ReleaseChannel(channelNumber)).get(SHORT_TIME, TimeUnit.SECONDS);

                                if (resp.isEmpty() || !(resp.get(0) instanceof CommandAck)) {
                                    throw new IllegalStateException("Cannot release end point"); }

                                if (!instance.confNumbersChanged.await(SHORT_TIME, TimeUnit.SECONDS)) {
                                    throw new IllegalStateException("Cannot release end point");
                                }
                            }
                            finally {
                                instance.confNumbersLock.unlock();
                            }
                        }
                        return false;
                    }
                }));
            } else if (authentication instanceof CPAuthModerator) {
                final CPAuthModerator auth = (CPAuthModerator)authentication;
                final EndPointImpl moderator = instance.getConnection().lookupEndPoint(auth.getEndPointId().getChannelNumber());
                final StateChange stateChange = operation.getMode();
                BaseConferenceImpl currentConference = instance.getParentConference();
                // For moderators, the current state counts as accessed when the active parent is
                // an access conference.
                boolean accessed = currentConference != null && currentConference.isAccessConference();
                if (stateChange.eval(accessed, true, false)) {
                    operation.set(instance.getConnection().submit(new Callable<Boolean>(){

                        @Override
                        public Boolean call() throws Exception {
                            // When the target is the moderator's own channel, the intercept
                            // command names only that channel; otherwise it names the moderator's
                            // channel and then the target's.
                            if (instance.getId().equals(moderator.getId())) {
                                instance.confNumbersLock.lock();
                                try {
                                    List resp = instance.getConnection().send((CPAuthentication)auth, new InterceptStart(moderator.getId().getChannelNumber())).get(SHORT_TIME, TimeUnit.SECONDS);
                                    if (resp.iterator().next() instanceof CommandAck) {
                                        // Waits up to SHORT_TIME seconds for a conference-number
                                        // change but ignores the result. An acknowledgement alone
                                        // makes the future yield true.
                                        instance.confNumbersChanged.await(SHORT_TIME, TimeUnit.SECONDS);
                                        return true;
                                    }
                                    return false;
                                }
                                finally {
                                    instance.confNumbersLock.unlock();
                                }
                            }
                            instance.confNumbersLock.lock();
                            try {
                                List resp = instance.getConnection().send((CPAuthentication)auth, new InterceptStart(moderator.getId().getChannelNumber(), instance.getId().getChannelNumber())).get(SHORT_TIME, TimeUnit.SECONDS);
                                if (resp.iterator().next() instanceof CommandAck) {
                                    instance.confNumbersChanged.await(SHORT_TIME, TimeUnit.SECONDS);
                                    return true;
                                }
                                return false;
                            }
                            finally {
                                instance.confNumbersLock.unlock();
                            }
                        }
                    }));
                } else {
                    operation.set(instance.getConnection().submit(new Callable<Boolean>(){

                        @Override
                        public Boolean call() throws Exception {
                            if (instance.getId().equals(moderator.getId())) {
                                instance.confNumbersLock.lock();
                                try {
                                    List resp = instance.getConnection().send((CPAuthentication)auth, new InterceptEnd(moderator.getId().getChannelNumber())).get(SHORT_TIME, TimeUnit.SECONDS);
                                    if (resp.iterator().next() instanceof CommandAck) {
                                        instance.confNumbersChanged.await(SHORT_TIME, TimeUnit.SECONDS);
                                        // The future reports the accessed state afterwards: false
                                        // when the intercept end is acknowledged, true when it is
                                        // not.
                                        return false;
                                    }
                                    return true;
                                }
                                finally {
                                    instance.confNumbersLock.unlock();
                                }
                            }
                            instance.confNumbersLock.lock();
                            try {
                                List resp = instance.getConnection().send((CPAuthentication)auth, new InterceptEnd(moderator.getId().getChannelNumber(), instance.getId().getChannelNumber())).get(SHORT_TIME, TimeUnit.SECONDS);
                                if (resp.iterator().next() instanceof CommandAck) {
                                    instance.confNumbersChanged.await(SHORT_TIME, TimeUnit.SECONDS);
                                    return false;
                                }
                                return true;
                            }
                            finally {
                                instance.confNumbersLock.unlock();
                            }
                        }
                    }));
                }
            }
        }
    }, new EndPointImplSecPerformer<Observe>(Verb.OBSERVE, StdSecPerformer.SecLevel.OPERATOR, StdSecPerformer.SecLevel.OPERATOR, false, true, true){

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            // Observation requires a call that has finished setting up.
            return super.checkEnabled(instance) && !instance.isInState(States.ESTABLISHING);
        }

        @Override
        protected boolean checkEnabledFor(EndPointImpl instance, CPAuthentication authentication) {
            // Operator channels cannot be observed. A channel that is already accessed can be
            // observed only by the operator whose conference number matches its current one. The
            // cast assumes an OperatorImpl, which the assert checks only when assertions are
            // enabled.
            OperatorImpl operator;
            if (!super.checkEnabledFor(instance, authentication)) {
                return false;
            }
            if (instance.getState().contains(States.OPERATOR)) {
                return false;
            }
            if (instance.getState().contains(States.ACCESSED)) {
                operator = (OperatorImpl)authentication;
                assert (authentication instanceof OperatorImpl);
                return instance.getModapiConferenceNumber() == operator.getOperatorConferenceNumber();
            }
            return true;
        }

        @Override
        public void perform(Observe operation, CPAuthentication authentication, EndPointImpl instance) {
            assert (authentication instanceof OperatorImpl);
            final OperatorImpl operator = (OperatorImpl)authentication;
            final StateChange stateChange = operation.getMode();
            operation.set(instance.getConnection().submit(new Callable<Boolean>(){

                @Override
                public Boolean call() throws Exception {
                    // The state is read from the operator. To start observing, the operator first
                    // leaves any user conference and any accessed end points, each within
                    // SHORT_TIME seconds. The future yields whether the operator ends up
                    // observing.
                    boolean observed = operator.isObservingEndPoint(instance);
                    if (stateChange.eval(observed, true, false)) {
                        if (!observed) {
                            if (operator.isInUserConference() && !operator.unaccessConference(SHORT_TIME, TimeUnit.SECONDS)) {
                                throw new IOException(LOGGER.format(LogMessages.UCI0134, operator));
                            }
                            if (operator.isAccessingEndPoint() && !operator.unaccessEndpoints(SHORT_TIME, TimeUnit.SECONDS)) {
                                throw new IOException(LOGGER.format(LogMessages.UCI0132, operator));
                            }
                            operator.observeEndPoint(instance);
                        }
                        return true;
                    }
                    if (observed) {
                        operator.unobserveEndPoint();
                    }
                    return false;
                }
            }));
        }
    }, new EndPointImplSecPerformer<Hold>(Verb.HOLD){

        @Override
        public void perform(Hold operation, CPAuthentication authentication, EndPointImpl instance) {
            Object o;
            // Putting on hold picks a hold type. It starts with the connection's default media
            // source, uses the operation's source if that is a MediaSourceImpl, and otherwise uses
            // the media source of the first parent Conference the connection lists for this id,
            // when that is a MediaSourceImpl.
            if (operation.getMode().eval(instance.getState().contains(States.HELD), true, false)) {
                int source = instance.getConnection().getDefaultMediaSource().getModapiHoldType();
                if (operation.getSource() instanceof MediaSourceImpl) {
                    source = ((MediaSourceImpl)operation.getSource()).getModapiHoldType();
                } else {
                    Collection<Conference> conferenceCollection = instance.getConnection().lookupParents(Conference.class, instance.getId());
                    if (!conferenceCollection.isEmpty()) {
                        MediaSource conferenceMediaSource = conferenceCollection.iterator().next().getMediaSource();
                        if (conferenceMediaSource instanceof MediaSourceImpl) {
                            source = ((MediaSourceImpl)conferenceMediaSource).getModapiHoldType();
                        }
                    }
                }
                o = new ChannelPutOnHold(instance.getId().getChannelNumber(), source);
            } else {
                o = new ChannelTakeOffHold(instance.getId().getChannelNumber());
            }
            // Either command completes through successOnCmdAck, so the future is true only on
            // acknowledgement.
            operation.set(EndPointImpl.successOnCmdAck(instance, authentication, (Message)o));
        }

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            BaseConferenceImpl conference;
            // Hold needs a set-up, non-link channel that is not playing a message and has an
            // active parent conference. That conference's media source must be present and report
            // music type 0.
            if (!super.checkEnabled(instance) || instance.isInState(States.CONFERENCING_PROVIDER_LINK) || instance.isInState(States.ESTABLISHING) || instance.isInState(States.MESSAGE_PLAYBACK)) {
                return false;
            }
            return !((conference = instance.getParentConference()) == null || conference.getMediaSource() == null || ((MediaSourceImpl)conference.getMediaSource()).getModapiMusicType() != 0);
        }
    }, new EndPointImplSecPerformer<PlaceInConference>(Verb.PLACE_IN_CONFERENCE, StdSecPerformer.SecLevel.OPERATOR, StdSecPerformer.SecLevel.MODERATOR, true, true, false){

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            // Operator channels cannot be moved with this verb.
            if (!super.checkEnabled(instance)) {
                return false;
            }
            return !instance.getConnection().getConfig().isOperatorChannel(instance.getId().getChannelNumber());
        }

        @Override
        protected boolean checkEnabledFor(EndPointImpl instance, CPAuthentication authentication) {
            OperatorImpl operator;
            // With no active parent, anyone who passed the base check may move the channel. In an
            // operator conference, only the operator whose conference number matches may move it.
            // In a non-access conference, any caller may. In an access conference, only
            // ConnectionImpl or OperatorImpl authentications may.
            if (!super.checkEnabledFor(instance, authentication)) {
                return false;
            }
            BaseConferenceImpl conference = instance.getParentConference();
            if (conference == null) {
                return true;
            }
            if (instance.isInOperatorConference()) {
                if (authentication instanceof OperatorImpl) {
                    operator = (OperatorImpl)authentication;
                    return operator.getOperatorConferenceNumber() == instance.getModapiConferenceNumber();
                }
                return false;
            }
            if (!conference.isAccessConference()) {
                return true;
            }
            return authentication instanceof ConnectionImpl || authentication instanceof OperatorImpl;
        }

        @Override
        public void perform(PlaceInConference operation, CPAuthentication authentication, EndPointImpl instance) {
            // Foreign conference implementations are rejected immediately. A destination on
            // another connection yields an already-failed future instead of sending anything.
            if (!(operation.getDestinationConference() instanceof BaseConferenceImpl)) {
                throw new IllegalArgumentException("Unsupported destination conference");
            }
            final BaseConferenceImpl destination = (BaseConferenceImpl)operation.getDestinationConference();
            final ConnectionImpl connection = instance.getConnection();
            if (destination.getConnection() == connection) {
                final int chanNum = instance.getId().getChannelNumber();
                final int confNum = destination.getId().getConferenceNumber();
                final PlaceChannelInConference command = new PlaceChannelInConference(chanNum, confNum);
                operation.set(connection.submit(new Callable<Conference>(){

                    @Override
                    public Conference call() throws Exception {
                        // Both ends are rechecked inside the task because either can disconnect
                        // between perform and execution.
                        if (!instance.isActive()) {
                            throw new OperationExecutionException("EndPoint disconnected");
                        }
                        if (!destination.isActive()) {
                            throw new OperationExecutionException("Destination conference disconnected");
                        }
                        // True whenever the owning conference is not a UserConferenceImpl,
                        // including when there is none. In that case a ReleaseChannel is sent
                        // straight after the placement command, without waiting for the placement
                        // response first.
                        boolean dialoutFromOperatorConference = !(instance.getOwningConference() instanceof UserConferenceImpl);
                        // Held across send and wait so that the confNumbersChanged signal
                        // reporting the move cannot be missed.
                        instance.confNumbersLock.lock();
                        try {
                            Future<List<Message>> futureResponse = connection.send(authentication, command);
                            if (dialoutFromOperatorConference) {
                                connection.send(authentication, new ReleaseChannel(chanNum));
                            }
                            List resp = futureResponse.get(SHORT_TIME, TimeUnit.SECONDS);
                            if (!(resp.iterator().next() instanceof CommandAck)) {
                                LOGGER.log(Level.WARNING, LogMessages.EPI0012, new Object[]{command, resp});
                                throw new OperationExecutionException("Operation failed: " + resp);
                            }
                            // Waits at most 10 seconds in total for the real conference number to
                            // reach the destination's number. The wait stops early if either side
                            // goes inactive, and that case is then reported as a disconnection.
                            long nanos = TimeUnit.SECONDS.toNanos(10L);
                            while (confNum != instance.getModapiRealConferenceNumber() && instance.isActive() && destination.isActive()) {
                                if (nanos <= 0L) {
                                    throw new OperationExecutionException("Timeout wiating for operation to complete");
                                }
                                nanos = instance.confNumbersChanged.awaitNanos(nanos);
                            }
                            if (!instance.isActive()) {
                                throw new OperationExecutionException("EndPoint disconnected");
                            }
                            if (!destination.isActive()) {
                                throw new OperationExecutionException("Destination conference disconnected");
                            }
                            LOGGER.log(Level.INFO, LogMessages.EPI0006, new Object[]{command, destination});
                            return destination;
                        }
                        finally {
                            instance.confNumbersLock.unlock();
                        }
                    }
                }));
            } else {
                operation.set(new CompletedFuture<Conference>(new OperationExecutionException("Cannot transfer across conferencing providers")));
            }
        }
    }, new EndPointImplSecPerformer<PlaceInSubconference>(Verb.PLACE_IN_SUBCONFERENCE, StdSecPerformer.SecLevel.ANYONE){

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            // Allowed only for a non-operator, non-authenticating channel whose current conference
            // number is a user or operator conference other than 0, and whose active parent is a
            // main conference.
            if (super.checkEnabled(instance) && !instance.isInState(States.AUTHENTICATING)) {
                SystemConfiguration config = instance.getConnection().getConfig();
                if (config.isOperatorChannel(instance.getId().getChannelNumber())) {
                    return false;
                }
                int confNumber = instance.getModapiConferenceNumber();
                if (!config.isUserConference(confNumber) && !config.isOperatorConference(confNumber)) {
                    return false;
                }
                if (confNumber == 0) {
                    return false;
                }
                BaseConferenceImpl conference = instance.getParentConference();
                if (conference == null || !conference.isMainConference()) {
                    return false;
                }
                return true;
            }
            return false;
        }

        @Override
        protected boolean checkEnabledFor(EndPointImpl instance, CPAuthentication authentication) {
            OperatorImpl operator;
            // Outside an operator conference anyone who passed the base check may act. Inside one,
            // only the operator whose conference number matches may.
            if (!super.checkEnabledFor(instance, authentication)) {
                return false;
            }
            if (!instance.isInOperatorConference()) {
                return true;
            }
            if (authentication instanceof OperatorImpl) {
                operator = (OperatorImpl)authentication;
                return operator.getOperatorConferenceNumber() == instance.getModapiConferenceNumber();
            }
            return false;
        }

        @Override
        public void perform(PlaceInSubconference operation, CPAuthentication authentication, EndPointImpl instance) {
            // A room of a foreign type yields a completed future with a null conference. A null
            // room defaults to ROOM_1.
            if (operation.getRoom() != null && !(operation.getRoom() instanceof RoomImpl)) {
                operation.set(new CompletedFuture((Conference)null));
                return;
            }
            RoomImpl room = (RoomImpl)operation.getRoom();
            if (room == null) {
                room = RoomImpl.ROOM_1;
            }
            final AddToSubconference command = new AddToSubconference(instance.getModapiConferenceNumber(), room.getIndex(), instance.getId().getChannelNumber());
            operation.set(instance.getConnection().submit(new Callable<Conference>(){

                @Override
                public Conference call() throws Exception {
                    ConnectionImpl connection = instance.getConnection();
                    // The old real number is read before sending, and the loop waits until it
                    // differs. Because the loop compares values, a change that lands before the
                    // lock is taken is still seen.
                    int oldConfNum = instance.getModapiRealConferenceNumber();
                    Future<List<Message>> futureResponse = connection.send(authentication, command);
                    List resp = futureResponse.get(SHORT_TIME, TimeUnit.SECONDS);
                    if (resp.iterator().next() instanceof CommandAck) {
                        int newConfNum;
                        instance.confNumbersLock.lock();
                        try {
                            // Each await lasts up to SHORT_TIME seconds, and the loop repeats
                            // until the number changes or the end point goes inactive; it has no
                            // overall deadline.
                            while (oldConfNum == (newConfNum = instance.getModapiRealConferenceNumber()) && instance.isActive()) {
                                instance.confNumbersChanged.await(SHORT_TIME, TimeUnit.SECONDS);
                            }
                        }
                        finally {
                            instance.confNumbersLock.unlock();
                        }
                        if (!instance.isActive()) {
                            throw new OperationExecutionException("EndPoint disconnected");
                        }
                        // Waits up to SHORT_TIME seconds for the connection to report a conference
                        // with the new number and ignores whether that happened. The lookup
                        // afterwards decides success, and a missing conference fails the task.
                        CountDownLatch confAvailable = OneShotConferenceAddedListener.newOneShotConferenceAdded(connection, newConfNum);
                        confAvailable.await(SHORT_TIME, TimeUnit.SECONDS);
                        Conference conf = (Conference)instance.getConnection().lookupConference(newConfNum);
                        if (conf != null) {
                            LOGGER.log(Level.INFO, LogMessages.EPI0010, new Object[]{command, conf.getId()});
                            return conf;
                        }
                        LOGGER.log(Level.WARNING, LogMessages.EPI0011, new Object[]{command, newConfNum});
                        throw new OperationExecutionException("EndPoint placed into unknown conference");
                    }
                    LOGGER.log(Level.WARNING, LogMessages.EPI0012, new Object[]{command, resp});
                    throw new OperationExecutionException("Operation failed: " + resp);
                }

            }));
        }
    }, new EndPointImplSecPerformer<PlaceInMainConference>(Verb.PLACE_IN_MAIN_CONFERENCE, StdSecPerformer.SecLevel.CONFEREE){

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            // Allowed only for a non-operator, non-authenticating channel whose active parent is a
            // subconference.
            if (super.checkEnabled(instance) && !instance.isInState(States.AUTHENTICATING)) {
                if (instance.getConnection().getConfig().isOperatorChannel(instance.getId().getChannelNumber())) {
                    return false;
                }
                BaseConferenceImpl conference = instance.getParentConference();
                if (conference == null || !conference.isSubconference()) {
                    return false;
                }
                return true;
            }
            return false;
        }

        @Override
        protected boolean checkEnabledFor(EndPointImpl instance, CPAuthentication authentication) {
            OperatorImpl operator;
            // Same permission rule as PlaceInSubconference.
            if (!super.checkEnabledFor(instance, authentication)) {
                return false;
            }
            if (!instance.isInOperatorConference()) {
                return true;
            }
            if (authentication instanceof OperatorImpl) {
                operator = (OperatorImpl)authentication;
                return operator.getOperatorConferenceNumber() == instance.getModapiConferenceNumber();
            }
            return false;
        }

        @Override
        public void perform(PlaceInMainConference operation, CPAuthentication authentication, EndPointImpl instance) {
            final RemoveFromSubconference command = new RemoveFromSubconference(instance.getId().getChannelNumber());
            operation.set(instance.getConnection().submit(new Callable<Conference>(){

                @Override
                public Conference call() throws Exception {
                    ConnectionImpl connection = instance.getConnection();
                    // Mirrors PlaceInSubconference. It removes the channel from its subconference,
                    // waits for the real conference number to change, and then resolves the
                    // conference object for the new number.
                    int oldConfNum = instance.getModapiRealConferenceNumber();
                    Future<List<Message>> futureResponse = connection.send(authentication, command);
                    List resp = futureResponse.get(SHORT_TIME, TimeUnit.SECONDS);
                    if (resp.iterator().next() instanceof CommandAck) {
                        int newConfNum;
                        instance.confNumbersLock.lock();
                        try {
                            while (oldConfNum == (newConfNum = instance.getModapiRealConferenceNumber()) && instance.isActive()) {
                                instance.confNumbersChanged.await(SHORT_TIME, TimeUnit.SECONDS);
                            }
                        }
                        finally {
                            instance.confNumbersLock.unlock();
                        }
                        if (!instance.isActive()) {
                            throw new OperationExecutionException("EndPoint disconnected");
                        }
                        CountDownLatch confAvailable = OneShotConferenceAddedListener.newOneShotConferenceAdded(connection, newConfNum);
                        confAvailable.await(SHORT_TIME, TimeUnit.SECONDS);
                        Conference conf = (Conference)instance.getConnection().lookupConference(newConfNum);
                        if (conf != null) {
                            LOGGER.log(Level.INFO, LogMessages.EPI0010, new Object[]{command, conf.getId()});
                            return conf;
                        }
                        LOGGER.log(Level.WARNING, LogMessages.EPI0011, new Object[]{command, newConfNum});
                        throw new OperationExecutionException("EndPoint placed into unknown conference");
                    }
                    LOGGER.log(Level.WARNING, LogMessages.EPI0016, new Object[]{command, resp});
                    throw new OperationExecutionException("Operation failed: " + resp);
                }

            }));
        }
    }, new EndPointImplSecPerformer<RequestHelp>(Verb.REQUEST_HELP, StdSecPerformer.SecLevel.CONFEREE, StdSecPerformer.SecLevel.MODERATOR, true, false, false){

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            // Help can be requested only while the channel is not in the help queue, is not a link
            // and has finished setting up.
            return super.checkEnabled(instance) && instance.getHelpQueueJoinTime() == null && !instance.isInState(States.CONFERENCING_PROVIDER_LINK) && !instance.isInState(States.ESTABLISHING);
        }

        @Override
        protected boolean checkEnabledAs(EndPointImpl instance, Class<? extends CPAuthentication> clazz) {
            // Moderator and conferee authentications additionally need an active owning conference
            // that allows help. Other authentication classes are not limited by this rule.
            if (super.checkEnabledAs(instance, clazz)) {
                if (!clazz.equals(CPAuthModerator.class) && !clazz.equals(CPAuthConferee.class)) {
                    return true;
                }
                BaseConferenceImpl owningConference = instance.getOwningConference();
                return owningConference != null && owningConference.isHelpAllowed();
            }
            return false;
        }

        @Override
        public void perform(RequestHelp operation, CPAuthentication authentication, EndPointImpl instance) {
            // Sets participant help on. statusUpdate later fills HELP_QUEUE_JOIN_TIME from tags
            // 816 and 878, which controls whether RequestHelp or CancelHelp is enabled.
            operation.set(EndPointImpl.successOnCmdAck(instance, authentication, new SetHelpRequestState(instance.getId().getChannelNumber(), HelpRequestType.PARTICIPANT_HELP, true)));
        }
    }, new EndPointImplSecPerformer<CancelHelp>(Verb.CANCEL_HELP, StdSecPerformer.SecLevel.ANYONE){

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            // Enabled only while HELP_QUEUE_JOIN_TIME is set, that is, while statusUpdate
            // considers the channel to be in the help queue.
            return super.checkEnabled(instance) && instance.getHelpQueueJoinTime() != null && !instance.isInState(States.CONFERENCING_PROVIDER_LINK);
        }

        @Override
        public void perform(CancelHelp operation, CPAuthentication authentication, EndPointImpl instance) {
            operation.set(EndPointImpl.successOnCmdAck(instance, authentication, new SetHelpRequestState(instance.getId().getChannelNumber(), HelpRequestType.PARTICIPANT_HELP, false)));
        }
    }, new EndPointImplSecPerformer<PlayParticipantName>(Verb.PLAY_PARTICIPANT_NAME, StdSecPerformer.SecLevel.CONFEREE, StdSecPerformer.SecLevel.CONFEREE, false, true, true){

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            // Needs a set-up, non-link channel whose active owning conference has a name record
            // play mode that records names.
            return super.checkEnabled(instance) && !instance.isInState(States.CONFERENCING_PROVIDER_LINK) && instance.getOwningConference() != null && instance.getOwningConference().getNameRecordPlayMode() != null && instance.getOwningConference().getNameRecordPlayMode().isRecordingName() && !instance.isInState(States.ESTABLISHING);
        }

        @Override
        public void perform(PlayParticipantName operation, CPAuthentication authentication, EndPointImpl instance) {
            int opLine;
            // A moderator hears the name on the moderator's own channel, and an operator on the
            // operator channel. Other authentications are rejected.
            if (authentication instanceof CPAuthModerator) {
                opLine = ((CPAuthModerator)authentication).getEndPointId().getChannelNumber();
            } else if (authentication instanceof OperatorImpl) {
                opLine = ((OperatorImpl)authentication).getOperatorChannelNumber();
            } else {
                throw new IllegalStateException(LOGGER.format(LogMessages.EPI0017));
            }
            // Starts playing this channel's line information to the listener's line, with 0 as the
            // third argument.
            operation.set(EndPointImpl.successOnCmdAck(instance, authentication, new PlayLineInfo(opLine, instance.getId().getChannelNumber(), 0, LinePlayActionType.START_PLAYING)));
        }
    }, new EndPointImplSecPerformer<PlayConferenceRoster>(Verb.PLAY_CONFERENCE_ROSTER, StdSecPerformer.SecLevel.CONFEREE, StdSecPerformer.SecLevel.MODERATOR, false, true, true){

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            // The roster can be played once the call has finished setting up.
            return super.checkEnabled(instance) && !instance.isInState(States.ESTABLISHING);
        }

        @Override
        public void perform(PlayConferenceRoster operation, CPAuthentication authentication, EndPointImpl instance) {
            // Plays the roster of the channel's current conference number on this channel.
            operation.set(EndPointImpl.successOnCmdAck(instance, authentication, new PlayRoster(instance.getModapiConferenceNumber(), instance.getId().getChannelNumber())));
        }
    }, new EndPointImplSecPerformer<PlayMessage>(Verb.PLAY_MESSAGE){

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            // Message playback requires a call that has finished setting up.
            return super.checkEnabled(instance) && !instance.isInState(States.ESTABLISHING);
        }

        @Override
        public void perform(PlayMessage operation, CPAuthentication authentication, EndPointImpl instance) {
            // The message must be a MessageImpl. Its announcer message number goes into tag 1793
            // next to the channel-number tag.
            int msgNumber = ((MessageImpl)operation.getMessage()).getId().getAnnunciatorMessageNumber();
            List<ASN1Event> events = Arrays.asList(new ASN1Event[]{ASN_1_EVENT_FACTORY.createPrimitiveTag(0, 777, instance.getId().getChannelNumber()), ASN_1_EVENT_FACTORY.createPrimitiveTag(0, 1793, msgNumber)});
            operation.set(EndPointImpl.successOnCmdAck(instance, authentication, new Status(events)));
        }
    }, new EndPointImplSecPerformer<Fault>(Verb.FAULT, StdSecPerformer.SecLevel.OPERATOR){

        @Override
        protected boolean checkAvailable(ConnectionImpl connection) {
            // Faulting requires the bridge to advertise LINE_FAULTING.
            return super.checkAvailable(connection) && connection.getBridgeFeatures().contains(BridgeFeature.LINE_FAULTING);
        }

        @Override
        public void perform(Fault operation, CPAuthentication authentication, EndPointImpl instance) {
            SetChannelFlags command = new SetChannelFlags(instance.getId().getChannelNumber());
            // Sets or clears the FAULT channel flag, choosing the value from the mode and the
            // current FAULTED state.
            command.setValue(ChannelFlag.FAULT, operation.getMode().eval(instance.getState().contains(States.FAULTED), Boolean.TRUE, Boolean.FALSE));
            operation.set(EndPointImpl.successOnCmdAck(instance, authentication, command));
        }
    }, new EndPointImplSecPerformer<ConferencingProviderLink>(Verb.CONFERENCING_PROVIDER_LINK, StdSecPerformer.SecLevel.OPERATOR){

        @Override
        public void perform(ConferencingProviderLink operation, CPAuthentication authentication, EndPointImpl instance) {
            SetChannelFlags command = new SetChannelFlags(instance.getId().getChannelNumber());
            // VIRTUAL_LINK_LINE and MODERATOR are set to the same value in one command, so making
            // a link also makes it a moderator, and unlinking clears both.
            boolean isLink = instance.getState().contains(States.CONFERENCING_PROVIDER_LINK);
            Boolean newLinkState = operation.getMode().eval(isLink, Boolean.TRUE, Boolean.FALSE);
            command.setValue(ChannelFlag.VIRTUAL_LINK_LINE, newLinkState);
            command.setValue(ChannelFlag.MODERATOR, newLinkState);
            operation.set(EndPointImpl.successOnCmdAck(instance, authentication, command));
        }

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            // Only USER channels can be turned into provider links; OPERATOR and LINK channels
            // cannot.
            return super.checkEnabled(instance) && SystemConfiguration.ChannelType.USER.equals(instance.channelType);
        }
    }, new EndPointImplSecPerformer<PlayAndCollect>(Verb.PLAY_AND_COLLECT){

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            // Playing and collecting requires a set-up, non-link channel.
            return super.checkEnabled(instance) && !instance.isInState(States.CONFERENCING_PROVIDER_LINK) && !instance.isInState(States.ESTABLISHING);
        }

        @Override
        public void perform(PlayAndCollect operation, CPAuthentication authentication, EndPointImpl instance) {
            Message msg;
            // Without an explicit message set, the end point's current MESSAGE_SET property
            // supplies the set type.
            MessageSetImpl msgSet = (MessageSetImpl)operation.getMessageSet();
            if (msgSet == null) {
                msgSet = (MessageSetImpl)instance.getPropertyValue(EndPoint.MESSAGE_SET);
            }
            short msgToPlay = (short)((MessageImpl)operation.getMessage()).getId().getAnnunciatorMessageNumber();
            // Chooses the command variant. A set digit range wins, then a non-empty DTMF string to
            // match; otherwise any DTMF input ends the collection. Channel, message number and set
            // type are narrowed to short.
            if (operation.isDigitRangeSet()) {
                msg = new PlayAndCollectLimitedMatch((short)instance.getId().getChannelNumber(), msgToPlay, (short)msgSet.getType(), operation.getMinDigits(), operation.getMaxDigits());
            } else if (operation.getDtmfToMatch().length() > 0) {
                msg = new PlayAndCollectExactMatch((short)instance.getId().getChannelNumber(), msgToPlay, (short)msgSet.getType(), operation.getDtmfToMatch());
            } else {
                msg = new PlayAndCollectAnyDTMF((short)instance.getId().getChannelNumber(), msgToPlay, (short)msgSet.getType());
            }
            final Message msg1 = msg;
            operation.set(instance.getConnection().submit(new Callable<String>(){

                @Override
                public String call() throws Exception {
                    final StringBuilder dtmfReceived = new StringBuilder();
                    final CountDownLatch opDone = new CountDownLatch(1);
                    // The listener is registered before the command is sent, so digits reported
                    // right after the acknowledgement still reach it. The first event completes
                    // the collection.
                    PlayAndCollectListener listener = new PlayAndCollectListener(){

                        @Override
                        public void dtmfReceived(PlayAndCollectEvent evt) {
                            dtmfReceived.append(evt.getDtmf());
                            opDone.countDown();
                        }
                    };
                    instance.addPACListener(listener);
                    try {
                        LOGGER.log(Level.FINER, LogMessages.EPI0019, msg1);
                        // A timeout here is not caught and fails the future. Execution failures,
                        // interruption, a non-acknowledgement and a LONG_TIME wait without digits
                        // are logged instead, and the task yields an empty string.
                        List rsp = instance.send(authentication, msg1).get(SHORT_TIME, TimeUnit.SECONDS);
                        Message rtrn = (Message)rsp.iterator().next();
                        if (rtrn instanceof CommandAck) {
                            try {
                                if (opDone.await(LONG_TIME, TimeUnit.SECONDS)) {
                                    LOGGER.log(Level.FINE, LogMessages.EPI0020, dtmfReceived);
                                    return dtmfReceived.toString();
                                }
                                LOGGER.log(Level.WARNING, LogMessages.EPI0021);
                            }
                            catch (InterruptedException e) {
                                LOGGER.log(Level.FINE, LogMessages.EPI0022);
                            }
                        } else {
                            LOGGER.log(Level.WARNING, LogMessages.EPI0023, new Object[]{msg1, rtrn});
                        }
                    }
                    catch (ExecutionException e) {
                        LOGGER.log(Level.WARNING, e, LogMessages.EPI0024);
                    }
                    catch (InterruptedException e) {
                        LOGGER.log(Level.INFO, LogMessages.EPI0025, msg1);
                    }
                    finally {
                        // The listener is removed on every exit path, so it cannot receive events
                        // for a later collection.
                        instance.removePACListener(listener);
                    }
                    LOGGER.log(Level.FINE, LogMessages.EPI0026);
                    return "";
                }
            }));
        }
    }, new EndPointImplSecPerformer<DTMFRegeneration>(Verb.DTMF_REGENERATION){

        @Override
        protected boolean checkAvailable(ConnectionImpl connection) {
            // DTMF regeneration and the signal-to-noise verbs require the protocol version to
            // compare at or above MX_5_1_SP1.
            return super.checkAvailable(connection) && connection.compareProtocolVersion(ConnectionImpl.MX_5_1_SP1) >= 0;
        }

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            BaseConferenceImpl conference = instance.getParentConference();
            // Requires an active parent conference that is not in PASSTHROUGH_DTMF and a call that
            // has finished setting up.
            return super.checkEnabled(instance) && conference != null && !instance.isInState(States.ESTABLISHING) && !conference.isInState(States.PASSTHROUGH_DTMF);
        }

        @Override
        public void perform(DTMFRegeneration operation, CPAuthentication authentication, EndPointImpl instance) {
            // Tag 883 carries the requested value. statusUpdate maps it back to REGENERATE_DTMF.
            operation.set(EndPointImpl.successOnStatusCmdAck(instance, authentication, 883, operation.getMode().eval(instance.getState().contains(States.REGENERATE_DTMF), 1, 0)));
        }
    }, new EndPointImplSecPerformer<MeasureSignalToNoiseRatio>(Verb.MEASURE_SIGNAL_TO_NOISE_RATIO){

        @Override
        protected boolean checkAvailable(ConnectionImpl connection) {
            return super.checkAvailable(connection) && connection.compareProtocolVersion(ConnectionImpl.MX_5_1_SP1) >= 0;
        }

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            // A measurement cannot start on an operator channel, during setup, or while one is
            // already running. Before MX_5_1_SP1B it is also blocked while a DTMF measurement
            // runs; from that version on the two may overlap.
            return super.checkEnabled(instance) && !instance.isInState(States.OPERATOR) && !instance.isInState(States.MEASURING_SIGNAL_TO_NOISE_RATIO) && !instance.isInState(States.ESTABLISHING) && (instance.getConnection().compareProtocolVersion(ConnectionImpl.MX_5_1_SP1B) >= 0 || !instance.isInState(States.MEASURING_DTMF_SIGNAL_TO_NOISE_RATIO));
        }

        @Override
        public void perform(MeasureSignalToNoiseRatio operation, CPAuthentication authentication, EndPointImpl instance) {
            operation.set(instance.getConnection().submit(new Callable<Double>(){

                @Override
                public Double call() throws Exception {
                    try {
                        // The result future is obtained before the command is sent, so a result
                        // that arrives quickly is not missed.
                        Future<Double> nextResult = instance.getConnection().getSnrProcessor().getNextResultFuture(instance.getId().getChannelNumber());
                        // The duration is converted to whole seconds with a minimum of 1. Example:
                        // 500 ms truncates to 0 and is sent as 1, and the result wait then lasts
                        // 10 + 1 = 11 seconds.
                        int duration = Math.max(1, (int)operation.getMeasurementDurationUnit().toSeconds(operation.getMeasurementDuration()));
                        Future<List<Message>> responseFuture = instance.send(authentication, new MeasureChannelSNR(instance.getId().getChannelNumber(), duration));
                        List response = responseFuture.get(SHORT_TIME, TimeUnit.SECONDS);
                        if (response.isEmpty() || !(response.iterator().next() instanceof CommandAck)) {
                            throw new OperationExecutionException(LOGGER.format(LogMessages.EPI0034));
                        }
                        return nextResult.get(10L + (long)duration, TimeUnit.SECONDS);
                    }
                    catch (TimeoutException e) {
                        // On timeout or interruption, the same command carrying only the channel
                        // number is sent, matching what AbortSignalToNoiseRatioMeasurement sends.
                        // It is not awaited.
                        instance.send(authentication, new MeasureChannelSNR(instance.getId().getChannelNumber()));
                        throw new OperationExecutionException(LOGGER.format(LogMessages.EPI0033));
                    }
                    catch (InterruptedException e) {
                        instance.send(authentication, new MeasureChannelSNR(instance.getId().getChannelNumber()));
                        throw e;
                    }
                    catch (ExecutionException e) {
                        // A cancellation reported by the result future is unwrapped so callers see
                        // OperationCancelledException, not ExecutionException.
                        if (e.getCause() instanceof OperationCancelledException) {
                            throw (OperationCancelledException)e.getCause();
                        }
                        throw e;
                    }
                }
            }));
        }
    }, new EndPointImplSecPerformer<AbortSignalToNoiseRatioMeasurement>(Verb.ABORT_SIGNAL_TO_NOISE_RATIO_MEASUREMENT){

        @Override
        protected boolean checkAvailable(ConnectionImpl connection) {
            return super.checkAvailable(connection) && connection.compareProtocolVersion(ConnectionImpl.MX_5_1_SP1) >= 0;
        }

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            // Aborting is possible only while MEASURING_SIGNAL_TO_NOISE_RATIO is set and setup is
            // complete.
            return super.checkEnabled(instance) && instance.isInState(States.MEASURING_SIGNAL_TO_NOISE_RATIO) && !instance.isInState(States.ESTABLISHING);
        }

        @Override
        public void perform(AbortSignalToNoiseRatioMeasurement operation, CPAuthentication authentication, EndPointImpl instance) {
            operation.set(EndPointImpl.successOnCmdAck(instance, authentication, new MeasureChannelSNR(instance.getId().getChannelNumber())));
        }
    }, new EndPointImplSecPerformer<MeasureDTMFSignalToNoiseRatio>(Verb.MEASURE_DTMF_SIGNAL_TO_NOISE_RATIO){

        @Override
        protected boolean checkAvailable(ConnectionImpl connection) {
            return super.checkAvailable(connection) && connection.compareProtocolVersion(ConnectionImpl.MX_5_1_SP1) >= 0;
        }

        @Override
        protected boolean checkEnabled(EndPointImpl instance) {
            // Mirrors MeasureSignalToNoiseRatio: before MX_5_1_SP1B a DTMF measurement cannot
            // start while a signal-to-noise measurement runs.
            return super.checkEnabled(instance) && !instance.isInState(States.OPERATOR) && !instance.isInState(States.ESTABLISHING) && (instance.getConnection().compareProtocolVersion(ConnectionImpl.MX_5_1_SP1B) >= 0 || !instance.isInState(States.MEASURING_SIGNAL_TO_NOISE_RATIO));
        }

        @Override
        public void perform(MeasureDTMFSignalToNoiseRatio operation, CPAuthentication authentication, EndPointImpl instance) {
            // Tag 884 carries the requested value. statusUpdate maps it back to
            // MEASURING_DTMF_SIGNAL_TO_NOISE_RATIO.
            operation.set(EndPointImpl.successOnStatusCmdAck(instance, authentication, 884, operation.getMode().eval(instance.getState().contains(States.MEASURING_DTMF_SIGNAL_TO_NOISE_RATIO), 1, 0)));
        }
    });

    /**
     * Runs the command through SuccessOnCmdAckCallable on the connection's executor and returns
     * that task's future. Many performers use this as their whole perform step.
     */
    private static Future<Boolean> successOnCmdAck(EndPointImpl instance, CPAuthentication authentication, Message command) {
        ConnectionImpl connection = instance.getConnection();
        return connection.submit(new SuccessOnCmdAckCallable(connection, authentication, command));
    }

    /**
     * Builds a two-tag Status: tag 777 carrying the channel number and the given tag carrying the
     * value. It is used for toggles such as mute, silence, moderator and DTMF regeneration, whose
     * tag numbers statusUpdate maps back to states.
     */
    private static Future<Boolean> successOnStatusCmdAck(EndPointImpl instance, CPAuthentication authentication, int tagNumber, int value) {
        ConnectionImpl connection = instance.getConnection();
        return connection.submit(new SuccessOnCmdAckCallable(connection, authentication, new Status(new ASN1Event[]{ASN_1_EVENT_FACTORY.createPrimitiveTag(0, 777, instance.getId().getChannelNumber()), ASN_1_EVENT_FACTORY.createPrimitiveTag(0, tagNumber, value)})));
    }

    /**
     * Registers every property with its type and default. It sets the channel-number property and
     * an anonymous authentication, then picks the first state from the configured channel type:
     * OPERATOR, CONFERENCING_PROVIDER_LINK, or AUTHENTICATING for any other type. It records the
     * media resource pool holding the channel. Finally it feeds the full status to statusUpdate as
     * both delta and current status, so the usual update path sets everything else.
     */
    EndPointImpl(ConnectionImpl connection, int modapiChannelNumber, Collection<ASN1Event> status) {
        super(connection.getWorkerExecutorService(), connection.getNotificationExecutorService(), EndPointImpl.newEndPointId(connection, modapiChannelNumber, status), PERFORMERS, InnerConferencingObject.def(PropertyType.STATE, TALKING, Boolean.class, Boolean.FALSE), InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR, NAME, String.class, ""), InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR, CALL_TYPE_DESCRIPTION, String.class, ""), InnerConferencingObject.def(PropertyType.DESCRIPTOR, PARTICIPANT_CODE, String.class, ""), InnerConferencingObject.def(PropertyType.DESCRIPTOR, PIN, String.class, ""), InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR, AUXILIARY_CODE, String.class, ""), InnerConferencingObject.def(PropertyType.DESCRIPTOR, SELF_IDENTIFICATION_CODE, String.class, ""), InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR, ORGANIZATION_NAME, String.class, ""), InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR, CUSTOM_FIELDS, List.class, Arrays.asList(new String[]{"", "", ""})), InnerConferencingObject.def(PropertyType.DESCRIPTOR, "conferenceTimeInMinutes", Integer.class, Integer.valueOf(0)), InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR, MESSAGE_SET, MessageSet.class, MessageSetImpl.PROMPT_SET_1), InnerConferencingObject.def(PropertyType.STATE, EndPoint.ACTIVE, Boolean.class, Boolean.TRUE), InnerConferencingObject.def(PropertyType.STATE, DISCONNECT_REASON, EndPoint.DisconnectReason.class), InnerConferencingObject.def(PropertyType.STATE, START_TIME, Date.class, null), InnerConferencingObject.def(PropertyType.STATE, CONFERENCE_START_TIME, Date.class, null), InnerConferencingObject.def(PropertyType.STATE, AUTHENTICATION, CPEndPointAuthentication.class), InnerConferencingObject.def(PropertyType.STATE, HELP_QUEUE_JOIN_TIME, Date.class, null), InnerConferencingObject.def(PropertyType.DESCRIPTOR, TO_NUMBER, String.class, ""), InnerConferencingObject.def(PropertyType.DESCRIPTOR, FROM_NUMBER, String.class, ""), InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR, FROM_DISPLAY, String.class, ""), InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR, QA_PRIORITY, EndPoint.QAPriority.class, QAPriorityImpl.NORMAL), InnerConferencingObject.def(PropertyType.DESCRIPTOR, TO_URI, String.class, ""), InnerConferencingObject.def(PropertyType.DESCRIPTOR, FROM_URI, String.class, ""), InnerConferencingObject.def(PropertyType.DESCRIPTOR, INCOMING_MEDIA_RESOURCE_POOL, MediaResourcePool.class, null), InnerConferencingObject.def(PropertyType.STATE, "modapi.channelNumber", Integer.class), InnerConferencingObject.def(PropertyType.DESCRIPTOR, "modapi.playbackFilename", String.class), InnerConferencingObject.def(PropertyType.DESCRIPTOR, UNIQUE_PARTICIPANT_IDENTIFIER, String.class), InnerConferencingObject.def(PropertyType.DESCRIPTOR, SECURE_PARAMS_VALIDATED, Boolean.class));
        this.channelType = connection.getConfig().getChannelType(modapiChannelNumber);
        this.setProperty("modapi.channelNumber", modapiChannelNumber);
        this.setProperty(AUTHENTICATION, new CPAuthAnonymous(this.getId()));
        if (SystemConfiguration.ChannelType.OPERATOR.equals((Object)this.channelType)) {
            this.setState(States.OPERATOR, true);
        } else if (SystemConfiguration.ChannelType.LINK.equals((Object)this.channelType)) {
            this.setState(States.CONFERENCING_PROVIDER_LINK, true);
        } else {
            this.setState(States.AUTHENTICATING, true);
        }
        this.setProperty(INCOMING_MEDIA_RESOURCE_POOL, connection.findMediaResourcePoolContaining(modapiChannelNumber, true));
        this.statusUpdate(status, status);
    }

    /**
     * Builds the id from the channel number and the value of tag 857, which statusUpdate also
     * stores as START_TIME and which is later read back as getSequence. Without that tag the third
     * part is 0.
     */
    static EndPointId newEndPointId(ConnectionImpl connection, int modapiChannelNumber, Collection<ASN1Event> status) {
        for (ASN1Event event : status) {
            PrimitiveTag tag = (PrimitiveTag)event;
            if (tag.getTagNumber() != 857) continue;
            return new EndPointId(connection, modapiChannelNumber, tag.asInteger());
        }
        return new EndPointId(connection, modapiChannelNumber, 0);
    }

    /**
     * Folds one status delta into the end point. It turns tags into pending property changes,
     * stores channel state and seizure under modapiStateLock, then works out activity, playback
     * and conference membership under confNumbersLock. Finally it applies the changes, moves the
     * end point between containers and wakes every waiter.
     */
    void statusUpdate(Collection<ASN1Event> delta, Collection<ASN1Event> current) {
        assert (current != null);
        // These locals shadow the fields of the same names. Null means the delta did not carry
        // that tag, and the fields keep their values.
        HashMap<String, Object> changes = new HashMap<String, Object>();
        Boolean modapiSeizedIn = null;
        Boolean modapiSeizedOut = null;
        ChannelState modapiState = null;
        ChannelSubState modapiSubState = null;
        Integer modapiConferenceNumber = null;
        Integer modapiPrevConferenceNumber = null;
        Boolean newPlayback = null;
        boolean enteringHelp = false;
        long startTimeInQueue = 0L;
        ArrayList<String> customFields = null;
        // Every event is cast to PrimitiveTag. Tags not listed below are ignored.
        for (ASN1Event event : delta) {
            PrimitiveTag primitive = (PrimitiveTag)event;
            switch (primitive.getTagNumber()) {
                case 779: {
                    // Conference numbers are only captured here; the membership step compares and
                    // stores them later.
                    modapiConferenceNumber = primitive.asInteger();
                    break;
                }
                case 780: {
                    // The value is in seconds. Example: 90 becomes 90000 ms since the epoch.
                    changes.put(CONFERENCE_START_TIME, new Date(primitive.asLong() * 1000L));
                    break;
                }
                case 781: {
                    changes.put("conferenceTimeInMinutes", primitive.asInteger());
                    break;
                }
                case 874: {
                    // setState receives the pending changes map, and getState(changes) later reads
                    // the state that would result from them.
                    this.setState(changes, States.OBSERVE_ONLY, primitive.asInteger() == 1);
                    break;
                }
                case 816: {
                    // A non-zero value starts help only if the channel is not already queued, and
                    // the join time then comes from tag 878 in the same delta. A zero value clears
                    // the join time.
                    if (primitive.asInteger() != 0) {
                        if (this.getHelpQueueJoinTime() != null) break;
                        enteringHelp = true;
                        break;
                    }
                    changes.put(HELP_QUEUE_JOIN_TIME, null);
                    break;
                }
                case 817: {
                    this.setState(changes, States.QA_HAS_QUESTION, primitive.asInteger() != 0);
                    break;
                }
                case 823: 
                // Two tag numbers both drive MODERATOR.
                case 887: {
                    this.setState(changes, States.MODERATOR, primitive.asInteger() == 1);
                    break;
                }
                case 832: {
                    modapiPrevConferenceNumber = primitive.asInteger();
                    break;
                }
                case 875: {
                    this.setState(changes, States.MUTED, primitive.asInteger() == 1);
                    break;
                }
                case 876: {
                    this.setState(changes, States.SILENCED, primitive.asInteger() == 1);
                    break;
                }
                case 792: {
                    try {
                        // Unknown reason codes are logged and stored as UNKNOWN, so a new code
                        // does not abort the update.
                        changes.put(DISCONNECT_REASON, DisconnectReasonImpl.lookup(ChannelDisconnectReason.valueOf(primitive.asInteger())));
                        break;
                    }
                    catch (IllegalArgumentException e) {
                        LOGGER.log(Level.INFO, LogMessages.EPI0027, primitive.asInteger());
                        changes.put(DISCONNECT_REASON, DisconnectReasonImpl.lookup(ChannelDisconnectReason.UNKNOWN));
                        break;
                    }
                }
                case 857: {
                    changes.put(START_TIME, new Date(primitive.asLong() * 1000L));
                    break;
                }
                case 855: {
                    // Non-zero means seized. The flags are stored under modapiStateLock below.
                    modapiSeizedIn = primitive.asInteger() != 0;
                    break;
                }
                case 856: {
                    modapiSeizedOut = primitive.asInteger() != 0;
                    break;
                }
                case 885: {
                    this.setState(changes, States.MEASURING_SIGNAL_TO_NOISE_RATIO, primitive.asInteger() != 0);
                    break;
                }
                case 884: {
                    this.setState(changes, States.MEASURING_DTMF_SIGNAL_TO_NOISE_RATIO, primitive.asInteger() != 0);
                    break;
                }
                case 871: {
                    this.setState(changes, States.HELD, primitive.asInteger() == 1);
                    break;
                }
                case 861: {
                    // Channel state and substate are stored later under modapiStateLock.
                    modapiSubState = ChannelSubState.valueOf(primitive.asInteger());
                    break;
                }
                case 859: {
                    modapiState = ChannelState.valueOf(primitive.asInteger());
                    break;
                }
                case 873: {
                    changes.put(MESSAGE_SET, MessageSetImpl.valueOf(primitive.asInteger()));
                    break;
                }
                case 886: {
                    int playbackState = primitive.asInteger();
                    // Value 3 sets PAUSED. Value 2 clears PAUSED, sets PLAYBACK_MODE and starts
                    // playback. Values 1 and 0 clear PLAYBACK_MODE and end playback. Other values
                    // change nothing. newPlayback later drives moving the channel into or out of a
                    // playback conference.
                    switch (playbackState) {
                        case 3: {
                            this.setState(changes, States.PAUSED, true);
                            break;
                        }
                        case 2: {
                            this.setState(changes, States.PAUSED, false);
                            this.setState(changes, States.PLAYBACK_MODE, true);
                            newPlayback = Boolean.TRUE;
                            break;
                        }
                        case 1: {
                            this.setState(changes, States.PLAYBACK_MODE, false);
                            newPlayback = Boolean.FALSE;
                            break;
                        }
                        case 0: {
                            this.setState(changes, States.PLAYBACK_MODE, false);
                            newPlayback = Boolean.FALSE;
                            break;
                        }
                    }
                    break;
                }
                case 882: {
                    // Non-zero values are passed, with this end point, to the connection's
                    // sequence listeners.
                    if (primitive.asInteger() == 0) break;
                    this.getConnection().notifySequenceListener(EndPointImpl.class, primitive.asInteger(), this);
                    break;
                }
                case 1065: {
                    changes.put(UNIQUE_PARTICIPANT_IDENTIFIER, primitive.asString());
                    break;
                }
                case 1064: {
                    changes.put("modapi.playbackFilename", primitive.asString());
                    break;
                }
                case 878: {
                    startTimeInQueue = primitive.asLong();
                    break;
                }
                case 1026: {
                    // Strings are interned before they are stored.
                    changes.put(ORGANIZATION_NAME, primitive.asString().intern());
                    break;
                }
                case 1059: {
                    changes.put(PARTICIPANT_CODE, primitive.asString().intern());
                    break;
                }
                case 1049: {
                    changes.put(FROM_DISPLAY, primitive.asString().intern());
                    break;
                }
                case 1028: {
                    changes.put(TO_NUMBER, primitive.asString().intern());
                    break;
                }
                case 1030: {
                    changes.put(FROM_NUMBER, primitive.asString().intern());
                    break;
                }
                case 1063: {
                    // URIs are normalised by fixModapiURI before they are stored.
                    changes.put(TO_URI, this.fixModapiURI(primitive.asString().intern()));
                    break;
                }
                case 1062: {
                    changes.put(FROM_URI, this.fixModapiURI(primitive.asString().intern()));
                    break;
                }
                case 1033: {
                    changes.put(NAME, primitive.asString().intern());
                    break;
                }
                case 1056: {
                    // The current list is copied once per delta and patched by index, so several
                    // field tags in one delta produce a single CUSTOM_FIELDS change.
                    if (customFields == null) {
                        customFields = new ArrayList<String>(this.getCustomFields());
                    }
                    customFields.set(0, primitive.asString().intern());
                    break;
                }
                case 1057: {
                    if (customFields == null) {
                        customFields = new ArrayList<String>(this.getCustomFields());
                    }
                    customFields.set(1, primitive.asString().intern());
                    break;
                }
                case 1058: {
                    if (customFields == null) {
                        customFields = new ArrayList<String>(this.getCustomFields());
                    }
                    customFields.set(2, primitive.asString().intern());
                    break;
                }
                case 1025: {
                    changes.put(CALL_TYPE_DESCRIPTION, primitive.asString().intern());
                    break;
                }
                case 1060: {
                    changes.put(AUXILIARY_CODE, primitive.asString().intern());
                    break;
                }
                case 1061: {
                    changes.put(SELF_IDENTIFICATION_CODE, primitive.asString().intern());
                    break;
                }
                case 1036: {
                    changes.put(PIN, primitive.asString().intern());
                    break;
                }
                case 870: {
                    // LINK channels keep CONFERENCING_PROVIDER_LINK whatever value is reported.
                    this.setState(changes, States.CONFERENCING_PROVIDER_LINK, primitive.asInteger() != 0 || SystemConfiguration.ChannelType.LINK.equals((Object)this.channelType));
                    break;
                }
                case 883: {
                    this.setState(changes, States.REGENERATE_DTMF, primitive.asInteger() != 0);
                    break;
                }
                case 888: {
                    changes.put(SECURE_PARAMS_VALIDATED, primitive.asInteger() != 0 && primitive.asInteger() != 1);
                }
            }
        }
        if (customFields != null) {
            changes.put(CUSTOM_FIELDS, customFields);
        }
        int channelNumber = this.getId().getChannelNumber();
        if (enteringHelp) {
            // Entering help needs a positive queue time from the same delta, or the update throws.
            // Example: 816=1 with 878=100 sets a join time of 100000 ms.
            if (startTimeInQueue <= 0L) {
                throw new IllegalStateException(LOGGER.format(LogMessages.EPI0028, channelNumber));
            }
            changes.put(HELP_QUEUE_JOIN_TIME, new Date(startTimeInQueue * 1000L));
        }
        if (changes.containsKey(NAME)) {
            // A leading '+', '=' or '@' on the reported name encodes the Q&A priority.
            String newName = (String)changes.get(NAME);
            // Example: "+Ann" becomes TOP with name "Ann", "=Bob" becomes EXCLUDED with name
            // "Bob", and "Cy" or an empty name becomes NORMAL with the name unchanged.
            if (newName.length() > 0) {
                switch (newName.charAt(0)) {
                    case '@': {
                        changes.put(QA_PRIORITY, QAPriorityImpl.NORMAL);
                        changes.put(NAME, newName.substring(1));
                        break;
                    }
                    case '+': {
                        changes.put(QA_PRIORITY, QAPriorityImpl.TOP);
                        changes.put(NAME, newName.substring(1));
                        break;
                    }
                    case '=': {
                        changes.put(QA_PRIORITY, QAPriorityImpl.EXCLUDED);
                        changes.put(NAME, newName.substring(1));
                        break;
                    }
                    default: {
                        changes.put(QA_PRIORITY, QAPriorityImpl.NORMAL);
                        break;
                    }
                }
            } else {
                changes.put(QA_PRIORITY, QAPriorityImpl.NORMAL);
            }
        }
        SystemConfiguration config = this.getConnection().getConfig();
        boolean newActive;
        this.modapiStateLock.lock();
        try {
            // The channel-state fields change only when the delta carried at least one of the four
            // tags.
            if (modapiState != null || modapiSubState != null || modapiSeizedIn != null || modapiSeizedOut != null) {
                // State signals only on a real change, while substate and the seizure flags signal
                // each time they are reported.
                if (modapiState != null && !modapiState.equals((Object)this.modapiState)) {
                    this.modapiState = modapiState;
                    this.modapiStateChanged.signalAll();
                }
                if (modapiSubState != null) {
                    this.modapiSubState = modapiSubState;
                    this.modapiStateChanged.signalAll();
                }
                if (modapiSeizedIn != null || modapiSeizedOut != null) {
                    if (modapiSeizedIn != null) {
                        this.modapiSeizedIn = modapiSeizedIn;
                        this.modapiStateChanged.signalAll();
                    }
                    if (modapiSeizedOut != null) {
                        this.modapiSeizedOut = modapiSeizedOut;
                        this.modapiStateChanged.signalAll();
                    }
                    // ESTABLISHING is set when exactly one direction is seized. Example: in=true
                    // and out=false gives true; both true gives false.
                    this.setState(changes, States.ESTABLISHING, this.modapiSeizedIn != this.modapiSeizedOut);
                }
                // Maintenance replaces the whole STATE set with FAULTED alone.
                if (ChannelState.CP_MAINTENANCE.equals((Object)this.modapiState)) {
                    changes.put(STATE, Collections.singleton(States.FAULTED));
                }
            }
        }
        finally {
            // Computed from the fields after merging, so it reflects all known values, not just
            // this delta. Example: CP_IDLE with neither direction seized is inactive.
            newActive = this.modapiSeizedIn || this.modapiSeizedOut || !ChannelState.CP_IDLE.equals((Object)this.modapiState) && !ChannelState.CP_NULL.equals((Object)this.modapiState);
            this.modapiStateLock.unlock();
        }
        this.confNumbersLock.lock();
        try {
            // An inactive channel gets only ACTIVE=false written and leaves the container for its
            // current conference number; the other pending changes are not applied on this path.
            if (!newActive) {
                Map<String, Object> disconnectChanges = new HashMap<String, Object>();
                disconnectChanges.put(EndPoint.ACTIVE, Boolean.FALSE);
                this.setProperties(disconnectChanges);
                EndPointContainerImpl oldContainer = this.getConnection().lookupEndPointContainer(this.modapiConferenceNumber);
                if (oldContainer != null) {
                    oldContainer.removeEndPoint(this);
                }
            } else if (newPlayback != null && newPlayback.booleanValue() && this.parentConference == null) {
                EndPointQueueImpl pendingQueue = this.getConnection().lookupEndPointQueueImpl(0);
                PlaybackConferenceImpl playbackConference = new PlaybackConferenceImpl(this.getConnection(), this.getId().getChannelNumber(), this.getId().getSequence());
                playbackConference.addChild(EndPoint.class, this);
                this.getConnection().addChild(Conference.class, playbackConference);
                pendingQueue.removeChild(EndPoint.class, this);
                this.parentConference = playbackConference;
                this.setState(changes, States.AUTHENTICATING, false);
                this.setState(changes, States.MESSAGE_PLAYBACK, false);
                this.setProperties(changes);
            } else if (newPlayback != null && !newPlayback.booleanValue() && this.parentConference != null && this.parentConference instanceof PlaybackConferenceImpl) {
                EndPointQueueImpl pendingQueue = this.getConnection().lookupEndPointQueueImpl(0);
                this.parentConference.removeChild(EndPoint.class, this);
                this.parentConference = null;
                pendingQueue.addChild(EndPoint.class, this);
                this.setProperties(changes);
            } else if (this.parentConference instanceof PlaybackConferenceImpl) {
                this.setProperties(changes);
            } else {
                Set<State> effectiveState = this.getState(changes);
                // A moderator cannot hold a Q&A question, so the flag is cleared when both would
                // be set.
                if (effectiveState.contains(States.QA_HAS_QUESTION) && effectiveState.contains(States.MODERATOR)) {
                    this.setState(changes, States.QA_HAS_QUESTION, false);
                }
                if (effectiveState.contains(States.CONFERENCING_PROVIDER_LINK)) {
                    // Provider links carry only CONFERENCING_PROVIDER_LINK in STATE.
                    changes.put(STATE, Collections.singleton(States.CONFERENCING_PROVIDER_LINK));
                }
                boolean isOperatorChannel = config.isOperatorChannel(channelNumber);
                // Container sets before and after the delta. Numbers missing from the delta fall
                // back to the stored fields.
                final Set<Integer> oldConfs = EndPointImpl.makeContainerNumberSet(config, this.modapiConferenceNumber, this.modapiPrevConferenceNumber, isOperatorChannel);
                Set<Integer> newConfs = EndPointImpl.makeContainerNumberSet(config, modapiConferenceNumber == null ? this.modapiConferenceNumber : modapiConferenceNumber.intValue(), modapiPrevConferenceNumber == null ? this.modapiPrevConferenceNumber : modapiPrevConferenceNumber.intValue(), isOperatorChannel);
                HashSet<Integer> removed = new HashSet<Integer>(oldConfs);
                removed.removeAll(newConfs);
                HashSet<Integer> added = new HashSet<Integer>(newConfs);
                added.removeAll(oldConfs);
                // The parent is resolved again when none is cached, it is inactive, its number is
                // not in the new set, or no owning id is known yet.
                if (this.parentConference == null || !this.parentConference.isActive() || !newConfs.contains(this.parentConference.getId().getConferenceNumber()) || this.owningConferenceId == null) {
                    // Only user conference numbers qualify, and the first one with a conference
                    // object wins. HashSet order decides which, so with two candidates the choice
                    // does not follow any order in the code.
                    Set<Integer> userConferences = new HashSet<Integer>(new FilteredCheckedCollection(newConfs, Integer.class, new Filter<Integer>(){

                        @Override
                        public boolean matches(Integer instance) {
                            return config.isUserConference(instance);
                        }
                    }));
                    BaseConferenceImpl parentConference = null;
                    for (int confNum : userConferences) {
                        parentConference = this.getConnection().lookupConference(confNum);
                        if (parentConference == null) continue;
                        break;
                    }
                    if (parentConference != null) {
                        this.parentConference = parentConference;
                        BaseConferenceImpl owningConference = parentConference;
                        // Walks up the parent chain without checking activity, unlike
                        // getOwningConference.
                        while (owningConference.getParentConference() != null) {
                            owningConference = (BaseConferenceImpl)owningConference.getParentConference();
                        }
                        ConferenceId owningConferenceId = owningConference.getId();
                        assert (owningConferenceId != null);
                        // A new owning conference gives the end point a new authentication:
                        // moderator if MODERATOR will be set, conferee otherwise. AUTHENTICATING
                        // is cleared at the same time.
                        if (owningConferenceId != this.owningConferenceId && !((Object)owningConferenceId).equals(this.owningConferenceId)) {
                            this.owningConferenceId = owningConferenceId;
                            changes.put(AUTHENTICATION, this.getState(changes).contains(States.MODERATOR) ? new CPAuthModerator(this.getId(), owningConference.getId()) : new CPAuthConferee(this.getId(), owningConference.getId()));
                            this.setState(changes, States.AUTHENTICATING, false);
                        }
                    }
                } else if (this.isStateInDelta(States.MODERATOR, changes) && this.owningConferenceId != null) {
                    changes.put(AUTHENTICATION, this.getState(changes).contains(States.MODERATOR) ? new CPAuthModerator(this.getId(), this.owningConferenceId) : new CPAuthConferee(this.getId(), this.owningConferenceId));
                    this.setState(changes, States.AUTHENTICATING, false);
                }
                LOGGER.log(Level.FINE, LogMessages.EPI0029, new Object[]{oldConfs, newConfs, added, removed});
                boolean accessed = false;
                boolean enteringDTMF = false;
                boolean messagePlayback = false;
                // Derives the flags from the types of the new conference numbers. Operator
                // conferences and access user conferences mark the channel accessed, input
                // conferences mark DTMF entry, and announcer conferences mark message playback
                // unless it is already in a playback conference.
                for (int confNum : newConfs) {
                    SystemConfiguration.ConferenceType type = config.getConferenceType(confNum);
                    switch (type) {
                        case OPERATOR: {
                            accessed = true;
                            break;
                        }
                        case USER: {
                            BaseConferenceImpl conference = this.getConnection().lookupConference(confNum);
                            if (conference == null || !conference.isAccessConference()) break;
                            accessed = true;
                            break;
                        }
                        case INPUT: {
                            enteringDTMF = true;
                            break;
                        }
                        case ANNUNCIATOR: {
                            messagePlayback = this.parentConference == null || !(this.parentConference instanceof PlaybackConferenceImpl);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                this.setState(changes, States.MESSAGE_PLAYBACK, messagePlayback);
                this.setState(changes, States.ENTERING_DTMF, enteringDTMF);
                // Operator channels are never marked ACCESSED.
                this.setState(changes, States.ACCESSED, accessed && !isOperatorChannel);
                // Changes are applied before any container moves, so containers see the updated
                // properties.
                this.setProperties(changes);
                // Containers move only when the set changes. The fields are stored before the
                // signal, and waiters read them after this method releases the lock.
                if (!newConfs.equals(oldConfs)) {
                    for (int confNum : removed) {
                        EndPointContainerImpl<? extends EndPointContainer> container = this.getConnection().lookupEndPointContainer(confNum);
                        if (container == null) continue;
                        container.removeEndPoint(this);
                    }
                    boolean changed = false;
                    if (modapiConferenceNumber != null) {
                        this.modapiConferenceNumber = modapiConferenceNumber;
                        changed = true;
                    }
                    if (modapiPrevConferenceNumber != null) {
                        this.modapiPrevConferenceNumber = modapiPrevConferenceNumber;
                        changed = true;
                    }
                    if (changed) {
                        this.confNumbersChanged.signalAll();
                    }
                    for (int confNum : newConfs) {
                        // Only numbers for which the connection reports an ACPI type get a
                        // container entry.
                        if (this.getConnection().getModapiConfACPIType(confNum) == null) continue;
                        this.getConnection().addToEndPointContainer(confNum, this);
                    }
                }
            }
        }
        finally {
            this.confNumbersLock.unlock();
        }
        // Runs after both locks are released, so verb availability reflects the applied changes.
        this.updateDynamicVerbs();
        this.statusUpdateLock.lock();
        try {
            // Wakes ModifyDetails waiters after each update, even one that changed nothing.
            this.statusUpdate.signalAll();
        }
        finally {
            this.statusUpdateLock.unlock();
        }
    }

    /**
     * Keeps the entries whose property still equals the recorded old value and removes those that
     * have moved. A null old value stays while the property is still null. An empty map means
     * everything changed.
     */
    private static void checkChanges(Map<String, Object> deltas, EndPoint instance) {
        Iterator<Map.Entry<String, Object>> i = deltas.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, Object> entry = i.next();
            if (entry.getValue() == null) {
                if (instance.getPropertyValue(entry.getKey()) == null) continue;
                i.remove();
                continue;
            }
            if (entry.getValue().equals(instance.getPropertyValue(entry.getKey()))) continue;
            i.remove();
        }
    }

    /**
     * Normalises a reported URI. sip:, tel: and sips: values pass through trimmed. Without '<', a
     * value made only of digits, whitespace, '+', '-', ',', '*' or '#' gets a tel: prefix, for
     * example "12*3#" becomes "tel:12*3#". Otherwise the text inside angle brackets is kept and
     * any trimmed text after '>' is appended.
     */
    private String fixModapiURI(String modapiURI) {
        int endIndex;
        modapiURI = modapiURI.trim();
        if (modapiURI.startsWith("sip:") || modapiURI.startsWith("tel:") || modapiURI.startsWith("sips:")) {
            return modapiURI;
        }
        // indexOf with 60 looks for '<', and 62 below looks for '>'. An unclosed '<' keeps
        // everything after it.
        int index = modapiURI.indexOf(60);
        if (index == -1) {
            boolean isNumber = true;
            for (char c : modapiURI.toCharArray()) {
                if (Character.isDigit(c) || Character.isWhitespace(c) || '+' == c || '-' == c || ',' == c || '*' == c || '#' == c) continue;
                isNumber = false;
                break;
            }
            if (isNumber) {
                return "tel:" + modapiURI;
            }
            return modapiURI;
        }
        if ((endIndex = modapiURI.indexOf(62, index)) == -1) {
            return modapiURI.substring(index + 1);
        }
        if (endIndex < modapiURI.length()) {
            return modapiURI.substring(index + 1, endIndex).trim() + modapiURI.substring(endIndex + 1).trim();
        }
        return modapiURI.substring(index + 1, endIndex).trim();
    }

    /**
     * Every set contains the current number. An enter-conference previous number with an announcer
     * or scan current conference adds container 0. For operator channels, the previous number is
     * added unless the current one is an operator or null conference or the previous one is a user
     * or enter conference. For other channels, it is added unless the current one is a user or
     * null conference or the previous one is an enter conference.
     */
    private static Set<Integer> makeContainerNumberSet(SystemConfiguration config, int conferenceNumber, int prevConferenceNumber, boolean isOperator) {
        HashSet<Integer> newConfs = new HashSet<Integer>();
        newConfs.add(conferenceNumber);
        if (config.isEnterConference(prevConferenceNumber) && (config.isAnnunciatorConference(conferenceNumber) || config.isScanConference(conferenceNumber))) {
            newConfs.add(0);
        } else if (isOperator) {
            if (!config.isOperatorConference(conferenceNumber) && !config.isUserConference(prevConferenceNumber) && !config.isNullConference(conferenceNumber) && !config.isEnterConference(prevConferenceNumber)) {
                newConfs.add(prevConferenceNumber);
            }
        } else if (!(config.isUserConference(conferenceNumber) || config.isNullConference(conferenceNumber) || config.isEnterConference(prevConferenceNumber))) {
            newConfs.add(prevConferenceNumber);
        }
        return newConfs;
    }

    @Override
    public void addDTMFListener(DTMFListener listener) {
        // Delegates to the connection's DTMF processor with thisFilter, so the listener hears only
        // this end point.
        this.getConnection().getDTMFProcessor().addDTMFListener(this.thisFilter, listener);
    }

    @Override
    public void removeDTMFListener(DTMFListener listener) {
        this.getConnection().getDTMFProcessor().removeDTMFListener(this.thisFilter, listener);
    }

    public void addPACListener(PlayAndCollectListener listener) {
        // Play-and-collect listeners are registered the same way; PlayAndCollect adds and removes
        // one around each collection.
        this.getConnection().getPACProcessor().addPACListener(this.thisFilter, listener);
    }

    /**
     * Starts from the active parent and climbs while the next parent is active, stopping at the
     * first inactive or missing link. It returns null when there is no active parent.
     */
    private BaseConferenceImpl getOwningConference() {
        BaseConferenceImpl result = this.getParentConference();
        if (result != null && result.isActive()) {
            while (result.getParentConference() != null && result.getParentConference().isActive()) {
                result = (BaseConferenceImpl)result.getParentConference();
            }
            return result;
        }
        return null;
    }

    /**
     * Looks up the real conference number on each call under confNumbersLock and returns null for
     * a missing or inactive conference. It does not use the cached parentConference field.
     */
    BaseConferenceImpl getParentConference() {
        this.confNumbersLock.lock();
        try {
            BaseConferenceImpl conference = this.getConnection().lookupConference(this.getModapiRealConferenceNumber());
            return conference == null || !conference.isActive() ? null : conference;
        }
        finally {
            this.confNumbersLock.unlock();
        }
    }

    public void removePACListener(PlayAndCollectListener listener) {
        this.getConnection().getPACProcessor().removePACListener(this.thisFilter, listener);
    }

    /**
     * Goes straight through to the connection; the returned future yields the response messages.
     */
    Future<List<Message>> send(CPAuthentication authentication, Message modapiCommand) {
        return this.getConnection().send(authentication, modapiCommand);
    }

    /**
     * Writes TALKING; statusUpdate never sets it from tags.
     */
    void setTalking(boolean talking) {
        this.setProperty(TALKING, talking);
    }

    /**
     * Reads under confNumbersLock so a reader never sees a value that statusUpdate is in the
     * middle of replacing.
     */
    int getModapiConferenceNumber() {
        this.confNumbersLock.lock();
        try {
            int n = this.modapiConferenceNumber;
            return n;
        }
        finally {
            this.confNumbersLock.unlock();
        }
    }

    int getModapiPrevConferenceNumber() {
        this.confNumbersLock.lock();
        try {
            int n = this.modapiPrevConferenceNumber;
            return n;
        }
        finally {
            this.confNumbersLock.unlock();
        }
    }

    /**
     * Tests the current number, not the real one.
     */
    boolean isInOperatorConference() {
        return this.getConnection().getConfig().isOperatorConference(this.getModapiConferenceNumber());
    }

    /**
     * Returns the current number when it is a user or operator conference, otherwise the previous
     * one. Example: while the channel sits in an announcer conference after a user conference, the
     * user conference number is returned.
     */
    int getModapiRealConferenceNumber() {
        this.confNumbersLock.lock();
        try {
            SystemConfiguration systemConfiguration = this.getConnection().getConfig();
            int n = !(systemConfiguration.isUserConference(this.modapiConferenceNumber) || systemConfiguration.isOperatorConference(this.modapiConferenceNumber)) ? this.modapiPrevConferenceNumber : this.modapiConferenceNumber;
            return n;
        }
        finally {
            this.confNumbersLock.unlock();
        }
    }

    /**
     * Exposes the condition that statusUpdate signals when conference numbers change. Waiters must
     * hold the lock returned by getParentConferenceLock.
     */
    Condition getParentConferenceChanged() {
        return this.confNumbersChanged;
    }

    ReentrantLock getParentConferenceLock() {
        return this.confNumbersLock;
    }

    /**
     * Exposes the channel-state condition and lock so other classes can wait on state changes the
     * way Disconnect does.
     */
    public Condition getModapiStateChanged() {
        return this.modapiStateChanged;
    }

    public Lock getModapiStateLock() {
        return this.modapiStateLock;
    }

    /**
     * Established means the state is neither CP_NULL nor CP_IDLE and both directions are seized.
     */
    public boolean isModapiStateEstablished() {
        this.modapiStateLock.lock();
        try {
            return !ChannelState.CP_NULL.equals((Object)this.modapiState) && !ChannelState.CP_IDLE.equals((Object)this.modapiState) && this.modapiSeizedIn && this.modapiSeizedOut;
        }
        finally {
            this.modapiStateLock.unlock();
        }
    }

    /**
     * Establishing means the state is neither CP_NULL nor CP_IDLE and exactly one direction is
     * seized. Example: only seized-in gives true; both seized gives false.
     */
    public boolean isModapiStateEstablishing() {
        this.modapiStateLock.lock();
        try {
            return !ChannelState.CP_NULL.equals((Object)this.modapiState) && !ChannelState.CP_IDLE.equals((Object)this.modapiState) && (!this.modapiSeizedIn || !this.modapiSeizedOut) && (this.modapiSeizedIn || this.modapiSeizedOut);
        }
        finally {
            this.modapiStateLock.unlock();
        }
    }

    /**
     * Active depends only on the state, not on seizure, unlike the activity test in statusUpdate.
     */
    public boolean isModapiStateActive() {
        this.modapiStateLock.lock();
        try {
            return !ChannelState.CP_NULL.equals((Object)this.modapiState) && !ChannelState.CP_IDLE.equals((Object)this.modapiState);
        }
        finally {
            this.modapiStateLock.unlock();
        }
    }

    /**
     * Reads under modapiStateLock to match statusUpdate's writes.
     */
    public ChannelState getModapiState() {
        this.modapiStateLock.lock();
        try {
            ChannelState channelState = this.modapiState;
            return channelState;
        }
        finally {
            this.modapiStateLock.unlock();
        }
    }

    public ChannelSubState getModapiSubState() {
        this.modapiStateLock.lock();
        try {
            ChannelSubState channelSubState = this.modapiSubState;
            return channelSubState;
        }
        finally {
            this.modapiStateLock.unlock();
        }
    }

    static {
        // Runs after PERFORMERS is initialised, because its field initialiser comes earlier in the
        // class text.
        ConnectionImpl.registerChildClassPerformers(EndPointImpl.class, PERFORMERS);
    }
}
