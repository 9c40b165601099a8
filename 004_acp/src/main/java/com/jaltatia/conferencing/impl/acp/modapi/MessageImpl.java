/*
 * Represents one numbered annunciator message on a bridge connection and turns operations on it
 * into protocol commands. A static table maps each supported verb to a performer: renaming sends a
 * ModifyPrompt, starting recording or playback sends a RecordPrompt or PlayPrompt, and both stops
 * send StopPromptPlayRecord. Each performer submits a callable to the connection and hands the
 * returned result to the operation through set. The callable sends the command, waits up to
 * SHORT_TIME seconds for the replies, and updates the message's properties or mode states only
 * when the first reply is a CommandAck. Enable checks on RECORDING_MODE and PLAYBACK_MODE make
 * each start and its stop alternate.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.Message;
import com.jaltatia.conferencing.api.acp.control.PropertyType;
import com.jaltatia.conferencing.api.acp.control.RecordPlaybackServer;
import com.jaltatia.conferencing.api.acp.control.States;
import com.jaltatia.conferencing.api.acp.control.exceptions.OperationExecutionException;
import com.jaltatia.conferencing.api.acp.control.operations.ModifyDetails;
import com.jaltatia.conferencing.api.acp.control.operations.PlaybackModeStart;
import com.jaltatia.conferencing.api.acp.control.operations.PlaybackModeStop;
import com.jaltatia.conferencing.api.acp.control.operations.RecordingModeStart;
import com.jaltatia.conferencing.api.acp.control.operations.RecordingModeStop;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;
import com.jaltatia.conferencing.api.modapi.protocol.messages.CommandAck;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ModifyPrompt;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlayPrompt;
import com.jaltatia.conferencing.api.modapi.protocol.messages.RecordPrompt;
import com.jaltatia.conferencing.api.modapi.protocol.messages.StopPromptPlayRecord;
import com.jaltatia.conferencing.impl.acp.common.DefaultMessageImpl;
import com.jaltatia.conferencing.impl.acp.common.DefaultPerformer;
import com.jaltatia.conferencing.impl.acp.common.InnerConferencingObject;
import com.jaltatia.conferencing.impl.acp.common.Performer;
import com.jaltatia.conferencing.impl.acp.modapi.types.URIResourceTypes;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Provides a message implementation, and takes care of mapping any protocol
 * commands implied in the operation of updating resource properties.
 *
 */
