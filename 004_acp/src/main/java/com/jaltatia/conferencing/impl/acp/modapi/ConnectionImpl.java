package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.CPEndPointAuthentication;
import com.jaltatia.conferencing.api.acp.control.CallFlowMappingRule;
import com.jaltatia.conferencing.api.acp.control.CallListContents;
import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.ConferenceCallFlow;
import com.jaltatia.conferencing.api.acp.control.ConferenceQueue;
import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.ConferencingObjectQueue;
import com.jaltatia.conferencing.api.acp.control.ConferencingProvider;
import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.EndPointContainer;
import com.jaltatia.conferencing.api.acp.control.EndPointQueue;
import com.jaltatia.conferencing.api.acp.control.Filter;
import com.jaltatia.conferencing.api.acp.control.Filters;
import com.jaltatia.conferencing.api.acp.control.InboundCallFlow;
import com.jaltatia.conferencing.api.acp.control.MediaResourcePool;
import com.jaltatia.conferencing.api.acp.control.MediaSource;
import com.jaltatia.conferencing.api.acp.control.MessageSet;
import com.jaltatia.conferencing.api.acp.control.Operator;
import com.jaltatia.conferencing.api.acp.control.ParticipantCodeGroup;
import com.jaltatia.conferencing.api.acp.control.PropertyType;
import com.jaltatia.conferencing.api.acp.control.RecordParticipantNameMode;
import com.jaltatia.conferencing.api.acp.control.RecordPlaybackServer;
import com.jaltatia.conferencing.api.acp.control.Room;
import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.States;
import com.jaltatia.conferencing.api.acp.control.events.ChildEvent;
import com.jaltatia.conferencing.api.acp.control.events.ConferenceListener;
import com.jaltatia.conferencing.api.acp.control.events.DTMFEvent;
import com.jaltatia.conferencing.api.acp.control.events.DTMFListener;
import com.jaltatia.conferencing.api.acp.control.exceptions.InsufficientPermissionsException;
import com.jaltatia.conferencing.api.acp.control.exceptions.OperationCancelledException;
import com.jaltatia.conferencing.api.acp.control.exceptions.OperationExecutionException;
import com.jaltatia.conferencing.api.acp.control.operations.CallListGet;
import com.jaltatia.conferencing.api.acp.control.operations.CallListSet;
import com.jaltatia.conferencing.api.acp.control.operations.CallListsGet;
import com.jaltatia.conferencing.api.acp.control.operations.CompletedFuture;
import com.jaltatia.conferencing.api.acp.control.operations.Create;
import com.jaltatia.conferencing.api.acp.control.operations.DeleteURI;
import com.jaltatia.conferencing.api.acp.control.operations.ForceConnectionUpdate;
import com.jaltatia.conferencing.api.acp.control.operations.GetCurrentTime;
import com.jaltatia.conferencing.api.acp.control.operations.GetRecordingURIs;
import com.jaltatia.conferencing.api.acp.control.operations.Hold;
import com.jaltatia.conferencing.api.acp.control.operations.MakeCall;
import com.jaltatia.conferencing.api.acp.control.operations.MakeCallsFromList;
import com.jaltatia.conferencing.api.acp.control.operations.ModifyDetails;
import com.jaltatia.conferencing.api.acp.control.operations.Open;
import com.jaltatia.conferencing.api.acp.control.operations.Operation;
import com.jaltatia.conferencing.api.acp.control.operations.OperationFactory;
import com.jaltatia.conferencing.api.acp.control.operations.OperatorLogin;
import com.jaltatia.conferencing.api.acp.control.operations.PlaceInConference;
import com.jaltatia.conferencing.api.acp.control.operations.PlaceInSubconference;
import com.jaltatia.conferencing.api.acp.control.operations.PlaybackModeStart;
import com.jaltatia.conferencing.api.acp.control.operations.RecordingModeStart;
import com.jaltatia.conferencing.api.acp.control.operations.StateChangingOperation;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;
import com.jaltatia.conferencing.api.asn1.stream.ASN1EventFactory;
import com.jaltatia.conferencing.api.asn1.stream.events.ASN1Event;
import com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag;
import com.jaltatia.conferencing.api.concurrent.CachedThreadPoolExecutorServiceFactory;
import com.jaltatia.conferencing.api.modapi.ClientConnection;
import com.jaltatia.conferencing.api.modapi.ConnectionEvent;
import com.jaltatia.conferencing.api.modapi.ConnectionListener;
import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.MessageProcessor;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ActiveTalkers;
import com.jaltatia.conferencing.api.modapi.protocol.messages.AnnunciatorMessageList;
import com.jaltatia.conferencing.api.modapi.protocol.messages.BridgeInfo;
import com.jaltatia.conferencing.api.modapi.protocol.messages.BridgeRole;
import com.jaltatia.conferencing.api.modapi.protocol.messages.BridgeTime;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelHangup;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelSNRMeasurement;
import com.jaltatia.conferencing.api.modapi.protocol.messages.CommandAck;
import com.jaltatia.conferencing.api.modapi.protocol.messages.CommandError;
import com.jaltatia.conferencing.api.modapi.protocol.messages.DTMFEventInfo;
import com.jaltatia.conferencing.api.modapi.protocol.messages.DeleteOnBridgeDialList;
import com.jaltatia.conferencing.api.modapi.protocol.messages.DialListDetails;
import com.jaltatia.conferencing.api.modapi.protocol.messages.DialingDetails;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetAnnunciatorMessageList;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetBridgeInfo;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetBridgeRole;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetBridgeTime;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetCallBrandingTable;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetChannelList;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetDialListDetails;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetOnBridgeDialLists;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetOnBridgeRecordingsList;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetOnBridgeRecordingsList502;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetReservationGroupTable;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetStatus;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetSystemConfiguration;
import com.jaltatia.conferencing.api.modapi.protocol.messages.MessageError;
import com.jaltatia.conferencing.api.modapi.protocol.messages.NighttimeState;
import com.jaltatia.conferencing.api.modapi.protocol.messages.OnBridgeDialLists;
import com.jaltatia.conferencing.api.modapi.protocol.messages.OnBridgeRecordingsList;
import com.jaltatia.conferencing.api.modapi.protocol.messages.OnBridgeTextFile;
import com.jaltatia.conferencing.api.modapi.protocol.messages.OpenConference;
import com.jaltatia.conferencing.api.modapi.protocol.messages.OperatorChat;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlayAndCollectEventInfo;
import com.jaltatia.conferencing.api.modapi.protocol.messages.QueueChanged;
import com.jaltatia.conferencing.api.modapi.protocol.messages.RegisterDTMFEvents;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SetActiveTalkersFrequency;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Status;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SystemConfiguration;
import com.jaltatia.conferencing.api.modapi.protocol.types.BridgeFeature;
import com.jaltatia.conferencing.api.modapi.protocol.types.BridgeRoleType;
import com.jaltatia.conferencing.api.modapi.protocol.types.OnBridgeRecording;
import com.jaltatia.conferencing.api.modapi.protocol.types.QueueType;
import com.jaltatia.conferencing.impl.acp.common.ActiveObject;
import com.jaltatia.conferencing.impl.acp.common.DefaultConnectionImpl;
import com.jaltatia.conferencing.impl.acp.common.DefaultPerformer;
import com.jaltatia.conferencing.impl.acp.common.InnerConferencingObject;
import com.jaltatia.conferencing.impl.acp.common.InnerConferencingObjectQueue;
import com.jaltatia.conferencing.impl.acp.common.InnerParentConferencingObject;
import com.jaltatia.conferencing.impl.acp.common.OneShotPCL;
import com.jaltatia.conferencing.impl.acp.common.Performer;
import com.jaltatia.conferencing.impl.acp.common.references.FutureReference;
import com.jaltatia.conferencing.impl.acp.modapi.events.PlayAndCollectEvent;
import com.jaltatia.conferencing.impl.acp.modapi.events.PlayAndCollectListener;
import com.jaltatia.conferencing.impl.acp.modapi.types.URIResourceTypes;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.LogMessage;
import com.jaltatia.conferencing.logging.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Provides the Implementation of the <tt>Connection</tt> Conferencing API interface. An instance of
 * <tt>ConnectionImpl</tt> will maintain state concerning the bridge that we are communicating with.
 *
 * @see Connection
 */
class ConnectionImpl extends DefaultConnectionImpl<ConnectionImpl, ConnectionId> implements ActiveObject {

    /**
     * Number of user endpoints the bridge allows. It is taken from the conferencing channel count
     * when the configuration is first read.
     */
    private static final String      NUM_USER_ENDPOINTS_ALLOWED           = ConferencingProvider
                                                                                .constant("modapi.userEndpointsAllowed");

    /**
     * Number of user configured channels that are available for use.
     */
    private static final String      NUM_AVAILABLE_ENDPOINTS              = ConferencingProvider
                                                                                .constant("modapi.availableEndpoints");

    /**
     * Number of user configured channels that have hardware faults and are not used.
     */
    private static final String      NUM_FAULTED_ENDPOINTS                = ConferencingProvider
                                                                                .constant("modapi.faultedEndpoints");

    /**
     * Number of user configured channels that have a status of out of service.
     */
    private static final String      NUM_OOS_ENDPOINTS                    = ConferencingProvider
                                                                                .constant("modapi.outOfServiceEndpoints");

    /**
     * Constant used to interrogate the length of numbers used for matching caller ids to call flows;
     */
    static final String              CB_MATCH_LENGTH                      = ConferencingProvider
                                                                                .constant("modapi.callBrandingMatchLength");

    /**
     * Constant used to identify the search type used during matching of caller ids to call flows;
     */
    static final String              CB_MATCH_SHORT                       = ConferencingProvider
                                                                                .constant("modapi.callBrandingMatchShort");

    /**
     * The number of operator chat messages to keep in the buffer.
     */
    static final String              OPER_CHAT_MESSAGES                   = ConferencingProvider
                                                                                .constant("modapi.chatHistory");

    /**
     * Constant used to identify that the bridge administrator has set up a message to be received by each endpoint. The default
     * message is identified as 0. A value of 0 indicates that no message has been configured.
     */
    static final String              ALERT_MESSAGE                        = ConferencingProvider
                                                                                .constant("modapi.alertMessage");

    /**
     * Constant used to identify that the alert message has been enabled
     */
    static final String              ALERT_MESSAGE_ENABLED                = ConferencingProvider
                                                                                .constant("modapi.alertMessageEnabled");

    private static final Logger      LOGGER                               = Logger.getLogger(ConnectionImpl.class);

    private static final long        LONG_TIME                            = 300L;

    /**
     * Measured in seconds. It is the poller's idle wait, the limit on each status request, and the
     * phantom operator removal budget.
     */
    private static final long        SHORT_TIME                           = 10L;

