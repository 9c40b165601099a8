/*
 * Models one logged-in operator on a conferencing server reached through a modapi client
 * connection, and supplies the performers for its logout and make-call operations, which the
 * static initializer registers with ConnectionImpl. The operator tracks its own end point (the one
 * whose channel number matches the operator channel) through a child listener on the parent
 * connection plus a scan at construction, and signals endPointChanged so a pending make-call can
 * stop waiting. Make-call walks a channel through access, dial, waiting for the end point to
 * become established, placing it in the operator conference, and release. Package methods move the
 * operator's end point out of a user conference, detach other end points from the operator
 * conference, and start or stop observing a channel under observingLock. For operators not on the
 * main connection, a KeepAlive task pings periodically and marks the operator inactive when the
 * connection closes.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.CPEndPointAuthentication;
import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.Filter;
import com.jaltatia.conferencing.api.acp.control.Filters;
import com.jaltatia.conferencing.api.acp.control.Operator;
import com.jaltatia.conferencing.api.acp.control.PropertyType;
import com.jaltatia.conferencing.api.acp.control.States;
import com.jaltatia.conferencing.api.acp.control.events.ChildEvent;
import com.jaltatia.conferencing.api.acp.control.events.ChildListener;
import com.jaltatia.conferencing.api.acp.control.exceptions.OperationExecutionException;
import com.jaltatia.conferencing.api.acp.control.operations.Access;
import com.jaltatia.conferencing.api.acp.control.operations.MakeCall;
import com.jaltatia.conferencing.api.acp.control.operations.Operation;
import com.jaltatia.conferencing.api.acp.control.operations.OperatorLogout;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;
import com.jaltatia.conferencing.api.modapi.ClientConnection;
import com.jaltatia.conferencing.api.modapi.ConnectionEvent;
import com.jaltatia.conferencing.api.modapi.ConnectionListener;
import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.messages.AccessChannel;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelAccessed;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelDial;
import com.jaltatia.conferencing.api.modapi.protocol.messages.CommandAck;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Logout;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ObserveStart;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ObserveStop;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Ping;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlaceChannelInConference;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ReleaseChannel;
import com.jaltatia.conferencing.impl.acp.common.ActiveObject;
import com.jaltatia.conferencing.impl.acp.common.DefaultOperatorImpl;
import com.jaltatia.conferencing.impl.acp.common.DefaultPerformer;
import com.jaltatia.conferencing.impl.acp.common.InnerConferencingObject;
import com.jaltatia.conferencing.impl.acp.common.Performer;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Combines the default operator behaviour with end-point authentication: the MAKE_CALL performer
 * compares the authentication to the operator itself, so an operator object serves as its own
 * credential.
 */
