/*
 * Models an operator's own conference on a MODAPI connection and adds a MAKE_CALL operation that
 * dials out and puts the new call into this conference. The performer map is the base performers
 * plus MAKE_CALL, and a static block registers it for this class with ConnectionImpl. The
 * constructor seeds default descriptor and state properties, marks the conference as an operator
 * conference, then applies the initial status events through statusUpdate. MAKE_CALL picks a port
 * group or a reserved channel on the caller's thread, then hands a task to the connection. That
 * task accesses a channel, dials it, waits for the end-point to appear and become established,
 * places it in the conference, applies flags, hold and properties, and releases the channel if any
 * step fails. Adding an end-point marks the conference active and registers it as a connection
 * child, and removing the last one marks it inactive.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.ConferenceCallFlow;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.MediaResourcePool;
import com.jaltatia.conferencing.api.acp.control.MediaSource;
import com.jaltatia.conferencing.api.acp.control.MessageSet;
import com.jaltatia.conferencing.api.acp.control.ParticipantCodeGroup;
import com.jaltatia.conferencing.api.acp.control.PropertyType;
import com.jaltatia.conferencing.api.acp.control.RecordParticipantNameMode;
import com.jaltatia.conferencing.api.acp.control.RecordPlaybackServer;
import com.jaltatia.conferencing.api.acp.control.Room;
import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.States;
import com.jaltatia.conferencing.api.acp.control.exceptions.OperationExecutionException;
import com.jaltatia.conferencing.api.acp.control.operations.MakeCall;
import com.jaltatia.conferencing.api.acp.control.operations.ModifyDetails;
import com.jaltatia.conferencing.api.acp.control.operations.Operation;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;
import com.jaltatia.conferencing.api.asn1.stream.events.ASN1Event;
import com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag;
import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.messages.AccessChannel;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelAccessed;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelDial;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelHangup;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelPutOnHold;
import com.jaltatia.conferencing.api.modapi.protocol.messages.CommandAck;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlaceChannelInConference;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ReleaseChannel;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SetChannelFlags;
import com.jaltatia.conferencing.api.modapi.protocol.types.AccessChannelMode;
import com.jaltatia.conferencing.api.modapi.protocol.types.ChannelFlag;
import com.jaltatia.conferencing.api.modapi.protocol.types.ChannelState;
import com.jaltatia.conferencing.api.modapi.protocol.types.ChannelSubState;
import com.jaltatia.conferencing.impl.acp.common.DefaultPerformer;
import com.jaltatia.conferencing.impl.acp.common.InnerConferencingObject;
import com.jaltatia.conferencing.impl.acp.common.Performer;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Unlike a subconference, an operator conference becomes active or inactive only as end-points
 * arrive and leave.
 */