    /**
     * Verb handlers for the connection, each guarded by the security level given. Most do their
     * work on the worker pool and hand the resulting future to the operation.
     */
    private static final Map<Verb, Performer<ConnectionImpl, ?>> PERFORMERS
                                                                          = DefaultPerformer
                                                                                .buildPerformerMap(new ActiveSecPerformer<ConnectionImpl, Open>(
                                                                                            Verb.OPEN,
                                                                                            StdSecPerformer.SecLevel.OPERATOR) {
                                                                                    public void perform(
                                                                                            final Open operation,
                                                                                            final CPAuthentication authentication,
                                                                                            final ConnectionImpl instance) {
                                                                                        final OpenConference command = new OpenConference();
                                                                                        // The filter matches by participant code. A
                                                                                        // conference already open with that code is returned
                                                                                        // at once, and no command is sent.
                                                                                        final Filter<Conference> filter = Filters
                                                                                                .conferenceParticipantCode(
                                                                                                        new String[] { operation.getParticipantCode() });
                                                                                        final Collection<Conference> conferenceCollection = instance
                                                                                                .getConferences(filter);
                                                                                        if (!conferenceCollection
                                                                                                .isEmpty()) {
                                                                                            // Target conference already exists, so
                                                                                            // the first matching conference is returned
                                                                                            ConnectionImpl.LOGGER
                                                                                                    .log(Level.FINE,
                                                                                                            LogMessages.CI0001,
                                                                                                            operation
                                                                                                                    .getParticipantCode());
                                                                                            operation
                                                                                                    .set(new CompletedFuture<Conference>(
                                                                                                            conferenceCollection
                                                                                                                    .iterator()
                                                                                                                    .next()));
                                                                                            return;
                                                                                        }
                                                                                        command.setParticipantPasscode(operation
                                                                                                .getParticipantCode());
                                                                                        ParticipantCodeGroup group = operation
                                                                                                .getParticipantCodeGroup();
                                                                                        if (group == null) {
                                                                                            // Without a group, the conference opens in
                                                                                            // reservation group 0.
                                                                                            command.setReservationGroup(0);
                                                                                        } else {
                                                                                            // The group must be a ParticipantCodeGroupImpl
                                                                                            // belonging to this connection, either the same
                                                                                            // instance or an equal one. Otherwise
                                                                                            // IllegalArgumentException is thrown before anything
                                                                                            // is sent.
                                                                                            if (!(group instanceof ParticipantCodeGroupImpl)
                                                                                                    || (instance != group
                                                                                                            .getConnection() && !instance
                                                                                                            .equals(group
                                                                                                                    .getConnection()))) {
                                                                                                throw new IllegalArgumentException(
                                                                                                        "The participantCodeGroup is from a different connection");
                                                                                            }
                                                                                            command.setReservationGroup(((ParticipantCodeGroupImpl) group)
                                                                                                    .getId()
                                                                                                    .getReservationGroup());
                                                                                        }
                                                                                        operation
                                                                                                .set(instance
                                                                                                        .submit(new Callable<Conference>() {
                                                                                                            public Conference call()
                                                                                                                    throws Exception {
                                                                                                                final FutureReference<Conference> conference = new FutureReference<>();
                                                                                                                // The listener is registered before the command goes
                                                                                                                // out, so the childAdded for the new conference is
                                                                                                                // not missed. It is removed in finally whatever the
                                                                                                                // outcome.
                                                                                                                final ConferenceListener listener = new ConferenceListener() {
                                                                                                                    public void childAdded(
                                                                                                                            final ChildEvent<Connection, Conference> evt) {
                                                                                                                        if (filter.matches(evt
                                                                                                                                .getChild())) {
                                                                                                                            conference
                                                                                                                                    .set(evt
                                                                                                                                            .getChild());
                                                                                                                        }
                                                                                                                    }

                                                                                                                    public void childRemoved(
                                                                                                                            final ChildEvent<Connection, Conference> evt) {
                                                                                                                    }
                                                                                                                };
                                                                                                                instance.addConferenceListener(listener);
                                                                                                                try {
                                                                                                                    final List<Message> resp = instance
                                                                                                                            .send(authentication,
                                                                                                                                    command)
                                                                                                                            .get();
                                                                                                                    // Only a CommandAck as the first reply counts as
                                                                                                                    // accepted. Anything else fails with the reply text.
                                                                                                                    if (!(resp
                                                                                                                            .get(0) instanceof CommandAck)) {
                                                                                                                        throw new OperationExecutionException(
                                                                                                                                resp.toString());
                                                                                                                    }
                                                                                                                    try {
                                                                                                                        // This waits one second for the listener. On timeout
                                                                                                                        // the filter is run over the current conferences and
                                                                                                                        // the first match is returned. No match fails with
                                                                                                                        // "Unknown conference".
                                                                                                                        return conference
                                                                                                                                .get(1,
                                                                                                                                        TimeUnit.SECONDS);
                                                                                                                    } catch (final TimeoutException e) {
                                                                                                                        // The conference may have been
                                                                                                                        // added before the listener saw it
                                                                                                                        final Collection<Conference> confs = instance
                                                                                                                                .getConferences(filter);
                                                                                                                        if (confs
                                                                                                                                .isEmpty()) {
                                                                                                                            ConnectionImpl.LOGGER
                                                                                                                                    .log(Level.FINE,
                                                                                                                                            e,
                                                                                                                                            LogMessages.CI0002,
                                                                                                                                            operation
                                                                                                                                                    .getParticipantCode());
                                                                                                                            throw new OperationExecutionException(
                                                                                                                                    "Unknown conference");
                                                                                                                        }
                                                                                                                        ConnectionImpl.LOGGER
                                                                                                                                .log(Level.FINE,
                                                                                                                                        LogMessages.CI0003,
                                                                                                                                        operation
                                                                                                                                                .getParticipantCode());
                                                                                                                        return confs.iterator()
                                                                                                                                .next();
                                                                                                                    }
                                                                                                                } finally {
                                                                                                                    instance.removeConferenceListener(listener);
                                                                                                                }
                                                                                                            }
                                                                                                        }));
                                                                                    }
                                                                                },

                                                                                new ActiveSecPerformer<ConnectionImpl, GetCurrentTime>(
                                                                                            Verb.GET_CURRENT_TIME,
                                                                                            StdSecPerformer.SecLevel.ANYONE) {
                                                                                    public void perform(
                                                                                            final GetCurrentTime operation,
                                                                                            final CPAuthentication authentication,
                                                                                            final ConnectionImpl instance) {
                                                                                        final BridgeTimeCache cache = instance.bridgeTimeCache
                                                                                                .get();
                                                                                        // A cached bridge time less than 60 s old answers
                                                                                        // without a round trip.
                                                                                        if (cache != null && cache.isValid()) {
                                                                                            operation
                                                                                                    .set(new CompletedFuture<Date>(
                                                                                                            new Date(cache
                                                                                                                    .getRemoteTime())));
                                                                                        } else {
                                                                                            operation
                                                                                                    .set(instance
                                                                                                            .submit(new Callable<Date>() {
                                                                                                                public Date call()
                                                                                                                        throws Exception {
                                                                                                                    final List<Message> resp = instance
                                                                                                                            .send(authentication,
                                                                                                                                    new GetBridgeTime())
                                                                                                                            .get();
                                                                                                                    if (!(resp
                                                                                                                            .get(0) instanceof BridgeTime)) {
                                                                                                                        throw new OperationExecutionException(
                                                                                                                                resp.toString());
                                                                                                                    }
                                                                                                                    final long remoteTime = ((BridgeTime) resp
                                                                                                                            .get(0))
                                                                                                                            .getTimeMillis();
                                                                                                                    // The compare is against the cache read at the
                                                                                                                    // start. If another request stored a newer cache
                                                                                                                    // meanwhile, this result is returned but not cached.
                                                                                                                    instance.bridgeTimeCache
                                                                                                                            .compareAndSet(
                                                                                                                                    cache,
                                                                                                                                    new BridgeTimeCache(
                                                                                                                                            remoteTime));
                                                                                                                    return new Date(
                                                                                                                            remoteTime);
                                                                                                                }
                                                                                                            }));
                                                                                        }
                                                                                    }
                                                                                },

                                                                                new ActiveSecPerformer<ConnectionImpl, ForceConnectionUpdate>(
                                                                                            Verb.FORCE_CONNECTION_UPDATE,
                                                                                            StdSecPerformer.SecLevel.OPERATOR) {
                                                                                    public void perform(
                                                                                            final ForceConnectionUpdate operation,
                                                                                            final CPAuthentication authentication,
                                                                                            final ConnectionImpl instance) {
                                                                                        // Concurrent update requests share one future, and a
                                                                                        // new update is submitted only when none is in
                                                                                        // flight. The task clears the field in finally under
                                                                                        // the same lock, so it cannot clear it before
                                                                                        // operation.set below. The next request after
                                                                                        // completion starts a fresh update.
                                                                                        synchronized (instance.reloadSysConfigOpLock) {
                                                                                            if (instance.reloadSysConfigOp == null) {
                                                                                                instance.reloadSysConfigOp = instance
                                                                                                        .submit(new Callable<Boolean>() {
                                                                                                            public Boolean call()
                                                                                                                    throws IOException {
                                                                                                                try {
                                                                                                                    return instance
                                                                                                                            .updateSystemConfiguration();
                                                                                                                } finally {
                                                                                                                    synchronized (instance.reloadSysConfigOpLock) {
                                                                                                                        instance.reloadSysConfigOp = null;
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        });
                                                                                            }
                                                                                            operation
                                                                                                    .set(instance.reloadSysConfigOp);
                                                                                        }
                                                                                    }
                                                                                },

                                                                                new ActiveSecPerformer<ConnectionImpl, OperatorLogin>(
                                                                                            Verb.OPERATOR_LOGIN,
                                                                                            StdSecPerformer.SecLevel.OPERATOR) {
                                                                                    public void perform(
                                                                                            final OperatorLogin operation,
                                                                                            final CPAuthentication authentication,
                                                                                            final ConnectionImpl instance) {
                                                                                        // An operator with this user name already in the
                                                                                        // model gives a failed future with "Already logged
                                                                                        // in", and nothing is sent.
                                                                                        final Collection<Operator> operators = instance
                                                                                                .getChildren(
                                                                                                        Operator.class,
                                                                                                        new Filter<Operator>() {
                                                                                                            public boolean matches(
                                                                                                                    final Operator operator) {
                                                                                                                return operator
                                                                                                                        .getName()
                                                                                                                        .equals(operation
                                                                                                                                .getUsername());
                                                                                                            }
                                                                                                        });
                                                                                        if (!operators.isEmpty()) {
                                                                                            operation
                                                                                                    .set(new CompletedFuture<Operator>(
                                                                                                            new IOException(
                                                                                                                    "Already logged in")));
                                                                                            return;
                                                                                        }
                                                                                        Callable<Operator> callable;
                                                                                        // The main connection's own user is checked with
                                                                                        // GetBridgeInfo over the existing connection and
                                                                                        // shares it. Any other user gets a connection of its
                                                                                        // own to the same URL.
                                                                                        if (instance.modapiConnection
                                                                                                .getUsername()
                                                                                                .equals(operation
                                                                                                        .getUsername())) {
                                                                                            callable = new Callable<Operator>() {
                                                                                                public Operator call()
                                                                                                        throws Exception {
                                                                                                    final List<Message> response = instance
                                                                                                            .send(instance,
                                                                                                                    new GetBridgeInfo(
                                                                                                                            operation
                                                                                                                                    .getUsername(),
                                                                                                                            operation
                                                                                                                                    .getPassword()))
                                                                                                            .get();
                                                                                                    // An empty reply, a first reply that is not
                                                                                                    // BridgeInfo, or one with level 0, counts as a rejected login.
                                                                                                    if (response.isEmpty()
                                                                                                            || !(response
                                                                                                                    .get(0) instanceof BridgeInfo)
                                                                                                            || ((BridgeInfo) response.get(0)).getLevel() <= 0) {
                                                                                                        throw new IOException(
                                                                                                                "Invalid username and password");
                                                                                                    }
                                                                                                    final Operator op = new OperatorImpl(
                                                                                                            instance,
                                                                                                            instance.modapiConnection);
                                                                                                    instance.addChild(
                                                                                                            Operator.class, op);
                                                                                                    return op;
                                                                                                }
                                                                                            };
                                                                                        } else {
                                                                                            callable = new Callable<Operator>() {
                                                                                                public Operator call()
                                                                                                        throws Exception {
                                                                                                    final ClientConnection modapiConnection = new ClientConnection(
                                                                                                            instance.modapiConnection
                                                                                                                    .getUrl());
                                                                                                    // Don't care about subscription
                                                                                                    // information for this connection
                                                                                                    modapiConnection
                                                                                                            .setTcpEventsSubscription(0);
                                                                                                    modapiConnection
                                                                                                            .setUdpEventsSubscription(0);
                                                                                                    // A false from open fails the login. The new
                                                                                                    // operator is added as a child only after the login
                                                                                                    // succeeds.
                                                                                                    if (!modapiConnection.open(
                                                                                                            operation
                                                                                                                    .getUsername(),
                                                                                                            operation
                                                                                                                    .getPassword())) {
                                                                                                        throw new IOException(
                                                                                                                "Invalid username and password");
                                                                                                    }
                                                                                                    final Operator op = new OperatorImpl(
                                                                                                            instance,
                                                                                                            modapiConnection);
                                                                                                    instance.addChild(
                                                                                                            Operator.class, op);
                                                                                                    return op;
                                                                                                }
                                                                                            };
                                                                                        }
                                                                                        operation.set(instance.submit(callable));
                                                                                    }
                                                                                },

                                                                                new ActiveSecPerformer<ConnectionImpl, GetRecordingURIs>(
                                                                                            Verb.GET_RECORDING_URIS,
                                                                                            StdSecPerformer.SecLevel.OPERATOR) {

                                                                                    @SuppressWarnings("unchecked")
                                                                                    public void perform(
                                                                                            final GetRecordingURIs operation,
                                                                                            final CPAuthentication authentication,
                                                                                            final ConnectionImpl instance) {

                                                                                        operation
                                                                                                .set(instance
                                                                                                        .submit(new Callable<List<String>>() {
                                                                                                            public List<String> call()
                                                                                                                    throws IOException,
                                                                                                                    ExecutionException {
                                                                                                                GetOnBridgeRecordingsList cmd = null;
                                                                                                                // Bridges at MX_5_2 or newer get
                                                                                                                // GetOnBridgeRecordingsList502, and older ones the
                                                                                                                // original command.
                                                                                                                if (instance
                                                                                                                        .compareProtocolVersion(ConnectionImpl.MX_5_2) >= 0) {
                                                                                                                    // v502 bridge support
                                                                                                                    cmd = new GetOnBridgeRecordingsList502();
                                                                                                                } else {
                                                                                                                    // pre v502 bridge
                                                                                                                    // support
                                                                                                                    cmd = new GetOnBridgeRecordingsList();
                                                                                                                }
                                                                                                                // Each file name in every OnBridgeRecordingsList
                                                                                                                // reply becomes an ONBRIDGE_RECORDING URI, in reply
                                                                                                                // order.
                                                                                                                final List<String> uris = new CopyOnWriteArrayList<>();
                                                                                                                try {
                                                                                                                    final List<Message> rspList = instance
                                                                                                                            .send(authentication,
                                                                                                                                    cmd)
                                                                                                                            .get();
                                                                                                                    final Message msg = rspList
                                                                                                                            .iterator()
                                                                                                                            .next();
                                                                                                                    // A CommandError as the first reply is thrown as an
                                                                                                                    // ExecutionException. The catch below logs it at
                                                                                                                    // SEVERE and rethrows.
                                                                                                                    if (msg instanceof CommandError) {
                                                                                                                        final CommandError err = (CommandError) msg;
                                                                                                                        ConnectionImpl.LOGGER
                                                                                                                                .log(Level.WARNING,
                                                                                                                                        LogMessages.CI0004,
                                                                                                                                        err,
                                                                                                                                        cmd);
                                                                                                                        throw new ExecutionException(
                                                                                                                                new Exception(
                                                                                                                                        "Unable to complete operation "
                                                                                                                                                + cmd
                                                                                                                                                + ". Error message received was ["
                                                                                                                                                + err
                                                                                                                                                + "]"));
                                                                                                                    }
                                                                                                                    for (final Message m : rspList) {
                                                                                                                        if (m instanceof OnBridgeRecordingsList) {
                                                                                                                            final Iterator<OnBridgeRecordingsList.OnBridgeRecordingImpl> recordingIterator = ((OnBridgeRecordingsList) m)
                                                                                                                                    .getRecordingsList()
                                                                                                                                    .iterator();
                                                                                                                            while (recordingIterator
                                                                                                                                    .hasNext()) {
                                                                                                                                final OnBridgeRecording rec = recordingIterator
                                                                                                                                        .next();
                                                                                                                                final String fileURL = instance
                                                                                                                                        .getUrlFactory()
                                                                                                                                        .encodeToURI(
                                                                                                                                                rec.getRecordingFileName(),
                                                                                                                                                URIResourceTypes.ONBRIDGE_RECORDING);
                                                                                                                                uris.add(fileURL);
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                    if (LOGGER
                                                                                                                            .isEnabledFor(Level.FINE)) {
                                                                                                                        LOGGER.log(
                                                                                                                                Level.FINE,
                                                                                                                                LogMessages.CI0005,
                                                                                                                                uris.size(),
                                                                                                                                uris);
                                                                                                                    }
                                                                                                                } catch (final InterruptedException e) {
                                                                                                                    // An interrupt can only come from the wait for the
                                                                                                                    // reply, so the operation fails in that case.
                                                                                                                    LOGGER.log(
                                                                                                                            Level.WARNING,
                                                                                                                            LogMessages.CI0006,
                                                                                                                            cmd
                                                                                                                                    .toString());
                                                                                                                    Thread.currentThread().interrupt();
                                                                                                                    throw new IOException(cmd.toString(), e);
                                                                                                                } catch (final ExecutionException e) {
                                                                                                                    LOGGER.log(
                                                                                                                            Level.SEVERE,
                                                                                                                            e,
                                                                                                                            LogMessages.CI0007,
                                                                                                                            cmd
                                                                                                                                    .toString());
                                                                                                                    throw e;
                                                                                                                }
                                                                                                                return uris;
                                                                                                            }
                                                                                                        }));
                                                                                    }
                                                                                },

                                                                                new ActiveSecPerformer<ConnectionImpl, DeleteURI>(
                                                                                            Verb.DELETE_URI,
                                                                                            StdSecPerformer.SecLevel.OPERATOR) {
                                                                                    public void perform(
                                                                                            final DeleteURI operation,
                                                                                            final CPAuthentication authentication,
                                                                                            final ConnectionImpl instance) {
                                                                                        final String url = operation
                                                                                                .getUriToDelete();
                                                                                        // The URI is turned back into the bridge file name.
                                                                                        // An OnBridgeTextFile command with empty content and
                                                                                        // true is sent, and its outcome resolves through
                                                                                        // successOnCmdAck.
                                                                                        final String fileToDelete = instance
                                                                                                .getUrlFactory().extractURIResource(
                                                                                                        url, true);
                                                                                        operation.set(ConnectionImpl
                                                                                                .successOnCmdAck(
                                                                                                        instance,
                                                                                                        authentication,
                                                                                                        new OnBridgeTextFile(
                                                                                                                fileToDelete, "",
                                                                                                                true)));
                                                                                    }
                                                                                },

                                                                                new ActiveSecPerformer<ConnectionImpl, Create>(
                                                                                            Verb.CREATE, StdSecPerformer.SecLevel.OPERATOR) {
                                                                                    private final Random entropy = new Random();

                                                                                    public void perform(
                                                                                            final Create operation,
                                                                                            final CPAuthentication authentication,
                                                                                            final ConnectionImpl instance) {
                                                                                        operation
                                                                                                .set(instance
                                                                                                        .submit(new Callable<Conference>() {
                                                                                                            public Conference call()
                                                                                                                    throws ExecutionException,
                                                                                                                    TimeoutException {
                                                                                                                ConnectionImpl.LOGGER
                                                                                                                        .log(Level.FINE,
                                                                                                                                LogMessages.CI0008,
                                                                                                                                operation);
                                                                                                                final int MAX_ADHOC_TRIES = 3;
                                                                                                                // Candidate numbers run from 0 up to, but not
                                                                                                                // including, operator conference start plus count.
                                                                                                                // With start 80 and count 20 that is 0 to 99, and
                                                                                                                // only numbers the configuration reports as user
                                                                                                                // conferences are used. The slot check below fails
                                                                                                                // at once when the open conferences already number
                                                                                                                // maxConfNum or more.
                                                                                                                final int maxConfNum = instance.config
                                                                                                                        .getOperatorConferenceStart()
                                                                                                                        + instance.config
                                                                                                                        .getOperatorConferenceCount();

                                                                                                                // XXX: may need to check
                                                                                                                // available...
                                                                                                                if ((maxConfNum - instance
                                                                                                                        .getConferences()
                                                                                                                        .size()) <= 0) {
                                                                                                                    ConnectionImpl.LOGGER
                                                                                                                            .log(Level.WARNING,
                                                                                                                                    LogMessages.CI0009);
                                                                                                                    throw new IllegalStateException(
                                                                                                                            "Unable to open an adhoc user conference, as no open Conference"
                                                                                                                                    + " slots are available");
                                                                                                                }

                                                                                                                // Each of the three attempts picks a free number,
                                                                                                                // claims it by writing a placeholder name, and then
                                                                                                                // checks that the name held. Any failed step moves
                                                                                                                // to the next attempt. After three failures the
                                                                                                                // operation fails with CI0021.
                                                                                                                for (int tryNum = 0; tryNum < MAX_ADHOC_TRIES; tryNum++) {
                                                                                                                    ConnectionImpl.LOGGER
                                                                                                                            .log(Level.FINER,
                                                                                                                                    LogMessages.CI0010,
                                                                                                                                    tryNum);
                                                                                                                    // -1 means no free user conference was found in this
                                                                                                                    // attempt's draws. The attempt is used up without
                                                                                                                    // anything being sent.
                                                                                                                    final int rndConfNum = getRandomUnusedConference(
                                                                                                                            maxConfNum,
                                                                                                                            instance);
                                                                                                                    if (rndConfNum == -1) {
                                                                                                                        continue;
                                                                                                                    }
                                                                                                                    ConnectionImpl.LOGGER
                                                                                                                            .log(Level.FINER,
                                                                                                                                    LogMessages.CI0011,
                                                                                                                                    rndConfNum);

                                                                                                                    // This yields "LCK" plus nine digits, e.g.
                                                                                                                    // LCK000004217. Writing it to the chosen number is
                                                                                                                    // what makes that conference appear in the model,
                                                                                                                    // after which other creators see the number as
                                                                                                                    // taken.
                                                                                                                    final String randomConfName = getRandomName(
                                                                                                                            "LCK", 12);
                                                                                                                    ConnectionImpl.LOGGER
                                                                                                                            .log(Level.FINE,
                                                                                                                                    LogMessages.CI0012,
                                                                                                                                    randomConfName);
                                                                                                                    // The latch and listener exist before the name is
                                                                                                                    // sent, so the childAdded for this number cannot be
                                                                                                                    // missed.
                                                                                                                    final CountDownLatch confLatch = new CountDownLatch(
                                                                                                                            1);
                                                                                                                    final ConferenceListener confListener = new ConferenceListener() {
                                                                                                                        public void childAdded(
                                                                                                                                final ChildEvent<Connection, Conference> evt) {
                                                                                                                            final BaseConferenceImpl newConf = (BaseConferenceImpl) evt
                                                                                                                                    .getChild();
                                                                                                                            if (newConf
                                                                                                                                    .getId()
                                                                                                                                    .getConferenceNumber() == rndConfNum) {
                                                                                                                                confLatch
                                                                                                                                        .countDown();
                                                                                                                            }
                                                                                                                        }

                                                                                                                        public void childRemoved(
                                                                                                                                final ChildEvent<Connection, Conference> evt) {
                                                                                                                        }
                                                                                                                    };
                                                                                                                    try {
                                                                                                                        // The listener is removed in finally on every path.
                                                                                                                        // The await below has no time limit and returns only
                                                                                                                        // when a conference with this number is added, or on
                                                                                                                        // interrupt.
                                                                                                                        instance.addConferenceListener(confListener);
                                                                                                                        if (!setConferenceName(
                                                                                                                                authentication,
                                                                                                                                instance,
                                                                                                                                rndConfNum,
                                                                                                                                randomConfName)) {
                                                                                                                            ConnectionImpl.LOGGER
                                                                                                                                    .log(Level.WARNING,
                                                                                                                                            LogMessages.CI0013,
                                                                                                                                            rndConfNum);
                                                                                                                            continue;
                                                                                                                        }
                                                                                                                        // Make sure that the conference exists in the model
                                                                                                                        // before we try to modify it
                                                                                                                        confLatch.await();
                                                                                                                    } catch (final InterruptedException e) {
                                                                                                                        ConnectionImpl.LOGGER
                                                                                                                                .log(Level.WARNING,
                                                                                                                                        LogMessages.CI0014,
                                                                                                                                        rndConfNum);
                                                                                                                        continue;
                                                                                                                    } finally {
                                                                                                                        instance.removeConferenceListener(confListener);
                                                                                                                    }

                                                                                                                    final UserConferenceImpl useConf = (UserConferenceImpl) instance
                                                                                                                            .lookupConference(rndConfNum);
                                                                                                                    // Verify that the name
                                                                                                                    // was actually set,
                                                                                                                    // as the overlap was in
                                                                                                                    // the time between
                                                                                                                    // selecting a random
                                                                                                                    // number and setting
                                                                                                                    // the name.
                                                                                                                    final String hijackName = useConf
                                                                                                                            .getName();
                                                                                                                    if (!randomConfName
                                                                                                                            .equals(hijackName)) {
                                                                                                                        // We got hijacked by
                                                                                                                        // someone else
                                                                                                                        // grabbing the random
                                                                                                                        // conference at
                                                                                                                        // the same time as us.
                                                                                                                        // Restore their name
                                                                                                                        // and try again
                                                                                                                        setConferenceName(
                                                                                                                                authentication,
                                                                                                                                instance,
                                                                                                                                rndConfNum,
                                                                                                                                hijackName);
                                                                                                                        continue;
                                                                                                                    }
                                                                                                                    ConnectionImpl.LOGGER
                                                                                                                            .log(Level.FINE,
                                                                                                                                    LogMessages.CI0015,
                                                                                                                                    useConf
                                                                                                                                            .getId());
                                                                                                                    instance.getWorkerExecutorService()
                                                                                                                            .execute(
                                                                                                                                    new AdhocConferenceSentinal(
                                                                                                                                            useConf,
                                                                                                                                            randomConfName,
                                                                                                                                            operation
                                                                                                                                                    .getConferenceName(),
                                                                                                                                            2L,
                                                                                                                                            authentication));
                                                                                                                    // The latch is armed before the real name is sent,
                                                                                                                    // so the NAME change cannot slip past. The wait
                                                                                                                    // below is capped at one second, and an interrupt
                                                                                                                    // only ends the wait.
                                                                                                                    final CountDownLatch nameCorrect = OneShotPCL
                                                                                                                            .newOneShotPCLLatch(
                                                                                                                                    useConf,
                                                                                                                                    Conference.NAME);
                                                                                                                    // The send is evaluated before the tries test, so
                                                                                                                    // the real name is sent up to four times. Tries 0, 1
                                                                                                                    // and 2 each allow a retry, and the fourth failed
                                                                                                                    // send ends the loop with the count at 3. Even if
                                                                                                                    // all four fail, creation carries on under the
                                                                                                                    // placeholder name.
                                                                                                                    for (int tries = 0; (!setConferenceName(
                                                                                                                            authentication,
                                                                                                                            instance,
                                                                                                                            rndConfNum,
                                                                                                                            operation
                                                                                                                                    .getConferenceName()) && tries < 3); tries++) {
                                                                                                                        ConnectionImpl.LOGGER
                                                                                                                                .log(Level.INFO,
                                                                                                                                        LogMessages.CI0016,
                                                                                                                                        randomConfName);
                                                                                                                    }
                                                                                                                    try {
                                                                                                                        nameCorrect
                                                                                                                                .await(1L,
                                                                                                                                        TimeUnit.SECONDS);
                                                                                                                    } catch (final InterruptedException e) {
                                                                                                                    }

                                                                                                                    // Properties are applied with validation off and a
                                                                                                                    // one-second limit. A failure or timeout disconnects
                                                                                                                    // the new conference and rethrows. An interrupt only
                                                                                                                    // cuts the wait short.
                                                                                                                    if (!operation
                                                                                                                            .getConferenceProperties()
                                                                                                                            .isEmpty()) {
                                                                                                                        final ModifyDetails modify = instance
                                                                                                                                .getOperationFactory()
                                                                                                                                .newModifyDetails();
                                                                                                                        modify.setPropertyValues(operation
                                                                                                                                .getConferenceProperties());
                                                                                                                        modify.setValidating(false);
                                                                                                                        try {
                                                                                                                            useConf.execute(
                                                                                                                                    modify)
                                                                                                                                    .get(1L,
                                                                                                                                            TimeUnit.SECONDS);
                                                                                                                        } catch (final InterruptedException e) {
                                                                                                                        } catch (final ExecutionException e) {
                                                                                                                            // Couldn't complete
                                                                                                                            // the modify
                                                                                                                            // operation, so
                                                                                                                            // destroy the
                                                                                                                            // adhoc
                                                                                                                            // conference.
                                                                                                                            useConf.execute(instance
                                                                                                                                    .getOperationFactory()
                                                                                                                                    .newDisconnect());
                                                                                                                            throw e;
                                                                                                                        } catch (final TimeoutException e) {
                                                                                                                            // Couldn't complete
                                                                                                                            // the modify
                                                                                                                            // operation, so
                                                                                                                            // destroy the
                                                                                                                            // adhoc
                                                                                                                            // conference.
                                                                                                                            useConf.execute(instance
                                                                                                                                    .getOperationFactory()
                                                                                                                                    .newDisconnect());
                                                                                                                            throw e;
                                                                                                                        }
                                                                                                                    }

                                                                                                                    // There is no direct map from State to operation.
                                                                                                                    // Every verb is therefore instantiated, and the
                                                                                                                    // StateChangingOperation whose state equals the
                                                                                                                    // requested one has its on() form run. Each wait is
                                                                                                                    // one second, and interrupts and permission failures
                                                                                                                    // are ignored, so a state that cannot be set does
                                                                                                                    // not fail the create.
                                                                                                                    for (final State state : operation
                                                                                                                            .getConferenceStates()) {
                                                                                                                        for (final Verb verb : Verb
                                                                                                                                .values()) {
                                                                                                                            final Operation op = instance
                                                                                                                                    .getOperationFactory()
                                                                                                                                    .newOperation(
                                                                                                                                            verb);
                                                                                                                            if (op instanceof StateChangingOperation) {
                                                                                                                                final StateChangingOperation sco = (StateChangingOperation) op;
                                                                                                                                if (state
                                                                                                                                        .equals(sco
                                                                                                                                                .getState())) {
                                                                                                                                    try {
                                                                                                                                        useConf
                                                                                                                                                        .execute(sco
                                                                                                                                                                .on())
                                                                                                                                                .await(1L,
                                                                                                                                                        TimeUnit.SECONDS);
                                                                                                                                    } catch (final InterruptedException e) {
                                                                                                                                    } catch (final InsufficientPermissionsException e) {
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }

                                                                                                                    // With no endpoints and no numbers the conference is
                                                                                                                    // returned empty. Null endpoints and empty numbers
                                                                                                                    // are skipped and are not counted in epAdded.
                                                                                                                    if (operation
                                                                                                                            .getEndPointList().length <= 0
                                                                                                                            && operation
                                                                                                                                    .getNumbersToDial().length <= 0) {
                                                                                                                        ConnectionImpl.LOGGER
                                                                                                                                .log(Level.INFO,
                                                                                                                                        LogMessages.CI0020,
                                                                                                                                        useConf
                                                                                                                                                .getId());
                                                                                                                    } else {
                                                                                                                        final OperationFactory opFactory = instance
                                                                                                                                .getOperationFactory();
                                                                                                                        int epAdded = 0;

                                                                                                                        if (LOGGER
                                                                                                                                .isEnabledFor(Level.FINER)) {
                                                                                                                            final EndPoint[] epList = operation
                                                                                                                                    .getEndPointList();
                                                                                                                            LOGGER.log(
                                                                                                                                    Level.FINER,
                                                                                                                                    LogMessages.CI0017,
                                                                                                                                    epList.length,
                                                                                                                                    Arrays
                                                                                                                                            .asList(epList));
                                                                                                                        }
                                                                                                                        for (final EndPoint ep : operation
                                                                                                                                .getEndPointList()) {
                                                                                                                            if (ep != null) {
                                                                                                                                final PlaceInConference placeInConf = opFactory
                                                                                                                                        .newPlaceInConference();
                                                                                                                                placeInConf
                                                                                                                                        .setDestinationConference(useConf);
                                                                                                                                // Moves and calls are started without waiting for
                                                                                                                                // their results. The returned conference may still
                                                                                                                                // be filling.
                                                                                                                                ep.execute(placeInConf);
                                                                                                                                epAdded++;
                                                                                                                            }
                                                                                                                        }
                                                                                                                        ConnectionImpl.LOGGER
                                                                                                                                .log(Level.FINEST,
                                                                                                                                        LogMessages.CI0018,
                                                                                                                                        epAdded);
                                                                                                                        if (LOGGER
                                                                                                                                .isEnabledFor(Level.FINER)) {
                                                                                                                            final String[] numList = operation
                                                                                                                                    .getNumbersToDial();
                                                                                                                            ConnectionImpl.LOGGER
                                                                                                                                    .log(Level.FINER,
                                                                                                                                            LogMessages.CI0019,
                                                                                                                                            numList.length,
                                                                                                                                            Arrays
                                                                                                                                                    .asList(numList));
                                                                                                                        }
                                                                                                                        for (final String number : operation
                                                                                                                                .getNumbersToDial()) {
                                                                                                                            if (number
                                                                                                                                    .length() > 0) {
                                                                                                                                final MakeCall dial = opFactory
                                                                                                                                        .newMakeCall();
                                                                                                                                dial.setDestination(number);
                                                                                                                                useConf
                                                                                                                                        .execute(dial);
                                                                                                                                epAdded++;
                                                                                                                            }
                                                                                                                        }
                                                                                                                        ConnectionImpl.LOGGER
                                                                                                                                .log(Level.INFO,
                                                                                                                                        LogMessages.CI0020,
                                                                                                                                        useConf
                                                                                                                                                .getId(),
                                                                                                                                        epAdded);
                                                                                                                    }

                                                                                                                    return useConf;
                                                                                                                }
                                                                                                                ConnectionImpl.LOGGER
                                                                                                                        .log(Level.WARNING,
                                                                                                                                LogMessages.CI0021);
                                                                                                                throw new OperationExecutionException(
                                                                                                                        ConnectionImpl.LOGGER
                                                                                                                                .format(LogMessages.CI0021));
                                                                                                            }

                                                                                                            private boolean setConferenceName(
                                                                                                                    final CPAuthentication authentication,
                                                                                                                    final ConnectionImpl instance,
                                                                                                                    final int confNum,
                                                                                                                    final String confName) {
                                                                                                                List<ASN1Event> events = new ArrayList<>();
                                                                                                                events
                                                                                                                        .add(ConnectionImpl.ASN_1_EVENT_FACTORY
                                                                                                                                .createPrimitiveTag(
                                                                                                                                        0,
                                                                                                                                        273,
                                                                                                                                        confNum));
                                                                                                                events
                                                                                                                        .add(ConnectionImpl.ASN_1_EVENT_FACTORY
                                                                                                                                .createPrimitiveTag(
                                                                                                                                        0,
                                                                                                                                        523,
                                                                                                                                        confName));

                                                                                                                try {
                                                                                                                    final List<Message> rsp = instance
                                                                                                                            .send(authentication,
                                                                                                                                    new Status(
                                                                                                                                            events))
                                                                                                                            .get();
                                                                                                                    return rsp.get(0) instanceof CommandAck;
                                                                                                                } catch (final ExecutionException e) {
                                                                                                                    ConnectionImpl.LOGGER
                                                                                                                            .log(Level.WARNING,
                                                                                                                                    LogMessages.CI0022,
                                                                                                                                    confNum,
                                                                                                                                    confName);
                                                                                                                } catch (final Exception e) {
                                                                                                                    ConnectionImpl.LOGGER
                                                                                                                            .log(Level.WARNING,
                                                                                                                                    e,
                                                                                                                                    LogMessages.CI0023,
                                                                                                                                    confNum,
                                                                                                                                    confName);
                                                                                                                }
                                                                                                                return false;
                                                                                                            }

                                                                                                            /**
                                                                                                             * Find a random, unused
                                                                                                             * user conference number.
                                                                                                             *
                                                                                                             * @param maxConfNum
                                                                                                             * @param instance
                                                                                                             * @return a random unused
                                                                                                             * user conference number, or
                                                                                                             * -1 if none was found.
                                                                                                             */
                                                                                                            private int getRandomUnusedConference(
                                                                                                                    final int maxConfNum,
                                                                                                                    final ConnectionImpl instance) {
                                                                                                                final int MAX_TRIES = 3;
                                                                                                                int rndConf;
                                                                                                                // At most three numbers are drawn: the first here,
                                                                                                                // then up to two more while the draw is not a user
                                                                                                                // conference. entropy is shared by every run of this
                                                                                                                // performer, so the draws are taken under its lock.
                                                                                                                synchronized (entropy) {
                                                                                                                    rndConf = entropy
                                                                                                                            .nextInt(maxConfNum);

                                                                                                                    for (int currentTry = 0; (!instance.config
                                                                                                                            .isUserConference(rndConf))
                                                                                                                            && currentTry < MAX_TRIES
                                                                                                                                    - 1; rndConf = entropy
                                                                                                                                            .nextInt(maxConfNum), currentTry++) {
                                                                                                                    }
                                                                                                                }
                                                                                                                // The final draw must be a user conference with no
                                                                                                                // model object yet. Either failure returns -1.
                                                                                                                if (!instance.config
                                                                                                                        .isUserConference(rndConf)) {
                                                                                                                    ConnectionImpl.LOGGER
                                                                                                                            .log(Level.FINE,
                                                                                                                                    LogMessages.CI0024);
                                                                                                                    return -1;
                                                                                                                }
                                                                                                                if (instance
                                                                                                                        .lookupConference(rndConf) != null) {
                                                                                                                    ConnectionImpl.LOGGER
                                                                                                                            .log(Level.FINE,
                                                                                                                                    LogMessages.CI0025,
                                                                                                                                    rndConf);
                                                                                                                    return -1;
                                                                                                                }
                                                                                                                return rndConf;
                                                                                                            }

                                                                                                            /**
                                                                                                             * Generate a random name of
                                                                                                             * maxNameLen characters: the
                                                                                                             * prefix followed by zero
                                                                                                             * padded random digits.
                                                                                                             *
                                                                                                             * @param prefix
                                                                                                             * "LCK" - Long conference
                                                                                                             * key
                                                                                                             * @param maxNameLen
                                                                                                             * @return a random name.
                                                                                                             */
                                                                                                            private String getRandomName(
                                                                                                                    final String prefix,
                                                                                                                    final int maxNameLen) {
                                                                                                                // Worked example for ("LCK", 12): maxNumLen is 9 and
                                                                                                                // maxRndNum is 999,999,999, so the digits run from 0
                                                                                                                // to 999,999,998 and are left-padded to nine. The
                                                                                                                // zero string holds 37 digits, so maxNumLen can be
                                                                                                                // at most 37.
                                                                                                                final int maxNumLen = maxNameLen
                                                                                                                        - prefix
                                                                                                                                .length();
                                                                                                                final long maxRndNum = ((long) Math
                                                                                                                        .pow(10,
                                                                                                                                maxNumLen)) - 1L;
                                                                                                                long number;
                                                                                                                synchronized (entropy) {
                                                                                                                    number = entropy
                                                                                                                            .nextLong();
                                                                                                                }
                                                                                                                if (number < 0L) {
                                                                                                                    number *= -1L;
                                                                                                                }
                                                                                                                final String num = Long
                                                                                                                        .toString(number
                                                                                                                                % maxRndNum);
                                                                                                                final String pad = "0000000000000000000000000000000000000"
                                                                                                                        .substring(
                                                                                                                                0,
                                                                                                                                maxNumLen
                                                                                                                                        - num
                                                                                                                                                .length());
                                                                                                                return prefix + pad + num;
                                                                                                            }
                                                                                                        }));
                                                                                    }
                                                                                },

                                                                                new ActiveSecPerformer<ConnectionImpl, CallListSet>(
                                                                                            Verb.CALL_LIST_SET,
                                                                                            StdSecPerformer.SecLevel.OPERATOR) {
                                                                                    public void perform(
                                                                                            final CallListSet operation,
                                                                                            final CPAuthentication authentication,
                                                                                            final ConnectionImpl instance) {
                                                                                        String url = operation.getCallListURI();
                                                                                        final String callListName;
                                                                                        // A value containing "://" is treated as a URI and
                                                                                        // reduced to its resource name. Anything else is
                                                                                        // used as the list name itself.
                                                                                        if (url.contains("://")) {
                                                                                            callListName = instance
                                                                                                    .getUrlFactory().extractURIResource(
                                                                                                            url);
                                                                                        } else {
                                                                                            callListName = url;
                                                                                        }
                                                                                        // An empty contents array deletes the list instead
                                                                                        // of writing it.
                                                                                        if (operation.getCallListContents().length == 0) {
                                                                                            deleteCallList(operation, authentication,
                                                                                                    instance, callListName);
                                                                                        } else {
                                                                                            final List<DialListDetails> cmds = new ArrayList<>();
                                                                                            List<DialingDetails> dialingList = new ArrayList<>();
                                                                                            boolean overwrite = true;
                                                                                            int sipCount = 0;
                                                                                            // SIP destinations are left out. If every entry is
                                                                                            // SIP, nothing remains and the list is deleted
                                                                                            // below.
                                                                                            for (final CallListContents cd : operation
                                                                                                    .getCallListContents()) {
                                                                                                // Ignore any call list content with
                                                                                                // SIP destinations
                                                                                                if (cd.getCallDestination().startsWith(
                                                                                                        "sip:")) {
                                                                                                    sipCount++;
                                                                                                } else {
                                                                                                    // Entries go to the bridge in DialListDetails
                                                                                                    // commands of at most 11 each. Only the first
                                                                                                    // command has overwrite set.
                                                                                                    if (dialingList.size() == 11) {
                                                                                                        cmds.add(new DialListDetails(
                                                                                                                callListName,
                                                                                                                operation
                                                                                                                        .getSecurityCode(),
                                                                                                                dialingList, overwrite));
                                                                                                        overwrite = false;
                                                                                                        // We only overwrite on the
                                                                                                        // first cmd. Future ones are to
                                                                                                        // finish existing entries...
                                                                                                        dialingList.clear();
                                                                                                    }
                                                                                                    // A missing QA priority becomes QA_NORMAL_PRIORITY.
                                                                                                    // Otherwise the name is mapped with valueOf, so both
                                                                                                    // priority enums must share constant names.
                                                                                                    dialingList
                                                                                                            .add(new DialingDetails(
                                                                                                                    cd.getCalleeName(),
                                                                                                                    cd.getCallDestination(),
                                                                                                                    cd
                                                                                                                            .getCalleeOrganisation(),
                                                                                                                    cd
                                                                                                                            .getQAPriority() != null ? DialingDetails.QaPriority
                                                                                                                            .valueOf(cd
                                                                                                                                    .getQAPriority()
                                                                                                                                    .toString())
                                                                                                                            : DialingDetails.QaPriority.QA_NORMAL_PRIORITY,
                                                                                                                    cd.isModerator()));
                                                                                                }
                                                                                            }
                                                                                            if (!dialingList.isEmpty()) {
                                                                                                cmds.add(new DialListDetails(
                                                                                                        callListName, operation
                                                                                                                .getSecurityCode(),
                                                                                                        dialingList, overwrite));

                                                                                                if (ConnectionImpl.LOGGER
                                                                                                        .isEnabledFor(Level.FINE)) {
                                                                                                    final StringBuilder tmp = new StringBuilder();
                                                                                                    for (final DialListDetails dld : cmds) {
                                                                                                        tmp.append("\n\t").append(
                                                                                                                dld.toString());
                                                                                                    }
                                                                                                    ConnectionImpl.LOGGER.log(Level.FINE,
                                                                                                            LogMessages.CI0026, tmp
                                                                                                                    .toString());
                                                                                                }

                                                                                                final String dialingListName = callListName;
                                                                                                operation
                                                                                                        .set(instance
                                                                                                                .submit(new Callable<String>() {
                                                                                                                    @SuppressWarnings("unchecked")
                                                                                                                    public String call()
                                                                                                                            throws Exception {
                                                                                                                        // All the commands are sent in one request.
                                                                                                                        final List<Message> resp = instance
                                                                                                                                .getConnection()
                                                                                                                                .send(authentication,
                                                                                                                                        cmds)
                                                                                                                                .get();
                                                                                                                        // Any first reply that is not a CommandError counts
                                                                                                                        // as success and yields the call list URI.
                                                                                                                        if (resp.isEmpty()
                                                                                                                                || !(resp.get(0) instanceof CommandError)) {
                                                                                                                            ConnectionImpl.LOGGER
                                                                                                                                    .log(Level.INFO,
                                                                                                                                            LogMessages.CI0027,
                                                                                                                                            operation,
                                                                                                                                            resp.isEmpty() ? null : resp
                                                                                                                                                    .get(0));
                                                                                                                            return instance
                                                                                                                                    .getUrlFactory()
                                                                                                                                    .encodeToURI(
                                                                                                                                            dialingListName,
                                                                                                                                            URIResourceTypes.CALL_LIST);
                                                                                                                        }
                                                                                                                        ConnectionImpl.LOGGER
                                                                                                                                .log(Level.WARNING,
                                                                                                                                        LogMessages.CI0028,
                                                                                                                                        operation,
                                                                                                                                        resp
                                                                                                                                                .get(0));
                                                                                                                        throw new Exception(
                                                                                                                                ConnectionImpl.LOGGER
                                                                                                                                        .format(LogMessages.CI0131,
                                                                                                                                                operation,
                                                                                                                                                resp
                                                                                                                                                        .get(0)));
                                                                                                                    }
                                                                                                                }));
                                                                                            } else {
                                                                                                ConnectionImpl.LOGGER
                                                                                                        .log(Level.INFO,
                                                                                                                LogMessages.CI0029);
                                                                                                deleteCallList(operation, authentication,
                                                                                                        instance, callListName);
                                                                                            }
                                                                                        }
                                                                                    }

                                                                                    // This deletes the named list. Success is judged as
                                                                                    // for writes and resolves to an empty string instead
                                                                                    // of a URI.
                                                                                    @SuppressWarnings("unchecked")
                                                                                    private void deleteCallList(
                                                                                            final CallListSet operation,
                                                                                            final CPAuthentication authentication,
                                                                                            final ConnectionImpl instance,
                                                                                            final String dialingListName) {
                                                                                        operation
                                                                                                .set(instance
                                                                                                        .submit(new Callable<String>() {
                                                                                                            public String call()
                                                                                                                    throws Exception {
                                                                                                                final List<Message> resp = instance
                                                                                                                        .getConnection()
                                                                                                                        .send(authentication,
                                                                                                                                new DeleteOnBridgeDialList(
                                                                                                                                        dialingListName))
                                                                                                                        .get();
                                                                                                                if (resp.isEmpty()
                                                                                                                        || !(resp.get(0) instanceof CommandError)) {
                                                                                                                    ConnectionImpl.LOGGER
                                                                                                                            .log(Level.FINE,
                                                                                                                                    LogMessages.CI0030,
                                                                                                                                    operation);
                                                                                                                    return "";
                                                                                                                }
                                                                                                                ConnectionImpl.LOGGER
                                                                                                                        .log(Level.WARNING,
                                                                                                                                LogMessages.CI0031,
                                                                                                                                operation,
                                                                                                                                resp.get(0));
                                                                                                                throw new Exception(
                                                                                                                        ConnectionImpl.LOGGER
                                                                                                                                .format(LogMessages.CI0131,
                                                                                                                                        operation,
                                                                                                                                        resp
                                                                                                                                                .get(0)));
                                                                                                            }
                                                                                                        }));
                                                                                    }
                                                                                },

                                                                                new ActiveSecPerformer<ConnectionImpl, CallListsGet>(
                                                                                            Verb.CALL_LISTS_GET,
                                                                                            StdSecPerformer.SecLevel.OPERATOR) {
                                                                                    @SuppressWarnings("unchecked")
                                                                                    public void perform(
                                                                                            final CallListsGet operation,
                                                                                            final CPAuthentication authentication,
                                                                                            final ConnectionImpl instance) {
                                                                                        operation
                                                                                                .set(instance
                                                                                                        .submit(new Callable<List<String>>() {
                                                                                                            public List<String> call()
                                                                                                                    throws Exception {
                                                                                                                ConnectionImpl.LOGGER
                                                                                                                        .log(Level.FINE,
                                                                                                                                LogMessages.CI0032);
                                                                                                                final List<String> response = new ArrayList<>();
                                                                                                                final List<Message> resp = instance
                                                                                                                        .getConnection()
                                                                                                                        .send(authentication,
                                                                                                                                new GetOnBridgeDialLists())
                                                                                                                        .get();
                                                                                                                final URLFactory urlFactory = instance
                                                                                                                        .getUrlFactory();
                                                                                                                // Names from every OnBridgeDialLists reply become
                                                                                                                // CALL_LIST URIs. A first reply of CommandError
                                                                                                                // fails the operation.
                                                                                                                if (resp.isEmpty()
                                                                                                                        || !(resp.get(0) instanceof CommandError)) {
                                                                                                                    for (final Message msg : resp) {
                                                                                                                        if (msg instanceof OnBridgeDialLists) {
                                                                                                                            final OnBridgeDialLists dlMsg = (OnBridgeDialLists) msg;
                                                                                                                            for (final String dialListName : dlMsg
                                                                                                                                    .getDialLists()) {
                                                                                                                                response
                                                                                                                                        .add(urlFactory
                                                                                                                                                .encodeToURI(
                                                                                                                                                        dialListName,
                                                                                                                                                        URIResourceTypes.CALL_LIST));
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                    if (ConnectionImpl.LOGGER
                                                                                                                            .isEnabledFor(Level.FINE)) {
                                                                                                                        ConnectionImpl.LOGGER
                                                                                                                                .log(Level.FINE,
                                                                                                                                        LogMessages.CI0033,
                                                                                                                                        response);
                                                                                                                    } else if (ConnectionImpl.LOGGER
                                                                                                                            .isEnabledFor(Level.INFO)) {
                                                                                                                        ConnectionImpl.LOGGER
                                                                                                                                .log(Level.INFO,
                                                                                                                                        LogMessages.CI0034,
                                                                                                                                        response
                                                                                                                                                .size());
                                                                                                                    }
                                                                                                                    return response;
                                                                                                                }
                                                                                                                ConnectionImpl.LOGGER
                                                                                                                        .log(Level.WARNING,
                                                                                                                                LogMessages.CI0035,
                                                                                                                                resp.get(0));
                                                                                                                throw new Exception(
                                                                                                                        ConnectionImpl.LOGGER
                                                                                                                                .format(LogMessages.CI0131,
                                                                                                                                        operation,
                                                                                                                                        resp
                                                                                                                                                .get(0)));
                                                                                                            }
                                                                                                        }));
                                                                                    }
                                                                                },

                                                                                new ActiveSecPerformer<ConnectionImpl, CallListGet>(
                                                                                            Verb.CALL_LIST_GET,
                                                                                            StdSecPerformer.SecLevel.OPERATOR) {
                                                                                    public void perform(
                                                                                            final CallListGet operation,
                                                                                            final CPAuthentication authentication,
                                                                                            final ConnectionImpl instance) {
                                                                                        final String dialListName = instance
                                                                                                .getUrlFactory().extractURIResource(
                                                                                                        operation.getCallListURI());
                                                                                        operation
                                                                                                .set(instance
                                                                                                        .submit(new Callable<List<CallListContents>>() {
                                                                                                            @SuppressWarnings("unchecked")
                                                                                                            public List<CallListContents> call()
                                                                                                                    throws Exception {
                                                                                                                ConnectionImpl.LOGGER
                                                                                                                        .log(Level.FINE,
                                                                                                                                LogMessages.CI0036,
                                                                                                                                dialListName);
                                                                                                                final GetDialListDetails cmd = new GetDialListDetails(
                                                                                                                        dialListName);
                                                                                                                final List<CallListContents> response = new ArrayList<>();
                                                                                                                final List<Message> resp = instance
                                                                                                                        .getConnection()
                                                                                                                        .send(authentication,
                                                                                                                                cmd)
                                                                                                                        .get();
                                                                                                                // The last reply decides the outcome. A CommandAck
                                                                                                                // gives the entries, a MessageError means the list
                                                                                                                // does not exist, and anything else fails.
                                                                                                                final Message finalState = resp
                                                                                                                        .get(resp.size() - 1);
                                                                                                                if (finalState instanceof CommandAck) {
                                                                                                                    for (final Message msg : resp) {
                                                                                                                        if (msg instanceof DialListDetails) {
                                                                                                                            final DialListDetails dlDetails = (DialListDetails) msg;
                                                                                                                            final String secCode = dlDetails
                                                                                                                                    .getUserCode();
                                                                                                                            // A list with no user code is open to any caller.
                                                                                                                            // Otherwise the operation's security code must match
                                                                                                                            // exactly, or an IOException is raised and no
                                                                                                                            // entries are returned.
                                                                                                                            final boolean noSecurity = (secCode == null || secCode
                                                                                                                                    .length() == 0);
                                                                                                                            if (!noSecurity
                                                                                                                                    && !secCode
                                                                                                                                            .equals(operation
                                                                                                                                                    .getSecurityCode())) {
                                                                                                                                ConnectionImpl.LOGGER
                                                                                                                                        .log(Level.WARNING,
                                                                                                                                                LogMessages.CI0037,
                                                                                                                                                operation
                                                                                                                                                        .getSecurityCode(),
                                                                                                                                                operation
                                                                                                                                                        .getCallListURI());
                                                                                                                                throw new IOException(
                                                                                                                                        ConnectionImpl.LOGGER
                                                                                                                                                .format(LogMessages.CI0037,
                                                                                                                                                        operation
                                                                                                                                                                .getSecurityCode(),
                                                                                                                                                        operation
                                                                                                                                                                .getCallListURI()));
                                                                                                                            }
                                                                                                                            for (final DialingDetails dd : dlDetails
                                                                                                                                    .getDialingList()) {
                                                                                                                                // Priorities are mapped by name with valueOf from
                                                                                                                                // DialingDetails to CallListContents, so both enums
                                                                                                                                // must keep matching constants.
                                                                                                                                response
                                                                                                                                        .add(new CallListContents(
                                                                                                                                                dd
                                                                                                                                                        .getName(),
                                                                                                                                                dd
                                                                                                                                                        .getNumber(),
                                                                                                                                                dd
                                                                                                                                                        .getOrganisation(),
                                                                                                                                                dd
                                                                                                                                                        .isModerator(),
                                                                                                                                                CallListContents.Priority
                                                                                                                                                        .valueOf(dd
                                                                                                                                                                .getQaPriority()
                                                                                                                                                                .toString())));
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                    // An empty list is returned, not an error, with only
                                                                                                                    // a warning logged.
                                                                                                                    if (response.isEmpty()) {
                                                                                                                        ConnectionImpl.LOGGER
                                                                                                                                .log(Level.WARNING,
                                                                                                                                        LogMessages.CI0038,
                                                                                                                                        operation
                                                                                                                                                .getCallListURI());
                                                                                                                    }

                                                                                                                    if (ConnectionImpl.LOGGER
                                                                                                                            .isEnabledFor(Level.FINE)) {
                                                                                                                        ConnectionImpl.LOGGER
                                                                                                                                .log(Level.FINE,
                                                                                                                                        LogMessages.CI0039,
                                                                                                                                        dialListName,
                                                                                                                                        response);
                                                                                                                    } else if (ConnectionImpl.LOGGER
                                                                                                                            .isEnabledFor(Level.INFO)) {
                                                                                                                        ConnectionImpl.LOGGER
                                                                                                                                .log(Level.INFO,
                                                                                                                                        LogMessages.CI0040,
                                                                                                                                        dialListName,
                                                                                                                                        response
                                                                                                                                                .size());
                                                                                                                    }
                                                                                                                    return response;
                                                                                                                } else if (finalState instanceof MessageError) {
                                                                                                                    ConnectionImpl.LOGGER
                                                                                                                            .log(Level.WARNING,
                                                                                                                                    LogMessages.CI0041,
                                                                                                                                    cmd,
                                                                                                                                    operation
                                                                                                                                            .getCallListURI());
                                                                                                                    throw new IOException(
                                                                                                                            "Dial List "
                                                                                                                                    + operation
                                                                                                                                            .getCallListURI()
                                                                                                                                    + " does not exist");
                                                                                                                } else {
                                                                                                                    ConnectionImpl.LOGGER
                                                                                                                            .log(Level.WARNING,
                                                                                                                                    LogMessages.CI0042,
                                                                                                                                    cmd,
                                                                                                                                    resp
                                                                                                                                            .get(0));
                                                                                                                    throw new Exception(
                                                                                                                            ConnectionImpl.LOGGER
                                                                                                                                    .format(LogMessages.CI0131,
                                                                                                                                            operation,
                                                                                                                                            resp
                                                                                                                                                    .get(0)));
                                                                                                                }
                                                                                                            }
                                                                                                        }));
                                                                                    }
                                                                                }

                                                                                );

    private static final ASN1EventFactory ASN_1_EVENT_FACTORY = ASN1EventFactory.newInstance();

    private static final String           MX_PLATFORM_ID      = "MX";

    /**
     * Object classes a connection can hold as children, passed to the superclass.
     */
    private static final Class[]          CHILD_CLASSES       = { Conference.class, ConferenceQueue.class, EndPoint.class,
        EndPointQueue.class,
        Operator.class, com.jaltatia.conferencing.api.acp.control.Message.class, MediaSource.class, ParticipantCodeGroup.class,
        CallFlowMappingRule.class,
        RecordPlaybackServer.class                           };

    /**
     * Authentication classes passed to the superclass alongside the child classes.
     */
    private static final Class[]          AUTH_CLASSES        = { Connection.class, Operator.class, CPAuthAnonymous.class,
        CPAuthConferee.class, CPAuthModerator.class          };

    /** The oldest bridge protocol version supported. */
    static final ProtocolVersion          MX_5_1              = ProtocolVersion.valueOf(5, 1);

    static final ProtocolVersion          MX_5_1_NAT_FIXED    = ProtocolVersion.valueOf(5, 1);

    /**
     * Bridges at this version or newer get the SNR processor registered in init.
     */
    static final ProtocolVersion          MX_5_1_SP1          = ProtocolVersion.valueOf(5, 3);

    public static final ProtocolVersion   MX_5_1_SP1A         = ProtocolVersion.valueOf(5, 10);

    public static final ProtocolVersion   MX_5_1_SP1B         = ProtocolVersion.valueOf(5, 11);

    /**
     * Bridges at this version or newer list recordings with GetOnBridgeRecordingsList502.
     */
    public static final ProtocolVersion   MX_5_2              = ProtocolVersion.valueOf(5, 20);

    private boolean                       conferenceWideHelpAvailable          = false;

    private boolean                       allowModeratorToExtendParticipants   = false;

    private boolean                       allowModeratorToControlConfGain      = false;

    private boolean                       allowModeratorToSetLectureMode       = false;

    private boolean                       allowConfereeToMuteThemselves        = false;

    /**
     * The system configuration reload in flight, shared by all FORCE_CONNECTION_UPDATE requests.
     * It is null when none is running, and is read and written only under reloadSysConfigOpLock.
     */
    private transient Future<Boolean>     reloadSysConfigOp                    = null;

    private final Object                  reloadSysConfigOpLock                = new Object();

    private final EndPointHelpQueueId     epHelpQueueId;

    private final ConferenceHelpQueueId   confHelpQueueId;

    /**
     * Matches only endpoints currently among this connection's children, so DTMF listeners added
     * through the connection hear only from those.
     */
    private final Filter<EndPoint>        dtmfFilter                           = new Filter<EndPoint>() {
        public boolean matches(final EndPoint instance) {
            return ConnectionImpl.this.getChildren(EndPoint.class).contains(instance);
        }
    };

    private final URLFactory              urlFactory;

    private MediaResourcePoolFactory      mediaResourcePoolFactory;

    private final ClientConnection        modapiConnection;

    /**
     * The lookup tables stay null until extractStaticSystemConfig sizes them from the system
     * configuration. No child may be added before that runs.
     */
    private ModapiModelMapper<EndPointImpl>         modapiEndPoints               = null;

    private ModapiModelMapper<MediaSourceImpl>      modapiMediaSources            = null;

    private ModapiModelMapper<EndPointContainerImpl<?>> modapiContainers          = null;

    private Map<Integer, OperatorConferenceImpl>    modapiOperatorConferences     = null;

    private ModapiModelMapper<ParticipantCodeGroupImpl> modapiReservationGroups   = null;

    private Map<String, CallFlowMappingRuleImpl>    modapiCallBranding            = null;

    private Map<Integer, BaseRecordPlaybackServerImpl> modapiRecordPlaybackServers= null;

    private Map<Integer, MessageImpl>               modapiMessages                = null;

    private final StatusMessageProcessor            statusMessageProcessor        = new StatusMessageProcessor();

    private final TalkerMessageProcessor            talkerMessageProcessor        = new TalkerMessageProcessor();

    private final QueueChangeMessageProcessor       queueChangeMessageProcessor   = new QueueChangeMessageProcessor();

    private final DTMFProcessor                     dtmfProcessor                 = new DTMFProcessor();

    private final ChatProcessor                     chatProcessor                 = new ChatProcessor();

    private final NighttimeProcessor                nighttimeProcessor            = new NighttimeProcessor();

    private final SNRProcessor                      snrProcessor                  = new SNRProcessor();

    private final PlayAndCollectProcessor           pacProcessor                  = new PlayAndCollectProcessor();

    private final StatusPoller                      statusPoller                  = new StatusPoller();

    private SystemConfiguration                     config;

    /**
     * The set of features that the current bridge is licensed for.
     */
    private Set<BridgeFeature>                      bridgeFeatures;

    /**
     * Guards sequenceListeners and sequenceProviders.
     */
    private final Object                            sequenceLock                  = new Object();

    private Map<Class, Map<Integer, ModapiSequenceListener>> sequenceListeners    = new HashMap<>();

    private Map<Class, Map<Integer, Object>>                 sequenceProviders    = new HashMap<>();

    private boolean                                          sipSupported;

    /**
     * Null until the first GetCurrentTime round trip.
     */
    private final AtomicReference<BridgeTimeCache>           bridgeTimeCache      = new AtomicReference<>(null);

    /**
     * Set by init and cancelled when the connection closes.
     */
    private Future<?>                                        callBrandingTableUpdaterTask;

    /** Has this connection being intentionally closed or has the bridge gone away on us? */
    private volatile boolean                                 intentionalClose     = false;

    private KeepAliveConnectionStateListener keepAliveConnectionStateListener;

    private final ReservationGroupTableProcessor reservationGroupTableProcessor    = new ReservationGroupTableProcessor();

    static {
        registerChildClassPerformers(ConnectionImpl.class, PERFORMERS);
    }

    /**
     * Registered child class performers.
     *
     * @param childClass
     * @param performers
     */
    static void registerChildClassPerformers(final Class<? extends ConferencingObject<?>> childClass,
            final Map<Verb, ? extends Performer> performers) {
        boolean valid = false;
        for (final Class clazz : CHILD_CLASSES) {
            if (clazz.isAssignableFrom(clazz)) {
                valid = true;
                break;
            }
        }
        if (!valid) {
            throw new IllegalArgumentException(childClass.getName() + " is not in ConnectionImpl.CHILD_CLASSES");
        }
        // The performer map is static and shared by every connection, so writes are made under its
        // lock.
        synchronized (ChildPerformersHolder.childPerformers) {
            ChildPerformersHolder.childPerformers.put(childClass, performers);
        }
    }

    /**
     * Registers placeholder processors for the low level modapi messages that can arrive before the connection has been
     * initialised.
     *
     * @param modapiConnection
     */
    static void preInit(final ClientConnection modapiConnection) {
        // No-op processors for Status and ActiveTalkers. init registers statusMessageProcessor and
        // talkerMessageProcessor for these types once the model is built.
        final MessageProcessor dummyProcessor = new MessageProcessor() {
            public void process(final List<Message> messages) {
            }
        };
        modapiConnection.register(Status.class, dummyProcessor);
        modapiConnection.register(ActiveTalkers.class, dummyProcessor);
    }

    /**
     * Send a modapiMessage, returning a future that resolves to true if the action succeeded, else false.
     *
     * @param instance
     * @param authentication
     * @param command
     * @return
     */
    private static Future<Boolean> successOnCmdAck(final ConnectionImpl instance, final CPAuthentication authentication,
            final Message command) {
        return instance.submit(new SuccessOnCmdAckCallable(instance, instance.getConnection(), command));
    }

    <T> Future<T> submit(final Callable<T> task) {
        return this.getWorkerExecutorService().submit(task);
    }

    /**
     * Main constructor
     *
     * @param modapiConnection
     * @param username
     */
    ConnectionImpl(final ClientConnection modapiConnection, final String username) {
        // This creates its own cached pool named "acp-modapi" and uses it both for work and for
        // notifications.
        this(new CachedThreadPoolExecutorServiceFactory("acp-modapi").newExecutorService(), modapiConnection, username);
    }

    /**
     * Internal constructor used so that we can reuse the worker pool, without creating a new internal service pool...
     *
     * @param executorService
     * @param modapiConnection
     * @param username
     */
    ConnectionImpl(final ExecutorService executorService, final ClientConnection modapiConnection, final String username) {
        this(executorService, executorService, modapiConnection, username);
    }

    /**
     * Internal constructor used so that we can reuse the worker pool, without creating a new internal service pool...
     *
     * @param workerService
     * @param notifyService
     * @param modapiConnection
     * @param username
     */
    ConnectionImpl(final ExecutorService workerService, final ExecutorService notifyService,
            final ClientConnection modapiConnection, final String username) {
        // OPEN starts from the modapi connection's current state, and ACTIVE starts true until a
        // bridge role says otherwise. The count properties start at 0 until the system
        // configuration is read.
        super(workerService, notifyService, CHILD_CLASSES, AUTH_CLASSES, PERFORMERS, InnerConferencingObject.def(
                PropertyType.DESCRIPTOR,
                Connection.NAME, String.class, ""), InnerConferencingObject.def(PropertyType.STATE, Connection.OPEN,
                        Boolean.class,
                        Boolean.valueOf(modapiConnection.isOpen())), InnerConferencingObject.def(PropertyType.STATE,
                                Connection.ACTIVE, Boolean.class,
                                Boolean.TRUE), InnerConferencingObject.def(PropertyType.DESCRIPTOR, Connection.DESCRIPTION,
                                        String.class, ""), InnerConferencingObject.def(PropertyType.DESCRIPTOR,
                                                Connection.ROOMS, Room[].class,
                                                RoomImpl.values()), InnerConferencingObject
                                .def(PropertyType.DESCRIPTOR, Connection.CONFERENCE_CALL_FLOWS, ConferenceCallFlow[].class,
                                        ConferenceCallFlowImpl.values()),
                InnerConferencingObject.def(PropertyType.DESCRIPTOR, Connection.INBOUND_CALL_FLOWS, InboundCallFlow[].class,
                        InboundCallFlowImpl.values()), InnerConferencingObject
                        .def(PropertyType.DESCRIPTOR, Connection.RECORD_PARTICIPANT_NAME_MODES, RecordParticipantNameMode[].class,
                                RecordParticipantNameModeImpl.values()), InnerConferencingObject
                        .def(PropertyType.DESCRIPTOR, Connection.DISCONNECT_REASONS, EndPoint.DisconnectReason[].class,
                                DisconnectReasonImpl.values()), InnerConferencingObject.def(PropertyType.DESCRIPTOR,
                                        Connection.PARTICIPANT_ANNOUNCERS, Conference.ParticipantAnnouncer[].class,
                                        ParticipantAnnouncerImpl.values()), InnerConferencingObject.def(PropertyType.DESCRIPTOR,
                                                Connection.MESSAGE_SETS, MessageSet[].class, MessageSetImpl.values()),
                InnerConferencingObject.def(PropertyType.DESCRIPTOR, Connection.MEDIA_RESOURCE_POOLS, MediaResourcePool[].class,
                        new MediaResourcePool[0]),
                InnerConferencingObject.def(PropertyType.DESCRIPTOR, NUM_USER_ENDPOINTS_ALLOWED, Integer.class,
                        Integer.valueOf(0)),
                InnerConferencingObject.def(PropertyType.DESCRIPTOR, NUM_AVAILABLE_ENDPOINTS, Integer.class,
                        Integer.valueOf(0)),
                InnerConferencingObject.def(PropertyType.DESCRIPTOR, NUM_FAULTED_ENDPOINTS, Integer.class, Integer.valueOf(0)),
                InnerConferencingObject.def(PropertyType.DESCRIPTOR, NUM_OOS_ENDPOINTS, Integer.class, Integer.valueOf(0)),
                InnerConferencingObject.def(PropertyType.DESCRIPTOR, CB_MATCH_LENGTH, Integer.class, Integer.valueOf(0)),
                InnerConferencingObject.def(PropertyType.DESCRIPTOR, CB_MATCH_SHORT, Boolean.class, Boolean.FALSE), InnerConferencingObject
                        .def(PropertyType.DESCRIPTOR, ALERT_MESSAGE, Short.class, Short.valueOf((short) 0)), InnerConferencingObject
                        .def(PropertyType.DESCRIPTOR, ALERT_MESSAGE_ENABLED, Boolean.class, Boolean.FALSE), InnerConferencingObject
                        .def(PropertyType.DESCRIPTOR, Connection.SUPPORTED_URI_SCHEMES, String[].class), InnerConferencingObject
                        .def(PropertyType.DESCRIPTOR, QA_PRIORITIES, EndPoint.QAPriority[].class, QAPriorityImpl.values()));
        this.modapiConnection = modapiConnection;
        // The keep-alive listener is created here, not in init, because connectionClosed and
        // sleepWhileConnected rely on it from construction onward.
        this.keepAliveConnectionStateListener  = new KeepAliveConnectionStateListener(username);
        this.modapiConnection.addConnectionEventListener(keepAliveConnectionStateListener);
        this.setId(new ConnectionId(this, this.modapiConnection.getUrl(), username));
        this.setOperationFactory(new OperationFactory(this));

        this.epHelpQueueId = new EndPointHelpQueueId(this);
        this.confHelpQueueId = new ConferenceHelpQueueId(this);

        this.urlFactory = URLFactory.getInstance(this);
    }

    /**
     * The set is unmodifiable and replaced whole when the bridge reports a different feature set.
     */
    Set<BridgeFeature> getBridgeFeatures() {
        this.checkOpen();
        return this.bridgeFeatures;
    }

    /**
     * @return the main modapi system configuration
     */
    SystemConfiguration getConfig() {
        this.checkOpen();
        return this.config;
    }

    public SNRProcessor getSnrProcessor() {
        return snrProcessor;
    }

    public URLFactory getUrlFactory() {
        return this.urlFactory;
    }

    boolean isAllowConfereeToMuteThemselves() {
        return allowConfereeToMuteThemselves;
    }

    boolean isAllowModeratorToControlConfGain() {
        return allowModeratorToControlConfGain;
    }

    boolean isAllowModeratorToExtendParticipants() {
        return allowModeratorToExtendParticipants;
    }

    boolean isAllowModeratorToSetLectureMode() {
        return allowModeratorToSetLectureMode;
    }

    boolean isConferenceWideHelpAvailable() {
        return conferenceWideHelpAvailable;
    }

    boolean isSipSupported() {
        return this.sipSupported;
    }

    @Override
    public <T extends Operation> void applyDefaults(final T operation) {
        switch (operation.getVerb()) {
            case MAKE_CALL:
                // The first pool marked default wins. If none is, the pool stays unset.
                for (final MediaResourcePool r : getMediaResourcePools()) {
                    if (r.isDefault()) {
                        ((MakeCall) operation).setMediaResourcePool(r);
                        break;
                    }
                }
                break;
            case MAKE_CALLS_FROM_LIST:
                for (final MediaResourcePool r : getMediaResourcePools()) {
                    if (r.isDefault()) {
                        ((MakeCallsFromList) operation).setMediaResourcePool(r);
                        break;
                    }
                }
                break;
            case HOLD:
                ((Hold) operation).setSource(getDefaultMediaSource());
                break;
            case PLACE_IN_SUBCONFERENCE:
                ((PlaceInSubconference) operation).setRoom(RoomImpl.ROOM_1);
                break;
            // OPEN defaults to reservation group 0, which reservation group processing keeps in
            // the model.
            case OPEN:
                ((Open) operation).setParticipantCodeGroup(lookupReservationGroup(0));
                break;
            case RECORDING_MODE_START: {
                // A server is filled in only when the caller chose none. AUTOMATIC is preferred
                // when digital and off-bridge recording both exist, OFFBRIDGE or DIGITAL when only
                // one does, and otherwise the first active server. With no match the server stays
                // null.
                if (((RecordingModeStart) operation).getRecordingServer() == null) {
                    // Choose the best server for purpose if there is one available
                    final boolean haveDRP = this.bridgeFeatures
                            .contains(BridgeFeature.DIGITAL_CONFERENCE_RECORD_PLAYBACK);
                    final boolean haveOff = getConfig().isOffBridgeRecordEnabled();
                    final Filter<RecordPlaybackServer> filter;
                    if (haveOff && haveDRP) {
                        // Both digital and off bridge recording are available
                        filter = new Filter<RecordPlaybackServer>() {
                            public boolean matches(final RecordPlaybackServer instance) {
                                return instance instanceof BaseRecordPlaybackServerImpl
                                        && ((BaseRecordPlaybackServerImpl) instance)
                                                .getServerType()
                                                .equals(RecordPlaybackServerType.AUTOMATIC);
                            }
                        };
                    } else if (haveOff) {
                        // Only off bridge recording is available
                        filter = new Filter<RecordPlaybackServer>() {
                            public boolean matches(final RecordPlaybackServer instance) {
                                return instance instanceof BaseRecordPlaybackServerImpl
                                        && ((BaseRecordPlaybackServerImpl) instance)
                                                .getServerType()
                                                .equals(RecordPlaybackServerType.OFFBRIDGE);
                            }
                        };
                    } else if (haveDRP) {
                        // Only digital recording is available
                        filter = new Filter<RecordPlaybackServer>() {
                            public boolean matches(final RecordPlaybackServer instance) {
                                return instance instanceof BaseRecordPlaybackServerImpl
                                        && ((BaseRecordPlaybackServerImpl) instance)
                                                .getServerType()
                                                .equals(RecordPlaybackServerType.DIGITAL);
                            }
                        };
                    } else {
                        // OK, choose the first active server, as that is probably the best we can do.
                        filter = new Filter<RecordPlaybackServer>() {
                            public boolean matches(final RecordPlaybackServer instance) {
                                return instance.isActive();
                            }
                        };
                    }
                    final Iterator<RecordPlaybackServer> it = childIterator(RecordPlaybackServer.class, filter);
                    if (it.hasNext()) {
                        final RecordPlaybackServer server = it.next();
                        ((RecordingModeStart) operation).setRecordingServer(server);
                    }
                }
                break;
            }
            case PLAYBACK_MODE_START: {
                // Playback prefers DIGITAL when that feature is licensed, otherwise the first
                // active server. Off-bridge servers are not considered.
                if (((PlaybackModeStart) operation).getPlaybackServer() == null) {
                    // Choose the best server for purpose if there is one available
                    final boolean haveDRP = this.bridgeFeatures
                            .contains(BridgeFeature.DIGITAL_CONFERENCE_RECORD_PLAYBACK);
                    final Filter<RecordPlaybackServer> filter;
                    if (haveDRP) {
                        filter = new Filter<RecordPlaybackServer>() {
                            public boolean matches(final RecordPlaybackServer instance) {
                                return instance instanceof BaseRecordPlaybackServerImpl
                                        && ((BaseRecordPlaybackServerImpl) instance)
                                                .getServerType()
                                                .equals(RecordPlaybackServerType.DIGITAL);
                            }
                        };
                    } else {
                        // OK, choose the first active server
                        filter = new Filter<RecordPlaybackServer>() {
                            public boolean matches(final RecordPlaybackServer instance) {
                                return instance.isActive();
                            }
                        };
                    }

                    final Iterator<RecordPlaybackServer> it = childIterator(RecordPlaybackServer.class, filter);
                    if (it.hasNext()) {
                        final RecordPlaybackServer server = it.next();
                        ((PlaybackModeStart) operation).setPlaybackServer(server);
                    }
                }
                break;
            }
            default:
        }
    }

    @Override
    public void close() {
        if (this.isOpen()) {
            // This is set before closing, so connectionClosed logs the drop at FINE and INFO
            // rather than WARNING and SEVERE.
            intentionalClose = true;
            final String connectionUrl = this.modapiConnection.getUrl();
            final String username = this.modapiConnection.getUsername();
            LOGGER.log(Level.INFO, LogMessages.CI0045, new Object[] { connectionUrl, username });
            this.modapiConnection.close();
        }
        // This runs even when the connection is already closed.
        this.updateDynamicVerbs();
    }

    @Override
    public Set<State> getDefaultEndPointStates(final Class<? extends CPAuthentication> clazz) {
        // Non-endpoint authentication classes give null, and endpoint classes with no match give
        // an empty set. OperatorImpl is tested first, so a class passing several tests gets
        // OPERATOR.
        if (CPEndPointAuthentication.class.isAssignableFrom(clazz)) {
            if (OperatorImpl.class.isAssignableFrom(clazz)) {
                return Collections.singleton(States.OPERATOR);
            }
            if (CPAuthModerator.class.isAssignableFrom(clazz)) {
                return Collections.singleton(States.MODERATOR);
            }
            if (CPAuthAnonymous.class.isAssignableFrom(clazz)) {
                return Collections.singleton(States.AUTHENTICATING);
            }
            return Collections.emptySet();
        }
        return null;
    }

    @Override
    public Set<Verb> getAllVerbsAs(final Class<? extends ConferencingObject<?>> childClass,
            final Class<? extends CPAuthentication> authClass) {
        final Set<Verb> verbs = new HashSet<>();
        // Performers are taken from every registered class that is childClass or a subtype of it.
        // A verb is added once any of them reports it available for authClass.
        for (final Map.Entry<Class, Map<Verb, ? extends Performer>> child : ChildPerformersHolder.childPerformers.entrySet()) {
            if (childClass.isAssignableFrom(child.getKey())) {
                for (final Map.Entry<Verb, ? extends Performer> entry : child.getValue().entrySet()) {
                    if (!verbs.contains(entry.getKey())) {
                        if (entry.getValue().isAvailableAs(this, authClass)) {
                            verbs.add(entry.getKey());
                        }
                    }
                }
            }
        }
        return Collections.unmodifiableSet(verbs);
    }

    @Override
    public void addDTMFListener(final DTMFListener listener) {
        // dtmfFilter restricts delivery to this connection's endpoints.
        getConnection().getDTMFProcessor().addDTMFListener(dtmfFilter, listener);
    }

    @Override
    public void removeDTMFListener(final DTMFListener listener) {
        getConnection().getDTMFProcessor().removeDTMFListener(dtmfFilter, listener);
    }

    MessageProcessor getStatusMessageProcessor() {
        return this.statusMessageProcessor;
    }

    /**
     * Register a listener for a command sequence, or notify it at once if the matching result has already arrived.
     *
     * @param clazz
     * @param commandSequence
     * @param listener
     */
    void setCommandSequenceListener(final Class clazz, final int commandSequence,
            final ModapiSequenceListener listener) {
        // Listeners and results meet under sequenceLock, and whichever of the two arrives second
        // fires the callback. This makes the order of the bridge reply and the registration
        // irrelevant. Each match is consumed once, and the callback runs on the worker pool
        // outside the lock.
        synchronized (sequenceLock) {
            final Map<Integer, Object> providers = sequenceProviders.get(clazz);
            if (providers != null) {
                // A stored result of null reads the same as no result. A null result is therefore
                // never delivered, and the listener is stored and waits instead.
                final Object result = providers.remove(commandSequence);
                if (result != null) {
                    submit(new Runnable() {
                        public void run() {
                            listener.onSequenceMatch(result);
                        }
                    });
                    return;
                }
            }

            Map<Integer, ModapiSequenceListener> listeners = sequenceListeners.get(clazz);
            if (listeners == null) {
                sequenceListeners.put(clazz, listeners = new TreeMap<>());
            }

            // A second listener for the same class and sequence replaces the first, which is then
            // never called.
            listeners.put(commandSequence, listener);
        }
    }

    /**
     * Notify that a message sequence has been matched.
     *
     * @param <T>
     * @param clazz
     * @param commandSequence
     * @param instance
     */
    <T> void notifySequenceListener(final Class<T> clazz, final int commandSequence, final T instance) {
        synchronized (sequenceLock) {
            final Map<Integer, ModapiSequenceListener> listeners = sequenceListeners.get(clazz);
            if (listeners != null) {
                final ModapiSequenceListener listener = listeners.remove(commandSequence);
                if (listener != null) {
                    submit(new Runnable() {
                        public void run() {
                            listener.onSequenceMatch(instance);
                        }
                    });
                    return;
                }
            }

            Map<Integer, Object> providers = sequenceProviders.get(clazz);
            if (providers == null) {
                sequenceProviders.put(clazz, providers = new TreeMap<>());
            }

            // A result with no listener yet is kept until one registers. A second result for the
            // same sequence overwrites the first, and results that are never claimed stay in the
            // map.
            providers.put(commandSequence, instance);
        }
    }

    Future<?> submit(final Runnable task) {
        return this.getWorkerExecutorService().submit(task);
    }

    void addToEndPointContainer(final int modapiContainer, final EndPointImpl instance) {
        // When the container is not in the model yet, a worker waits up to 60 s for the mapper to
        // publish it. On timeout, interrupt or failure the endpoint is not added, and only a log
        // entry remains.
        final EndPointContainerImpl<?> current = modapiContainers.getCurrent(modapiContainer);
        if (current == null) {
            final Future<EndPointContainerImpl<?>> future = modapiContainers.getFuture(modapiContainer);
            getWorkerExecutorService().submit(new Runnable() {
                @SuppressWarnings("unchecked")
                public void run() {
                    LOGGER.log(Level.FINE, LogMessages.CI0047, modapiContainer);
                    try {
                        future.get(60L, TimeUnit.SECONDS).addEndPoint(instance);
                        LOGGER.log(Level.FINER, LogMessages.CI0048, modapiContainer);
                    } catch (final InterruptedException e) {
                        LOGGER.log(Level.FINEST, e, LogMessages.CI0049, modapiContainer);
                    } catch (final ExecutionException e) {
                        LOGGER.log(Level.INFO, e);
                    } catch (final TimeoutException e) {
                        LOGGER.log(Level.INFO, LogMessages.CI0049, modapiContainer);
                    }
                }
            });
        } else {
            current.addEndPoint(instance);
        }
    }

    @SuppressWarnings("unchecked")
    // The unchecked casts are all sanity checked with the isAssignable
    // calls
    @Override
    public <S extends ConferencingObject<S>> void afterAddChild(final Class<S> clazz, final S instance) {
        super.afterAddChild(clazz, instance);
        final Class<? extends ConferencingObject> aClass = instance.getClass();
        // Update our lookup tables to index the added object
        if (EndPointImpl.class.isAssignableFrom(aClass)) {
            final EndPointImpl ep = EndPointImpl.class.cast(instance);
            modapiEndPoints.set(ep.getId().getChannelNumber(), ep);
        } else if (EndPointQueueImpl.class.isAssignableFrom(aClass)) {
            final EndPointQueueImpl epq = EndPointQueueImpl.class.cast(instance);
            modapiContainers.set(epq.getId().getConferenceNumber(), epq);
        } else if (UserConferenceImpl.class.isAssignableFrom(aClass)) {
            final UserConferenceImpl conference = UserConferenceImpl.class.cast(instance);
            modapiContainers.set(conference.getId().getConferenceNumber(), conference);
        } else if (OperatorConferenceImpl.class.isAssignableFrom(aClass)) {
            final OperatorConferenceImpl conference = OperatorConferenceImpl.class.cast(instance);
            modapiContainers.set(conference.getId().getConferenceNumber(), conference);
            // Operator conferences are indexed twice, as containers and in
            // modapiOperatorConferences.
            modapiOperatorConferences.put(conference.getId().getConferenceNumber(), conference);
        } else if (MediaSourceImpl.class.isAssignableFrom(aClass)) {
            final MediaSourceImpl ms = MediaSourceImpl.class.cast(instance);
            modapiMediaSources.set(ms.getId().getMediaSourceIndex(), ms);
        } else if (ParticipantCodeGroupImpl.class.isAssignableFrom(aClass)) {
            final ParticipantCodeGroupImpl pcs = ParticipantCodeGroupImpl.class.cast(instance);
            modapiReservationGroups.set(pcs.getId().getReservationGroup(), pcs);
        } else if (CallFlowMappingRuleImpl.class.isAssignableFrom(aClass)) {
            final CallFlowMappingRuleImpl cfmr = CallFlowMappingRuleImpl.class.cast(instance);
            modapiCallBranding.put(cfmr.getId().getDNISFilter(), cfmr);
        } else if (AnalogRecordPlaybackServerImpl.class.isAssignableFrom(aClass)) {
            final AnalogRecordPlaybackServerImpl rps = AnalogRecordPlaybackServerImpl.class.cast(instance);
            // The key is the server type number plus the channel number, matching the lookup in
            // StatusMessageProcessor.
            modapiRecordPlaybackServers.put(rps.getServerType().getType() + rps.getId().getChannelNumber(), rps);
        } else if (MessageImpl.class.isAssignableFrom(aClass)) {
            final MessageImpl m = MessageImpl.class.cast(instance);
            modapiMessages.put(m.getId().getAnnunciatorMessageNumber(), m);

        }
    }

    @SuppressWarnings("unchecked")
    // The unchecked casts are all sanity checked with the isAssignable
    // calls
    @Override
    public <S extends ConferencingObject<S>> void afterRemoveChild(final Class<S> clazz, final S instance) {
        super.afterRemoveChild(clazz, instance);
        final Class<? extends ConferencingObject> aClass = instance.getClass();
        // Update our lookup tables to invalidate the removed object
        if (EndPointImpl.class.isAssignableFrom(aClass)) {
            final EndPointImpl ep = EndPointImpl.class.cast(instance);
            // Removal empties the slot rather than shifting entries, so numbers keep indexing
            // directly.
            modapiEndPoints.set(ep.getId().getChannelNumber(), null);
        } else if (EndPointQueueImpl.class.isAssignableFrom(aClass)) {
            final EndPointQueueImpl epq = EndPointQueueImpl.class.cast(instance);
            modapiContainers.set(epq.getId().getConferenceNumber(), null);
        } else if (UserConferenceImpl.class.isAssignableFrom(aClass)) {
            final UserConferenceImpl conference = UserConferenceImpl.class.cast(instance);
            modapiContainers.set(conference.getId().getConferenceNumber(), null);
        } else if (OperatorConferenceImpl.class.isAssignableFrom(aClass)) {
            // Operator conferences stay in the lookup tables
            LOGGER.log(Level.FINEST, LogMessages.CI0050);
        } else if (MediaSourceImpl.class.isAssignableFrom(aClass)) {
            final MediaSourceImpl ms = MediaSourceImpl.class.cast(instance);
            modapiMediaSources.set(ms.getId().getMediaSourceIndex(), null);
        } else if (ParticipantCodeGroupImpl.class.isAssignableFrom(aClass)) {
            final ParticipantCodeGroupImpl pcs = ParticipantCodeGroupImpl.class.cast(instance);
            modapiReservationGroups.set(pcs.getId().getReservationGroup(), null);
        } else if (CallFlowMappingRuleImpl.class.isAssignableFrom(aClass)) {
            final CallFlowMappingRuleImpl cfmr = CallFlowMappingRuleImpl.class.cast(instance);
            modapiCallBranding.remove(cfmr.getId().getDNISFilter());
        } else if (AnalogRecordPlaybackServerImpl.class.isAssignableFrom(aClass)) {
            final AnalogRecordPlaybackServerImpl rps = AnalogRecordPlaybackServerImpl.class.cast(instance);
            modapiRecordPlaybackServers.remove(rps.getServerType().getType() + rps.getId().getChannelNumber());
        } else if (MessageImpl.class.isAssignableFrom(aClass)) {
            final MessageImpl m = MessageImpl.class.cast(instance);
            modapiMessages.remove(m.getId().getAnnunciatorMessageNumber());

        }
    }

    /**
     * Compares the protocol version we know we are talking of against a target bridge version.
     *
     * @param target
     * @return
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    int compareProtocolVersion(final ProtocolVersion target) {
        checkOpen();
        // The result is negative, zero or positive as the bridge is older than, equal to, or newer
        // than target. checkOpen runs first.
        return modapiConnection.getVersion().compareTo(target);
    }

    /**
     * @return the default system ports/channels
     */
    MediaResourcePool findDefaultMediaResourcePool() {
        final MediaResourcePool[] resourcePools = getMediaResourcePools();
        // Returns the first pool passing isDefault(false), otherwise the first pool, and null when
        // there are no pools.
        if (resourcePools.length > 0) {
            for (final MediaResourcePool mrp : resourcePools) {
                if (((MediaResourcePoolImpl) mrp).isDefault(false)) {
                    return mrp;
                }
            }
            return resourcePools[0]; // Fall back to the first pool
        }
        return null;
    }

    /**
     * Find a media pool in which the number is valid.
     *
     * @param lineNum
     * @param outbound
     * @return
     * @see MediaResourcePoolImpl#contains(int)
     */
    public MediaResourcePool findMediaResourcePoolContaining(final int lineNum, final boolean outbound) {
        MediaResourcePool[] resourcePools = getMediaResourcePools();

        // Search order: link channels first try special resource pools, outbound numbers then try
        // contains(lineNum, false), and finally every pool is tried with contains(lineNum, true).
        // Null means no pool matched.
        if (config.isLinkChannel(lineNum)) {
            LOGGER.log(Level.FINEST, LogMessages.CI0051, lineNum);
            for (final MediaResourcePool mrp : resourcePools) {
                if (mrp.isSpecialResource() && ((MediaResourcePoolImpl) mrp).contains(lineNum)) {
                    LOGGER.log(Level.FINER, LogMessages.CI0052, mrp, lineNum);
                    return mrp;
                }
            }
        }

        if (outbound) {
            LOGGER.log(Level.FINEST, LogMessages.CI0053, lineNum);
            for (final MediaResourcePool mrp : resourcePools) {
                if (((MediaResourcePoolImpl) mrp).contains(lineNum, false)) {
                    LOGGER.log(Level.FINER, LogMessages.CI0054, mrp, lineNum);
                    return mrp;
                }
            }
        }

        LOGGER.log(Level.FINEST, LogMessages.CI0055, lineNum);
        for (final MediaResourcePool mrp : resourcePools) {
            if (((MediaResourcePoolImpl) mrp).contains(lineNum, true)) {
                LOGGER.log(Level.FINER, LogMessages.CI0056, mrp, lineNum);
                return mrp;
            }
        }

        LOGGER.log(Level.FINE, LogMessages.CI0057, lineNum);

        return null;
    }

    String getBridgeHostname() {
        return modapiConnection.getHostname();
    }

    /**
     * XXX: Replace with modapi connection call...
     *
     * @param operatorNumber
     * @return
     */
    int getChannelNumberFromOperatorNumber(final int operatorNumber) {
        checkOpen();
        // Operator numbers count from 1. With operator channel start 100 and count 4, operators 1
        // to 4 map to channels 100 to 103, and 0 or 5 give -1.
        return (operatorNumber >= 1 && operatorNumber < config.getOperatorChannelCount() + 1) ? operatorNumber
                + config.getOperatorChannelStart() - 1
                : -1;
    }

    int getConferenceNumberFromOperatorNumber(final int operatorNumber) {
        checkOpen();
        // Same mapping over operator conferences: with start 80 and count 20, operator 1 maps to
        // conference 80 and operator 20 to 99.
        return (operatorNumber >= 1 && operatorNumber < config.getOperatorConferenceCount() + 1) ? operatorNumber
                + config.getOperatorConferenceStart() - 1
                : -1;
    }

    DTMFProcessor getDTMFProcessor() {
        return dtmfProcessor;
    }

    MediaSourceImpl getDefaultMediaSource() {
        // Index 1 is the first music channel. Without it, the null source at index 0 from init is
        // used.
        return lookupMediaSource(1) != null ? lookupMediaSource(1) : lookupMediaSource(0);
    }

    MediaSourceImpl getNullMediaSource() {
        return lookupMediaSource(0);
    }

    MediaSourceImpl lookupMediaSource(final int mediaSource) {
        return this.modapiMediaSources.getCurrent(mediaSource);
    }

    @Override
    public ExecutorService getWorkerExecutorService() {
        return super.getWorkerExecutorService();
    }

    @Override
    public ExecutorService getNotificationExecutorService() {
        return super.getNotificationExecutorService();
    }

    Class<? extends ConferencingObject<?>> getModapiChanACPIType(final int modapiChannelNumber) {
        // Null means the channel type is not modelled.
        final SystemConfiguration.ChannelType type = this.config.getChannelType(modapiChannelNumber);
        if (type == null) {
            return null;
        }
        switch (type) {
            case ANNUNCIATOR:
                return null;
            case LINK:
                return EndPoint.class;
            case MUSIC:
                return MediaSource.class;
            case OPERATOR:
                return EndPoint.class;
            case RECORD_PLAYBACK:
                return RecordPlaybackServer.class;
            case USER:
                return EndPoint.class;
            default:
                return null;
        }
    }

    Class<? extends EndPointContainer<?>> getModapiConfACPIType(final int modapiConferenceNumber) {
        // This decides which branch of StatusMessageProcessor handles a conference number. Null
        // means it is not modelled.
        final SystemConfiguration.ConferenceType type = this.config.getConferenceType(modapiConferenceNumber);
        if (type == null) {
            return null;
        }
        switch (type) {
            case ANNUNCIATOR:
                return null;
            case ENTER:
                return EndPointQueue.class;
            case HOLD:
                return EndPointQueue.class;
            case INPUT:
                return EndPointQueue.class;
            case NULL:
                return EndPointQueue.class;
            case OPERATOR:
                return Conference.class;
            case SCAN:
                return null;
            case USER:
                return Conference.class;
            default:
                return null;
        }
    }

    /**
     * XXX: Replace with modapi connection call...
     *
     * @param channelNumber
     * @return
     */
    int getOperatorNumberFromChannelNumber(final int channelNumber) {
        checkOpen();
        // The inverse of getChannelNumberFromOperatorNumber: with start 100, channel 102 gives
        // operator 3. A non-operator channel gives -1.
        return config.isOperatorChannel(channelNumber) ? channelNumber - config.getOperatorChannelStart() + 1 : -1;
    }

    int getOperatorNumberFromConferenceNumber(final int conferenceNumber) {
        checkOpen();
        return config.isOperatorConference(conferenceNumber) ? conferenceNumber - config.getOperatorConferenceStart() + 1
                : -1;
    }

    PlayAndCollectProcessor getPACProcessor() {
        return this.pacProcessor;
    }

    public Collection<ConferencingObjectQueue> getQueues() {
        return this.getChildren(ConferencingObjectQueue.class);
    }

    public Class<Connection> getReferencedClass() {
        return Connection.class;
    }

    @SuppressWarnings("unchecked")
    boolean init() {
        try {
            final ConnectionImpl instance = this;
            // Bridges older than MX_5_1 are refused, and init returns false without reading
            // anything else.
            if (MX_5_1.compareTo(modapiConnection.getVersion()) > 0) {
                LOGGER.log(Level.SEVERE, LogMessages.CI0058, modapiConnection.getVersion());
                return false;
            } else {
                LOGGER.log(Level.FINE, LogMessages.CI0059);
                // The configuration is fetched synchronously. extractStaticSystemConfig must run
                // before any child is added, because it creates the lookup tables that
                // afterAddChild writes to.
                config = (SystemConfiguration) modapiConnection.send(new GetSystemConfiguration()).get().get(0);

                extractStaticSystemConfig(config);

                // System Media Sources

                final Future<Boolean> mediaSourcedInitialized = submit(new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        // The music channel statuses go through the status processor, which
                        // creates one MediaSource per music channel. The null source at index 0 is
                        // added after them.
                        LOGGER.log(Level.FINER, LogMessages.CI0060);
                        // Import all the music channels, and create a null music source
                        statusMessageProcessor.process(modapiConnection.send(new GetStatus(768,
                                ConnectionImpl.this.config.getMusicChannelStart()
                                        - 1,
                                ConnectionImpl.this.config.getMusicChannelStart()
                                        + ConnectionImpl.this.config.getMusicChannelCount()))
                                .get());
                        addChild(MediaSource.class,
                                new MediaSourceImpl(ConnectionImpl.this, 0, Collections.<ASN1Event> emptySet()));
                        return Boolean.TRUE;
                    }
                });
                // System Media Resources
                final Future<Boolean> mediaResourcesInitialised = submit(new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        LOGGER.log(Level.FINER, LogMessages.CI0061, this);
                        mediaResourcePoolFactory = MediaResourcePoolFactory.getMediaResourcePoolFactory(instance);
                        instance.setProperty(Connection.MEDIA_RESOURCE_POOLS,
                                mediaResourcePoolFactory.getMediaResourcePools());
                        return Boolean.TRUE;
                    }
                });

                // Record playback servers
                final Future<Boolean> recordPlaybackServersInitialised = submit(new RecordPlaybackServersUpdater());

                // Message stuff
                final Future<Boolean> messagesInitialized = loadAnnunciatorMessages();

                // Do Call Branding
                final CallBrandingUpdater callBrandingUpdater = new CallBrandingUpdater(messagesInitialized);
                // The updater's first pass waits for messagesInitialized and then runs
                // ForceConnectionUpdate. That pass loads reservation groups, call branding and
                // server state before init carries on.
                this.callBrandingTableUpdaterTask = submit(callBrandingUpdater);

                LOGGER.log(Level.FINE, LogMessages.CI0063);
                // This blocks until a refresh completes. The latch it waits on is installed here
                // if none exists yet.
                callBrandingUpdater.await();
                LOGGER.log(Level.FINE, LogMessages.CI0064);

                // The init of help queues is required to retrieve the state of
                // the
                // conference help and endpoint help queues.
                final EndPointHelpQueueImpl endPointHelpQueue = new EndPointHelpQueueImpl(
                        this.epHelpQueueId);
                this.addChild(EndPointQueue.class, endPointHelpQueue);

                LOGGER.log(Level.FINE, LogMessages.CI0065);

                final ConferenceHelpQueueImpl conferenceHelpQueue = new ConferenceHelpQueueImpl(
                        this.confHelpQueueId);
                this.addChild(ConferenceQueue.class, conferenceHelpQueue);

                // General get status
                final Future<Boolean> conferencesInitialized = submit(new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        LOGGER.log(Level.FINE, LogMessages.CI0066);
                        // The request goes out before the waits, so the bridge answers while the
                        // other tasks finish. Its reply is only processed once media sources,
                        // resource pools and record/playback servers are in place.
                        final Future<List<Message>> response = modapiConnection.send(new GetStatus(256));
                        LOGGER.log(Level.FINER, LogMessages.CI0067);
                        mediaSourcedInitialized.get();
                        LOGGER.log(Level.FINER, LogMessages.CI0068);
                        mediaResourcesInitialised.get();
                        LOGGER.log(Level.FINER, LogMessages.CI0069);
                        recordPlaybackServersInitialised.get();
                        LOGGER.log(Level.FINE, LogMessages.CI0070);

                        statusMessageProcessor.process(response.get());

                        LOGGER.log(Level.FINE, LogMessages.CI0071);
                        // Add the pending queue
                        EndPointQueueImpl pendingQueue = new EndPointQueueImpl(new EndPointQueueId(ConnectionImpl.this,
                                config.getNullConferenceNumber()));
                        pendingQueue.setProperty(EndPointQueue.PURPOSES,
                                Collections.<ConferencingObjectQueue.Purposes> singleton(
                                        ConferencingObjectQueue.Purposes.CONNECTIONS_PENDING));
                        pendingQueue.statusUpdate(
                                Arrays.asList(new ASN1Event[] { ASN_1_EVENT_FACTORY.createPrimitiveTag(0, 523,
                                        "Pending Queue") }), null);

                        addChild(EndPointQueue.class, pendingQueue);
                        // The pending queue sits at the configured null conference number, and
                        // container index 0 also points at it.
                        modapiContainers.set(0, pendingQueue);

                        return Boolean.TRUE;
                    }
                });
                // General get endpoints
                final Future<Boolean> endPointsInitialized = submit(new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        LOGGER.log(Level.FINE, LogMessages.CI0072);
                        // Endpoint statuses are processed only after media sources and the
                        // conference and queue snapshot are in the model.
                        final Future<List<Message>> response = modapiConnection.send(new GetStatus(768));
                        LOGGER.log(Level.FINER, LogMessages.CI0067);
                        mediaSourcedInitialized.get();
                        LOGGER.log(Level.FINER, LogMessages.CI0073);
                        conferencesInitialized.get();
                        LOGGER.log(Level.FINE, LogMessages.CI0074);

                        statusMessageProcessor.process(response.get());

                        return Boolean.TRUE;
                    }
                });

                LOGGER.log(Level.FINE, LogMessages.CI0075);
                // Live processors are registered only after the whole initial snapshot is in the
                // model. Until then, the preInit placeholders swallow Status and ActiveTalkers
                // messages.
                endPointsInitialized.get();
                LOGGER.log(Level.FINE, LogMessages.CI0076);
                modapiConnection.register(Status.class, statusMessageProcessor);
                LOGGER.log(Level.FINE, LogMessages.CI0077);
                modapiConnection.register(ActiveTalkers.class, talkerMessageProcessor);
                LOGGER.log(Level.FINE, LogMessages.CI0078);
                modapiConnection.register(QueueChanged.class, queueChangeMessageProcessor);
                LOGGER.log(Level.FINE, LogMessages.CI0079);
                modapiConnection.register(DTMFEventInfo.class, dtmfProcessor);
                LOGGER.log(Level.FINE, LogMessages.CI0135);
                modapiConnection.register(OperatorChat.class, chatProcessor);
                LOGGER.log(Level.FINE, LogMessages.CI0136);
                modapiConnection.register(NighttimeState.class, nighttimeProcessor);
                LOGGER.log(Level.FINE, LogMessages.CI0080);
                modapiConnection.register(PlayAndCollectEventInfo.class, pacProcessor);
                LOGGER.log(Level.FINE, LogMessages.CI0081);
                // This is not awaited. The keep-alive loop sends the same command as its ping.
                modapiConnection.send(new SetActiveTalkersFrequency(50));
                // SNR measurements are only handled on MX_5_1_SP1 or newer.
                if (modapiConnection.getVersion().compareTo(MX_5_1_SP1) >= 0) {
                    LOGGER.log(Level.FINE, LogMessages.CI0133);
                    modapiConnection.register(ChannelSNRMeasurement.class, snrProcessor);
                }

                this.updateDynamicVerbs();

                endPointHelpQueue.init();
                conferenceHelpQueue.init();
                // The keep-alive loop starts last, so pings only begin after every earlier init
                // step has finished.
                submit(keepAliveConnectionStateListener);

                return true;
            }
        } catch (final InterruptedException e) {
            // An interrupt or a failed task makes init return false. Tasks already submitted are
            // not cancelled.
            LOGGER.log(Level.WARNING, e, LogMessages.CI0082);
        } catch (final ExecutionException e) {
            LOGGER.log(Level.WARNING, e, LogMessages.CI0083);
        }
        return false;
    }

    private Future<Boolean> loadAnnunciatorMessages() {
        return submit(new Callable<Boolean>() {
            @SuppressWarnings("unchecked")
            public Boolean call() throws Exception {
                LOGGER.log(Level.FINE, LogMessages.CI0084);
                Future<List<Message>> response = null;
                response = modapiConnection.send(new GetAnnunciatorMessageList());

                LOGGER.log(Level.FINEST, LogMessages.CI0085);

                // An empty reply or a CommandError fails the future with ClassCastException.
                final List<Message> list = response.get();
                // Simply just check whether we managed to get anything useful back or not
                if (list.isEmpty() || list.get(0) instanceof CommandError) {
                    LOGGER.log(Level.WARNING, LogMessages.CI0086, list);
                    throw new ClassCastException("Response to a query for messages returned invalid response");
                }
                new HashSet<>(getChildren(com.jaltatia.conferencing.api.acp.control.Message.class));
                int numMsgs = 0;
                for (final Message m : list) {
                    // If the result item is an annunciator message list . . .
                    if (m instanceof AnnunciatorMessageList) {
                        final AnnunciatorMessageList msgList = (AnnunciatorMessageList) m;

                        // Iterate through all the annunciator messages and
                        // create a message for each obtained
                        for (int i = 0; i < msgList.getNumberOfMessages(); i++) {
                            numMsgs++;
                            final int objectNumber = msgList.getNumberOfMessage(i);
                            // Messages already known by number are updated in place, and unknown
                            // ones are added. Messages missing from the reply stay in the model.
                            final MessageImpl message = modapiMessages.get(objectNumber);

                            if (message == null) {
                                addChild(com.jaltatia.conferencing.api.acp.control.Message.class,
                                        new MessageImpl(ConnectionImpl.this, objectNumber, msgList.getMessageAtElement(i)));
                            } else {
                                message.update(msgList.getMessageAtElement(i));
                            }
                        }
                    }
                }
                LOGGER.log(Level.FINER, LogMessages.CI0087, numMsgs);
                return Boolean.TRUE;
            }
        });
    }

    private void extractStaticSystemConfig(final SystemConfiguration config) {
        this.setProperty(Connection.NAME, config.getName());
        this.setProperty(
                Connection.DESCRIPTION,
                "Jaltatia Meeting Exchange "
                        + (MX_PLATFORM_ID.equalsIgnoreCase(config.getBridgePlatform()) ? "S6200/S6800" : config
                                .getBridgePlatform())
                        + " version " + modapiConnection.getVersion().getMajor() + "."
                        + modapiConnection.getVersion().getMinor() + " on " + config.getBridgeOS());
        this.setProperty(NUM_USER_ENDPOINTS_ALLOWED, config.getConferencingChannelCount());
        // Called with config itself, so the comparison inside is equal. On this first pass only
        // the null bridgeFeatures marks a verb change.
        this.extractDynamicSystemConfig(config);

        // Mappers are sized one past the highest number, so a channel or conference number is its
        // own index. Media sources are indexed from 1 within the music range, with 0 for the null
        // source.
        this.modapiEndPoints = new ModapiModelMapper<>(config.getMaxChannelNumber() + 1);
        this.modapiMediaSources = new ModapiModelMapper<>(config.getMusicChannelCount() + 1);
        this.modapiContainers = new ModapiModelMapper<>(config.getMaxConferenceNumber() + 1);
        this.modapiOperatorConferences = new ConcurrentHashMap<>();
        this.modapiReservationGroups = new ModapiModelMapper<>();
        this.modapiCallBranding = new ConcurrentHashMap<>();
        this.modapiRecordPlaybackServers = new ConcurrentHashMap<>();
        this.modapiMessages = new ConcurrentHashMap<>();

        LOGGER.log(Level.FINE, LogMessages.CI0088, config);
        LOGGER.log(Level.INFO, LogMessages.CI0089, new Object[] { config.getBridgePlatform(), config.getBridgeOS() });

        // SIP and the "sip" URI scheme are offered only on the MX platform. Every other platform
        // offers "tel" only.
        sipSupported = MX_PLATFORM_ID.equalsIgnoreCase(config.getBridgePlatform());
        if (sipSupported) {
            this.setProperty(Connection.SUPPORTED_URI_SCHEMES,
                    new String[] { "tel", "sip" });
        } else {
            this.setProperty(Connection.SUPPORTED_URI_SCHEMES,
                    new String[] { "tel" });
        }
    }

    private boolean extractDynamicSystemConfig(final SystemConfiguration currConfig) {
        boolean needsVerbsChanged = false;
        // botherChecking is false when nothing differs, which skips the per-setting comparisons.
        // The counters and properties are still copied every time.
        final boolean botherChecking = !config.equals(currConfig);
        config.setAvailableChannelCount(currConfig.getAvailableChannelCount());
        this.setProperty(NUM_AVAILABLE_ENDPOINTS, currConfig.getAvailableChannelCount());
        config.setFaultedChannelCount(currConfig.getFaultedChannelCount());
        this.setProperty(NUM_FAULTED_ENDPOINTS, currConfig.getFaultedChannelCount());
        config.setOutOfServiceChannelCount(currConfig.getOutOfServiceChannelCount());
        this.setProperty(NUM_OOS_ENDPOINTS, currConfig.getOutOfServiceChannelCount());
        config.setDnisNumDigits(currConfig.getDnisNumDigits());
        this.setProperty(CB_MATCH_LENGTH, currConfig.getDnisNumDigits());
        config.setDnisShortSearch(currConfig.isDnisShortSearch());
        this.setProperty(CB_MATCH_SHORT, currConfig.isDnisShortSearch());
        this.setProperty(ALERT_MESSAGE, currConfig.getSystemAlertMessage());
        this.setProperty(ALERT_MESSAGE_ENABLED, currConfig.isSystemAlertMessageEnabled());
        // Each setting that changes which verbs are offered is copied into config only when it
        // differs, and marks needsVerbsChanged. The derived flags are refreshed from currConfig
        // either way.
        if (botherChecking && config.getAutoExtendPorts() != currConfig.getAutoExtendPorts()) {
            config.setAutoExtendPorts(currConfig.getAutoExtendPorts());
            needsVerbsChanged = true;
        }
        setState(States.ENFORCE_PARTICIPANT_LIMITS, currConfig.getAutoExtendPorts() != 0);
        allowModeratorToExtendParticipants = (currConfig.getAutoExtendPorts() != 0);
        if (botherChecking && config.getConferenceHelpFlag() != currConfig.getConferenceHelpFlag()) {
            config.setConferenceHelpFlag(currConfig.getConferenceHelpFlag());
            needsVerbsChanged = true;
        }
        conferenceWideHelpAvailable = (currConfig.getConferenceHelpFlag() != 0);
        if (botherChecking && config.isOffBridgeRecordEnabled() != currConfig.isOffBridgeRecordEnabled()) {
            config.setOffBridgeRecordEnabled(currConfig.isOffBridgeRecordEnabled());
            needsVerbsChanged = true;
        }
        if (botherChecking && config.isModeratorGainControlEnabled() != currConfig.isModeratorGainControlEnabled()) {
            config.setModeratorGainControlEnabled(currConfig.isModeratorGainControlEnabled());
            needsVerbsChanged = true;
        }
        allowModeratorToControlConfGain = currConfig.isModeratorGainControlEnabled();
        if (botherChecking && config.isModeratorLectureEnabled() != currConfig.isModeratorLectureEnabled()) {
            config.setModeratorLectureEnabled(currConfig.isModeratorLectureEnabled());
            needsVerbsChanged = true;
        }
        allowModeratorToSetLectureMode = currConfig.isModeratorLectureEnabled();
        if (botherChecking && config.isConfereeMuteEnabled() != currConfig.isConfereeMuteEnabled()) {
            config.setConfereeMuteEnabled(currConfig.isConfereeMuteEnabled());
            needsVerbsChanged = true;
        }
        allowConfereeToMuteThemselves = currConfig.isConfereeMuteEnabled();

        // A different feature set, or the first call, replaces bridgeFeatures with an unmodifiable
        // view and also asks for a verb update.
        if (bridgeFeatures == null || !bridgeFeatures.equals(currConfig.getFeatures())) {
            bridgeFeatures = Collections.unmodifiableSet(currConfig.getFeatures());
            needsVerbsChanged = true;
        }
        return needsVerbsChanged;
    }

    /**
     * @param modapiConnection
     * @return true if the given modapi connection is the main connection of this instance
     */
    public boolean isMainConnection(final ClientConnection modapiConnection) {
        // This is an identity comparison, not equals.
        return modapiConnection == this.modapiConnection;
    }

    public BaseConferenceImpl lookupConference(final int modapiConferenceNumber) {
        final EndPointContainerImpl<? extends EndPointContainer> container = this.lookupEndPointContainer(modapiConferenceNumber);
        // Returns null when the number holds a queue or nothing.
        return (container != null && BaseConferenceImpl.class.isAssignableFrom(container.getClass())) ? BaseConferenceImpl.class
                .cast(container) : null;
    }

    EndPointContainerImpl<? extends EndPointContainer> lookupEndPointContainer(final int modapiConferenceNumber) {
        return this.modapiContainers.getCurrent(modapiConferenceNumber);
    }

    /**
     * @param modapiChannelNumber
     * @return
     */
    EndPointImpl lookupEndPoint(final int modapiChannelNumber) {
        return this.modapiEndPoints.getCurrent(modapiChannelNumber);
    }

    /**
     * @param ref
     * @return
     */
    EndPointQueueImpl lookupEndPointQueue(final EndPointQueueId ref) {
        return (EndPointQueueImpl) this.lookupChild(EndPointQueue.class, ref);
    }

    public EndPointQueueImpl lookupEndPointQueueImpl(final int modapiConferenceNumber) {
        final EndPointContainerImpl<? extends EndPointContainer> container = this.lookupEndPointContainer(modapiConferenceNumber);
        return (container != null && EndPointQueueImpl.class.isAssignableFrom(container.getClass())) ? EndPointQueueImpl.class
                .cast(container) : null;
    }

    ParticipantCodeGroupImpl lookupReservationGroup(final int reservationGroup) {
        return modapiReservationGroups.getCurrent(reservationGroup);
    }

    /**
     * Create a new conference
     *
     * @param modapiConferenceNumber
     * @param status
     * @return
     */
    BaseConferenceImpl newConferenceImpl(final int modapiConferenceNumber, final Collection<ASN1Event> status) {
        // Only USER, HOLD and OPERATOR types produce objects. Every other type gives null.
        final SystemConfiguration.ConferenceType type = this.config.getConferenceType(modapiConferenceNumber);
        if (type == null) {
            return null;
        }
        switch (type) {
            case ANNUNCIATOR:
                return null;
            case ENTER:
                return null;
            case HOLD:
                return new UserConferenceImpl(this, modapiConferenceNumber, status);
            case INPUT:
                return null;
            case NULL:
                return null;
            case OPERATOR:
                return new OperatorConferenceImpl(this, modapiConferenceNumber, status);
            case SCAN:
                return null;
            case USER:
                return new UserConferenceImpl(this, modapiConferenceNumber, status);
            default:
                return null;
        }
    }

    void processStatusUpdate(final Status message) {
        // A single Status is wrapped as a one-message batch and follows the same rules. A lone
        // group entry passed in here is treated as the whole table and removes every other group.
        statusMessageProcessor.process(Arrays.<Message> asList(message));
    }

    /**
     * Exposes the addChild method to the rest of the package
     *
     * @param clazz
     * @param instance
     */
    <S extends ConferencingObject<S>> void registerChild(final Class<S> clazz, final S instance) {
        super.addChild(clazz, instance);
    }

    /**
     * Wrapping the send modapi request to enable reuse by operators and the main connection
     *
     * @param authentication
     * @param modapiCommand
     * @return
     */
    Future<List<Message>> send(final CPAuthentication authentication, final Message modapiCommand) {
        // An OperatorImpl authentication sends over that operator's own connection. Everything
        // else uses the main connection.
        if (authentication instanceof OperatorImpl) {
            return ((OperatorImpl) authentication).send(modapiCommand);
        } else {
            return modapiConnection.send(modapiCommand);
        }
    }

    /**
     * Wrapping the send modapi request to enable reuse by operators
     *
     * @param authentication
     * @param modapiCommands
     * @return
     */
    Future<List<Message>> send(final CPAuthentication authentication, final List<? extends Message> modapiCommands) {
        if (authentication instanceof OperatorImpl) {
            return ((OperatorImpl) authentication).send(modapiCommands);
        } else {
            return modapiConnection.send(modapiCommands);
        }
    }

    /**
     * Mirrors the ExecutorService submit semantics
     *
     * @param task
     * @param result
     * @return
     */
    <T> Future<T> submit(final Runnable task, final T result) {
        return this.getWorkerExecutorService().submit(task, result);
    }

    @Override
    public void tearDown() {
        super.tearDown();
        // The lookup tables are cleared after the superclass teardown.
        modapiCallBranding.clear();
        modapiContainers.clear();
        modapiOperatorConferences.clear();
        modapiEndPoints.clear();
        modapiMediaSources.clear();
        modapiRecordPlaybackServers.clear();
        modapiReservationGroups.clear();
        modapiMessages.clear();
    }

    /**
     * Reloads the dynamic bridge configuration: role, system configuration, reservation groups, call flows, recording
     * servers and messages.
     *
     * @return
     */
    @SuppressWarnings("unchecked")
    private boolean updateSystemConfiguration() {
        // activity tracks the step in progress, so a failure is logged against that step.
        LogMessage activity = LogMessages.CI0091;
        try {
            // Update our bridge role to aid with standby/standalone checks
            LOGGER.log(Level.FINE, activity = LogMessages.CI0092);
            // The role request waits 1 s. ACTIVE and STANDALONE count as active, and any other
            // role does not. The property and the log change only when the value flips, and the
            // numeric mode is used only in the log message.
            List<Message> resp = send(this, new GetBridgeRole()).get(1L, TimeUnit.SECONDS);
            Message message = resp.get(0);
            if (message instanceof BridgeRole) {
                final BridgeRoleType role = ((BridgeRole) message).getRole();
                final Boolean activeConnection = BridgeRoleType.ACTIVE.equals(role)
                        || BridgeRoleType.STANDALONE.equals(role);
                if (!getPropertyValue(Connection.ACTIVE).equals(activeConnection)) {
                    setProperty(Connection.ACTIVE, activeConnection);

                    final int mode;
                    switch (role) {
                        case ACTIVE:
                            mode = 2;
                            break;
                        case STANDALONE:
                            mode = 1;
                            break;
                        case STANDBY:
                            mode = 3;
                            break;
                        default:
                            mode = 0;
                            break;
                    }
                    LOGGER.log(Level.INFO, LogMessages.CI0090, new Object[] { this.modapiConnection.getUrl(), mode });
                }
            }

            // Update the bridge
            LOGGER.log(Level.FINE, activity = LogMessages.CI0093);
            SystemConfiguration currConfig;
            // The configuration request waits 2 s. A timeout ends the whole update with false.
            currConfig = (SystemConfiguration) send(this, new GetSystemConfiguration()).get(2L, TimeUnit.SECONDS).get(0);
            final boolean needsVerbUpdate = extractDynamicSystemConfig(currConfig);
            LOGGER.log(Level.FINE, activity = LogMessages.CI0094);
            // The reservation group table gets 10 s. If it is slower, the pending future is handed
            // to reservationGroupTableProcessor to finish in the background, and the update
            // carries on.
            final Future<List<Message>> listFuture = send(this, new GetReservationGroupTable());
            try {
                resp = listFuture.get(SHORT_TIME, TimeUnit.SECONDS);
                reservationGroupTableProcessor.processResponse(resp);
            } catch (TimeoutException e) {
                reservationGroupTableProcessor.activate(listFuture);
                LOGGER.log(Level.WARNING, LogMessages.CI0138);
            }

            // Update the dynamic verbs of all children
            if (needsVerbUpdate) {
                // After a verb-relevant change, this connection and every child of every child
                // class recompute their dynamic verbs.
                updateDynamicVerbs();
                for (final Class<? extends ConferencingObject> coClass : this.getChildClasses()) {
                    for (final Object co : getAllChildren((Class) coClass)) {
                        if (co instanceof InnerConferencingObject) {
                            ((InnerConferencingObject) co).updateDynamicVerbs();
                        } else if (co instanceof InnerParentConferencingObject) {
                            ((InnerParentConferencingObject) co).updateDynamicVerbs();
                        } else if (co instanceof InnerConferencingObjectQueue) {
                            ((InnerConferencingObjectQueue) co).updateDynamicVerbs();
                        }
                    }
                }
            }

            // Update call flows
            LOGGER.log(Level.FINE, activity = LogMessages.CI0097);
            // A Status reply carries call branding entries, and a CommandAck means there are none.
            resp = send(this, new GetCallBrandingTable()).get(SHORT_TIME, TimeUnit.SECONDS);
            message = resp.get(0);
            if (message instanceof Status) {
                // Update call brandings...
                statusMessageProcessor.process(resp);
            } else if (message instanceof CommandAck) {
                // No call brands
                LOGGER.log(Level.FINE, LogMessages.CI0098);
            } else {
                // Unexpected response
                LOGGER.log(Level.WARNING, LogMessages.CI0099, resp);
            }

            try {
                // A failure here is logged against the last recorded activity and does not fail
                // the update.
                new RecordPlaybackServersUpdater().call();
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, e, activity);
            }

            // Get and update annunciator messages
            loadAnnunciatorMessages();

            // Returns without waiting for the annunciator message reload started above.
            return true;
        } catch (final InterruptedException e) {
            LOGGER.log(Level.FINE, e, activity);
        } catch (final ExecutionException e) {
            LOGGER.log(Level.WARNING, e, activity);
        } catch (TimeoutException e) {
            LOGGER.log(Level.INFO, e, activity);
        }
        return false;
    }

    /**
     * Special function used by keep-alive and call branding updating threads to sleep.
     *
     * @param milliseconds
     * @throws InterruptedException
     */
    void sleepWhileConnected(final long milliseconds) throws InterruptedException {
        keepAliveConnectionStateListener.sleepWhileConnected(milliseconds);
    }

    int getOperatorChannelNumber() {
        return modapiConnection.getOperatorChannelNumber();
    }

    int getOperatorConferenceNumber() {
        return modapiConnection.getOperatorConferenceNumber();
    }

    int getOperatorChannelNumber(final CPAuthentication authentication) {
        if (authentication instanceof OperatorImpl) {
            return ((OperatorImpl) authentication).getOperatorChannelNumber();
        } else {
            return getOperatorChannelNumber();
        }
    }

    int getOperatorConferenceNumber(final CPAuthentication authentication) {
        if (authentication instanceof OperatorImpl) {
            return ((OperatorImpl) authentication).getOperatorConferenceNumber();
        } else {
            return getOperatorConferenceNumber();
        }
    }

    void throwIOEIfClosed() throws IOException {
        if (!isOpen()) {
            throw new IOException(LOGGER.format(LogMessages.CI0139));
        }
    }

    void throwIOEIfClosed(final CPAuthentication authentication) throws IOException {
        if (!isOpen()) {
            throw new IOException(LOGGER.format(LogMessages.CI0139));
        }
        // If for operator, just do an operator check
        if (authentication instanceof OperatorImpl) {
            ((OperatorImpl) authentication).throwIOEIfClosed();
        }
    }

    /**
     * Remove the phantom operator if we do not have an operator... and wait for the original operator to have been released.
     *
     * @throws InterruptedException
     */
    void removePhantomOperator(final CPAuthentication authentication) throws InterruptedException, IOException {
        final int phantomChannelNumber = getOperatorChannelNumber(authentication);
        final EndPointImpl phantom = lookupEndPoint(phantomChannelNumber);
        // This acts only when the operator channel's endpoint is active but neither established
        // nor establishing. Otherwise it returns at once.
        if (phantom != null && phantom.isModapiStateActive() && !phantom.isModapiStateEstablished()
                && !phantom.isModapiStateEstablishing()) {
            LOGGER.log(Level.FINER, LogMessages.CI0140, phantomChannelNumber);
            // The endpoint's state lock is held throughout so that its condition can be awaited.
            // awaitNanos releases the lock while waiting.
            phantom.getModapiStateLock().lock();
            try {
                final Future<Boolean> resp = successOnCmdAck(this, authentication, new ChannelHangup(phantomChannelNumber));
                // The total budget is SHORT_TIME, 10 s, shared across wake-ups, since awaitNanos
                // returns the time left.
                long nanosTimeout = TimeUnit.SECONDS.toNanos(SHORT_TIME);
                boolean checkedResp = false;
                while (phantom.isModapiStateActive() && !phantom.isModapiStateEstablished()
                        && !phantom.isModapiStateEstablishing()) {
                    // A closed connection, or a closed operator connection, ends the wait with an
                    // IOException.
                    throwIOEIfClosed(authentication);
                    if (nanosTimeout > 0) {
                        // The hang-up result is checked once, when it completes. A false result
                        // becomes an IOException straight away.
                        if (!checkedResp && resp.isDone()) {
                            // Check for failure or sleep while we wait to find out if phantom has been deleted
                            checkedResp = true;
                            if (!resp.get()) {
                                LOGGER.log(Level.WARNING, LogMessages.CI0141, phantomChannelNumber);
                                throw new IOException(LOGGER.format(LogMessages.CI0141, phantomChannelNumber));
                            }
                        }
                        nanosTimeout = phantom.getModapiStateChanged().awaitNanos(nanosTimeout);
                    } else {
                        // Out of time: a hang-up still pending gives an IOException caused by a
                        // TimeoutException, and a finished one gives a plain IOException.
                        LOGGER.log(Level.WARNING, LogMessages.CI0141, phantomChannelNumber);
                        throwIOEIfClosed(authentication);
                        if (!resp.isDone()) {
                            try {
                                throw new TimeoutException(LOGGER.format(LogMessages.CI0141, phantomChannelNumber));
                            } catch (TimeoutException e) {
                                IOException ioe = new IOException(e.getMessage());
                                ioe.initCause(e);
                                throw ioe;
                            }
                        } else {
                            throw new IOException(LOGGER.format(LogMessages.CI0141, phantomChannelNumber));
                        }
                    }
                }
                throwIOEIfClosed(authentication);
            } catch (final ExecutionException e) {
                LOGGER.log(Level.WARNING, e, LogMessages.CI0141, phantomChannelNumber);
                final IOException ioe = new IOException(LOGGER.format(LogMessages.CI0141, phantomChannelNumber));
                ioe.initCause(e);
                throw ioe;
            } catch (final InterruptedException e) {
                LOGGER.log(Level.FINE, e, LogMessages.CI0141, phantomChannelNumber);
                // Interrupts are logged and passed on unchanged, and the lock is still released in
                // finally.
                throw e;
            } finally {
                phantom.getModapiStateLock().unlock();
            }
        }
    }

    void watchChannel(final int channelNumber) {
        // Adding an item starts the poller if it is not running.
        statusPoller.addChannel(channelNumber);

    }

    void watchConference(final int conferenceNumber) {
        statusPoller.addConference(conferenceNumber);
    }

    void unwatchChannel(final int channelNumber) {
        statusPoller.removeChannel(channelNumber);
    }

    void unwatchConference(final int conferenceNumber) {
        statusPoller.removeConference(conferenceNumber);
    }

    private static class ChildPerformersHolder {
        private static final Map<Class, Map<Verb, ? extends Performer>> childPerformers = new HashMap<>();
    }

    private class StatusPoller implements Runnable {
        /**
         * The poller sends a GetStatus for each watched channel and conference on every pass, with
         * passes 100 ms apart. Only one runner exists at a time. It stops after SHORT_TIME with
         * nothing to poll, and the next add restarts it.
         */
        private final Set<Integer> chans      = new TreeSet<>();

        private final Set<Integer> confs      = new TreeSet<>();

        private final Lock         lock                = new ReentrantLock();

        private final Condition pollablesAvailable = lock.newCondition();

        private boolean            running     = false;

        /**
         * This is called with lock already held, which ReentrantLock allows. A running poller is
         * woken, otherwise a new runner is submitted, and nothing starts while the connection is
         * closed.
         */
        private void start() {
            if (isOpen()) {
                this.lock.lock();
                try {
                    if (this.running) {
                        this.pollablesAvailable.signalAll();
                    } else {
                        ConnectionImpl.this.getWorkerExecutorService().submit(this);
                        this.running = true;
                    }
                } finally {
                    this.lock.unlock();
                }
            }
        }

        public void addChannel(final int chanNum) {
            this.lock.lock();
            try {
                this.chans.add(chanNum);
                this.start();
            } finally {
                this.lock.unlock();
            }
        }

        public void addConference(final int confNum) {
            this.lock.lock();
            try {
                this.confs.add(confNum);
                this.start();
            } finally {
                this.lock.unlock();
            }
        }

        /**
         * Removing an item does not stop the runner. It exits by itself once both sets stay empty
         * for SHORT_TIME.
         */
        public void removeChannel(final int chanNum) {
            this.lock.lock();
            try {
                this.chans.remove(chanNum);
            } finally {
                this.lock.unlock();
            }
        }

        public void removeConference(final int confNum) {
            this.lock.lock();
            try {
                this.confs.remove(confNum);
            } finally {
                this.lock.unlock();
            }
        }

        public void run() {
            LOGGER.log(Level.INFO, LogMessages.CI0142);
            try {
                while (isOpen()) {
                    final Set<Integer> chans;
                    final Set<Integer> confs;
                    this.lock.lock();
                    try {
                        if (this.chans.isEmpty() && this.confs.isEmpty()) {
                            // The sets are checked again after the timed wait. An add that lands
                            // between the timeout and reacquiring the lock is still polled.
                            if (!this.pollablesAvailable.await(SHORT_TIME, TimeUnit.SECONDS)) {
                                if (this.chans.isEmpty() && this.confs.isEmpty()) {
                                    this.running = false;
                                    return;
                                }
                            }
                        }
                        // Snapshots are taken under the lock and polled without it, so adds and
                        // removes are not blocked by bridge round trips. An item removed mid-pass
                        // is still polled in this pass.
                        chans = new TreeSet<>(this.chans);
                        confs = new TreeSet<>(this.confs);
                    } catch (final InterruptedException e) {
                        LOGGER.log(Level.FINER, e, LogMessages.INTERRUPTED);
                        continue;
                    } finally {
                        this.lock.unlock();
                    }

                    // Poll channels
                    for (final Integer chanNum : chans) {
                        try {
                            // Each request waits up to 10 s. Failures are logged at FINER and the
                            // pass moves on, and only Status replies are processed.
                            final List<Message> list = send(ConnectionImpl.this, new GetStatus(768,
                                    chanNum - 1, chanNum)).get(SHORT_TIME, TimeUnit.SECONDS);
                            if (!list.isEmpty()) {
                                final Message msg = list.iterator().next();
                                if (msg instanceof Status) {
                                    getStatusMessageProcessor().process(list);
                                }
                            }
                        } catch (final ExecutionException e) {
                            LOGGER.log(Level.FINER, e);
                        } catch (final TimeoutException e) {
                            LOGGER.log(Level.FINER, e);
                        } catch (final InterruptedException e) {
                            LOGGER.log(Level.FINER, e, LogMessages.INTERRUPTED);
                        }
                    }

                    // Poll conferences
                    for (final Integer confNum : confs) {
                        try {
                            final List<Message> list = send(ConnectionImpl.this, new GetStatus(256,
                                    confNum - 1, confNum)).get(SHORT_TIME, TimeUnit.SECONDS);
                            if (!list.isEmpty()) {
                                final Message msg = list.iterator().next();
                                if (msg instanceof Status) {
                                    getStatusMessageProcessor().process(list);
                                }
                            }
                        } catch (final ExecutionException e) {
                            LOGGER.log(Level.FINER, e);
                        } catch (final TimeoutException e) {
                            LOGGER.log(Level.FINER, e);
                        } catch (final InterruptedException e) {
                            LOGGER.log(Level.FINER, e, LogMessages.INTERRUPTED);
                        }
                    }
                    try {
                        // Throttle the polling of the bridge
                        TimeUnit.MILLISECONDS.sleep(100L);
                    } catch (final InterruptedException e) {
                        LOGGER.log(Level.FINER, e, LogMessages.INTERRUPTED);
                    }
                }
            } finally {
                LOGGER.log(Level.INFO, LogMessages.CI0143);
                // running is cleared on every exit, including exceptions, so the next add submits
                // a new runner.
                this.lock.lock();
                try {
                    this.running = false;
                } finally {
                    this.lock.unlock();
                }
            }
        }
    }

    /**
     * Used to hold the time information...
     *
     */
    private static class BridgeTimeCache {
        /**
         * localTime is the local clock when the cache was built.
         */
        private final long localTime = System.currentTimeMillis(), remoteTime;

        /**
         * Main constructor
         *
         * @param remoteTime
         */
        private BridgeTimeCache(final long remoteTime) {
            this.remoteTime = remoteTime;
        }

        /**
         * Is this value valid still
         *
         * @return
         */
        boolean isValid() {
            // The cache is valid for 60 s after it is built.
            return System.currentTimeMillis() - localTime < TimeUnit.SECONDS.toMillis(60L);
        }

        /**
         * Get a shifted time based on our local clock
         *
         * @return
         */
        long getRemoteTime() {
            // The bridge time is advanced by the local time elapsed. Cached with a remote time of
            // 1,000,000 ms and read 20,000 ms later, this gives 1,020,000.
            return System.currentTimeMillis() - localTime + remoteTime;
        }
    }

    /**
     * ReservationGroupTable processor runnable class. Keeps looking for a response from the bridge.
     */
    private class ReservationGroupTableProcessor implements Runnable {
        /**
         * futureLock guards the pending future and activeLock guards whether a runner is
         * submitted. activate takes futureLock, then activeLock.
         */
        private final Object           futureLock = new Object();
        private Future<List<Message>>  future     = null;
        private final Object           activeLock = new Object();
        private boolean                active     = false;

        public Future<List<Message>> getFuture() {
            synchronized (futureLock) {
                return future;
            }
        }

        public boolean isActive() {
            synchronized (activeLock) {
                return active;
            }
        }

        /**
         * @see java.lang.Runnable#run()
         */
        @SuppressWarnings("unchecked")
        public void run() {
            synchronized (activeLock) {
                if (!active) {
                    return;
                }
            }

            try {
                if (getFuture() == null) {
                    return;
                }

                // This polls the current future every 10 s while the connection is open. If
                // activate swaps in a newer future meanwhile, clearFuture fails after the older
                // reply is processed, and the loop moves on to the newer one.
                while (isOpen()) {
                    final Future<List<Message>> future = getFuture();
                    if (future == null) {
                        return;
                    }
                    try {
                        final List<Message> resp = future.get(SHORT_TIME, TimeUnit.SECONDS);
                        processResponse(resp);
                        if (clearFuture(future)) {
                            return;
                        }
                    } catch (final ExecutionException e) {
                        LOGGER.log(Level.SEVERE, e, LogMessages.CI0103, new Object[] { getName(), e.getMessage() });
                        return;
                    } catch (final InterruptedException e) {
                        LOGGER.log(Level.WARNING, LogMessages.CI0104, getName());
                        return;
                    } catch (final TimeoutException e) {
                        // Keep polling
                    }
                }
            } finally {
                // active is reset on every exit, so the next activate submits a new runner.
                synchronized (activeLock) {
                    active = false;
                }
            }
        }

        private boolean clearFuture(final Future<List<Message>> future) {
            synchronized (futureLock) {
                if (ReservationGroupTableProcessor.this.future == future) {
                    ReservationGroupTableProcessor.this.future = null;
                    return true;
                }
                return false;
            }
        }

        void processResponse(final List<Message> resp) {
            final Message message = resp.get(0);
            if (message instanceof Status) { // Reservation group table response
                statusMessageProcessor.process(resp);
            } else if (message instanceof CommandAck) { // Reservation group table doesn't exist
                LOGGER.log(Level.FINE, LogMessages.CI0095);
                // A CommandAck means the bridge sent no reservation group table. A Status naming
                // only group 0, followed by a CommandAck, is then fed through the status
                // processor. Its removal pass keeps or creates group 0 and drops every other
                // participant code group. This keeps lookupReservationGroup(0) answerable for the
                // OPEN defaults.
                statusMessageProcessor.process(Arrays.<Message> asList(
                        new Status(new ASN1Event[] {
                                ASN_1_EVENT_FACTORY.createPrimitiveTag(0, 1561,
                                        0) }), new CommandAck()));
            } else {
                LOGGER.log(Level.WARNING, LogMessages.CI0096, this.future);
            }
        }

        public void activate(final Future<List<Message>> future) {
            synchronized (this.futureLock) {
                this.future = future;
                // Only one runner exists at a time. A later activate just replaces the future that
                // the running loop picks up.
                synchronized (activeLock) {
                    if (!active) {
                        getWorkerExecutorService().submit(this);
                        active = true;
                    }
                }
            }
        }
    }

    /**
     * Asynchronous call branding processor
     *
     */
    private class CallBrandingUpdater implements Runnable {
        private static final long                REFRESH_PERIOD_MS = 300000L; // 5 minutes
        private final AtomicReference<CountDownLatch> finishedRefresh   = new AtomicReference<>(null);
        private transient Future<Boolean>                   messagesInitialized;

        public CallBrandingUpdater(final Future<Boolean> messagesInitialized) {
            this.messagesInitialized = messagesInitialized;
        }

        /**
         * Await for a live bridge
         *
         * @throws InterruptedException
         */
        void await() throws InterruptedException {
            // Loop to ensure that we always have an unfinished latch
            CountDownLatch latch;
            // All waiters share one latch. If none exists one is installed with compareAndSet, and
            // the loop rereads so every caller ends on the same latch. The next refresh that
            // completes releases it.
            do {
                latch = finishedRefresh.get();
                if (latch == null) {
                    finishedRefresh.compareAndSet(null, new CountDownLatch(1));
                }
            } while (latch == null);
            latch.await();
        }

        /**
         * Await for a live bridge with timeout
         *
         * @param timeout
         * @param unit
         * @return
         * @throws InterruptedException
         */
        boolean await(final long timeout, final TimeUnit unit) throws InterruptedException {
            // Loop to ensure that we always have an unfinished latch
            CountDownLatch latch;
            do {
                latch = finishedRefresh.get();
                if (latch == null) {
                    finishedRefresh.compareAndSet(null, new CountDownLatch(1));
                }
            } while (latch == null);
            return latch.await(timeout, unit);
        }

        /**
         * @see java.lang.Runnable#run()
         */
        public void run() {
            // The first due time is in the past, so the first pass refreshes at once.
            long nextRefresh = System.currentTimeMillis() - 1000L; // Ensure that it is always in the past
            final Random jitter = new Random();
            while (modapiConnection != null && modapiConnection.isOpen()) {
                if (System.currentTimeMillis() >= nextRefresh) {
                    try {
                        // The field is cleared only after a successful wait. If the messages
                        // failed to load, this round's refresh is skipped and the wait is retried
                        // next round. Waiters are still released below.
                        if (messagesInitialized != null) {
                            LOGGER.log(Level.FINE, LogMessages.CI0100);
                            messagesInitialized.get();
                            messagesInitialized = null;
                        }
                        // Going through ForceConnectionUpdate shares any update already in flight
                        // for this connection.
                        final ForceConnectionUpdate connUpdate = getOperationFactory().newForceConnectionUpdate();
                        execute(connUpdate);
                        if (connUpdate.get()) {
                            LOGGER.log(Level.FINE, LogMessages.CI0101, getName());
                        } else {
                            LOGGER.log(Level.WARNING, LogMessages.CI0102, getName());
                        }
                    } catch (final ExecutionException e) {
                        LOGGER.log(Level.SEVERE, e, LogMessages.CI0103,
                                new Object[] { getName(), e.getMessage() });
                    } catch (final InterruptedException e) {
                        LOGGER.log(Level.WARNING, LogMessages.CI0104, getName());
                    } catch (final Throwable e) {
                        LOGGER.log(Level.SEVERE, e, LogMessages.CI0103,
                                new Object[] { getName(), e.getMessage() });
                    }

                    // Countdown existing latches and mine
                    CountDownLatch latch = finishedRefresh.get();
                    // Every waiting caller is released after each refresh attempt, whether it
                    // succeeded or not.
                    while (latch != null) {
                        LOGGER.log(Level.FINER, LogMessages.CI0105);
                        latch.countDown();
                        if (!finishedRefresh.compareAndSet(latch, null)) {
                            latch = finishedRefresh.get();
                        }

                    }

                    // Randomise the refresh period so that bridges are not all refreshed at once
                    nextRefresh = 225000L + jitter.nextInt(150001);
                    // At this point nextRefresh is a delay of 225,000 ms plus 0 to 150,000 ms,
                    // i.e. 225 to 375 s (five minutes plus or minus 75 s). The next line turns it
                    // into an absolute time.
                    LOGGER.log(Level.FINE, LogMessages.CI0106, TimeUnit.MILLISECONDS.toSeconds(nextRefresh));
                    nextRefresh += System.currentTimeMillis(); // When the next refresh happens
                } else {
                    try {
                        // The sleep lasts until the refresh is due and ends early when the
                        // connection closes. The loop then stops because the connection is no
                        // longer open.
                        sleepWhileConnected(nextRefresh - System.currentTimeMillis());
                    } catch (final InterruptedException e) {
                        LOGGER.log(Level.FINE, e, LogMessages.INTERRUPTED);
                    }
                }
            }
        }
    }

    /**
     * Processor used to keep track of the connections state.
     *
     */
    private class KeepAliveConnectionStateListener implements Runnable, ConnectionListener {
        private final Lock         sleepLock  = new ReentrantLock();
        private final Condition    sleepCondition      = sleepLock.newCondition();
        private final String username;

        private static final long REFRESH_PERIOD_MS = 30000L; // 30 seconds

        public KeepAliveConnectionStateListener(String username) {
            this.username = username;
        }
        /**
         * @see java.lang.Runnable#run()
         */
        @SuppressWarnings("unchecked")
        public void run() {
            LOGGER.log(Level.FINE, LogMessages.CI0126);
            try {
                long nextRefresh = System.currentTimeMillis() - 1000L;
                        // Ensure that it is always in the past
                final Random jitter = new Random();
                while (modapiConnection != null && modapiConnection.isOpen()) {
                    if (System.currentTimeMillis() >= nextRefresh) {
                        int state = 0;
                        try {
                            // The ping reuses SetActiveTalkersFrequency(50) and waits up to 20 s.
                            // The logged state is 1 when the ping was answered and 0 when not.
                            send(ConnectionImpl.this, new SetActiveTalkersFrequency(50)).get(20000L, TimeUnit.MILLISECONDS);
                            state = 1;
                        } catch (InterruptedException e) {
                            LOGGER.log(modapiConnection.isOpen() ? Level.INFO : Level.FINER, e, LogMessages.CI0107);
                        } catch (ExecutionException e) {
                            // An EOFException cause ends the keep-alive loop for good. Other
                            // failures are logged and the next ping is scheduled.
                            if (e.getCause() instanceof EOFException) {
                                LOGGER.log(modapiConnection.isOpen() ? Level.INFO : Level.FINER, LogMessages.CI0125);
                                return;
                            }
                            LOGGER.log(modapiConnection.isOpen() ? Level.INFO : Level.FINER, e, LogMessages.CI0107);
                        } catch (TimeoutException e) {
                            LOGGER.log(Level.SEVERE, e, LogMessages.CI0144);
                        }
                        // 22,500 ms plus 0 to 15,000 ms puts 22.5 to 37.5 s between pings, about
                        // 30 s plus or minus 7.5 s.
                        nextRefresh = 22500L + jitter.nextInt(15001);
                        LOGGER.log(Level.FINE, LogMessages.CI0130, new Object[] {nextRefresh / 1000L, state});
                        nextRefresh += System.currentTimeMillis(); // When the next refresh happens
                    } else {
                        try {
                            sleepWhileConnected(nextRefresh - System.currentTimeMillis());
                        }
                        catch (InterruptedException e) {
                            LOGGER.log(modapiConnection.isOpen() ? Level.INFO : Level.FINE, e);
                        }
                    }
                }
            } finally {
                LOGGER.log(Level.FINE, LogMessages.CI0127);
            }
        }

        /**
         * 
         * @param milliseconds
         * @throws InterruptedException
         */
        void sleepWhileConnected(long milliseconds) throws InterruptedException {
            sleepLock.lock();
            try {
                // The open check and the wait share sleepLock with connectionClosed, which signals
                // under it, so a sleeper already waiting is woken at close. A sleeper that finds
                // the connection closed returns at once.
                if (modapiConnection.isOpen()) {
                    sleepCondition.await(milliseconds, TimeUnit.MILLISECONDS);
                }
            } finally {
                sleepLock.unlock();
            }
        }

        public void connectionOpened(ConnectionEvent evt) {
            LOGGER.log(Level.INFO, LogMessages.CI0043, evt.getSource().getUrl());
            setProperty(Connection.OPEN, true, false);
        }

        public void connectionClosed(ConnectionEvent evt) {
            sleepLock.lock();
            try {
                LOGGER.log(intentionalClose ? Level.FINE : Level.WARNING, LogMessages.CI0044, evt.getSource().getUrl());
                setProperty(Connection.OPEN, false, false);
                sleepCondition.signalAll();
            } finally {
                sleepLock.unlock();
            }
            // The branding updater is cancelled with an interrupt before the model is torn down.
            if (callBrandingTableUpdaterTask != null) {
                callBrandingTableUpdaterTask.cancel(true);
                callBrandingTableUpdaterTask = null;
            }
            // After teardown the worker pool is stopped with shutdownNow, which interrupts running
            // tasks. The notification pool is stopped with shutdown, which lets queued
            // notifications run.
            tearDown();
            // Shut down the workers
            getWorkerExecutorService().shutdownNow();
            getNotificationExecutorService().shutdown();
            final String connectionUrl = modapiConnection.getUrl();
            LOGGER.log(intentionalClose ? Level.INFO : Level.SEVERE, LogMessages.CI0046, new Object[] { connectionUrl, username });
            // probeConnection receives the URL and user only after both pools have been shut down.
            ConferencingProviderImpl.probeConnection(connectionUrl, username);
        }
    }

    private class StatusMessageProcessor implements MessageProcessor {
        private final ConcurrentMap<Integer, ConcurrentMap<Integer, ASN1Event>> chanStateCache = new ConcurrentHashMap<>();

        private final ConcurrentMap<Integer, ConcurrentMap<Integer, ASN1Event>> confStateCache = new ConcurrentHashMap<>();

        /**
         * Each object number keeps the latest event per tag number. A partial status carrying only
         * the changed tags, merged here, gives the full state that new model objects are built
         * from. statusUpdate receives that full state next to the delta.
         */
        private void updateStateCache(
                final ConcurrentMap<Integer, ConcurrentMap<Integer, ASN1Event>> cache,
                final int entryNumber, final List<ASN1Event> delta) {
            // Two threads can both miss the key. putIfAbsent installs only one inner map, and both
            // threads then use it through the get below.
            if (!cache.containsKey(entryNumber)) {
                cache.putIfAbsent(entryNumber, new ConcurrentHashMap<Integer, ASN1Event>());
            }
            final Map<Integer, ASN1Event> cacheEntry = cache.get(entryNumber);
            for (final ASN1Event event : delta) {
                // Every event in a status is cast to PrimitiveTag. Anything else raises a
                // ClassCastException, which the per-message catch in process logs.
                final PrimitiveTag tag = (PrimitiveTag) event;
                cacheEntry.put(tag.getTagNumber(), tag);
            }
        }

        public void process(final List<Message> messages) {
            // Batches that arrive after the connection has closed are dropped whole.
            if (!isOpen()) {
                LOGGER.log(Level.FINE, LogMessages.CI0108);
                return;
            }
            // The removal set is only built when a batch holds at least one entry whose first tag
            // is 1561. Once built, every participant code group that is not named again in the
            // same batch is removed after the loop. A batch carrying groups must therefore list
            // the whole table, never a part of it.
            Set<ParticipantCodeGroup> participantCodeGroupsToRemove = null;
            for (final Message message : messages) {
                try {
                    if (message instanceof CommandAck) {
                        continue; // All good, though we should ideally check
                    }
                    if (!(message instanceof Status)) {
                        LOGGER.log(Level.WARNING, LogMessage.make("Can not process non status message: " + message));
                        continue;
                    }
                    final Status status = (Status) message;
                    final List<ASN1Event> content = status.getContent();
                    final PrimitiveTag firstEvent = (PrimitiveTag) content.get(0);
                    final int objectNumber = firstEvent.asInteger();
                    final int tagNumber = firstEvent.getTagNumber();
                    // Object number 0 never creates a model object under tags 777 or 273. Its
                    // content is copied to every numbered entry as a default. A 1552 entry for
                    // object 0 is skipped. A 1561 entry for object 0 falls through and is handled
                    // as reservation group 0.
                    if (objectNumber == 0) {
                        if (tagNumber == 777) {
                            // Apply the default content to all possible channels, working on a copy to avoid any
                            // concurrent modification exceptions...
                            final int maxChanNumber = config.getOperatorChannelStart()
                                    + config.getOperatorChannelCount();
                            final List<ASN1Event> defaultContent = new ArrayList<>(
                                    content);
                            // Worked range: with operator channel start 100 and count 4, the loop
                            // seeds channels 1 to 103. The conference branch below bounds its loop
                            // the same way, using the operator conference start and count.
                            for (int chanNum = 1; chanNum < maxChanNumber; chanNum++) {
                                // The first event names the object, so it is replaced with each
                                // number in turn. updateStateCache copies the tags into that
                                // entry's own map before the next replacement, so one list can
                                // serve every iteration.
                                defaultContent.set(
                                        0,
                                        ASN_1_EVENT_FACTORY
                                                .createPrimitiveTag(0,
                                                        777, chanNum));
                                updateStateCache(chanStateCache, chanNum, defaultContent);
                            }
                            continue;
                        } else if (tagNumber == 273) {
                            // Apply the default content to all possible conferences, working on a copy to avoid any
                            // concurrent modification exceptions...
                            final int maxConfNumber = config.getOperatorConferenceStart()
                                    + config.getOperatorConferenceCount();
                            final List<ASN1Event> defaultContent = new ArrayList<>(
                                    content);
                            for (int confNum = 1; confNum < maxConfNumber; confNum++) {
                                defaultContent.set(
                                        0,
                                        ASN_1_EVENT_FACTORY
                                                .createPrimitiveTag(0,
                                                        273, confNum));
                                updateStateCache(confStateCache, confNum, defaultContent);
                            }
                            continue;
                        } else if (tagNumber == 1552) {
                            LOGGER.log(Level.FINE, LogMessages.CI0109);
                            continue;
                        } else if (tagNumber != 1561) {
                            // Log blank status messages that are not understood
                            LOGGER.log(Level.FINE, LogMessages.CI0110,
                                    Status.asTagName(tagNumber));
                        }
                    }

                    if (tagNumber == 777) {
                        updateStateCache(chanStateCache, objectNumber, content);
                        final SystemConfiguration.ChannelType type = config.getChannelType(objectNumber);
                        if (type == null) {
                            continue;
                        }
                        switch (type) {
                            case LINK:
                            case OPERATOR:
                            case USER: {
                                EndPointImpl endPoint = modapiEndPoints.getCurrent(objectNumber);
                                // An endpoint only becomes a child once it is active. An inactive
                                // one is discarded here and rebuilt from the cached state on the
                                // next update for that channel.
                                if (endPoint == null) {
                                    endPoint = new EndPointImpl(ConnectionImpl.this,
                                            objectNumber, chanStateCache.get(objectNumber)
                                                    .values());
                                    if (endPoint.isActive()) {
                                        addChild(EndPoint.class, endPoint);
                                    }
                                } else {
                                    endPoint.statusUpdate(content, chanStateCache.get(objectNumber)
                                            .values());
                                }
                                break;
                            }
                            case MUSIC: {
                                // Media sources are indexed from 1 within the music range. With
                                // music start 50, channel 50 is index 1 and channel 51 is index 2.
                                // Index 0 holds the null media source that init adds.
                                MediaSourceImpl mediaSource = modapiMediaSources
                                        .getCurrent(objectNumber
                                                - config.getMusicChannelStart() + 1);
                                if (mediaSource == null) {
                                    mediaSource = new MediaSourceImpl(ConnectionImpl.this,
                                            objectNumber, chanStateCache.get(objectNumber)
                                                    .values());
                                    addChild(MediaSource.class, mediaSource);
                                } else {
                                    mediaSource.statusUpdate(content, chanStateCache.get(objectNumber)
                                            .values());
                                }
                                break;
                            }
                            case RECORD_PLAYBACK: {
                                // The key is the server type number plus the channel number.
                                // afterAddChild and afterRemoveChild build the same sum, so all
                                // three must stay in step.
                                BaseRecordPlaybackServerImpl recordPlayServer = modapiRecordPlaybackServers
                                        .get(RecordPlaybackServerType.ANALOG.getType() + objectNumber);
                                if (recordPlayServer == null) {
                                    recordPlayServer = new AnalogRecordPlaybackServerImpl(
                                            ConnectionImpl.this,
                                            objectNumber,
                                            chanStateCache.get(objectNumber)
                                                    .values());
                                    addChild(RecordPlaybackServer.class,
                                            recordPlayServer);
                                } else {
                                    ((AnalogRecordPlaybackServerImpl) recordPlayServer)
                                            .statusUpdate(content, chanStateCache.get(objectNumber)
                                                    .values());
                                }
                            }
                        }
                    } else if (tagNumber == 273) {
                        updateStateCache(confStateCache, objectNumber, content);
                        final Class<? extends EndPointContainer<?>> clazz = getModapiConfACPIType(objectNumber);
                        if (EndPointQueue.class.equals(clazz)) {
                            EndPointQueueImpl queue = EndPointQueueImpl.class
                                    .cast(modapiContainers.getCurrent(objectNumber));
                            if (queue == null) {
                                queue = new EndPointQueueImpl(
                                        ConnectionImpl.this,
                                        objectNumber,
                                        confStateCache.get(objectNumber)
                                                .values());
                                if (queue.isActive()) {
                                    addChild(EndPointQueue.class, queue);
                                }
                            } else {
                                queue.statusUpdate(content, confStateCache.get(objectNumber)
                                        .values());
                            }
                        } else if (Conference.class.equals(clazz)) {
                            BaseConferenceImpl conference = BaseConferenceImpl.class
                                    .cast(modapiContainers.getCurrent(objectNumber));
                            if (conference == null) {
                                conference = newConferenceImpl(objectNumber, confStateCache.get(objectNumber)
                                        .values());
                                // An operator conference that is not active yet still goes into
                                // both lookup tables, without becoming a child. Later updates for
                                // that number then reach statusUpdate on the same object instead
                                // of building a new one. afterRemoveChild likewise leaves operator
                                // conferences in the tables.
                                if (conference != null && conference.isActive()) {
                                    addChild(Conference.class, conference);
                                } else if (conference instanceof OperatorConferenceImpl) {
                                    @SuppressWarnings("unchecked")
                                    final OperatorConferenceImpl operatorConference = (OperatorConferenceImpl) conference;
                                    modapiContainers.set(objectNumber, operatorConference);
                                    modapiOperatorConferences.put(objectNumber, operatorConference);
                                }
                            } else {
                                conference.statusUpdate(content, confStateCache.get(objectNumber)
                                        .values());
                            }
                        }
                    } else if (tagNumber == 1552) {
                        String dnisFilter = null;
                        for (final ASN1Event e : content) {
                            if (e instanceof PrimitiveTag
                                    && ((PrimitiveTag) e).getTagNumber() == 1296) {
                                // The DNIS string is interned and used as the modapiCallBranding
                                // key, as in afterAddChild and afterRemoveChild. A 1552 status
                                // without a 1296 tag is ignored.
                                dnisFilter = ((PrimitiveTag) e).asString().intern();
                                break;
                            }
                        }
                        if (dnisFilter != null) {
                            CallFlowMappingRuleImpl callBrand = modapiCallBranding.get(dnisFilter);
                            if (callBrand == null) {
                                callBrand = new CallFlowMappingRuleImpl(ConnectionImpl.this,
                                        objectNumber, content);
                                addChild(CallFlowMappingRule.class, callBrand);
                            } else {
                                callBrand.statusUpdate(content, content);
                            }
                        }
                    } else if (tagNumber == 1561) {
                        // The snapshot is taken when the first group entry of the batch is met.
                        // Groups created later in the same batch are not in it, so they survive
                        // the removal pass.
                        if (participantCodeGroupsToRemove == null) {
                            participantCodeGroupsToRemove = new HashSet<>(getChildren(ParticipantCodeGroup.class));
                        }
                        ParticipantCodeGroupImpl group = modapiReservationGroups
                                .getCurrent(objectNumber);
                        if (group == null) {
                            group = new ParticipantCodeGroupImpl(
                                    ConnectionImpl.this, objectNumber, content);
                            addChild(ParticipantCodeGroup.class, group);
                        } else {
                            // Still reported by the bridge, so keep it
                            participantCodeGroupsToRemove.remove(group);
                            group.statusUpdate(content, content);
                        }
                    } else if (tagNumber == 1541) {
                        LOGGER.log(Level.FINE, LogMessages.CI0111, status);
                    } else {
                        LOGGER.log(Level.INFO, LogMessages.CI0111, status);
                    }
                } catch (final Throwable t) {
                    // A failure in one message is only logged. The rest of the batch, including
                    // the group removal pass, still runs.
                    LOGGER.log(Level.WARNING, t);
                }
            }
            if (participantCodeGroupsToRemove != null) {
                // Remove the groups that the bridge no longer reports
                for (final ParticipantCodeGroup group : participantCodeGroupsToRemove) {
                    removeChild(ParticipantCodeGroup.class, group);
                }
            }
        }
    }

    private class TalkerMessageProcessor implements MessageProcessor {
        
        private final ActiveTalkers lastActiveTalkers = null;

        public void process(final List<Message> messages) {
            if (!isOpen()) {
                LOGGER.log(Level.FINE, LogMessages.CI0108);
                return;
            }
            assert (messages.size() == 1) : "There should only ever be one message for this";
            final Message message = messages.get(0);
            assert (message instanceof ActiveTalkers) : "The message is an ActiveTalkers";
            final ActiveTalkers activeTalkers = (ActiveTalkers) message;
            synchronized (this) {
                final int count = activeTalkers.getChannelCount();
                // Bit i is channel i + 1, hence the minus one when reading a channel's bit.
                final BitSet bits = activeTalkers.toBitSet();
                final BitSet deltaBits;
                if (lastActiveTalkers == null) {
                    LOGGER.log(Level.FINER, LogMessages.CI0112);
                    // Every channel is marked as changed, so every endpoint has its talking flag
                    // set from bits.
                    deltaBits = new BitSet(count);
                    deltaBits.set(0, count); // Mark all channels as changed
                } else {
                    assert (lastActiveTalkers.getChannelCount() == count) : "This is the same bridge, so the number of channels cannot have changed";
                    LOGGER.log(Level.FINER, LogMessages.CI0113);
                    deltaBits = lastActiveTalkers.toBitSet();
                    deltaBits.xor(bits);
                }
                // Only endpoints whose bit is set in deltaBits are updated. The block is
                // synchronized on the processor, so messages are applied one at a time.
                for (final EndPoint ep : getEndPoints(new ChannelNumberInBitSetFilter(deltaBits))) {
                    final EndPointImpl epImpl = EndPointImpl.class.cast(ep);
                    if (epImpl != null) {
                        epImpl.setTalking(bits.get(epImpl.getId().getChannelNumber() - 1));
                    }
                }
            }
        }
    }

    private static class ChannelNumberInBitSetFilter implements Filter<EndPoint> {
        private final BitSet selection;

        public ChannelNumberInBitSetFilter(final BitSet selection) {
            this.selection = selection;
        }

        public boolean matches(final EndPoint instance) {
            // Channel 1 is bit 0. Only EndPointImpl instances can be matched.
            return selection.get(EndPointImpl.class.cast(instance).getId().getChannelNumber() - 1);
        }
    }

    private class QueueChangeMessageProcessor implements MessageProcessor {
        private final Object lock = new Object();

        public void process(final List<Message> messages) {
            if (!isOpen()) {
                LOGGER.log(Level.FINE, LogMessages.CI0108);
                return;
            }
            // Batches are handled one at a time under lock.
            synchronized (lock) {
                for (final Message message : messages) {
                    assert (message instanceof QueueChanged) : "The message is an QueueChanged";
                    final QueueChanged queueChanged = (QueueChanged) message;
                    final QueueType queueType = queueChanged.getQueueType();
                    if (queueType != null) {
                        switch (queueType) {
                            // Only Q&A queue changes are acted on. The conference must be active
                            // and in QA_MODE.
                            case Q_AND_A:
                            {
                                final int conferenceNumber = queueChanged.getConferenceNumber();
                                final BaseConferenceImpl conference = lookupConference(conferenceNumber);
                                if (conference != null && conference.isActive()) {
                                    if (!conference.getState().contains(States.QA_MODE)) {
                                        LOGGER.log(Level.WARNING, LogMessages.CI0115, conferenceNumber);
                                        // This continue moves on to the next message in the batch.
                                        continue;
                                    }
                                    try {
                                        // Update the conference Q&A queue order
                                        final QASessionQueueImpl queue = (QASessionQueueImpl) conference.childIterator(
                                                EndPointQueue.class,
                                                QASessionQueueImpl.filter()).next();
                                        // The queue is reordered from the bridge's channel list
                                        // within 10 s. A conference without a Q&A queue logs a
                                        // warning, and any other failure is logged.
                                        final List<Message> resp = send(ConnectionImpl.this,
                                                new GetChannelList(conferenceNumber)).get(SHORT_TIME, TimeUnit.SECONDS);
                                        queue.orderUpdate(resp);
                                    } catch (final NoSuchElementException e) {
                                        LOGGER.log(Level.WARNING, LogMessages.CI0116, conferenceNumber);
                                    } catch (final Throwable e) {
                                        LOGGER.log(Level.WARNING, e, LogMessages.CI0117, conferenceNumber);
                                    }
                                } else {
                                    LOGGER.log(Level.WARNING, LogMessages.CI0114, conferenceNumber);
                                }
                            }
                            break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    class SNRProcessor implements MessageProcessor {
        /**
         * The map holds weak references, so a pending future that no caller holds any more can be
         * collected. Its entry is then replaced by a fresh one.
         */
        private final Map<Integer, WeakReference<FutureReference<Double>>> futures = new TreeMap<>();

        /**
         * Get a future for the next signal to noise measurement of a channel, reusing a pending one.
         *
         * @param channelNumber
         * @return
         */
        public Future<Double> getNextResultFuture(final int channelNumber) {
            synchronized (futures) {
                // Callers asking for the same channel while a measurement is pending share one
                // future. A done or collected future is replaced.
                if (futures.containsKey(channelNumber)) {
                    final WeakReference<FutureReference<Double>> future = futures.get(channelNumber);
                    final FutureReference<Double> ref = future.get();
                    if (ref != null && !ref.isDone()) {
                        return ref;
                    }
                    futures.remove(channelNumber);
                }
                final FutureReference<Double> ref = new FutureReference<>();
                futures.put(channelNumber, new WeakReference<>(ref));
                return ref;
            }
        }

        public void process(final List<Message> messages) {
            for (final Message msg : messages) {
                if (msg instanceof ChannelSNRMeasurement) {
                    final ChannelSNRMeasurement result = (ChannelSNRMeasurement) msg;
                    Integer channelNumber = null;
                    Double measurement = null;
                    Boolean aborted = null;
                    for (final ASN1Event i : result.getContent()) {
                        if (i instanceof PrimitiveTag) {
                            final PrimitiveTag tag = (PrimitiveTag) i;
                            switch (tag.getTagNumber()) {
                                case 1537:
                                    channelNumber = tag.asInteger();
                                    break;
                                case 1542:
                                    // A bridge value equal to Integer.MIN_VALUE is reported as
                                    // positive infinity.
                                    if (tag.asLong() == -2147483648L) {
                                        measurement = Double.POSITIVE_INFINITY;
                                    } else {
                                        measurement = Double.valueOf(tag.asLong());
                                    }
                                    break;
                                case 1543:
                                    aborted = tag.asLong() != 0L;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // A message needs a channel and either a measurement or an aborted flag.
                    // Without a measurement the future fails with OperationCancelledException,
                    // even when the aborted flag is 0.
                    if (channelNumber == null || (measurement == null && aborted == null)) {
                        LOGGER.log(Level.WARNING, LogMessages.CI0132, msg);
                        continue;
                    }
                    synchronized (futures) {
                        // A measurement for a channel with no pending future is dropped, and each
                        // future is completed at most once.
                        if (futures.containsKey(channelNumber)) {
                            final WeakReference<FutureReference<Double>> future = futures.get(channelNumber);
                            futures.remove(channelNumber);
                            final FutureReference<Double> ref = future.get();
                            if (ref != null) {
                                if (measurement != null) {
                                    ref.set(measurement);
                                } else {
                                    ref.threw(new OperationCancelledException());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    class ChatProcessor implements MessageProcessor {
        public void process(final List<Message> messages) {
            for (final Message msg : messages) {
                if (msg instanceof OperatorChat) {
                    final OperatorChat chat = (OperatorChat) msg;
                    LOGGER.OPERATIONAL.log(Level.INFO, LogMessages.CI0134, chat.getSource(), chat.getMessage());
                }
            }
        }
    }

    class NighttimeProcessor implements MessageProcessor {
        public void process(final List<Message> messages) {
            for (final Message msg : messages) {
                if (msg instanceof NighttimeState) {
                    final NighttimeState nighttimeState = (NighttimeState) msg;
                    LOGGER.OPERATIONAL.log(Level.FINE, LogMessages.CI0137, nighttimeState.isNighttime() ? 1 : 0);
                    setState(MXStates.NIGHTTIME_MODE, nighttimeState.isNighttime());
                }
            }
        }
    }

    class DTMFProcessor implements MessageProcessor {
        private Set<KeyValuePair<Filter<EndPoint>, DTMFListener>> listeners = new CopyOnWriteArraySet<>();

        public void removeDTMFListener(final Filter<EndPoint> filter, final DTMFListener listener) {
            listeners.remove(new KeyValuePair<Filter<EndPoint>, DTMFListener>(filter, listener));
            // Stop the bridge sending DTMF events once nobody listens
            if (listeners.isEmpty()) {
                send(ConnectionImpl.this, new RegisterDTMFEvents(false));
            }
        }

        public void addDTMFListener(final Filter<EndPoint> filter, final DTMFListener listener) {
            final boolean wasEmpty = listeners.isEmpty();
            listeners.add(new KeyValuePair<Filter<EndPoint>, DTMFListener>(filter, listener));
            // The bridge is asked for DTMF events only when the first listener is added. Removing
            // the last listener turns them off.
            if (wasEmpty) {
                send(ConnectionImpl.this, new RegisterDTMFEvents(true));
            }
        }

        public void process(final List<Message> messages) {
            for (final Message msg : messages) {
                if (msg instanceof DTMFEventInfo) {
                    final DTMFEventInfo event = (DTMFEventInfo) msg;
                    Integer channelNumber = null;
                    Long timeStamp = null;
                    Long microTime = null;
                    String dtmf = null;
                    Double signalToNoise = null;
                    for (final ASN1Event i : event.getContent()) {
                        if (i instanceof PrimitiveTag) {
                            final PrimitiveTag tag = (PrimitiveTag) i;
                            switch (tag.getTagNumber()) {
                                case 1537:
                                    channelNumber = tag.asInteger();
                                    break;
                                case 1538:
                                    timeStamp = tag.asLong();
                                    break;
                                case 1540:
                                    microTime = tag.asLong();
                                    break;
                                case 1281:
                                    dtmf = tag.asString().intern();
                                    break;
                                case 1542:
                                    // Signal to noise is optional, and Integer.MIN_VALUE becomes
                                    // positive infinity.
                                    if (tag.asLong() == -2147483648L) {
                                        signalToNoise = Double.POSITIVE_INFINITY;
                                    } else {
                                        signalToNoise = Double.valueOf(tag.asLong());
                                    }
                                    break;
                            }
                        }
                    }
                    // Channel, time stamp, micro time and digits are all required, and a message
                    // missing any of them is skipped.
                    if (channelNumber == null || timeStamp == null || microTime == null
                            || dtmf == null) {
                        LOGGER.log(Level.WARNING, LogMessages.CI0118, msg);
                        continue;
                    }
                    final EndPoint ep = lookupEndPoint(channelNumber);
                    if (ep == null) {
                        LOGGER.log(Level.INFO, LogMessages.CI0119, msg);
                        continue;
                    }
                    final DTMFEvent evt;
                    if (signalToNoise == null) {
                        // timeStamp is scaled by 10^9 and microTime by 10^3. For example,
                        // timeStamp 2 and microTime 500 give 2,000,500,000.
                        evt = new DTMFEvent(ep, dtmf, ((timeStamp * 1000000) + microTime) * 1000);
                    } else {
                        evt = new DTMFEvent(ep, dtmf, ((timeStamp * 1000000) + microTime) * 1000, signalToNoise);
                    }
                    LOGGER.log(Level.FINE, LogMessages.CI0120, evt);

                    // Collect the interested listeners and notify them
                    final Collection<DTMFListener> listeners = new ArrayList<>();
                    // Matching listeners are collected before any is called, so notifyDTMF
                    // receives a fixed list.
                    for (final Iterator<KeyValuePair<Filter<EndPoint>, DTMFListener>> iterator = this.listeners
                            .iterator(); iterator.hasNext();) {
                        final Map.Entry<Filter<EndPoint>, DTMFListener> entry = iterator.next();
                        if (entry.getKey().matches(ep)) {
                            listeners.add(entry.getValue());
                        }
                    }
                    notifyDTMF(listeners, evt);
                }
            }
        }
    }

    /**
     * PlayAndCollectProcessor.
     *
     */
    class PlayAndCollectProcessor implements MessageProcessor {
        private Set<KeyValuePair<Filter<EndPoint>, PlayAndCollectListener>> listeners = new CopyOnWriteArraySet<>();

        /**
         * Remove a listener for Play & Collect events.
         *
         * @param filter
         * @param listener
         */
        public void removePACListener(final Filter<EndPoint> filter, final PlayAndCollectListener listener) {
            listeners.remove(new KeyValuePair<Filter<EndPoint>, PlayAndCollectListener>(filter, listener));
        }

        /**
         * Add a listener for Play & Collect events.
         *
         * @param filter
         * @param listener
         */
        public void addPACListener(final Filter<EndPoint> filter, final PlayAndCollectListener listener) {
            listeners.add(new KeyValuePair<Filter<EndPoint>, PlayAndCollectListener>(filter, listener));
        }

        public void process(final List<Message> messages) {
            for (final Message msg : messages) {
                if (msg instanceof PlayAndCollectEventInfo) {
                    final PlayAndCollectEventInfo eventInfo = (PlayAndCollectEventInfo) msg;
                    Integer channelNumber = null;
                    Integer status = null;
                    String dtmf = null;
                    for (final ASN1Event i : eventInfo.getContent()) {
                        if (i instanceof PrimitiveTag) {
                            final PrimitiveTag tag = (PrimitiveTag) i;
                            switch (tag.getTagNumber()) {
                                case 1537:
                                    channelNumber = tag.asInteger();
                                    break;
                                case 1539:
                                    status = tag.asInteger();
                                    break;
                                case 1282:
                                    dtmf = tag.asString().intern();
                                    break;
                            }
                        }
                    }
                    // This is logged before validation, so dtmf may be null here.
                    LOGGER.log(Level.FINE, LogMessages.CI0121, dtmf);
                    if (channelNumber == null || status == null || dtmf == null) {
                        LOGGER.log(Level.WARNING, LogMessages.CI0122, msg);
                        continue;
                    }
                    final EndPoint ep = lookupEndPoint(channelNumber);
                    if (ep == null) {
                        LOGGER.log(Level.INFO, LogMessages.CI0123, msg);
                        continue;
                    }
                    final PlayAndCollectEvent evt = new PlayAndCollectEvent(ep, dtmf);
                    LOGGER.log(Level.FINE, LogMessages.CI0124, evt);

                    // Only fire to those that care
                    for (final Iterator<KeyValuePair<Filter<EndPoint>, PlayAndCollectListener>> iterator = listeners
                            .iterator(); iterator.hasNext();) {
                        // Listeners are called directly on the processing thread, one after
                        // another.
                        final Map.Entry<Filter<EndPoint>, PlayAndCollectListener> entry = iterator.next();
                        if (entry.getKey().matches(ep)) {
                            entry.getValue().dtmfReceived(evt);
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates recording/playback servers.
     *
     */
    private class RecordPlaybackServersUpdater implements Callable<Boolean> {
        /**
         * @see java.util.concurrent.Callable#call()
         */
        public Boolean call() throws Exception {
            // This brings the server children in line with the licensed features and the
            // configuration. It runs at init and on every configuration update, and adds only
            // missing servers, so repeated runs create no duplicates.
            LOGGER.log(Level.FINER, LogMessages.CI0062);
            boolean onBridgeSupported = bridgeFeatures
                    .contains(BridgeFeature.DIGITAL_CONFERENCE_RECORD_PLAYBACK);
            boolean offBridgeSupported = getConfig().isOffBridgeRecordEnabled();
            Filter<RecordPlaybackServer> filter = new Filter<RecordPlaybackServer>() {
                public boolean matches(final RecordPlaybackServer instance) {
                    return instance instanceof BaseRecordPlaybackServerImpl
                            && RecordPlaybackServerType.DIGITAL
                            .equals(((BaseRecordPlaybackServerImpl) instance)
                                    .getServerType());
                }
            };
            // DIGITAL exists only with its feature, OFFBRIDGE only when off-bridge recording is
            // enabled, and AUTOMATIC only when both hold. Each is removed once its condition
            // lapses.
            if (onBridgeSupported) {
                if (getChildren(RecordPlaybackServer.class, filter).isEmpty()) {
                    addChild(RecordPlaybackServer.class,
                            new DigitalRecordPlaybackServerImpl(ConnectionImpl.this));
                }
            } else {
                // The matches are copied before removal, so the child collection is not changed
                // while it is being read.
                final Collection<RecordPlaybackServer> toRemove = new ArrayList<RecordPlaybackServer>(
                        getChildren(RecordPlaybackServer.class, filter));
                for (final RecordPlaybackServer server : toRemove) {
                    ConnectionImpl.this.removeChild(RecordPlaybackServer.class, server);
                }
            }
            // Off bridge servers (only one)
            filter = new Filter<RecordPlaybackServer>() {
                public boolean matches(final RecordPlaybackServer instance) {
                    return instance instanceof BaseRecordPlaybackServerImpl
                            && RecordPlaybackServerType.OFFBRIDGE
                            .equals(((BaseRecordPlaybackServerImpl) instance)
                                    .getServerType());
                }
            };
            if (offBridgeSupported) {
                if (getChildren(RecordPlaybackServer.class, filter).isEmpty()) {
                    addChild(RecordPlaybackServer.class,
                            new OffbridgeRecordPlaybackServerImpl(ConnectionImpl.this));
                }
            } else {
                final Collection<RecordPlaybackServer> toRemove = new ArrayList<RecordPlaybackServer>(
                        getChildren(RecordPlaybackServer.class, filter));
                for (final RecordPlaybackServer server : toRemove) {
                    ConnectionImpl.this.removeChild(RecordPlaybackServer.class, server);
                }
            }
            // Both Automatic servers (only one)
            filter = new Filter<RecordPlaybackServer>() {
                public boolean matches(final RecordPlaybackServer instance) {
                    return instance instanceof BaseRecordPlaybackServerImpl
                            && RecordPlaybackServerType.AUTOMATIC
                            .equals(((BaseRecordPlaybackServerImpl) instance)
                                    .getServerType());
                }
            };
            if (onBridgeSupported && offBridgeSupported) {
                if (getChildren(RecordPlaybackServer.class, filter).isEmpty()) {
                    addChild(RecordPlaybackServer.class,
                            new AutomaticRecordPlaybackServerImpl(ConnectionImpl.this));
                }
            } else {
                final Collection<RecordPlaybackServer> toRemove = new ArrayList<RecordPlaybackServer>(
                        getChildren(RecordPlaybackServer.class, filter));
                for (final RecordPlaybackServer server : toRemove) {
                    ConnectionImpl.this.removeChild(RecordPlaybackServer.class, server);
                }
            }
            // Analog servers (as many as were configured)
            int currChan = getConfig().getRecordPlayChannelStart();
            // There is one analog server per configured record/playback channel, from start
            // inclusive to start plus count exclusive. Start 200 with count 2 gives channels 200
            // and 201.
            final int lastChan = getConfig().getRecordPlayChannelCount() + currChan;
            for (; currChan < lastChan; currChan++) {
                final int channelNumber = currChan;
                filter = new Filter<RecordPlaybackServer>() {
                    public boolean matches(final RecordPlaybackServer instance) {
                        return instance instanceof BaseRecordPlaybackServerImpl
                                && RecordPlaybackServerType.ANALOG
                                .equals(((BaseRecordPlaybackServerImpl) instance)
                                        .getServerType())
                                && channelNumber == ((AnalogRecordPlaybackServerImpl) instance)
                                .getId().getChannelNumber();
                    }
                };
                if (getChildren(RecordPlaybackServer.class, filter).isEmpty()) {
                    addChild(RecordPlaybackServer.class, new AnalogRecordPlaybackServerImpl(
                            ConnectionImpl.this, currChan, Collections.<ASN1Event> emptySet()));
                }
            }
            // Remove old channels, if any
            filter = new Filter<RecordPlaybackServer>() {
                public boolean matches(final RecordPlaybackServer instance) {
                    return instance instanceof BaseRecordPlaybackServerImpl
                            && RecordPlaybackServerType.ANALOG
                            .equals(((BaseRecordPlaybackServerImpl) instance)
                                    .getServerType())
                            && !getConfig().isRecordPlaybackChannel(((AnalogRecordPlaybackServerImpl) instance).getId().getChannelNumber());

                }
            };
            // Analog servers on channels the configuration no longer lists as record/playback are
            // removed.
            final Collection<RecordPlaybackServer> toRemove = new ArrayList<RecordPlaybackServer>(
                    getChildren(RecordPlaybackServer.class, filter));
            for (final RecordPlaybackServer server : toRemove) {
                ConnectionImpl.this.removeChild(RecordPlaybackServer.class, server);
            }
            // Message playback and record
            filter = new Filter<RecordPlaybackServer>() {
                public boolean matches(final RecordPlaybackServer instance) {
                    return instance instanceof MessageRecordPlaybackServerImpl;
                }
            };
            // Exactly one message record/playback server is kept present.
            if (getChildren(RecordPlaybackServer.class, filter).isEmpty()) {
                addChild(RecordPlaybackServer.class, new MessageRecordPlaybackServerImpl(ConnectionImpl.this));
            }
            return Boolean.TRUE;
        }
    }
}