public class MessageImpl
        extends
        DefaultMessageImpl<MessageImpl, AnnunciatorMessageId, ConnectionImpl> {
    private final static Logger LOGGER = Logger.getLogger(MessageImpl.class);

    /**
     * Bound, in seconds, on the wait for the reply list returned by send, used both in the rename
     * callable and in MessageCallable.call; every command sent from this class shares the same
     * limit.
     */
    private static final long SHORT_TIME = 10;

    /**
     * Verb-to-performer table shared by every message instance; it is passed to the superclass by
     * the constructor and registered with ConnectionImpl in the static block. All five entries use
     * OPERATOR for both security levels, and the last flag is true for the four mode verbs but
     * false for MODIFY_DETAILS.
     */
    private static final Map<Verb, Performer<MessageImpl, ?>> PERFORMERS = DefaultPerformer
            .buildPerformerMap(
                    new StdSecPerformer<MessageImpl, ModifyDetails>(
                            Verb.MODIFY_DETAILS, StdSecPerformer.SecLevel.OPERATOR,
                            StdSecPerformer.SecLevel.OPERATOR, false, true, false) {
                        // Checks the requested properties synchronously, then submits the rename
                        // as a callable and stores what submit returns on the operation; the
                        // ModifyPrompt exchange and the property update happen inside that
                        // callable, not within this method.
                        @Override
                        public void perform(ModifyDetails operation,
                                final CPAuthentication authentication,
                                final MessageImpl instance) {
                            // preflight checks
                            final Set<String> invalidProperties = new HashSet<String>();
                            // Collects every key other than Message.NAME; for a map holding NAME
                            // and one other key, the set ends up with just that other key.
                            for (final Map.Entry<String, Object> entry : operation
                                    .getPropertyValues().entrySet()) {
                                final String name = entry.getKey();
                                if (!Message.NAME.equals(name)) {
                                    invalidProperties.add(name);
                                }
                            }

                            // Unknown properties abort the operation only when it is validating;
                            // otherwise they are ignored and only a NAME entry, if present, is
                            // acted upon.
                            if (invalidProperties.size() != 0
                                    && operation.isValidating()) {
                                // The message is formatted from MI0009 with this message and the
                                // rejected names, and the exception is thrown before anything is
                                // submitted.
                                throw new OperationExecutionException(
                                        LOGGER
                                                .format(
                                                        LogMessages.MI0009,
                                                        new Object[] {
                                                                instance,
                                                                invalidProperties }));
                            }

                            final ConnectionImpl connection = instance
                                    .getConnection();
                            operation
                                    .set(connection
                                            .submit(new Callable<Set<String>>() {
                                                @Override
                                                public Set<String> call()
                                                        throws Exception {

                                                    // A NAME entry yields a ModifyPrompt and, after
                                                    // acknowledgement, the set holding NAME as the
                                                    // changed properties; without one nothing is sent
                                                    // and an empty set is returned.
                                                    if (operation
                                                            .getPropertyValues()
                                                            .containsKey(NAME)) {
                                                        // The command carries the message number cast to
                                                        // short and the new name; the cast to String means a
                                                        // NAME value of any other type fails the task with
                                                        // ClassCastException before anything is sent.
                                                        final ModifyPrompt modifyPrompt = new ModifyPrompt(
                                                                (short) instance
                                                                        .getId()
                                                                        .getAnnunciatorMessageNumber(),
                                                                (String) operation
                                                                        .getPropertyValues()
                                                                        .get(
                                                                                NAME));

                                                        // Blocks the task's thread for at most SHORT_TIME
                                                        // seconds waiting for the replies to the
                                                        // ModifyPrompt, sent with the caller's
                                                        // authentication.
                                                        final List<com.jaltatia.conferencing.api.modapi.protocol.Message> rsp = instance
                                                                .getConnection()
                                                                .send(
                                                                        authentication,
                                                                        modifyPrompt)
                                                                .get(
                                                                        SHORT_TIME,
                                                                        TimeUnit.SECONDS);
                                                        // Only the first reply is examined; anything other
                                                        // than a CommandAck fails the task with an
                                                        // IOException formatted from MI0010 with the message
                                                        // and the replies, and an empty list makes next
                                                        // throw NoSuchElementException.
                                                        if (!(rsp.iterator()
                                                                .next() instanceof CommandAck)) {
                                                            throw new IOException(
                                                                    LOGGER
                                                                            .format(
                                                                                    LogMessages.MI0010,
                                                                                    new Object[] {
                                                                                            instance,
                                                                                            rsp }));
                                                        }

                                                        // The property is written only after acknowledgement
                                                        // and takes the name from the sent command, so a
                                                        // rejected or timed-out rename leaves the stored
                                                        // name unchanged.
                                                        instance.setProperty(
                                                                NAME,
                                                                modifyPrompt
                                                                        .getMessageName());
                                                        return new HashSet<String>(
                                                                Arrays
                                                                        .asList(NAME));
                                                    } else {
                                                        return new HashSet<String>();
                                                    }
                                                }
                                            }));
                        }
                    },
                    new StdSecPerformer<MessageImpl, RecordingModeStart>(
                            Verb.RECORDING_MODE_START, StdSecPerformer.SecLevel.OPERATOR,
                            StdSecPerformer.SecLevel.OPERATOR, false, true, true) {
                        // Recording can start only while the message is not already in
                        // RECORDING_MODE, in addition to whatever the base check demands.
                        @Override
                        protected boolean checkEnabled(MessageImpl instance) {
                            return super.checkEnabled(instance)
                                    && !instance
                                            .isInState(States.RECORDING_MODE);
                        }

                        @Override
                        public void perform(
                                RecordingModeStart operation,
                                final CPAuthentication authentication,
                                final MessageImpl instance) {
                            // The chosen server must list CAN_RECORD_TO_MESSAGE among its
                            // features; otherwise a warning is logged and IllegalStateException is
                            // thrown synchronously, before any command is submitted.
                            final RecordPlaybackServer rpServer = operation
                                    .getRecordingServer();
                            if (!rpServer
                                    .getFeatures()
                                    .contains(
                                            RecordPlaybackServer.Features.CAN_RECORD_TO_MESSAGE)) {
                                LOGGER
                                        .log(Level.WARNING,
                                                LogMessages.MI0001, rpServer);
                                throw new IllegalStateException(
                                        LOGGER
                                                .format(
                                                        LogMessages.MI0001,
                                                        rpServer));
                            }
                            final ConnectionImpl connection = instance
                                    .getConnection();

                            // Sends a RecordPrompt built from the operation's message set and this
                            // message's number; on acknowledgement the message enters
                            // RECORDING_MODE and the task yields a URI for the message.
                            operation.set(connection
                                    .submit(instance.new MessageCallable<String>(
                                            authentication) {
                                        @Override
                                        com.jaltatia.conferencing.api.modapi.protocol.Message getCommand() {
                                            return new RecordPrompt(
                                                    operation.getMessageSet(),
                                                    (short) instance.getId()
                                                            .getAnnunciatorMessageNumber());
                                        }

                                        @Override
                                        String onSuccess() {
                                            LOGGER.log(Level.INFO,
                                                    LogMessages.MI0002,
                                                    instance);
                                            // The state changes only after the CommandAck, so a
                                            // failed or timed-out command keeps the enable checks
                                            // as they were and the start can be retried.
                                            instance.setState(
                                                    States.RECORDING_MODE, true);

                                            //we return the new media uri
                                            return instance.getId()
                                                    .getConnection()
                                                    .getUrlFactory()
                                                    .encodeToURI(
                                                            Integer
                                                                    .toString(instance
                                                                            .getId()
                                                                            .getAnnunciatorMessageNumber()),
                                                            URIResourceTypes.ANNUN_MSGS);
                                        }

                                    }));
                        }
                    },
                    new StdSecPerformer<MessageImpl, RecordingModeStop>(
                            Verb.RECORDING_MODE_STOP, StdSecPerformer.SecLevel.OPERATOR,
                            StdSecPerformer.SecLevel.OPERATOR, false, true, true) {
                        // Stopping recording is enabled only while RECORDING_MODE is set, the
                        // mirror of the check on the start performer.
                        @Override
                        protected boolean checkEnabled(MessageImpl instance) {
                            return super.checkEnabled(instance)
                                    && instance.isInState(States.RECORDING_MODE);
                        }

                        @Override
                        public void perform(
                                RecordingModeStop operation,
                                final CPAuthentication authentication,
                                final MessageImpl instance) {
                            final ConnectionImpl connection = instance
                                    .getConnection();
                            // The stop command carries only the message number; its
                            // acknowledgement clears RECORDING_MODE and completes the task with
                            // true.
                            operation.set(connection
                                    .submit(instance.new MessageCallable<Boolean>(
                                            authentication) {
                                        @Override
                                        com.jaltatia.conferencing.api.modapi.protocol.Message getCommand() {
                                            return new StopPromptPlayRecord(
                                                    (short) instance.getId()
                                                            .getAnnunciatorMessageNumber());
                                        }

                                        @Override
                                        Boolean onSuccess() {
                                            LOGGER.log(Level.INFO,
                                                    LogMessages.MI0008,
                                                    instance);
                                            instance.setState(
                                                    States.RECORDING_MODE,
                                                    false);
                                            return true;
                                        }
                                    }));
                        }
                    },
                    new StdSecPerformer<MessageImpl, PlaybackModeStart>(
                            Verb.PLAYBACK_MODE_START, StdSecPerformer.SecLevel.OPERATOR,
                            StdSecPerformer.SecLevel.OPERATOR, false, true, true) {
                        // Playback can start only while PLAYBACK_MODE is not set; this check does
                        // not consult RECORDING_MODE.
                        @Override
                        protected boolean checkEnabled(MessageImpl instance) {
                            return super.checkEnabled(instance)
                                    && !instance.isInState(States.PLAYBACK_MODE);
                        }

                        @Override
                        public void perform(
                                PlaybackModeStart operation,
                                final CPAuthentication authentication,
                                final MessageImpl instance) {
                            final RecordPlaybackServer rpServer = operation
                                    .getPlaybackServer();
                            // The playback server must list CAN_PLAYBACK_FROM_MESSAGE, or the
                            // operation fails synchronously with IllegalStateException after a
                            // warning is logged.
                            if (!rpServer
                                    .getFeatures()
                                    .contains(
                                            RecordPlaybackServer.Features.CAN_PLAYBACK_FROM_MESSAGE)) {
                                LOGGER.log(Level.WARNING,
                                        LogMessages.MI0004, rpServer);
                                throw new IllegalStateException(LOGGER.format(
                                        LogMessages.MI0004, rpServer));
                            }

                            final ConnectionImpl connection = instance
                                    .getConnection();
                            // Sends a PlayPrompt for the operation's message set and this
                            // message's number; acknowledgement sets PLAYBACK_MODE and yields
                            // true.
                            operation.set(connection
                                    .submit(instance.new MessageCallable<Boolean>(
                                            authentication) {
                                        @Override
                                        com.jaltatia.conferencing.api.modapi.protocol.Message getCommand() {
                                            return new PlayPrompt(operation
                                                    .getMessageSet(),
                                                    (short) instance.getId()
                                                            .getAnnunciatorMessageNumber());
                                        }

                                        @Override
                                        Boolean onSuccess() {
                                            LOGGER.log(Level.INFO,
                                                    LogMessages.MI0005,
                                                    instance);
                                            instance.setState(
                                                    States.PLAYBACK_MODE, true);
                                            return true;
                                        }
                                    }));
                        }
                    },
                    new StdSecPerformer<MessageImpl, PlaybackModeStop>(
                            Verb.PLAYBACK_MODE_STOP, StdSecPerformer.SecLevel.OPERATOR,
                            StdSecPerformer.SecLevel.OPERATOR, false, true, true) {
                        // Stopping playback is enabled only while PLAYBACK_MODE is set.
                        @Override
                        protected boolean checkEnabled(MessageImpl instance) {
                            return super.checkEnabled(instance)
                                    && instance.isInState(States.PLAYBACK_MODE);
                        }

                        @Override
                        public void perform(
                                PlaybackModeStop operation,
                                final CPAuthentication authentication,
                                final MessageImpl instance) {
                            final ConnectionImpl connection = instance
                                    .getConnection();
                            // Sends the same StopPromptPlayRecord command as the recording stop;
                            // the two stops differ only in which state their acknowledgement
                            // clears, here PLAYBACK_MODE.
                            operation.set(connection
                                    .submit(instance.new MessageCallable<Boolean>(
                                            authentication) {
                                        @Override
                                        com.jaltatia.conferencing.api.modapi.protocol.Message getCommand() {
                                            return new StopPromptPlayRecord(
                                                    (short) instance.getId()
                                                            .getAnnunciatorMessageNumber());
                                        }

                                        @Override
                                        Boolean onSuccess() {
                                            LOGGER.log(Level.INFO,
                                                    LogMessages.MI0007,
                                                    instance);
                                            instance.setState(
                                                    States.PLAYBACK_MODE, false);
                                            return true;

                                        }

                                    }));
                        }
                    });

    static {
        // Registers the performer table with ConnectionImpl under this class during class
        // initialisation, which completes before the first MessageImpl is constructed.
        ConnectionImpl.registerChildClassPerformers(MessageImpl.class,
                PERFORMERS);
    }

    /**
     * Builds the message on the connection's worker and notification executors, with an id made of
     * the connection and the message number, a mutable NAME property set to name, and a fixed
     * MEDIA_URI descriptor.
     */
    MessageImpl(ConnectionImpl connection, int number, String name) {
        super(connection.getWorkerExecutorService(), connection
                .getNotificationExecutorService(), new AnnunciatorMessageId(
                connection, number), PERFORMERS,
                InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR, NAME, String.class, name),
                InnerConferencingObject.def(PropertyType.DESCRIPTOR, MEDIA_URI, String.class,
                        makeMedaiURI(connection, number)));
    }

    private static String makeMedaiURI(ConnectionImpl connection, int number) {
        return "mx-annunciator" + "://" + connection.getBridgeHostname() + "/"
                + number;
    }

    /**
     * Updates the name of this message.
     *
     * @param name
     *            the new message name
     */
    public void update(final String name) {
        // Changes the local NAME property only, with no command sent to the bridge, unlike the
        // MODIFY_DETAILS performer.
        setProperty(NAME, name);
    }

    /**
     * Task shared by the four mode performers: call sends the subclass's command, waits for the
     * replies and returns onSuccess's value only on acknowledgement. As an inner class it uses the
     * enclosing message's connection, which is why the performers create it with instance.new.
     */
    abstract class MessageCallable<T> implements Callable<T> {
        private final CPAuthentication authentication;

        MessageCallable(CPAuthentication authentication) {
            this.authentication = authentication;
        }

        @Override
        public T call() throws Exception {
            final com.jaltatia.conferencing.api.modapi.protocol.Message cmd = getCommand();
            // The command goes out with the authentication captured at construction, and the wait
            // is capped at SHORT_TIME seconds.
            final List<com.jaltatia.conferencing.api.modapi.protocol.Message> rsp = getConnection().send(authentication,
                    cmd).get(SHORT_TIME, TimeUnit.SECONDS);
            // Any first reply other than a CommandAck is logged at WARNING and raised as an
            // ExecutionException wrapping a plain Exception, so onSuccess and its state change
            // never run.
            if (!(rsp.iterator().next() instanceof CommandAck)) {
                LOGGER.log(Level.WARNING, LogMessages.MI0006, new Object[] { cmd, rsp });
                throw new ExecutionException(new Exception(LOGGER
                        .format(
                                LogMessages.MI0006,
                                new Object[] { cmd, rsp })));
            }
            return onSuccess();
        }

        /**
         * Builds the command to send; called once each time call runs.
         */
        abstract com.jaltatia.conferencing.api.modapi.protocol.Message getCommand();

        /**
         * Applies the local effects of an acknowledged command and produces the task's result.
         */
        abstract T onSuccess();
    }
}