public class OperatorImpl extends DefaultOperatorImpl<OperatorImpl, OperatorId, ConnectionImpl> implements
        CPEndPointAuthentication, ActiveObject {
    private static final Logger LOGGER = Logger.getLogger(OperatorImpl.class);

    /**
     * Timeout in seconds for a dialled end point to reach the established modapi state; 300 s is
     * five minutes.
     */
    private static final long LONG_TIME = 300;

    /**
     * Timeout in seconds for each single command reply and for the end point to appear after a
     * dial.
     */
    private static final long SHORT_TIME = 10;

    /**
     * Performer map for some Operator specific functionality.
     */
    private static final Map<Verb, Performer<OperatorImpl, ?>> PERFORMERS = DefaultPerformer.buildPerformerMap(
            new ActiveSecPerformer<OperatorImpl, OperatorLogout>(Verb.OPERATOR_LOGOUT,
                    StdSecPerformer.SecLevel.OPERATOR) {
                @Override
                public void perform(final OperatorLogout operation, final CPAuthentication authentication,
                        final OperatorImpl instance) {
                    // The operation's result is the future returned by the connection's submit of
                    // the callable below.
                    operation.set(instance.getConnection().submit(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            if (instance.getConnection().isMainConnection(instance.modapiConnection)) {
                                // the main connection stays open; only mark this operator inactive
                                instance.setProperty("active", Boolean.FALSE);
                                instance.updateDynamicVerbs();
                            } else {
                                // A separate connection is logged out on the server first; get
                                // throws TimeoutException if no reply comes within SHORT_TIME
                                // seconds, and then the close on the next line is not reached.
                                instance.send(new Logout()).get(SHORT_TIME, TimeUnit.SECONDS);
                                instance.modapiConnection.close();
                            }
                            return true;
                        }
                    }));
                }
            }, new DefaultPerformer<OperatorImpl, MakeCall, ConnectionImpl>(Verb.MAKE_CALL) {
                // MAKE_CALL is offered only while the operator has no end point or its end point
                // is inactive, so a second call cannot be made over a live one.
                @Override
                protected boolean checkEnabled(final OperatorImpl instance) {
                    return super.checkEnabled(instance)
                            && (instance.getEndPoint() == null || !instance.getEndPoint().isActive());
                }

                // Identity comparison: only the operator itself, acting as its own
                // CPAuthentication, may make the call; any other caller is refused even if the
                // parent check passes.
                @Override
                protected boolean checkEnabledFor(final OperatorImpl instance, final CPAuthentication authentication) {
                    return super.checkEnabledFor(instance, authentication) && instance == authentication;
                }

                @Override
                public void perform(final MakeCall operation, final CPAuthentication authentication,
                        final OperatorImpl instance) {
                    final String number = operation.getDestination();
                    // The organization name from the requested end-point properties goes into the
                    // dial; an absent key gives an empty string, and a present value must be a
                    // String or the cast fails.
                    final String companyName = operation.getEndPointProperties().containsKey(
                            EndPoint.ORGANIZATION_NAME) ? (String) operation.getEndPointProperties().get(
                            EndPoint.ORGANIZATION_NAME) : "";
                    final ConnectionImpl connection = instance.getConnection();
                    operation.set(connection.submit(new Callable<EndPoint>() {
                        @Override
                        public EndPoint call() throws Exception {
                            // Steps in order: access the operator channel, dial, wait for the end
                            // point, wait until established, place in the operator conference, and
                            // finally release the channel. Each reply is awaited SHORT_TIME
                            // seconds and only its first message is checked.
                            int channelNumber = instance.getOperatorChannelNumber();
                            LOGGER.log(Level.INFO, LogMessages.OCI0002, operation, instance);
                            LOGGER.log(Level.FINER, LogMessages.OI0003, channelNumber, instance);
                            List<Message> resp = connection.send(authentication, new AccessChannel(channelNumber)).get(
                                    SHORT_TIME, TimeUnit.SECONDS);
                            // An empty reply or one not starting with ChannelAccessed aborts
                            // before any dial; this throw is outside the try below, so no release
                            // is sent for a channel never accessed.
                            if (resp.isEmpty() || !(resp.get(0) instanceof ChannelAccessed)) {
                                LOGGER.log(Level.WARNING, LogMessages.OI0004, channelNumber, resp);
                                throw new IOException(LOGGER.format(LogMessages.OI0004, channelNumber, resp));
                            }
                            // The channel number granted by the server replaces the requested one;
                            // every later message, including the release, uses it.
                            channelNumber = ((ChannelAccessed) resp.get(0)).getChannelNumber();

                            // From here on the finally block releases the channel on every
                            // outcome, success included.
                            try {
                                LOGGER.log(Level.FINE, LogMessages.OCI0005, channelNumber, instance, number);
                                resp = connection.send(
                                        authentication,
                                        new ChannelDial(channelNumber, instance.modapiConnection.getUsername(), number,
                                                companyName, false)).get(SHORT_TIME, TimeUnit.SECONDS);
                                if (resp.isEmpty() || !(resp.get(0) instanceof CommandAck)) {
                                    LOGGER.log(Level.WARNING, LogMessages.MSI0008, number, channelNumber, resp);
                                    throw new IOException(LOGGER.format(LogMessages.MSI0008, number, channelNumber,
                                            resp));
                                }

                                // The child listener in the constructor sets END_POINT and signals
                                // endPointChanged under this same lock, so waiting while holding
                                // it means that signal cannot slip in unseen. If an end point is
                                // already set, the loop does not wait at all.
                                instance.endPointLock.lock();
                                final EndPointImpl endPoint;
                                try {
                                    long nanosTimeout = TimeUnit.SECONDS.toNanos(SHORT_TIME);
                                    while (instance.getEndPoint() == null) {
                                        // Each pass lets the connection's throwIOEIfClosed end the
                                        // wait before the timeout is checked.
                                        connection.throwIOEIfClosed(authentication);
                                        if (nanosTimeout <= 0) {
                                            LOGGER.log(Level.WARNING, LogMessages.OI0009, channelNumber, number);
                                            throw new OperationExecutionException(LOGGER.format(LogMessages.OI0009,
                                                    channelNumber, number));
                                        }
                                        // awaitNanos returns the time left, so the SHORT_TIME
                                        // budget shrinks across wakeups: starting from
                                        // 10,000,000,000 ns and woken after 4 s, the next pass has
                                        // about 6,000,000,000 ns; a result at or below zero ends
                                        // the wait with OI0009.
                                        nanosTimeout = instance.endPointChanged.awaitNanos(nanosTimeout);
                                    }
                                    endPoint = (EndPointImpl) instance.getEndPoint();
                                } finally {
                                    instance.endPointLock.unlock();
                                }

                                if (endPoint == null) {
                                    LOGGER.log(Level.WARNING, LogMessages.OI0009, channelNumber, number);
                                    throw new OperationExecutionException(LOGGER.format(LogMessages.OI0009,
                                            channelNumber, number));
                                }

                                // The second wait runs up to LONG_TIME seconds and stops as soon
                                // as the end point is established or no longer active; the check
                                // after the loop tells those two outcomes apart.
                                endPoint.getModapiStateLock().lock();
                                try {
                                    long nanosTimeout = TimeUnit.SECONDS.toNanos(LONG_TIME);
                                    while (endPoint.isModapiStateActive() && !endPoint.isModapiStateEstablished()) {
                                        connection.throwIOEIfClosed(authentication);
                                        if (nanosTimeout <= 0) {
                                            LOGGER.log(Level.WARNING, LogMessages.OI0010, channelNumber, number);
                                            throw new OperationExecutionException(LOGGER.format(LogMessages.OI0010,
                                                    channelNumber, number));
                                        }
                                        nanosTimeout = endPoint.getModapiStateChanged().awaitNanos(nanosTimeout);
                                    }

                                    // Sent only to an established end point, its reply awaited for
                                    // SHORT_TIME seconds. Only the first response message is checked
                                    // for CommandAck.
                                    if (!endPoint.isModapiStateEstablished()) {
                                        LOGGER.log(Level.WARNING, LogMessages.OI0009, channelNumber, number);
                                        throw new OperationExecutionException(LOGGER.format(LogMessages.OI0009,
                                                channelNumber, number));
                                    }
                                    // The end point's channel is moved into the operator's own
                                    // conference number, still under the end point's modapi state
                                    // lock.
                                    resp = connection.send(
                                            authentication,
                                            new PlaceChannelInConference(channelNumber, instance
                                                    .getOperatorConferenceNumber())).get(SHORT_TIME, TimeUnit.SECONDS);
                                    if (resp.isEmpty() || !(resp.get(0) instanceof CommandAck)) {
                                        LOGGER.log(Level.WARNING, LogMessages.OI0005, resp, instance
                                                .getOperatorConferenceNumber());
                                        throw new IOException(LOGGER.format(LogMessages.OI0005, resp, instance
                                                .getOperatorConferenceNumber()));
                                    }
                                } finally {
                                    endPoint.getModapiStateLock().unlock();
                                }

                                // Re-checked after the state lock is released; only a
                                // still-established end point is stored as END_POINT and returned.
                                if (endPoint.isModapiStateEstablished()) {
                                    instance.setProperty(Operator.END_POINT, endPoint);
                                    instance.updateDynamicVerbs();
                                    LOGGER.log(Level.INFO, LogMessages.OI0006, instance.getEndPoint());
                                } else {
                                    LOGGER.log(Level.WARNING, LogMessages.OI0009, channelNumber, number);
                                    throw new OperationExecutionException(LOGGER.format(LogMessages.OI0009,
                                            channelNumber, number));
                                }

                                return endPoint;
                            } finally {
                                // The release runs after success and after any failure past the
                                // access; if its reply is empty or not a CommandAck, the
                                // IOException thrown here replaces whatever the try block was
                                // returning or throwing.
                                LOGGER.log(Level.FINE, LogMessages.OI0007, channelNumber, instance);
                                resp = connection.send(authentication, new ReleaseChannel(channelNumber)).get(
                                        SHORT_TIME, TimeUnit.SECONDS);
                                if (resp.isEmpty() || !(resp.get(0) instanceof CommandAck)) {
                                    LOGGER.log(Level.WARNING, LogMessages.OI0008, channelNumber, resp);
                                    throw new IOException(LOGGER.format(LogMessages.OI0008, channelNumber, resp));
                                }
                            }
                        }
                    }));
                }
            });

    /**
     * Matches objects whose state includes no OPERATOR state; used to pick the non-operator end
     * points in the operator conference.
     */
    private static final Filter<ConferencingObject<? extends ConferencingObject<?>>> NOT_AN_OPERATOR = Filters
            .stateExcludesAll(States.OPERATOR);

    /**
     * The client connection this operator is logged in on; whether it is the parent's main
     * connection decides the logout, keep-alive and sleeping behaviour.
     */
    private final ClientConnection modapiConnection;

    /**
     * Selects this operator's own end point: an EndPointImpl whose channel number equals the
     * operator channel of the modapi connection. While that connection is closed nothing matches,
     * so end-point events after a close no longer change END_POINT.
     */
    private Filter<EndPoint> thisOperatorEndPointFilter = new Filter<EndPoint>() {
        @Override
        public boolean matches(final EndPoint instance) {
            if (instance instanceof EndPointImpl && OperatorImpl.this.modapiConnection.isOpen()) {
                final EndPointImpl ep = (EndPointImpl) instance;
                return ep.getId().getChannelNumber() == OperatorImpl.this.modapiConnection.getOperatorChannelNumber();
            }

            return false;
        }
    };

    /**
     * Started and registered as a connection listener only for operators that are not on the main
     * connection.
     */
    private final KeepAlive keepAlive = new KeepAlive();

    private final Lock observingLock = new ReentrantLock();

    private final Condition observingCondition = this.observingLock.newCondition();

    /**
     * null before any observe call, ZERO when not observing, otherwise the channel number being
     * observed; read and written only under observingLock.
     */
    private Integer observingChannelNumber;

    /**
     * Guards END_POINT changes made by the child listener and the constructor, paired with
     * endPointChanged for the MAKE_CALL wait.
     */
    private final Lock endPointLock = new ReentrantLock();

    private final Condition endPointChanged = this.endPointLock.newCondition();

    private static final Integer ZERO = Integer.valueOf(0);

    static {
        // Registering here ties the performers to the class when it is first initialized, before
        // any instance exists.
        ConnectionImpl.registerChildClassPerformers(OperatorImpl.class, PERFORMERS);
    }

    /**
     * The operator id takes the operator number derived from the operator conference number;
     * END_POINT starts null, active starts TRUE, TO_URI is derived from the connection and NAME is
     * the login username.
     */
    OperatorImpl(final ConnectionImpl connection, final ClientConnection modapiConnection) {
        super(connection.getWorkerExecutorService(), connection.getNotificationExecutorService(), new OperatorId(
                connection,
                connection.getOperatorNumberFromConferenceNumber(modapiConnection.getOperatorConferenceNumber())),
                PERFORMERS, InnerConferencingObject.def(PropertyType.STATE, END_POINT, EndPoint.class, null),
                InnerConferencingObject.def(PropertyType.STATE, "active", Boolean.class, Boolean.TRUE),
                InnerConferencingObject.def(PropertyType.STATE, TO_URI, String.class, findToURI(connection,
                        modapiConnection)), InnerConferencingObject.def(PropertyType.DESCRIPTOR, NAME, String.class,
                        modapiConnection.getUsername()));
        this.modapiConnection = modapiConnection;
        // Only a separate connection gets its own KeepAlive task and close listener; the main
        // connection is handled by ConnectionImpl.
        if (!connection.isMainConnection(modapiConnection)) {
            this.modapiConnection.addConnectionEventListener(this.keepAlive);
            connection.getWorkerExecutorService().submit(this.keepAlive);
        }

        // Both callbacks set END_POINT and signal waiters under endPointLock, then refresh the
        // dynamic verbs outside the lock.
        connection.addChildListener(EndPoint.class, new ChildListener<Connection, EndPoint>() {
            @Override
            public void childAdded(final ChildEvent<Connection, EndPoint> evt) {
                if (OperatorImpl.this.thisOperatorEndPointFilter.matches(evt.getChild())) {
                    OperatorImpl.this.endPointLock.lock();
                    try {
                        OperatorImpl.this.setProperty(Operator.END_POINT, evt.getChild());
                        OperatorImpl.this.endPointChanged.signalAll();
                    } finally {
                        OperatorImpl.this.endPointLock.unlock();
                    }
                    OperatorImpl.this.updateDynamicVerbs();
                }
            }

            @Override
            public void childRemoved(final ChildEvent<Connection, EndPoint> evt) {
                if (OperatorImpl.this.thisOperatorEndPointFilter.matches(evt.getChild())) {
                    OperatorImpl.this.endPointLock.lock();
                    try {
                        OperatorImpl.this.setProperty(Operator.END_POINT, null);
                        OperatorImpl.this.endPointChanged.signalAll();
                    } finally {
                        OperatorImpl.this.endPointLock.unlock();
                    }
                    OperatorImpl.this.updateDynamicVerbs();
                }
            }
        });

        // Picks up end points that the parent connection already holds; each match is stored and
        // signalled the same way childAdded does.
        for (final EndPoint ep : connection.getEndPoints(this.thisOperatorEndPointFilter)) {
            this.endPointLock.lock();
            try {
                setProperty(Operator.END_POINT, ep);
                this.endPointChanged.signalAll();
            } finally {
                this.endPointLock.unlock();
            }
            updateDynamicVerbs();
        }

    }

    /**
     * Builds a SIP URI from the operator number and the server host name; for operator number 3 on
     * host h it gives sip:op1x3@h.
     */
    private static String findToURI(final ConnectionImpl connection, final ClientConnection modapiConnection) {
        return "sip:" + "op1x"
                + connection.getOperatorNumberFromConferenceNumber(modapiConnection.getOperatorConferenceNumber())
                + "@" + modapiConnection.getHostname();
    }

    /**
     * Sends the command through a SuccessOnCmdAckCallable submitted on the connection; the
     * future's outcome is whatever that callable reports.
     */
    private Future<Boolean> successOnCmdAck(final Message command) {
        return getConnection().submit(new SuccessOnCmdAckCallable(getConnection(), this, command));
    }

    @Override
    public boolean isActive() {
        // A missing or null active property counts as inactive.
        return Boolean.TRUE.equals(getPropertyValue("active"));
    }

    int getOperatorChannelNumber() {
        return this.modapiConnection.getOperatorChannelNumber();
    }

    /**
     * True only when the operator's end point sits in the operator conference and that conference
     * holds at least one end point without the OPERATOR state.
     */
    boolean isAccessingEndPoint() {
        if (!isInOperatorConference()) {
            return false;
        }

        final BaseConferenceImpl conference = getConnection().lookupConference(getOperatorConferenceNumber());
        return conference != null && conference.endPointIterator(NOT_AN_OPERATOR).hasNext();
    }

    boolean isInOperatorConference() {
        final EndPointImpl ep = (EndPointImpl) getEndPoint();
        if (ep == null) {
            return false;
        }

        // The operator conference is the one bound to the modapi connection at login; the numbers
        // are compared as primitives.
        return ep.getModapiConferenceNumber() == getOperatorConferenceNumber();
    }

    int getOperatorConferenceNumber() {
        return this.modapiConnection.getOperatorConferenceNumber();
    }

    /**
     * With no end point both this and isInOperatorConference are false; otherwise exactly one of
     * them is true.
     */
    boolean isInUserConference() {
        final EndPointImpl ep = (EndPointImpl) getEndPoint();
        if (ep == null) {
            return false;
        }

        return ep.getModapiConferenceNumber() != getOperatorConferenceNumber();
    }

    /**
     * Matches against the given conference's number; the conference argument is dereferenced, so
     * it must not be null.
     */
    boolean isInUserConference(final BaseConferenceImpl conference) {
        final EndPointImpl ep = (EndPointImpl) getEndPoint();
        if (ep == null) {
            return false;
        }

        return ep.getModapiConferenceNumber() == conference.getId().getConferenceNumber();
    }

    /**
     * Goes out on this operator's own modapi connection, unlike MAKE_CALL, which sends through the
     * parent connection with an authentication.
     */
    public Future<List<Message>> send(final Message command) {
        return this.modapiConnection.send(command);
    }

    public Future<List<Message>> send(final List<? extends Message> commands) {
        return this.modapiConnection.send(commands);
    }

    /**
     * Nothing is done with no end point or when it is already in the operator conference. A known
     * conference is left by running Access off as this operator and waiting for it; an unknown one
     * is left by sending PlaceChannelInConference for the operator channel directly.
     */
    public void unaccessConference() throws InterruptedException {
        final EndPointImpl ep = (EndPointImpl) getEndPoint();
        if (ep == null) {
            return;
        }

        if (ep.getModapiConferenceNumber() == getOperatorConferenceNumber()) {
            return;
        }

        final BaseConferenceImpl conference = ep.getConnection().lookupConference(ep.getModapiConferenceNumber());
        if (conference != null) {
            (conference.executeAs(this, getConnection().getOperationFactory().newAccess().off())).await();
        } else {
            try {
                successOnCmdAck(
                        new PlaceChannelInConference(getOperatorChannelNumber(), getOperatorConferenceNumber())).get();
            } catch (final ExecutionException e) {
                // a failed move back to the operator conference is ignored
            }
        }
    }

    /**
     * Same steps as unaccessConference but bounded: true when there is nothing to do or the move
     * finished in time, false when it failed or timed out.
     */
    public boolean unaccessConference(final long timeout, final TimeUnit unit) throws InterruptedException {
        final EndPointImpl ep = (EndPointImpl) getEndPoint();
        if (ep == null) {
            return true;
        }

        if (ep.getModapiConferenceNumber() == getOperatorConferenceNumber()) {
            return true;
        }

        final BaseConferenceImpl conference = ep.getConnection().lookupConference(ep.getModapiConferenceNumber());
        if (conference != null) {
            return (conference.executeAs(this, getConnection().getOperationFactory().newAccess().off()))
                    .await(timeout, unit);
        }

        try {
            return successOnCmdAck(
                    new PlaceChannelInConference(getOperatorChannelNumber(), getOperatorConferenceNumber())).get(
                    timeout, unit);
        } catch (final ExecutionException e) {
            return false;
        } catch (final TimeoutException e) {
            return false;
        }

    }

    /**
     * All Access-off operations are started before any is awaited, so the end points are released
     * together rather than one after another. Nothing happens unless the operator is in its own
     * conference.
     */
    void unaccessEndpoints() throws InterruptedException {
        if (!isInOperatorConference()) {
            return;
        }

        final BaseConferenceImpl conference = getConnection().lookupConference(getOperatorConferenceNumber());
        if (conference != null) {
            final Collection<Access> accesses = new ArrayList<>();
            for (final EndPoint ep : conference.getEndPoints(NOT_AN_OPERATOR)) {
                accesses.add(ep.executeAs(this, getConnection().getOperationFactory().newAccess().off()));
            }

            for (final Access access : accesses) {
                access.await();
            }
        }
    }

    boolean unaccessEndpoints(final long timeout, final TimeUnit unit) throws InterruptedException {
        if (!isInOperatorConference()) {
            return true;
        }

        final BaseConferenceImpl conference = getConnection().lookupConference(getOperatorConferenceNumber());
        if (conference != null) {
            final Collection<Access> accesses = new ArrayList<>();
            for (final EndPoint ep : conference.getEndPoints(NOT_AN_OPERATOR)) {
                accesses.add(ep.executeAs(this, getConnection().getOperationFactory().newAccess().off()));
            }

            // One deadline is shared by all waits. Once it has passed, the remaining accesses are
            // only checked without waiting, and one not yet finished counts as a failure.
            final long endWaiting = System.currentTimeMillis() + unit.toMillis(timeout);
            for (final Access access : accesses) {
                // Example: with a 5 s timeout and a first access that takes 3 s, the second may
                // wait about 2 s; once the deadline is past, Math.max makes every further wait
                // zero.
                final long remaining = endWaiting - System.currentTimeMillis();
                if (!access.await(Math.max(remaining, 0L), TimeUnit.MILLISECONDS)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * True when the operator has an end point and the recorded observed channel is positive; null
     * and ZERO both mean not observing.
     */
    boolean isObservingEndPoint() {
        final EndPointImpl ep = (EndPointImpl) getEndPoint();
        if (ep == null) {
            return false;
        }
        this.observingLock.lock();
        try {
            if (this.observingChannelNumber == null) {

            }
            return this.observingChannelNumber != null && this.observingChannelNumber.intValue() > 0;
        } finally {
            this.observingLock.unlock();
        }
    }

    /**
     * Compares the recorded channel with the given end point's channel; with no end point of its
     * own the operator observes nothing.
     */
    boolean isObservingEndPoint(final EndPointImpl endPoint) {
        final EndPointImpl ep = (EndPointImpl) getEndPoint();
        if (ep == null) {
            return false;
        }
        this.observingLock.lock();
        try {
            if (this.observingChannelNumber == null) {
            }
            return this.observingChannelNumber != null
                    && this.observingChannelNumber.intValue() == endPoint.getId().getChannelNumber();
        } finally {
            this.observingLock.unlock();
        }
    }

    /**
     * Without an end point the state is reset to ZERO and IllegalStateException is thrown.
     * Otherwise any current observation is stopped first; because ZERO.equals(null) is false, the
     * very first call also sends ObserveStop. The ReentrantLock lets the nested unobserveEndPoint
     * take observingLock again.
     */
    void observeEndPoint(final EndPointImpl endPoint) throws ExecutionException, InterruptedException {
        final EndPointImpl ep = (EndPointImpl) getEndPoint();
        if (ep == null) {
            this.observingLock.lock();
            try {
                if (!ZERO.equals(this.observingChannelNumber)) {
                    this.observingChannelNumber = ZERO;
                    this.observingCondition.signalAll();
                }
            } finally {
                this.observingLock.unlock();
            }
            throw new IllegalStateException("Operator does not have an end-point");
        }
        this.observingLock.lock();
        try {
            if (!ZERO.equals(this.observingChannelNumber)) {
                unobserveEndPoint();
            }

            // The reply is awaited without a timeout while observingLock is held, so other observe
            // calls on this operator wait too; the channel is recorded only if the first message
            // is a CommandAck.
            final List<Message> resp = send(new ObserveStart(endPoint.getId().getChannelNumber())).get();
            if (resp.isEmpty() || !(resp.get(0) instanceof CommandAck)) {
                throw new IllegalStateException("Cannot observe end point");
            }
            this.observingChannelNumber = Integer.valueOf(endPoint.getId().getChannelNumber());
            this.observingCondition.signalAll();
        } finally {
            this.observingLock.unlock();
        }
    }

    /**
     * With no end point the state is reset and no message is sent. Otherwise ObserveStop is sent
     * and, once any reply arrives, the state becomes ZERO whatever that reply contains.
     */
    void unobserveEndPoint() throws ExecutionException, InterruptedException {
        final EndPointImpl ep = (EndPointImpl) getEndPoint();
        if (ep == null) {
            this.observingLock.lock();
            try {
                if (!ZERO.equals(this.observingChannelNumber)) {
                    this.observingChannelNumber = ZERO;
                    this.observingCondition.signalAll();
                }
            } finally {
                this.observingLock.unlock();
            }
            return;
        }
        this.observingLock.lock();
        try {
            if (ZERO.equals(this.observingChannelNumber)) {
                return;
            }

            final List<Message> resp = send(new ObserveStop()).get();
            if (!resp.isEmpty() && !(resp.get(0) instanceof CommandAck)) {
            }
            this.observingChannelNumber = ZERO;
            this.observingCondition.signalAll();
        } finally {
            this.observingLock.unlock();
        }
    }

    /**
     * Like unobserveEndPoint, but a reply not received in time returns false and leaves the
     * recorded channel unchanged.
     */
    boolean unobserveEndPoint(final long timeout, final TimeUnit unit) throws ExecutionException, InterruptedException {
        final EndPointImpl ep = (EndPointImpl) getEndPoint();
        if (ep == null) {
            this.observingLock.lock();
            try {
                if (!ZERO.equals(this.observingChannelNumber)) {
                    this.observingChannelNumber = ZERO;
                    this.observingCondition.signalAll();
                }
            } finally {
                this.observingLock.unlock();
            }
            return true;
        }
        this.observingLock.lock();
        try {
            if (ZERO.equals(this.observingChannelNumber)) {
                return true;
            }

            final List<Message> resp = send(new ObserveStop()).get(timeout, unit);
            if (!resp.isEmpty() && !(resp.get(0) instanceof CommandAck)) {
            }
            this.observingChannelNumber = ZERO;
            this.observingCondition.signalAll();
        } catch (final TimeoutException e) {
            return false;
        } finally {
            this.observingLock.unlock();
        }
        return true;
    }

    /**
     * The main connection's sleep is handled by ConnectionImpl; a separate connection sleeps on
     * KeepAlive's condition, which connectionClosed signals to end the sleep early.
     */
    void sleepWhileConnected(final long milliseconds) throws InterruptedException {
        if (getConnection().isMainConnection(this.modapiConnection)) {
            getConnection().sleepWhileConnected(milliseconds);
        } else {
            this.keepAlive.sleepWhileConnected(milliseconds);
        }
    }

    /**
     * Checks only this operator's modapi connection, not the parent connection.
     */
    void throwIOEIfClosed() throws IOException {
        if (!this.modapiConnection.isOpen()) {
            throw new IOException(LOGGER.format(LogMessages.CI0139));
        }
    }

    /**
     * Pings a separate modapi connection about every 30 s until it closes, and on close marks the
     * operator inactive and wakes any sleeper.
     */
    private class KeepAlive implements Runnable, ConnectionListener {
        private final Lock sleepLock = new ReentrantLock();

        private final Condition sleepCondition = this.sleepLock.newCondition();

        private static final long REFRESH_PERIOD_MS = 30000;

        @Override
        public void run() {
            // Starting one second in the past makes the first pass ping at once.
            long nextRefresh = System.currentTimeMillis() - 1000;
            final Random jitter = new Random();
            while (OperatorImpl.this.modapiConnection.isOpen()) {
                if (System.currentTimeMillis() > nextRefresh) {
                    // Logged as 1 when the ping was answered within SHORT_TIME seconds and 0
                    // otherwise.
                    int state = 0;

                    try {
                        OperatorImpl.this.modapiConnection.send(new Ping()).get(SHORT_TIME, TimeUnit.SECONDS);
                        state = 1;
                    } catch (final InterruptedException e) {
                        LOGGER.log(OperatorImpl.this.modapiConnection.isOpen() ? Level.INFO : Level.FINER, e,
                                LogMessages.CI0107);
                    } catch (final ExecutionException e) {
                        // An EOFException cause closes the connection and ends the loop; other
                        // failures are only logged and the next ping follows after the usual
                        // period.
                        if (e.getCause() instanceof EOFException) {
                            LOGGER.log(OperatorImpl.this.modapiConnection.isOpen() ? Level.INFO : Level.FINER,
                                    LogMessages.CI0125);
                            OperatorImpl.this.modapiConnection.close();
                            break;
                        }
                        LOGGER.log(OperatorImpl.this.modapiConnection.isOpen() ? Level.INFO : Level.FINER, e,
                                LogMessages.CI0107);
                    } catch (final TimeoutException e) {
                        LOGGER.log(OperatorImpl.this.modapiConnection.isOpen() ? Level.INFO : Level.FINER, e,
                                LogMessages.CI0107);
                    }

                    // The next delay is 30,000 ms shifted by -7,500 to +7,500 ms: nextInt(15001)
                    // yields 0 to 15000, so the delay lies from 22,500 to 37,500 ms; it is logged
                    // in whole seconds and then turned into an absolute time.
                    nextRefresh = REFRESH_PERIOD_MS - 7500 + jitter.nextInt(15001);
                    LOGGER.log(Level.FINE, LogMessages.CI0130, nextRefresh / 1000, state);
                    nextRefresh += System.currentTimeMillis();
                } else {
                    try {
                        // Calls KeepAlive's own sleepWhileConnected; a close signal or the
                        // deadline ends the sleep, and the loop re-checks both the connection and
                        // the time. An interrupt is logged and the loop goes on.
                        sleepWhileConnected(nextRefresh - System.currentTimeMillis());
                    } catch (InterruptedException e) {
                        LOGGER.log(!OperatorImpl.this.modapiConnection.isOpen() ? Level.FINE : Level.INFO, e);
                    }
                }
            }
        }

        /**
         * A zero or negative duration returns at once, and the wait can end early on a signal,
         * which is why run re-checks the time.
         */
        void sleepWhileConnected(final long milliseconds) throws InterruptedException {
            this.sleepLock.lock();
            try {
                this.sleepCondition.await(milliseconds, TimeUnit.MILLISECONDS);
            } finally {
                this.sleepLock.unlock();
            }
        }

        @Override
        public void connectionOpened(final ConnectionEvent evt) {
        }

        /**
         * Takes sleepLock so the signal reaches a sleeper waiting in sleepWhileConnected; after
         * waking, run sees the closed connection and stops.
         */
        @Override
        public void connectionClosed(final ConnectionEvent evt) {
            this.sleepLock.lock();
            try {
                OperatorImpl.this.setProperty("active", Boolean.FALSE);
                OperatorImpl.this.updateDynamicVerbs();
                OperatorImpl.this.modapiConnection.close();
                this.sleepCondition.signalAll();
            } finally {
                this.sleepLock.unlock();
            }
        }

    }
}
