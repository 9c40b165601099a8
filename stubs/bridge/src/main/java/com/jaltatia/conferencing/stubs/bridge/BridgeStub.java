/*
 * Stand-in for the conferencing bridge device, which cannot be had here: a plain MODAPI server on
 * 001_api's ServerConnection. It answers the start-up queries and carries out the commands that
 * 004_acp sends on its model (BridgeModel), which pushes the Status events that show each change.
 * Console lines, or the public methods below, play the phone side.
 *
 * Run: BridgeStub [port [user [password]]], by default port 20002, user "oper", password "secret".
 */
package com.jaltatia.conferencing.stubs.bridge;

import com.jaltatia.conferencing.api.modapi.EventSubscription;
import com.jaltatia.conferencing.api.modapi.ServerConnection;
import com.jaltatia.conferencing.api.modapi.protocol.Command;
import com.jaltatia.conferencing.api.modapi.protocol.CommandProcessor;
import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.api.modapi.protocol.messages.AccessChannel;
import com.jaltatia.conferencing.api.modapi.protocol.messages.AddToSubconference;
import com.jaltatia.conferencing.api.modapi.protocol.messages.AnaloguePlayback;
import com.jaltatia.conferencing.api.modapi.protocol.messages.AnalogueRecording;
import com.jaltatia.conferencing.api.modapi.protocol.messages.BlastDialOut;
import com.jaltatia.conferencing.api.modapi.protocol.messages.BridgeInfo;
import com.jaltatia.conferencing.api.modapi.protocol.messages.BridgeRole;
import com.jaltatia.conferencing.api.modapi.protocol.messages.BridgeTime;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelDial;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelHangup;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelPutOnHold;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelSNRMeasurement;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelTakeOffHold;
import com.jaltatia.conferencing.api.modapi.protocol.messages.CommandAck;
import com.jaltatia.conferencing.api.modapi.protocol.messages.CommandError;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ConferenceCommand;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ConferenceHangup;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Constants;
import com.jaltatia.conferencing.api.modapi.protocol.messages.DeleteOnBridgeDialList;
import com.jaltatia.conferencing.api.modapi.protocol.messages.DialListDetails;
import com.jaltatia.conferencing.api.modapi.protocol.messages.DialPlace;
import com.jaltatia.conferencing.api.modapi.protocol.messages.DialPlace52;
import com.jaltatia.conferencing.api.modapi.protocol.messages.DialPlaceAck;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetAnnunciatorMessageList;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetBridgeInfo;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetBridgeRole;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetBridgeTime;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetCallBrandingTable;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetChannelList;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetDialListDetails;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetOnBridgeDialLists;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetOnBridgeRecordingsList502;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetOnBridgeTextFile;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetReservationGroupTable;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetStatus;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetSystemConfiguration;
import com.jaltatia.conferencing.api.modapi.protocol.messages.InterceptEnd;
import com.jaltatia.conferencing.api.modapi.protocol.messages.InterceptStart;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Login;
import com.jaltatia.conferencing.api.modapi.protocol.messages.LoginSuccessful;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ManageQASession;
import com.jaltatia.conferencing.api.modapi.protocol.messages.MeasureChannelSNR;
import com.jaltatia.conferencing.api.modapi.protocol.messages.MessageError;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ModifyPrompt;
import com.jaltatia.conferencing.api.modapi.protocol.messages.MuteAck;
import com.jaltatia.conferencing.api.modapi.protocol.messages.MuteOperator;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ObserveStart;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ObserveStop;
import com.jaltatia.conferencing.api.modapi.protocol.messages.OnBridgeTextFile;
import com.jaltatia.conferencing.api.modapi.protocol.messages.OpenConference;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PauseDigitalRecording;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlaceChannelInConference;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlaceChannelInConference52;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlayAndCollectAnyDTMF;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlayAndCollectEventInfo;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlayAndCollectExactMatch;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlayAndCollectLimitedMatch;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlayLineInfo;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlayPrompt;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlayRoster;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PollCommand;
import com.jaltatia.conferencing.api.modapi.protocol.messages.RecordPrompt;
import com.jaltatia.conferencing.api.modapi.protocol.messages.RegisterDTMFEvents;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ReleaseChannel;
import com.jaltatia.conferencing.api.modapi.protocol.messages.RemoveFromSubconference;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ResumeDigitalRecording;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SetActiveTalkersFrequency;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SetChannelFlags;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SetConferenceFlags;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SetHelpRequestState;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SetTimers;
import com.jaltatia.conferencing.api.modapi.protocol.messages.StartDigitalPlayback;
import com.jaltatia.conferencing.api.modapi.protocol.messages.StartDigitalPlayback502;
import com.jaltatia.conferencing.api.modapi.protocol.messages.StartDigitalRecording;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Status;
import com.jaltatia.conferencing.api.modapi.protocol.messages.StopDigitalRecordingOrPlayback;
import com.jaltatia.conferencing.api.modapi.protocol.messages.StopPromptPlayRecord;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Unknown;
import com.jaltatia.conferencing.api.modapi.protocol.types.ApiLoginLevel;
import com.jaltatia.conferencing.api.modapi.protocol.types.BridgeRoleType;
import com.jaltatia.conferencing.api.modapi.protocol.types.ConferenceFlag;
import com.jaltatia.conferencing.api.modapi.protocol.types.LinePlayActionType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

