/*
 * Models an analog recording and playback server on one Modapi channel. It is driven by three
 * operations: connecting a media source by dialing out, sending DTMF digits, and disconnecting.
 * Channel status arrives through statusUpdate, which stores the seizure flags and channel state
 * under modapiStateLock, signals modapiStateChanged and recomputes the public ACTIVE, ESTABLISHING
 * and availability states. The connect and disconnect performers run as tasks on the connection.
 * They hold the same lock while sending commands and wait on the condition, so each step of a call
 * goes on only once the matching status update has been stored.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.RecordPlaybackServer;
import com.jaltatia.conferencing.api.acp.control.States;
import com.jaltatia.conferencing.api.acp.control.exceptions.OperationExecutionException;
import com.jaltatia.conferencing.api.acp.control.operations.Disconnect;
import com.jaltatia.conferencing.api.acp.control.operations.MediaSourceConnect;
import com.jaltatia.conferencing.api.acp.control.operations.SendDTMF;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;
import com.jaltatia.conferencing.api.asn1.stream.events.ASN1Event;
import com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag;
import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.messages.AccessChannel;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelAccessed;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelDial;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelHangup;
import com.jaltatia.conferencing.api.modapi.protocol.messages.CommandAck;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlaceChannelInConference;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ReleaseChannel;
import com.jaltatia.conferencing.api.modapi.protocol.types.ChannelState;
import com.jaltatia.conferencing.api.modapi.protocol.types.ChannelSubState;
import com.jaltatia.conferencing.impl.acp.common.DefaultPerformer;
import com.jaltatia.conferencing.impl.acp.common.Performer;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AnalogRecordPlaybackServerImpl extends BaseRecordPlaybackServerImpl<AnalogRecordPlaybackServerImpl, AnalogRecordPlaybackServerId> {
    private static final Logger LOGGER = Logger.getLogger(AnalogRecordPlaybackServerImpl.class);

    /**
     * Guards the four modapi fields below. The performers hold it while waiting, and awaitNanos
     * releases it during the wait so statusUpdate can take it, store new state and wake them.
     * Because it is reentrant, the isModapiState helpers can lock it again from inside a holder.
     */
    private final ReentrantLock modapiStateLock = new ReentrantLock();

    /**
     * Signalled by statusUpdate on every stored change. A signal only means something changed, so
     * every waiter rechecks its own condition in a loop.
     */
    private final Condition modapiStateChanged = modapiStateLock.newCondition();

    /**
     * This flag, the one below and the state and sub-state fields hold what statusUpdate last
     * stored; they are read and written only under modapiStateLock.
     */
    private boolean modapiSeizedOut = false;

    private boolean modapiSeizedIn = false;

    private ChannelState modapiState = ChannelState.CP_NULL;

    private ChannelSubState modapiSubState = ChannelSubState.SS_NULL;

    /**
     * Set in the constructor to Conference alone and read by isSupported.
     */
    private final Class<? extends ConferencingObject<?>>[] supportedTypes;

    /**
     * Seconds allowed for a dialed call, once active, to become established.
     */
    private static final long LONG_TIME = 300L;

    /**
     * Seconds allowed for each command reply and for each short state wait.
     */
    private static final long SHORT_TIME = 10L;

    /**
     * One map of performers keyed by verb, shared by all instances and handed to ConnectionImpl in
     * the static block below.
     */
    private static final Map<Verb, Performer<AnalogRecordPlaybackServerImpl, ?>> PERFORMERS = DefaultPerformer.buildPerformerMap(
            new StdSecPerformer<AnalogRecordPlaybackServerImpl, MediaSourceConnect>(Verb.MEDIA_SOURCE_CONNECT, StdSecPerformer.SecLevel.OPERATOR) {

                @Override
                protected boolean checkEnabled(AnalogRecordPlaybackServerImpl instance) {
                    // On top of the operator-level check in the base performer, connecting is
                    // offered only while the server is inactive.
                    return (super.checkEnabled(instance) && !instance.isActive());
                }

                @Override
                public void perform(final MediaSourceConnect operation, final CPAuthentication authentication, final AnalogRecordPlaybackServerImpl instance) {
                    final String number = operation.getDestination();
                    final ConnectionImpl connection = instance.getConnection();

                    // The operation gets the future of this task. It completes with true, or fails
                    // with the exception thrown by the first step that fails.
                    operation.set(connection.submit(new Callable<Boolean>() {
                        public Boolean call() throws Exception {
                            connection.removePhantomOperator(authentication);

                            int channelNumber = instance.getId().getChannelNumber();
                            LOGGER.log(Level.FINE, LogMessages.RPSI0001, new Object[] { operation, instance, channelNumber });

                            // A call still being set up on the channel is hung up first.
                            if (instance.isModapiStateActive() && !instance.isModapiStateEstablished()) {
                                // A call still being set up is hung up under the lock. If the
                                // hangup is acknowledged, the task waits up to SHORT_TIME for the
                                // channel to go inactive. If the acknowledgement is false or the
                                // wait runs out, it goes on to access the channel anyway.
                                instance.modapiStateLock.lock();

                                try {
                                    Future<Boolean> resp = successOnCmdAck(instance, authentication, new ChannelHangup(instance.getId().getChannelNumber()));

                                    if (resp.get(SHORT_TIME, TimeUnit.SECONDS)) {
                                        long nanosTimeout = TimeUnit.SECONDS.toNanos(SHORT_TIME);

                                        while (instance.isModapiStateActive()) {
                                            // Each wakeup checks that the connection is still
                                            // open, so a closed connection ends the wait with an
                                            // IOException instead of waiting out the timer.
                                            connection.throwIOEIfClosed(authentication);
                                            if (nanosTimeout <= 0L) {
                                                break;
                                            }
                                            // awaitNanos returns the time left: waking after 3 s
                                            // of a 10 s budget leaves about 7 s. The whole wait
                                            // therefore stays within SHORT_TIME however many
                                            // unrelated signals arrive.
                                            nanosTimeout = instance.modapiStateChanged.awaitNanos(nanosTimeout);
                                        }
                                    }
                                } finally {
                                    instance.modapiStateLock.unlock();
                                }

                                connection.throwIOEIfClosed(authentication);
                            }

                            LOGGER.log(Level.FINER, LogMessages.RPSI0009, channelNumber);

                            // Reserves the channel. An empty reply, or a first message other than
                            // ChannelAccessed, fails the operation before anything is dialed, so
                            // no release is sent on this path.
                            List<Message> resp = connection
                                    .send(authentication, new AccessChannel(channelNumber))
                                    .get(SHORT_TIME, TimeUnit.SECONDS);

                            if (resp.isEmpty() || !(resp.get(0) instanceof ChannelAccessed)) {
                                LOGGER.log(Level.WARNING, LogMessages.RPSI0003, new Object[] {channelNumber, resp});
                                throw new IOException(LOGGER.format(LogMessages.RPSI0003, new Object[] {channelNumber, resp}));
                            }

                            // From here on the channel number taken from the reply is used for
                            // dialing, joining and releasing.
                            channelNumber = ((ChannelAccessed) resp.get(0)).getChannelNumber();

                            // Every step from dialing to joining the conference runs in this try.
                            // Any failure, including timeouts and interruptions, releases the
                            // accessed channel before the error is rethrown.
                            try {
                                instance.modapiStateLock.lock();

                                try {
                                    LOGGER.log(Level.FINE, LogMessages.RPSI0011, new Object[] { channelNumber, number });
                                    // Dials the destination under the server's name. Only a
                                    // CommandAck as the first reply counts as accepted.
                                    resp = connection
                                            .send(authentication, new ChannelDial(channelNumber, instance.getName(), number, "", false))
                                            .get(SHORT_TIME, TimeUnit.SECONDS);

                                    if (resp.isEmpty() || !(resp.get(0) instanceof CommandAck)) {
                                        LOGGER.log(Level.WARNING, LogMessages.RPSI0004, new Object[] {number, channelNumber, resp});
                                        throw new IOException(LOGGER.format(LogMessages.RPSI0004, new Object[] {number, channelNumber, resp}));
                                    }

                                    // First wait: within SHORT_TIME the channel state must leave
                                    // NULL and IDLE; otherwise the call is reported as rejected.
                                    long nanosTimeout = TimeUnit.SECONDS.toNanos(SHORT_TIME);

                                    while (!instance.isModapiStateActive()) {
                                        connection.throwIOEIfClosed(authentication);
                                        if (nanosTimeout <= 0L) {
                                            throw new OperationExecutionException("Call was rejected");
                                        }
                                        nanosTimeout = instance.modapiStateChanged.awaitNanos(nanosTimeout);
                                    }

                                    // Second wait: up to LONG_TIME for both seizure flags to be
                                    // set. The loop also ends early if the channel falls back to
                                    // NULL or IDLE, which the check below then reports as a
                                    // rejection.
                                    nanosTimeout = TimeUnit.SECONDS.toNanos(LONG_TIME);

                                    while (instance.isModapiStateActive() && !instance.isModapiStateEstablished()) {
                                        connection.throwIOEIfClosed(authentication);
                                        if (nanosTimeout <= 0L) {
                                            throw new OperationExecutionException("Call was never answered");
                                        }
                                        nanosTimeout = instance.modapiStateChanged.awaitNanos(nanosTimeout);
                                    }

                                    if (!instance.isModapiStateEstablished()) {
                                        throw new OperationExecutionException("Call was rejected");
                                    }

                                    // Only an established call is joined to the conference, and
                                    // the command must be acknowledged.
                                    resp = connection
                                            .send(authentication, new PlaceChannelInConference(channelNumber, 1))
                                            .get(SHORT_TIME, TimeUnit.SECONDS);

                                    if (resp.isEmpty() || !(resp.get(0) instanceof CommandAck)) {
                                        LOGGER.log(Level.WARNING, LogMessages.RPSI0005, new Object[] {channelNumber, resp});
                                        throw new IOException(LOGGER.format(LogMessages.RPSI0005, new Object[] {channelNumber, resp}));
                                    }
                                } finally {
                                    instance.modapiStateLock.unlock();
                                }
                            } catch (Throwable e) {
                                LOGGER.log(Level.FINE, LogMessages.RPSI0010, channelNumber);
                                resp = connection
                                        .send(authentication, new ReleaseChannel(channelNumber))
                                        .get(SHORT_TIME, TimeUnit.SECONDS);

                                if (resp.isEmpty() || !(resp.get(0) instanceof CommandAck)) {
                                    LOGGER.log(Level.WARNING, LogMessages.RPSI0008, new Object[] {channelNumber, resp});
                                    throw new IOException(LOGGER.format(LogMessages.RPSI0008, new Object[] {channelNumber, resp}));
                                }

                                throw e;
                            }

                            // On success the accessed channel is released as well, after the call
                            // has joined the conference.
                            LOGGER.log(Level.FINE, LogMessages.RPSI0010, channelNumber);
                            resp = connection
                                    .send(authentication, new ReleaseChannel(channelNumber))
                                    .get(SHORT_TIME, TimeUnit.SECONDS);

                            if (resp.isEmpty() || !(resp.get(0) instanceof CommandAck)) {
                                LOGGER.log(Level.WARNING, LogMessages.RPSI0008, new Object[] {channelNumber, resp});
                                throw new IOException(LOGGER.format(LogMessages.RPSI0008, new Object[] {channelNumber, resp}));
                            }

                            // Reached when the call went inactive after it was placed in the
                            // conference.
                            if (!instance.isModapiStateEstablished()) {
                                throw new OperationExecutionException("Call was rejected");
                            }

                            LOGGER.log(Level.FINE, LogMessages.RPSI0006, instance);
                            return Boolean.valueOf(true);
                        }
                    }));
                }
            }, new StdSecPerformer<AnalogRecordPlaybackServerImpl, SendDTMF>(Verb.SEND_DTMF, StdSecPerformer.SecLevel.CONFEREE) {

                @Override
                protected boolean checkEnabled(AnalogRecordPlaybackServerImpl instance) {
                    // DTMF is offered only while the server is active and the ESTABLISHING state
                    // that statusUpdate derives is not set.
                    return (super.checkEnabled(instance) && (instance.isActive() && !instance.isInState(States.ESTABLISHING)));
                }

                @Override
                public void perform(SendDTMF operation, CPAuthentication authentication, AnalogRecordPlaybackServerImpl instance) {
                    // The digits go out as a non-blocking dial with append set, on the id's
                    // channel. The operation's future comes from successOnCmdAck, so its result
                    // depends on the command's acknowledgement.
                    ChannelDial cmd;

                    (cmd = new ChannelDial()).setChannelNumber(instance.getId().getChannelNumber());
                    cmd.setBlocking(false);
                    cmd.setDialString(operation.getDtmf());
                    cmd.setAppend(true);
                    operation.set(AnalogRecordPlaybackServerImpl.successOnCmdAck(instance, authentication, cmd));
                }
            }, new StdSecPerformer<AnalogRecordPlaybackServerImpl, Disconnect>(Verb.DISCONNECT, StdSecPerformer.SecLevel.OPERATOR) {

                @Override
                protected boolean checkEnabled(AnalogRecordPlaybackServerImpl instance) {
                    // Disconnecting needs the server to be active.
                    return (super.checkEnabled(instance) && instance.isActive());
                }

                @Override
                public void perform(final Disconnect operation, final CPAuthentication authentication, final AnalogRecordPlaybackServerImpl instance) {
                    operation.set(instance.getConnection().submit(new Callable<Boolean>() {
                        public Boolean call() throws Exception {
                            // As in the connect path, the lock is held while hanging up and
                            // waiting. The result is true only if the hangup is acknowledged and
                            // the channel goes inactive within SHORT_TIME; otherwise it is false.
                            // A timeout on the acknowledgement itself surfaces as an exception
                            // from get.
                            instance.modapiStateLock.lock();

                            try {
                                Future<Boolean> booleanFuture = successOnCmdAck(instance, authentication, new ChannelHangup(instance.getId().getChannelNumber()));
                                if (booleanFuture.get(SHORT_TIME, TimeUnit.SECONDS)) {
                                    long nanosTimeout = TimeUnit.SECONDS.toNanos(SHORT_TIME);

                                    while (instance.isModapiStateActive()) {
                                        if (nanosTimeout <= 0L) {
                                            return Boolean.valueOf(false);
                                        }
                                        nanosTimeout = instance.modapiStateChanged.awaitNanos(nanosTimeout);
                                    }

                                    return Boolean.valueOf(true);
                                }
                                return Boolean.valueOf(false);
                            } finally {
                                instance.modapiStateLock.unlock();
                            }
                        }
                    }));
                }
            });

    static {
        // Hands the performer map to ConnectionImpl, keyed by this class, when the class is
        // initialized.
        ConnectionImpl.registerChildClassPerformers(AnalogRecordPlaybackServerImpl.class, PERFORMERS);
    }

    /**
     * Wraps the command in SuccessOnCmdAckCallable and submits it to the connection. The
     * performers either wait on the returned future or hand it to their operation.
     */
    private static Future<Boolean> successOnCmdAck(AnalogRecordPlaybackServerImpl instance, CPAuthentication authentication, Message command) {
        ConnectionImpl connection = instance.getConnection();
        return connection.submit(new SuccessOnCmdAckCallable(connection, authentication, command));
    }

    /**
     * Builds the id from the connection and channel number and declares the four recording and
     * playback features. It then applies the initial status as a delta, so the modapi fields and
     * derived states start from reported values instead of the CP_NULL defaults.
     */
    AnalogRecordPlaybackServerImpl(ConnectionImpl connection, int modapiChannelNumber, Collection<ASN1Event> status) {
        super(connection,
                new AnalogRecordPlaybackServerId(connection, modapiChannelNumber),
                PERFORMERS,
                true,
                new HashSet<>(Arrays.asList(new RecordPlaybackServer.Features[]{ RecordPlaybackServer.Features.CAN_RECORD_FROM_CONFERENCE,
                        RecordPlaybackServer.Features.CAN_PLAYBACK_TO_CONFERENCE,
                        RecordPlaybackServer.Features.RECORDING,
                        RecordPlaybackServer.Features.PLAYBACK })));
        statusUpdate(status, null);
        supportedTypes = new Class[] { Conference.class };
    }

    @Override
    public <S extends ConferencingObject<S>> boolean isSupported(Class<S> classToCheck) {
        // classToCheck must be assignable from a supported class, so Conference or any of its
        // supertypes gives true, while a subtype of Conference gives false.
        for (Class<? extends ConferencingObject<?>> supportedClass : supportedTypes) {
            if (classToCheck.isAssignableFrom(supportedClass))
                return true;
        }
        return false;
    }

    @SuppressWarnings("boxing")
    void statusUpdate(Collection<ASN1Event> delta, Collection<ASN1Event> current) {
        Map<String, Object> changes = new HashMap<String, Object>();

        Boolean modapiSeizedIn = null;
        Boolean modapiSeizedOut = null;

        ChannelState modapiState = null;
        ChannelSubState modapiSubState = null;
        for (ASN1Event event : delta) {
            PrimitiveTag tag = (PrimitiveTag) event;

            switch (tag.getTagNumber()) {
              // Any non-zero integer sets the flag; zero clears it.
              case 855:
                modapiSeizedIn = Boolean.valueOf(tag.asInteger() != 0);
                break;

              case 856:
                modapiSeizedOut = Boolean.valueOf(tag.asInteger() != 0);
                break;

              case 1033:
                // The name change is recorded without taking the lock and is applied through
                // setProperties below.
                changes.put(NAME, tag.asString().intern());
                break;

              case 859:
                modapiState = ChannelState.valueOf(tag.asInteger());
                break;

              case 861:
                modapiSubState = ChannelSubState.valueOf(tag.asInteger());
            }
        }

        // When the batch carried only a name or unlisted tags, the lock, the signals and the
        // recomputation of derived states are all skipped.
        if ((modapiSeizedIn != null) || (modapiSeizedOut != null) || (modapiState != null) || (modapiSubState != null)) {
            this.modapiStateLock.lock();

            try {
                if (modapiState != null) {
                    this.modapiState = modapiState;
                    // Each stored change wakes all waiters, which recheck their own conditions.
                    this.modapiStateChanged.signalAll();
                }
                if (modapiSubState != null) {
                    this.modapiSubState = modapiSubState;
                    this.modapiStateChanged.signalAll();
                }
                if ((modapiSeizedIn != null) || (modapiSeizedOut != null)) {
                    if (modapiSeizedIn != null) {
                        this.modapiSeizedIn = modapiSeizedIn.booleanValue();
                        this.modapiStateChanged.signalAll();
                    }
                    if (modapiSeizedOut != null) {
                        this.modapiSeizedOut = modapiSeizedOut.booleanValue();
                        this.modapiStateChanged.signalAll();
                    }
                }

                // Derived states use the fields just stored. Example: a state other than NULL or
                // IDLE with seizedIn true and seizedOut false gives ESTABLISHING true and ACTIVE
                // true. Once seizedOut also turns true, ESTABLISHING becomes false and
                // isModapiStateEstablished returns true.
                setState(changes, States.ESTABLISHING, isModapiStateEstablishing());

                boolean activeState = isModapiStateActive();

                // Recording is available only on an active channel that is not in the RECORD or
                // PLAYBACK state. Playback also requires the PLAYBACK feature.
                boolean availableForRecording = (!ChannelState.CP_RECORD.equals(this.modapiState)) && (!ChannelState.CP_PLAYBACK.equals(this.modapiState)) && (activeState);

                boolean availableForPlayback = availableForRecording && getFeatures().contains(RecordPlaybackServer.Features.PLAYBACK);

                changes.put(ACTIVE, Boolean.valueOf(activeState));

                setState(changes, States.AVAILABLE_FOR_RECORDING, Boolean.valueOf(availableForRecording));
                setState(changes, States.AVAILABLE_FOR_PLAYBACK, Boolean.valueOf(availableForPlayback));
            } finally {
                this.modapiStateLock.unlock();
            }
        }

        // Properties, including a lone name change, are applied and dynamic verbs updated after
        // the lock has been released.
        setProperties(changes);

        updateDynamicVerbs();
    }

    /**
     * Shared with other code so it can wait on the same condition. As with any Condition, the
     * caller must hold the lock from getModapiStateLock while awaiting.
     */
    public Condition getModapiStateChanged() {
        return this.modapiStateChanged;
    }

    public Lock getModapiStateLock() {
        return this.modapiStateLock;
    }

    /**
     * Established means the channel is active and both seizure flags are set.
     */
    public boolean isModapiStateEstablished() {
        this.modapiStateLock.lock();

        try {
            return (!ChannelState.CP_NULL.equals(this.modapiState))
                    && (!ChannelState.CP_IDLE.equals(this.modapiState))
                    && (this.modapiSeizedIn)
                    && (this.modapiSeizedOut);
        } finally {
            this.modapiStateLock.unlock();
        }
    }

    /**
     * Establishing means the channel is active with exactly one seizure flag set. With neither
     * flag set the result is false even on an active channel.
     */
    public boolean isModapiStateEstablishing() {
        this.modapiStateLock.lock();

        try {
            return (!ChannelState.CP_NULL.equals(this.modapiState))
                    && (!ChannelState.CP_IDLE.equals(this.modapiState))
                    && ((!this.modapiSeizedIn) || (!this.modapiSeizedOut))
                    && ((this.modapiSeizedIn) || (this.modapiSeizedOut));
        } finally {
            this.modapiStateLock.unlock();
        }
    }

    /**
     * Active means any channel state other than NULL or IDLE, whatever the seizure flags.
     */
    public boolean isModapiStateActive() {
        this.modapiStateLock.lock();

        try {
            return (!ChannelState.CP_IDLE.equals(this.modapiState)) && (!ChannelState.CP_NULL.equals(this.modapiState));
        } finally {
            this.modapiStateLock.unlock();
        }
    }
}