public class OperatorConferenceImpl
    extends BaseConferenceImpl
{
    private static final Logger LOGGER = Logger.getLogger(OperatorConferenceImpl.class);

    /**
     * End-points are the only child class passed to the base class.
     */
    private static final Class[] CHILD_CLASS_ARRAY = new Class[] {
        EndPoint.class
    };

    /**
     * Number of seconds to wait for each MODAPI reply, for the end-point polling window, and for
     * the end-point to turn active.
     */
    private static final long SHORT_TIME = 10;

    /**
     * Number of seconds to wait while the dialled call is still being set up. This allows for a
     * callee who is slow to answer.
     */
    private static final long LONG_TIME = 300;

    /**
     * Adds MAKE_CALL, restricted to operator security level, to the base performers. The same map
     * is handed to every instance and registered for the class.
     */
    private static final Map<Verb, Performer<BaseConferenceImpl, ?>> PERFORMERS = DefaultPerformer.buildPerformerMap(BASE_PERFORMERS,
        new ActiveSecPerformer<BaseConferenceImpl, MakeCall>(Verb.MAKE_CALL, StdSecPerformer.SecLevel.OPERATOR)
        {
            // Enabled only if the base security check passes and the caller is an OperatorImpl
            // whose operator conference number equals this conference's number. For example, an
            // operator whose conference number is 7 can make calls only from conference 7; any
            // other kind of authentication is refused.
            @Override
            public boolean checkEnabledFor(final BaseConferenceImpl instance, final CPAuthentication authentication)
            {
                if (!super.checkEnabledFor(instance, authentication))
                {
                    return false;
                }
                if (authentication instanceof OperatorImpl)
                {
                    final OperatorImpl operator = (OperatorImpl)authentication;
                    return (instance.getId().getConferenceNumber() == operator.getOperatorConferenceNumber());
                }
                return false;
            }

            // Only pool selection runs on the caller's thread. The dialling runs in a task
            // submitted to the connection, and that task's Future is stored on the operation, so
            // the end-point or the failure reaches the caller through that Future.
            @Override
            public void perform(final MakeCall operation, final CPAuthentication authentication, final BaseConferenceImpl instance)
            {
                final String number = operation.getDestination();
                MediaResourcePool resourcePool = operation.getMediaResourcePool();
                // A pool the caller may not use is logged and the method returns without calling
                // operation.set.
                if (resourcePool != null && !resourcePool.isPermitted(authentication))
                {
                    LOGGER.log(Level.WARNING, LogMessages.UCI0002, resourcePool.getName());
                    return;
                }

                final ConnectionImpl connection = instance.getConnection();
                if (resourcePool == null)
                {
                    // The connection's default pool is used when none was given, and it may still
                    // be null.
                    resourcePool = connection.findDefaultMediaResourcePool();
                }
                final String portGroup;
                final boolean specialMediaResource;
                final int dialChannelNumber;
                if (resourcePool != null)
                {
                    portGroup = resourcePool.getName();
                    specialMediaResource = resourcePool.isSpecialResource();
                    // A special resource reserves one specific free channel now, before the task
                    // is submitted. An ordinary pool leaves the choice of channel to the server,
                    // so 0 is only a placeholder there.
                    if (specialMediaResource)
                    {
                        try
                        {
                            dialChannelNumber = ((MediaResourcePoolImpl)resourcePool).getFreeChannel(true, connection);
                        }
                        catch (ExecutionException e)
                        {
                            // Not getting a free channel is logged and the method returns without
                            // calling operation.set.
                            LOGGER.log(Level.WARNING, LogMessages.OCI0001);
                            return;
                        }
                    }
                    else
                    {
                        dialChannelNumber = 0;
                    }
                }
                else
                {
                    // With no pool at all, the server is asked for the next available channel in
                    // the port group named "default".
                    portGroup = "default";
                    specialMediaResource = false;
                    dialChannelNumber = 0;
                }

                operation.set(connection.submit(new Callable<EndPoint>()
                {
                    public EndPoint call()
                        throws Exception
                    {

                        connection.removePhantomOperator(authentication);

                        LOGGER.log(Level.INFO, LogMessages.OCI0002, new Object[] {operation, instance});

                        final AccessChannel accessChannel;
                        // A special resource accesses exactly the reserved channel number.
                        // Otherwise the server picks the next available channel in the port group.
                        if (specialMediaResource)
                        {
                            LOGGER.log(Level.FINE, LogMessages.OCI0003, new Object[] {dialChannelNumber, portGroup});
                            accessChannel = new AccessChannel(dialChannelNumber);
                        }
                        else
                        {
                            LOGGER.log(Level.FINE, LogMessages.OCI0004, portGroup);
                            accessChannel = new AccessChannel(AccessChannelMode.NEXT_AVAILABLE_FROM_PORT_GROUP);
                            accessChannel.setPortGroup(portGroup);
                        }

                        // Each send returns a Future of the reply messages, and each is awaited
                        // for up to SHORT_TIME seconds, so a TimeoutException ends the task. This
                        // first wait sits outside the release handling below because no channel
                        // number is known yet.
                        List<Message> resp = instance.send(authentication, accessChannel).get(SHORT_TIME, TimeUnit.SECONDS);

                        // The first reply must be ChannelAccessed. An empty reply or any other
                        // message ends the task with "Media resource pool is empty".
                        if (!resp.isEmpty() && resp.get(0) instanceof ChannelAccessed)
                        {
                            final ChannelAccessed channelAccessed = (ChannelAccessed)resp.get(0);
                            LOGGER.log(Level.FINE, LogMessages.UCI0013, channelAccessed);
                            final int channelNumber = channelAccessed.getChannelNumber();

                            try
                            {
                                // Every path out of the try, including the rethrow, passes through
                                // the finally that calls unwatchChannel, so the watch lasts only
                                // as long as this call attempt.
                                connection.watchChannel(channelNumber);

                                LOGGER.log(Level.INFO, LogMessages.OCI0005, new Object[] {channelNumber, authentication, number});

                                final ChannelDial cmd = new ChannelDial();
                                cmd.setDialString(number);
                                cmd.setChannelNumber(channelNumber);
                                cmd.setAppend(false);
                                // Only NAME and ORGANIZATION_NAME go into the dial command, and a
                                // null value is sent as an empty string. All requested end-point
                                // properties are applied again later through ModifyDetails.
                                for (final Map.Entry<String, Object> entry : operation.getEndPointProperties().entrySet())
                                {
                                    final String property = entry.getKey();
                                    if (EndPoint.NAME.equals(property))
                                    {
                                        cmd.setChannelName((String)(entry.getValue() == null ? "" : entry.getValue()));
                                    }
                                    else if (EndPoint.ORGANIZATION_NAME.equals(property))
                                    {
                                        cmd.setChannelCompany((String)(entry.getValue() == null ? "" : entry.getValue()));
                                    }
                                }

                                resp = instance.send(authentication, cmd).get(SHORT_TIME, TimeUnit.SECONDS);
                                // Dialling must be acknowledged with a CommandAck. Any other reply
                                // throws an IOException, which the catch below turns into a
                                // channel release.
                                if (!resp.isEmpty() && resp.get(0) instanceof CommandAck)
                                {
                                    EndPointImpl endPoint;
                                    endPoint = null;

                                    // Poll until the dialled channel shows up as an end-point
                                    LOGGER.log(Level.FINER, LogMessages.UCI0016);
                                    // Polls every 25 ms, for up to SHORT_TIME seconds, until the
                                    // connection has an end-point for the channel. The count is
                                    // used only in log messages, so at most about 400 polls are
                                    // made if each lookup is instant.
                                    final long giveup = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(SHORT_TIME);
                                    long count = 0;
                                    while (giveup > System.currentTimeMillis())
                                    {
                                        endPoint = connection.lookupEndPoint(channelNumber);
                                        if (endPoint != null)
                                        {
                                            break;
                                        }
                                        LOGGER.log(Level.FINER, LogMessages.UCI0017, count);
                                        connection.sleepWhileConnected(25);
                                        ++count;
                                    }

                                    // The channel never turned into an end-point within the
                                    // window, so the call counts as rejected and the catch
                                    // releases the channel.
                                    if (endPoint == null)
                                    {
                                        throw new OperationExecutionException("Call was rejected");
                                    }

                                    // The end-point's MODAPI state lock is held from here until
                                    // the method returns. awaitNanos on its condition gives up the
                                    // lock while waiting, and the finally unlocks it on every
                                    // exit.
                                    endPoint.getModapiStateLock().lock();
                                    try
                                    {
                                        // awaitNanos returns the time left, so the loop ends with
                                        // a rejection once that reaches zero. It also ends early
                                        // through throwIOEIfClosed if the connection closes during
                                        // the wait.
                                        long nanosTimeout = TimeUnit.SECONDS.toNanos(SHORT_TIME);
                                        while (!endPoint.isModapiStateActive())
                                        {
                                            connection.throwIOEIfClosed(authentication);
                                            if (nanosTimeout <= 0L)
                                            {
                                                throw new OperationExecutionException("Call was rejected");
                                            }
                                            nanosTimeout = endPoint.getModapiStateChanged().awaitNanos(nanosTimeout);
                                        }

                                        // Waits up to LONG_TIME seconds while the call is active
                                        // and still establishing. If the state stops being active,
                                        // the loop ends at once and the checks below decide what
                                        // happens.
                                        nanosTimeout = TimeUnit.SECONDS.toNanos(LONG_TIME);
                                        while (endPoint.isModapiStateActive() && endPoint.isModapiStateEstablishing())
                                        {
                                            connection.throwIOEIfClosed(authentication);
                                            if (nanosTimeout <= 0L)
                                            {
                                                LOGGER.log(Level.WARNING, LogMessages.OI0010, new Object[] {channelNumber, number});
                                                throw new OperationExecutionException(LOGGER.format(LogMessages.OI0010, new Object[] {channelNumber, number}));
                                            }
                                            nanosTimeout = endPoint.getModapiStateChanged().awaitNanos(nanosTimeout);
                                        }

                                        // An established call that is still operator-originated
                                        // with the dial in progress counts as a failed call. The
                                        // hangup is sent without waiting for its reply before the
                                        // failure is thrown.
                                        if (endPoint.isModapiStateEstablished() &&
                                            ChannelState.CP_OPERORIG.equals(endPoint.getModapiState()) &&
                                            ChannelSubState.SS_DIAL_INPROGRESS.equals(endPoint.getModapiSubState()))
                                        {
                                            instance.send(authentication, new ChannelHangup(channelNumber));
                                            LOGGER.log(Level.WARNING, LogMessages.OI0011, number);
                                            throw new OperationExecutionException(LOGGER.format(LogMessages.OI0011, number));
                                        }

                                        // The channel is placed into the conference whose number
                                        // comes from this instance's id.
                                        final int confNumber = instance.getId().getConferenceNumber();
                                        final PlaceChannelInConference pcic = new PlaceChannelInConference(channelNumber, confNumber);
                                        resp = instance.send(authentication, pcic)
                                            .get(SHORT_TIME, TimeUnit.SECONDS);
                                        // After the first placement is acknowledged, the same
                                        // message is sent a second time, and that second reply
                                        // must be a CommandAck or an IOException is thrown. If the
                                        // first reply is not an ack, only a warning is logged and
                                        // the flags and hold steps still run.
                                        if (!resp.isEmpty() && resp.get(0) instanceof CommandAck)
                                        {
                                            LOGGER.log(Level.FINER, LogMessages.UCI0023);
                                            resp = instance.send(authentication, pcic).get(SHORT_TIME, TimeUnit.SECONDS);
                                            final Object reply = resp.isEmpty() ? null : resp.get(0);
                                            LOGGER.log(Level.INFO, LogMessages.UCI0024, new Object[] {reply, confNumber});
                                            if (resp.isEmpty() || !(resp.get(0) instanceof CommandAck))
                                            {
                                                LOGGER.log(Level.WARNING, LogMessages.UCI0025, new Object[] {endPoint, instance, reply, confNumber});
                                                throw new IOException(LOGGER.format(LogMessages.UCI0025, new Object[] {endPoint, instance, reply, confNumber}));
                                            }
                                        }
                                        else
                                        {
                                            LOGGER.log(Level.WARNING, LogMessages.UCI0022, new Object[] {endPoint, instance, resp, confNumber});
                                        }

                                        // Gathers MUTED, SILENCED, MODERATOR and
                                        // CONFERENCING_PROVIDER_LINK into one SetChannelFlags
                                        // message with each flag set to true. Other states are
                                        // ignored here, and HELD is handled on its own below.
                                        final SetChannelFlags flags = new SetChannelFlags(channelNumber);
                                        boolean sendFlags = false;
                                        for (final State state : operation.getEndPointStates())
                                        {
                                            if (States.MUTED.equals(state))
                                            {
                                                flags.setValue(ChannelFlag.MUTED, Boolean.TRUE);
                                                sendFlags = true;
                                            }
                                            else if (States.SILENCED.equals(state))
                                            {
                                                flags.setValue(ChannelFlag.SILENCED, Boolean.TRUE);
                                                sendFlags = true;
                                            }
                                            else if (States.MODERATOR.equals(state))
                                            {
                                                flags.setValue(ChannelFlag.MODERATOR, Boolean.TRUE);
                                                sendFlags = true;
                                            }
                                            else if (States.CONFERENCING_PROVIDER_LINK.equals(state))
                                            {
                                                flags.setValue(ChannelFlag.VIRTUAL_LINK_LINE, Boolean.TRUE);
                                                sendFlags = true;
                                            }
                                        }
                                        // The flags and hold requests are both sent before either
                                        // reply is awaited, so they are in flight at the same
                                        // time. Their replies are then checked with flags first.
                                        final Future<List<Message>> setFlagsFuture;
                                        if (sendFlags)
                                        {
                                            setFlagsFuture = instance.send(authentication, flags);
                                        }
                                        else
                                        {
                                            setFlagsFuture = null;
                                        }
                                        final Future<List<Message>> setHoldFuture;
                                        if (operation.getEndPointStates().contains(States.HELD))
                                        {
                                            // The hold type is the connection's default media
                                            // source's type. It is replaced by the conference's
                                            // media source type when that source is a
                                            // MediaSourceImpl.
                                            int source = connection.getDefaultMediaSource().getModapiHoldType();
                                            final MediaSource confSource = instance.getMediaSource();
                                            if (confSource != null && confSource instanceof MediaSourceImpl)
                                            {
                                                source = ((MediaSourceImpl)confSource).getModapiHoldType();
                                            }
                                            setHoldFuture = instance.send(authentication, new ChannelPutOnHold(channelNumber, source));
                                        }
                                        else
                                        {
                                            setHoldFuture = null;
                                        }
                                        if (setFlagsFuture != null)
                                        {
                                            resp = setFlagsFuture.get(SHORT_TIME, TimeUnit.SECONDS);
                                            if (resp.isEmpty() || !(resp.get(0) instanceof CommandAck))
                                            {
                                                LOGGER.log(Level.WARNING, LogMessages.OCI0008, new Object[] {instance, resp});
                                                throw new IOException("Could not apply end-point states: " + resp);
                                            }
                                        }
                                        if (setHoldFuture != null)
                                        {
                                            resp = setHoldFuture.get(SHORT_TIME, TimeUnit.SECONDS);
                                            if (resp.isEmpty() || !(resp.get(0) instanceof CommandAck))
                                            {
                                                LOGGER.log(Level.WARNING, LogMessages.OCI0009, new Object[] {instance, resp});
                                                throw new IOException("Could not put end-point on hold: " + resp);
                                            }
                                        }

                                        // Validation is turned off, and every requested end-point
                                        // property is applied to the new end-point while the state
                                        // lock is still held.
                                        final ModifyDetails modifyDetails = endPoint.getConnection().getOperationFactory().newModifyDetails();
                                        modifyDetails.setValidating(false);
                                        modifyDetails.setPropertyValues(operation.getEndPointProperties());
                                        endPoint.execute((Operation)modifyDetails);

                                        LOGGER.log(Level.INFO, LogMessages.OCI0011, new Object[] {instance, endPoint});

                                        return endPoint;

                                    }
                                    finally
                                    {
                                        endPoint.getModapiStateLock().unlock();
                                    }
                                }
                                else
                                {
                                    LOGGER.log(Level.WARNING, LogMessages.OCI0006, new Object[] {number, resp});
                                    throw new IOException(LOGGER.format(LogMessages.OCI0006, new Object[] {number, resp}));
                                }
                            }
                            catch (Exception e)
                            {
                                // Any failure after the channel was accessed releases it through
                                // the connection. If the release is acknowledged, the original
                                // exception is rethrown. Otherwise an IOException that carries the
                                // original as its cause is thrown. A timeout while waiting for the
                                // release reply is thrown instead of the original exception.
                                LOGGER.log(Level.FINE, LogMessages.OI0007, new Object[] {channelNumber, instance});

                                resp = connection.send(authentication, new ReleaseChannel(channelNumber)).get(SHORT_TIME, TimeUnit.SECONDS);
                                if (!resp.isEmpty() && resp.get(0) instanceof CommandAck)
                                {
                                    throw e;
                                }

                                LOGGER.log(Level.WARNING, LogMessages.OI0008, new Object[] {channelNumber, resp});

                                final IOException ioe = new IOException(LOGGER.format(LogMessages.OI0008, new Object[] {channelNumber, resp}));
                                ioe.initCause(e);
                                throw ioe;
                            }
                            finally
                            {
                                connection.unwatchChannel(channelNumber);
                            }
                        }
                        else
                        {
                            throw new IOException("Media resource pool is empty");
                        }
                    }
                }));
            }
        }
    );

    /**
     * Registers the performer map with ConnectionImpl when the class is loaded, which comes before
     * any instance can be created.
     */
    static
    {
        ConnectionImpl.registerChildClassPerformers(OperatorConferenceImpl.class, PERFORMERS);
    }

    /**
     * The default name is "Operator Conference #" followed by the operator number that the
     * connection derives from the conference number. Other defaults include five empty custom
     * fields, no participant limit (Integer.MAX_VALUE) and ACTIVE set to false.
     */
    public OperatorConferenceImpl(final ConnectionImpl connection, final int modapiConferenceNumber, final Collection<ASN1Event> status)
    {
        super(connection,
            modapiConferenceNumber,
            status,
            CHILD_CLASS_ARRAY, PERFORMERS,
            InnerConferencingObject.def(PropertyType.DESCRIPTOR, NAME, String.class, "Operator Conference #" + connection.getOperatorNumberFromConferenceNumber(modapiConferenceNumber)),
            InnerConferencingObject.def(PropertyType.DESCRIPTOR, INTER_CONFERENCING_PROVIDER_ID, String.class, ""),
            InnerConferencingObject.def(PropertyType.DESCRIPTOR, CONFEREE_CODES, Set.class, Collections.emptySet()),
            InnerConferencingObject.def(PropertyType.DESCRIPTOR, MODERATOR_CODES, Set.class, Collections.emptySet()),
            InnerConferencingObject.def(PropertyType.DESCRIPTOR, PARTICIPANT_CODES, Set.class, Collections.emptySet()),
            InnerConferencingObject.def(PropertyType.DESCRIPTOR, BILLING_CODE, String.class, ""),
            InnerConferencingObject.def(PropertyType.DESCRIPTOR, BILLING_CONFERENCE_ID, String.class, ""),
            InnerConferencingObject.def(PropertyType.DESCRIPTOR, CONFIRMATION_CODE, String.class, ""),
            // Call Type
            InnerConferencingObject.def(PropertyType.DESCRIPTOR, CALL_FLOW, ConferenceCallFlow.class, ConferenceCallFlowImpl.SCAN),
            InnerConferencingObject.def(PropertyType.DESCRIPTOR, CUSTOM_FIELDS, List.class, Arrays.asList(new String[] {"", "", "", "", ""})),
            InnerConferencingObject.def(PropertyType.DESCRIPTOR, NOTES, String.class, ""),
            InnerConferencingObject.def(PropertyType.DESCRIPTOR, ACCOUNT_NUMBER, String.class, ""),
            InnerConferencingObject.def(PropertyType.DESCRIPTOR, CROSS_REFERENCE, String.class, ""),
            InnerConferencingObject.def(PropertyType.DESCRIPTOR, MEDIA_SOURCE, MediaSource.class, connection.getNullMediaSource()),
            InnerConferencingObject.def(PropertyType.STATE, Conference.ACTIVE, Boolean.class, Boolean.FALSE),
            InnerConferencingObject.def(PropertyType.DESCRIPTOR, PARTICIPANT_ENTRY_ANNOUNCER, Conference.ParticipantAnnouncer.class, ParticipantAnnouncerImpl.NONE),
            InnerConferencingObject.def(PropertyType.DESCRIPTOR, PARTICIPANT_EXIT_ANNOUNCER, Conference.ParticipantAnnouncer.class, ParticipantAnnouncerImpl.NONE),
            InnerConferencingObject.def(PropertyType.STATE, Conference.PARENT_CONFERENCE, Conference.class, null),
            InnerConferencingObject.def(PropertyType.STATE, START_TIME, Date.class, null),
            InnerConferencingObject.def(PropertyType.MUTABLE_STATE, HELP_QUEUE_JOIN_TIME, Date.class, null),
            InnerConferencingObject.def(PropertyType.DESCRIPTOR, MESSAGE_SET, MessageSet.class, MessageSetImpl.PROMPT_SET_1),
            InnerConferencingObject.def(PropertyType.DESCRIPTOR, PARTICIPANT_CODE_GROUP, ParticipantCodeGroup.class, connection.lookupReservationGroup(0)),
            InnerConferencingObject.def(PropertyType.DESCRIPTOR, INITIAL_CALL_LIST_URI, String.class, ""),
            InnerConferencingObject.def(PropertyType.DESCRIPTOR, SCHEDULED_START_DATETIME, Date.class, null),
            InnerConferencingObject.def(PropertyType.DESCRIPTOR, SCHEDULED_END_DATETIME, Date.class, null),
            InnerConferencingObject.def(PropertyType.DESCRIPTOR, MAX_NUMBER_OF_PARTICIPANTS, Integer.class, Integer.MAX_VALUE),
            InnerConferencingObject.def(PropertyType.DESCRIPTOR, NAME_RECORD_PLAY_MODE, RecordParticipantNameMode.class, RecordParticipantNameModeImpl.OFF),
            InnerConferencingObject.def(PropertyType.STATE, ROOM, Room.class, null),
            InnerConferencingObject.def(PropertyType.STATE, RECORD_PLAYBACK_SERVER, RecordPlaybackServer.class)
        );
        
        // The OPERATOR state is set before the initial status is applied. That status is passed as
        // the delta, with no current snapshot.
        setState(States.OPERATOR, true);
        statusUpdate(status, null);
    }

    /**
     * Uses only the delta, and the current collection is ignored. Each event is cast to
     * PrimitiveTag, so an event of any other type throws ClassCastException. All changes are
     * collected into one map and applied with a single setProperties call, which is empty when the
     * delta is null.
     */
    @Override
    void statusUpdate(final Collection<ASN1Event> delta, final Collection<ASN1Event> current)
    {
        final Map<String, Object> changes = new HashMap<String, Object>();

        if (null != delta)
        {
            for (final ASN1Event event : delta)
            {
                final PrimitiveTag primitive = (PrimitiveTag)event;

                handleStatusUpdate(changes, primitive);
            }
        }

        setProperties(changes);
    }

    /**
     * When the conference is inactive, adding an end-point marks it active and adds it to the
     * connection as a Conference child. Adding to a conference that is already active does nothing
     * more than the base class.
     */
    @Override
    public void addEndPoint(EndPoint endPoint)
    {
        super.addEndPoint(endPoint);

        if (!isActive())
        {
            setProperty(Conference.ACTIVE, Boolean.TRUE);

            getConnection().addChild(Conference.class, this);
        }
    }

    /**
     * When the last end-point leaves, ACTIVE turns false. The conference is not removed from the
     * connection's children here.
     */
    @Override
    public void removeEndPoint(EndPoint endPoint)
    {
        super.removeEndPoint(endPoint);

        if (getEndPoints().isEmpty())
        {
            setProperty(Conference.ACTIVE, Boolean.FALSE);
        }
    }

    /**
     * An operator conference is always reported as a top-level conference.
     */
    @Override
    boolean isSubconference()
    {
        return false;
    }
}