public final class BridgeStub {
    private static final int DEFAULT_PORT = 20002;

    private static final String USAGE = "usage: dial <participant-code> <number> <name> | dtmf <channel> <digits>"
            + " | talk <channel> on|off | question <channel> | hangup <channel> | list | quit";

    private final ServerConnection server = new ServerConnection(ProtocolVersion.valueOf(5, 20),
            (CommandProcessor<Message, InetSocketAddress>) command -> refuse(command.getCommand(), "not modelled"));
    private final BridgeModel model = new BridgeModel(this::push);
    private final String user;
    private final char[] password;

    /** A bridge that lets in the one user with this password; {@link #start} makes it listen. */
    public BridgeStub(final String user, final String password) {
        this.user = user;
        this.password = password.toCharArray();
        server.onCommand(Login.class, (CommandProcessor<Login, InetSocketAddress>) this::login);
        reply(GetSystemConfiguration.class, command -> List.of(model.configuration()));
        reply(GetStatus.class, command -> withAck(
                model.status(command.getBase(), command.getStartNumber(), command.getEndNumber())));
        reply(GetAnnunciatorMessageList.class, command -> List.of(model.messages()));
        reply(GetBridgeRole.class, command -> List.of(new BridgeRole(BridgeRoleType.ACTIVE)));
        reply(GetBridgeTime.class, command -> List.of(new BridgeTime(System.currentTimeMillis())));
        reply(GetBridgeInfo.class, command -> {
            final BridgeInfo info = new BridgeInfo();
            info.setLevel((short) (accepts(command.getUsername(), command.getPassword())
                    ? ApiLoginLevel.ADMIN_LEVEL.toInt() : 0));
            return List.of(info);
        });
        reply(GetOnBridgeTextFile.class, command -> List.of(
                new OnBridgeTextFile(command.getFilePath(), model.file(command.getFilePath()), true), new CommandAck()));
        acked(OnBridgeTextFile.class, model::writeFile);
        reply(GetReservationGroupTable.class, command -> withAck(model.reservationGroups()));
        reply(GetCallBrandingTable.class, command -> withAck(model.callBranding()));
        acked(SetTimers.class, command -> { });
        acked(SetActiveTalkersFrequency.class, command -> { });
        server.onCommand(RegisterDTMFEvents.class, (CommandProcessor<RegisterDTMFEvents, InetSocketAddress>) command -> {
            model.registerDtmf(command.getSource(), command.getCommand().isDTMFEventsEnabled());
            return List.of(new CommandAck());
        });

        acked(Status.class, model::set);
        acked(SetConferenceFlags.class, command -> model.muteAll(command.getChannelNumber(),
                Boolean.TRUE.equals(command.getValue(ConferenceFlag.MUTEALL_MOD_ID)),
                command.getValue(ConferenceFlag.MUTEALL)));
        final Function<DialPlace, List<Message>> dialOut = command -> {
            final DialPlaceAck ack = new DialPlaceAck();
            ack.setCommandSequence(model.dialOut(command));
            return List.of(ack);
        };
        reply(DialPlace.class, dialOut);
        reply(DialPlace52.class, dialOut);
        acked(ChannelHangup.class, command -> model.hangUp(command.getChannelNumber()));
        acked(ConferenceHangup.class, command -> {
            if (command.getConferenceNumber() != 0) {
                model.end(command.getConferenceNumber());
            } else {
                model.hangUp(command.getChannelNumber());
            }
        });
        acked(ConferenceCommand.class, command -> {
            if (command.getCommandId() != ConferenceCommand.OPAPI_CONFERENCE_CMD_CLEARALL) {
                throw new IllegalArgumentException("conference command " + command.getCommandId());
            }
            Arrays.stream(command.getNumbers()).forEach(model::end);
        });
        acked(ChannelPutOnHold.class, command -> model.hold(command.getChannelNumber(), true));
        acked(ChannelTakeOffHold.class, command -> model.hold(command.getChannelNumber(), false));
        final Consumer<PlaceChannelInConference> place =
                command -> model.place(command.getChannelNumber(), command.getConferenceNumber());
        acked(PlaceChannelInConference.class, place);
        acked(PlaceChannelInConference52.class, place);
        acked(AddToSubconference.class, command -> model.addToSubconference(command.getConferenceNumber(),
                command.getSubconferenceIndex(), command.getChannelNumber()));
        acked(RemoveFromSubconference.class, command -> model.removeFromSubconference(command.getChannelNumber()));
        acked(OpenConference.class,
                command -> model.open(command.getParticipantPasscode(), command.getReservationGroup()));
        reply(AccessChannel.class, (command, source) -> List.of(model.access(command, source)));
        reply(ObserveStart.class, (command, source) -> {
            model.observe(source, command.getChannelNumber());
            return List.of(new CommandAck());
        });
        reply(ObserveStop.class, (command, source) -> {
            model.observe(source, 0);
            return List.of(new CommandAck());
        });
        acked(ReleaseChannel.class, command -> model.release(command.getChannelNumber()));
        acked(SetHelpRequestState.class, model::help);
        acked(StartDigitalRecording.class,
                command -> model.record(command.getConferenceNumber(), command.getRecordingFileName()));
        final Consumer<StartDigitalPlayback> play =
                command -> model.play(command.getConferenceNumber(), command.getRecordingFileName());
        acked(StartDigitalPlayback.class, play);
        acked(StartDigitalPlayback502.class, play);
        acked(StopDigitalRecordingOrPlayback.class,
                command -> model.stopRecordingOrPlayback(command.getConferenceNumber()));
        // a paused recording is answered with the "paused" message, which has no class of its own
        reply(PauseDigitalRecording.class, command -> {
            model.pause(command.getConferenceNumber(), true);
            return List.of(new Unknown(Constants.MODAPI_MSG_DIGPAUSED));
        });
        acked(ResumeDigitalRecording.class, command -> model.pause(command.getConferenceNumber(), false));
        acked(ManageQASession.class, model::manageQA);
        reply(GetChannelList.class, command -> List.of(model.channelList(command.getConferenceNumber())));
        acked(PollCommand.class, model::poll);
        acked(ChannelDial.class, model::channelDial);

        reply(GetOnBridgeRecordingsList502.class, command -> withAck(model.recordingLists()));
        acked(AnalogueRecording.class,
                command -> model.analogue(command.getChannelNumber(), command.getConferenceNumber(), true));
        acked(AnaloguePlayback.class,
                command -> model.analogue(command.getChannelNumber(), command.getConferenceNumber(), false));
        // a list or dial-out longer than one message comes as several in one send, and one answer is read
        reply(DialListDetails.class, command -> {
            model.storeDialList(command);
            return command.isInitialMsg() ? List.of(new CommandAck()) : List.of();
        });
        reply(GetOnBridgeDialLists.class, command -> List.of(model.dialListNames(), new CommandAck()));
        reply(GetDialListDetails.class, command -> model.dialList(command.getDialListName()));
        acked(DeleteOnBridgeDialList.class, command -> model.deleteDialList(command.getDiallistName()));
        reply(BlastDialOut.class, command -> model.blast(command) ? List.of(new CommandAck()) : List.of());

        acked(PlayRoster.class, command -> model.playRoster(command.getRosterConference(), command.getLineToPlayOn()));
        acked(PlayLineInfo.class, command -> model.playLineInfo(command.getOperatorChannelNumber(),
                command.getLineToPlay(), command.getAction() == LinePlayActionType.START_PLAYING));
        acked(PlayAndCollectAnyDTMF.class, command -> model.playAndCollect(command.getChannelId(),
                command.getMessageNumber(), null, 1, Integer.MAX_VALUE));
        acked(PlayAndCollectExactMatch.class, command -> model.playAndCollect(command.getChannelId(),
                command.getMessageNumber(), command.getDtmfToMatch(), command.getDtmfToMatch().length(),
                command.getDtmfToMatch().length()));
        acked(PlayAndCollectLimitedMatch.class, command -> model.playAndCollect(command.getChannelId(),
                command.getMessageNumber(), null, command.getMinDigits(), command.getMaxDigits()));
        acked(MeasureChannelSNR.class,
                command -> model.measure(command.getChannelNumber(), command.isEnabled(), command.getDuration()));
        acked(SetChannelFlags.class, model::setChannelFlags);
        acked(InterceptStart.class, command -> model.interceptStart(command.getModeratorChannelNumber(),
                command.getInterceptChannelNumber()));
        acked(InterceptEnd.class, command -> model.interceptEnd(command.getModeratorChannelNumber(),
                command.getInterceptChannelNumber()));
        reply(MuteOperator.class, command -> {
            model.muteOperator(command.getOperatorChannelNumber(), command.isMuteState());
            final MuteAck ack = new MuteAck();
            ack.setLine((short) command.getOperatorChannelNumber());
            ack.setOpMuteState(command.isMuteState());
            return List.of(ack);
        });
        acked(PlayPrompt.class, command -> model.prompt(command.getMessageNumber(), "playing"));
        acked(RecordPrompt.class, command -> model.prompt(command.getMessageNumber(), "recording"));
        acked(StopPromptPlayRecord.class, command -> model.prompt(command.getMessageNumber(), null));
        acked(ModifyPrompt.class, command -> model.renamePrompt(command.getMessageNumber(), command.getMessageName()));
    }

    /** Listens on a port, 0 for any free one, and returns the port. */
    public int start(final int port) throws IOException {
        server.startup(port);
        return server.getLocalPort();
    }

    public void stop() {
        server.shutdown();
        model.stop();
    }

    /** A caller dials in with a participant code, opening its conference if needed; returns the channel. */
    public int dialIn(final String participantCode, final String name, final String number) {
        return model.dialIn(participantCode, name, number);
    }

    /** The caller on a channel keys DTMF digits (0-9, *, #, A-D). */
    public void keyDtmf(final int channel, final String digits) {
        model.keyDtmf(channel, digits);
    }

    /** The caller on a channel starts or stops talking. */
    public void talk(final int channel, final boolean talking) {
        model.talk(channel, talking);
    }

    /** The caller on a channel asks a question in Q&A mode. */
    public void question(final int channel) {
        model.question(channel);
    }

    /** The caller on a channel hangs up. */
    public void hangUp(final int channel) {
        model.hangUp(channel);
    }

    /** The active conferences and calls, one a line. */
    public String list() {
        return model.list();
    }

    public static void main(final String[] args) throws IOException {
        final BridgeStub bridge = new BridgeStub(args.length > 1 ? args[1] : "oper", args.length > 2 ? args[2] : "secret");
        final int port = bridge.start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("bridge stand-in on port " + port + "; " + USAGE);
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            System.out.println(bridge.console(line));
        }
        bridge.stop();
    }

    /** Carries out one console line and returns what to print. */
    private String console(final String line) {
        final String[] words = line.trim().split("\\s+", 4);
        try {
            switch (words[0]) {
                case "dial":
                    return "channel " + dialIn(words[1], words[3], words[2]);
                case "dtmf":
                    keyDtmf(Integer.parseInt(words[1]), words[2]);
                    return "ok";
                case "talk":
                    if (!words[2].matches("on|off")) {
                        return USAGE;
                    }
                    talk(Integer.parseInt(words[1]), words[2].equals("on"));
                    return "ok";
                case "question":
                    question(Integer.parseInt(words[1]));
                    return "ok";
                case "hangup":
                    hangUp(Integer.parseInt(words[1]));
                    return "ok";
                case "list":
                    return list();
                default:
                    return USAGE;
            }
        } catch (final ArrayIndexOutOfBoundsException | NumberFormatException e) {
            return USAGE;
        } catch (final IllegalArgumentException | IllegalStateException e) {
            return e.getMessage();
        }
    }

    private boolean accepts(final String username, final char[] password) {
        return user.equals(username) && Arrays.equals(this.password, password);
    }

    /**
     * Lets the user in as 001's login handler does, and gives the session an operator's line: an operator
     * channel and operator conference of the model. Channel events include the play-and-collect results
     * and signal-to-noise figures, which the device sends to channel-event subscribers.
     */
    private synchronized List<Message> login(final Command<Login, InetSocketAddress> command) {
        final Login login = command.getCommand();
        final InetSocketAddress source = command.getSource();
        if (!accepts(login.getUsername(), login.getPassword())) {
            return List.of(new MessageError(MessageError.Types.SIGNIN_NOT_FOUND));
        }
        if (server.isClientAuthenticated(login.getUsername())) {
            return List.of(new MessageError(MessageError.Types.ALREADY_LOGGED_IN));
        }
        final int[] line = model.operatorLogin(source, login.getOperNum(),
                client -> server.isClientAuthenticated((InetSocketAddress) client));
        final Set<Class<? extends Message>> events = EventSubscription.decodeTCP(login.getTcpStatusOpts());
        if ((login.getTcpStatusOpts() & EventSubscription.TCP_SUBSCRIBE_OPAPI_MSG_CHANNEL) != 0) {
            events.add(PlayAndCollectEventInfo.class);
            events.add(ChannelSNRMeasurement.class);
        }
        server.clientLogin(source, login.getUsername(),
                new InetSocketAddress(source.getAddress(), login.getTcpStatusPort()), events,
                new InetSocketAddress(source.getAddress(), login.getUdpStatusPort()),
                EventSubscription.decodeUDP(login.getUdpStatusOpts()));
        return List.of(new LoginSuccessful(ApiLoginLevel.ADMIN_LEVEL, server.getSessionId(source), line[1], line[0]));
    }

    private void push(final Message event) {
        try {
            server.sendEvent(event);
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Answers a command with what the handler returns, or with a CommandError if it fails. */
    private <T extends Message> void reply(final Class<T> type, final Function<? super T, List<Message>> handler) {
        reply(type, (command, source) -> handler.apply(command));
    }

    /** As above, for a handler that also needs the session that sent the command. */
    private <T extends Message> void reply(final Class<T> type,
            final BiFunction<? super T, InetSocketAddress, List<Message>> handler) {
        server.onCommand(type, (CommandProcessor<T, InetSocketAddress>) command -> {
            try {
                return handler.apply(command.getCommand(), command.getSource());
            } catch (final RuntimeException e) {
                return refuse(command.getCommand(), String.valueOf(e.getMessage()));
            }
        });
    }

    /** Answers a command with a CommandAck once the action is done. */
    private <T extends Message> void acked(final Class<T> type, final Consumer<? super T> action) {
        reply(type, command -> {
            action.accept(command);
            return List.of(new CommandAck());
        });
    }

    private static List<Message> refuse(final Message command, final String why) {
        System.err.println("bridge stand-in: " + why + ": " + command);
        return List.of(new CommandError());
    }

    private static List<Message> withAck(final List<Message> messages) {
        final List<Message> reply = new ArrayList<>(messages);
        reply.add(new CommandAck());
        return reply;
    }
}
