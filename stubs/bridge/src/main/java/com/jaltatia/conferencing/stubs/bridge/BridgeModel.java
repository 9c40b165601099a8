/*
 * Stand-in for the conferencing bridge device, which cannot be had here: the state of the bridge.
 * It holds a system configuration, the conferences (Status tag 273 rows) and the channels (Status
 * tag 777 rows). Every change is made on these rows and pushed to the clients as the Status event
 * that shows it, as QueueChanged when a Q&A queue changes, or as ActiveTalkers and DTMFEventInfo
 * for the phone side. It also keeps the annunciator's messages, the recordings and dial lists on the
 * bridge's disk, and one analogue record/playback channel. Callers who dial participant code 0 wait in the
 * enter conference. A play marks the listening channel
 * (annmsglisten, annmsgid) until the caller keys a digit, another play or a stop comes, or the call ends.
 */
package com.jaltatia.conferencing.stubs.bridge;

import com.jaltatia.conferencing.api.asn1.stream.ASN1EventFactory;
import com.jaltatia.conferencing.api.asn1.stream.events.ASN1Event;
import com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag;
import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.MessageInputStream;
import com.jaltatia.conferencing.api.modapi.protocol.messages.AccessChannel;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ActiveTalkers;
import com.jaltatia.conferencing.api.modapi.protocol.messages.AnnunciatorMessageList;
import com.jaltatia.conferencing.api.modapi.protocol.messages.BlastDialOut;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelAccessed;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelDial;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelSNRMeasurement;
import com.jaltatia.conferencing.api.modapi.protocol.messages.CommandAck;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ConferenceList;
import com.jaltatia.conferencing.api.modapi.protocol.messages.DTMFEventInfo;
import com.jaltatia.conferencing.api.modapi.protocol.messages.DialListDetails;
import com.jaltatia.conferencing.api.modapi.protocol.messages.DialPlace;
import com.jaltatia.conferencing.api.modapi.protocol.messages.DialingDetails;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ManageQASession;
import com.jaltatia.conferencing.api.modapi.protocol.messages.MessageError;
import com.jaltatia.conferencing.api.modapi.protocol.messages.OnBridgeDialLists;
import com.jaltatia.conferencing.api.modapi.protocol.messages.OnBridgeRecordingsList502;
import com.jaltatia.conferencing.api.modapi.protocol.messages.OnBridgeTextFile;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlayAndCollectEventInfo;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PollCommand;
import com.jaltatia.conferencing.api.modapi.protocol.messages.QueueChanged;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SetChannelFlags;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SetHelpRequestState;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Status;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SystemConfiguration;
import com.jaltatia.conferencing.api.modapi.protocol.types.BridgeFeature;
import com.jaltatia.conferencing.api.modapi.protocol.types.ChannelFlag;
import com.jaltatia.conferencing.api.modapi.protocol.types.ChannelState;
import com.jaltatia.conferencing.api.modapi.protocol.types.HelpRequestType;
import com.jaltatia.conferencing.api.modapi.protocol.types.QueueType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static com.jaltatia.conferencing.api.modapi.protocol.messages.ManageQASession.Flags.*;
import static com.jaltatia.conferencing.api.modapi.protocol.messages.Status.*;

final class BridgeModel {
    private static final ASN1EventFactory EVENTS = ASN1EventFactory.newInstance();

    // The bridge's numbering: user conferences 1-300 (a client makes an ad hoc conference on a
    // number it draws at random, so most must be free), operator conferences 301-302, the enter,
    // input, hold and scan conferences 303-306, and the null conference 0; user channels 1-24,
    // operator channels 25-26 and music channels 27-28.
    private static final int USER_CONFERENCES = 300;
    private static final int OPERATOR_CONFERENCE = USER_CONFERENCES + 1;
    private static final int OPERATOR_CONFERENCES = 2;
    /** The enter conference, always running: callers who dial participant code 0 wait there. */
    private static final int ENTER_CONFERENCE = OPERATOR_CONFERENCE + OPERATOR_CONFERENCES;
    private static final int USER_CHANNELS = 24;
    private static final int OPERATOR_CHANNEL = 25;
    private static final int MUSIC_CHANNEL = 27;
    private static final int CHANNELS = 28;
    /** The analogue record/playback channel, connected from the start as the music channels are. */
    private static final int RECORDER = CHANNELS + 1;
    /** The signal-to-noise ratio every line measures, in dB. */
    private static final int LINE_SNR = 30;
    private static final Map<ChannelFlag, Integer> FLAG_TAGS = Map.of(ChannelFlag.MODERATOR, DCB_CHAN_MODERATOR,
            ChannelFlag.VIRTUAL_LINK_LINE, DCB_CHAN_VIRTUALLL, ChannelFlag.MUTED, DCB_CHAN_SELFMUTE,
            ChannelFlag.SILENCED, DCB_CHAN_OPERMUTE);

    private static final int IDLE = ChannelState.CP_IDLE.toInt();
    private static final String PORT_GROUPS = "group default default\nrange 1 " + USER_CHANNELS + "\n";
    /** Where the recordings lie on the bridge's disk. */
    private static final String RECORDINGS = "/usr3/confrp/";

    /** One Status row: its key tag (273 or 777), its number and the tags the bridge holds. */
    private static final class Row {
        final int key;
        final int number;
        final Map<Integer, Object> tags = new TreeMap<>();
        /** when the row was last cleared: the free row idle longest is taken first, as lines are hunted */
        long idleSince;

        Row(final int key, final int number) {
            this.key = key;
            this.number = number;
        }

        int num(final int tag) {
            final Object value = tags.get(tag);
            return value instanceof Integer ? (Integer) value : 0;
        }

        String str(final int tag) {
            final Object value = tags.get(tag);
            return value instanceof String ? (String) value : "";
        }
    }

    /** A play-and-collect: the digits to match, or none, and the least and most digits it takes. */
    private static final class Collect {
        final String match;
        final int min;
        final int max;
        final StringBuilder digits = new StringBuilder();

        Collect(final String match, final int min, final int max) {
            this.match = match;
            this.min = min;
            this.max = max;
        }
    }

    private final Consumer<Message> events;
    private final NavigableMap<Integer, Row> conferences = new TreeMap<>();
    private final NavigableMap<Integer, Row> channels = new TreeMap<>();
    /** Bit n-1 is channel n, as in ActiveTalkers. */
    private final BitSet talking = new BitSet();
    private final Set<Object> dtmfClients = new HashSet<>();
    /** The Q&A question queue of each conference, by number: its channels in queue order. */
    private final Map<Integer, List<Integer>> questions = new HashMap<>();
    /** The channel that last had the Q&A floor in each conference, by number. */
    private final Map<Integer, Integer> floor = new HashMap<>();
    /** The operator's line of each session: 0 is operator channel 25 with conference 301, 1 the next. */
    private final Map<Object, Integer> operators = new HashMap<>();
    /** The annunciator's messages by number, and those being played or recorded at the bridge. */
    private final Map<Integer, String> prompts = new TreeMap<>(Map.of(1, "Welcome to the conference",
            2, "Please hold for the operator"));
    private final Map<Integer, String> prompting = new TreeMap<>();
    /** The recordings on the bridge's disk, by file name in upper case, as the bridge names them. */
    private final Set<String> recordings = new TreeSet<>();
    /** The text files on the bridge's disk, by path. */
    private final Map<String, String> files = new HashMap<>(Map.of(
            "/usr/dcb/dbase/admin/PortGroupsIB.txt", PORT_GROUPS,
            "/usr/dcb/dbase/admin/PortGroupsOB.txt", PORT_GROUPS));
    /** The stored dial lists, each the parts it was stored in; and a blast dial-out's parts so far, by conference. */
    private final Map<String, List<DialListDetails>> dialLists = new TreeMap<>();
    private final Map<Integer, List<DialingDetails>> blasts = new HashMap<>();
    /** The play-and-collects waiting for a caller's digits, by channel. */
    private final Map<Integer, Collect> collecting = new HashMap<>();
    /** The signal-to-noise measurements running, by channel. */
    private final Map<Integer, TimerTask> measuring = new HashMap<>();
    private final Timer timer = new Timer("bridge stand-in", true);
    private int sequence;

    BridgeModel(final Consumer<Message> events) {
        this.events = events;
        for (int n = 1; n <= ENTER_CONFERENCE; n++) {
            conferences.put(n, new Row(DCB_CONF_CONFNUM, n));
        }
        conferences.get(ENTER_CONFERENCE).tags.putAll(Map.of(DCB_CONF_NAME, "ENTER", DCB_CONF_STARTTIME, now()));
        for (int n = 1; n <= RECORDER; n++) {
            final Row channel = new Row(DCB_CHAN_CHANNUM, n);
            // the music channels play all the time
            final int seized = n < MUSIC_CHANNEL ? 0 : 1;
            channel.tags.put(DCB_CHAN_STATE, seized == 0 ? IDLE : ChannelState.CP_ACTIVE.toInt());
            channel.tags.put(DCB_CHAN_SEIZEDIN, seized);
            channel.tags.put(DCB_CHAN_SEIZEDOUT, seized);
            channels.put(n, channel);
        }
    }

    /** Ends the measurements' timer. */
    void stop() {
        timer.cancel();
    }

    // ----- start-up queries

    synchronized SystemConfiguration configuration() {
        final SystemConfiguration config = new SystemConfiguration();
        config.setUserConferenceStart(1);
        config.setUserConferenceCount(USER_CONFERENCES);
        config.setOperatorConferenceStart(OPERATOR_CONFERENCE);
        config.setOperatorConferenceCount(OPERATOR_CONFERENCES);
        config.setEnterConferenceNumber(ENTER_CONFERENCE);
        config.setInputConferenceNumber(OPERATOR_CONFERENCE + OPERATOR_CONFERENCES + 1);
        config.setHoldConferenceNumber(OPERATOR_CONFERENCE + OPERATOR_CONFERENCES + 2);
        config.setScanConferenceNumber(OPERATOR_CONFERENCE + OPERATOR_CONFERENCES + 3);
        config.setUserChannelStart(1);
        config.setUserChannelCount(USER_CHANNELS);
        config.setOperatorChannelStart(OPERATOR_CHANNEL);
        config.setOperatorChannelCount(MUSIC_CHANNEL - OPERATOR_CHANNEL);
        config.setMusicChannelStart(MUSIC_CHANNEL);
        config.setMusicChannelCount(CHANNELS + 1 - MUSIC_CHANNEL);
        config.setRecordPlayChannelStart(RECORDER);
        config.setRecordPlayChannelCount(1);
        config.setConferencingChannelCount(USER_CHANNELS);
        config.setAvailableChannelCount((int) freeUserChannels());
        config.setFeatures(EnumSet.of(BridgeFeature.DIGITAL_CONFERENCE_RECORD_PLAYBACK, BridgeFeature.Q_AND_A,
                BridgeFeature.POLLING, BridgeFeature.LINE_FAULTING));
        config.setDnisNumDigits(7);
        config.setConfereeMuteEnabled(true);
        config.setModeratorLectureEnabled(true);
        config.setModeratorGainControlEnabled(false);
        config.setConferenceHelpFlag(1);
        return config;
    }

    /** The rows above number from up to number to, of conferences (base 256) or channels (768). */
    synchronized List<Message> status(final int base, final int from, final int to) {
        final NavigableMap<Integer, Row> rows = base == DCB_CONF_INT_BASE ? conferences
                : base == DCB_CHAN_INT_BASE ? channels : Collections.emptyNavigableMap();
        return rows.subMap(from, false, to, true).values().stream()
                .map(row -> status(row, row.tags)).collect(Collectors.toList());
    }

    synchronized AnnunciatorMessageList messages() {
        final AnnunciatorMessageList messages = new AnnunciatorMessageList();
        prompts.forEach(messages::setMessage);
        return messages;
    }

    List<Message> reservationGroups() {
        return List.of(new Status(tag(DCB_RESGRP_RESGRP, 0), tag(DCB_RESGRP_DESC_SHORT, "Default"),
                tag(DCB_RESGRP_DESC_LONG, "Default reservation group")));
    }

    List<Message> callBranding() {
        return List.of(new Status(tag(DCB_CBRAND_ENTRY_NUM, 1), tag(DCB_CBRAND_DNIS, "555-0100"),
                tag(DCB_CBRAND_LINENAME, "Conference line"), tag(DCB_CBRAND_COMPNAME, "Bridge stand-in"),
                tag(DCB_CBRAND_RESGROUP, 0), tag(DCB_CBRAND_PROMPSET, 1), tag(DCB_CBRAND_FUNCTION, 6)));
    }

    String file(final String path) {
        final String content = files.get(path);
        if (content == null) {
            throw new IllegalArgumentException("no file " + path);
        }
        return content;
    }

    synchronized void registerDtmf(final Object client, final boolean on) {
        if (on) {
            dtmfClients.add(client);
        } else {
            dtmfClients.remove(client);
        }
    }

    // ----- commands

    /** A Status that a client sends sets tags of a conference or channel row. */
    synchronized void set(final Status command) {
        final List<ASN1Event> content = command.getContent();
        final PrimitiveTag first = (PrimitiveTag) content.get(0);
        final Row row = (first.getTagNumber() == DCB_CONF_CONFNUM ? conferences
                : first.getTagNumber() == DCB_CHAN_CHANNUM ? channels : Collections.<Integer, Row>emptyMap())
                .get(first.asInteger());
        if (row == null) {
            throw new IllegalArgumentException("no such row: " + command);
        }
        final Map<Integer, Object> delta = new LinkedHashMap<>();
        for (final ASN1Event event : content.subList(1, content.size())) {
            final int tag = ((PrimitiveTag) event).getTagNumber();
            // tags from DCB_CHAN_CMDS_BASE up are commands (play a prompt), not state
            if (tag < DCB_CHAN_CMDS_BASE) {
                delta.put(tag, isString(tag) ? ((PrimitiveTag) event).asString() : ((PrimitiveTag) event).asInteger());
            } else if (tag == DCB_CHAN_PLAY_PROMPT) {
                playing(channel(row.number), prompt(((PrimitiveTag) event).asInteger()));
            }
        }
        // naming a free conference starts it: this is how an ad hoc conference is made
        if (row.key == DCB_CONF_CONFNUM && !active(row) && !"".equals(delta.getOrDefault(DCB_CONF_NAME, ""))) {
            delta.put(DCB_CONF_STARTTIME, now());
        }
        apply(row, delta);
    }

    /** Opens the conference that holds a participant code, or gives the code to a free one. */
    synchronized int open(final String code, final int reservationGroup) {
        if (code.isEmpty()) {
            throw new IllegalArgumentException("no participant code");
        }
        for (final Row conference : conferences.values()) {
            if (code.equals(conference.str(DCB_CONF_SECCONFSECCODE))) {
                return conference.number;
            }
        }
        final Row conference = free(conferences, USER_CONFERENCES, "conference");
        update(conference, DCB_CONF_SECCONFSECCODE, code, DCB_CONF_NAME, code, DCB_CONF_RESGROUP, reservationGroup,
                DCB_CONF_STARTTIME, now());
        return conference.number;
    }

    /** Calls out into a conference; the called phone answers at once. Returns the command sequence. */
    synchronized int dialOut(final DialPlace command) {
        final Row conference = conference(command.getConferenceNumber());
        callOut(free(channels, USER_CHANNELS, "user channel"), conference, command.getChannelName(),
                command.getChannelCompany(), command.getDialString(), DCB_CHAN_COMMAND_SEQUENCE, ++sequence,
                DCB_CHAN_SELFMUTE, flag(command.isChannelMuted()), DCB_CHAN_OPERMUTE, flag(command.isChannelSilenced()),
                DCB_CHAN_HOLD, flag(command.isChannelHeld()), DCB_CHAN_MODERATOR, flag(command.isChannelModerator()));
        return sequence;
    }

    /**
     * Gives a session an operator's line: the operator number it asks for if that line is free, else the
     * first free one. The line's conference is active from then on; its channel stays idle until the
     * operator calls. Returns the channel and the conference, or 0 and 0 when every line is taken.
     */
    synchronized int[] operatorLogin(final Object client, final int operatorNumber, final Predicate<Object> loggedIn) {
        operators.keySet().removeIf(other -> !loggedIn.test(other));
        final int slot = operatorNumber >= 1 && operatorNumber <= OPERATOR_CONFERENCES
                && !operators.containsValue(operatorNumber - 1) ? operatorNumber - 1
                : IntStream.range(0, OPERATOR_CONFERENCES).filter(n -> !operators.containsValue(n)).findFirst().orElse(-1);
        if (slot < 0) {
            return new int[] {0, 0};
        }
        operators.put(client, slot);
        final Row conference = conferences.get(OPERATOR_CONFERENCE + slot);
        if (!active(conference)) {
            update(conference, DCB_CONF_STARTTIME, now());
        }
        return new int[] {OPERATOR_CHANNEL + slot, conference.number};
    }

    /** Ends a call; no disconnect reason (tag 792) is sent, as a client keeps it for the channel's next call. */
    synchronized void hangUp(final int number) {
        if (number >= MUSIC_CHANNEL) {
            // a music or record/playback line stops playing
            update(source(number), DCB_CHAN_STATE, IDLE, DCB_CHAN_SEIZEDIN, 0, DCB_CHAN_SEIZEDOUT, 0);
            return;
        }
        final Row channel = channel(number);
        if (talking.get(number - 1)) {
            talking.clear(number - 1);
            events.accept(talkers());
        }
        collecting.remove(number);
        final TimerTask measurement = measuring.remove(number);
        if (measurement != null) {
            measurement.cancel();
        }
        final int conference = channel.num(DCB_CHAN_CONFID);
        clear(channel);
        left(conference);
    }

    /** Ends a conference: its subconferences, then every call in it. */
    synchronized void end(final int number) {
        for (final Row sub : conferences.values()) {
            if (sub.num(DCB_CONF_PARENT_ID) == number && active(sub)) {
                end(sub.number);
            }
        }
        for (final Row channel : members(number)) {
            hangUp(channel.number);
        }
        final Row conference = conferences.get(number);
        if (conference != null && active(conference)) {
            if (!conference.str(DCB_CONF_RECORDSTD).isEmpty() || !conference.str(DCB_CONF_PLAYBACKSTD).isEmpty()) {
                update(channels.get(RECORDER), DCB_CHAN_STATE, ChannelState.CP_ACTIVE.toInt());
            }
            clear(conference);
        }
    }

    /** Mutes all of a conference, named by its number or by a moderator's channel. */
    synchronized void muteAll(final int number, final boolean byModerator, final boolean on) {
        update(conference(byModerator ? channel(number).num(DCB_CHAN_CONFID) : number), DCB_CONF_MUTEALL_STATE, flag(on));
    }

    synchronized void hold(final int number, final boolean held) {
        update(channel(number), DCB_CHAN_HOLD, flag(held));
    }

    synchronized void place(final int channel, final int conference) {
        if (channel >= MUSIC_CHANNEL) {
            // a music or record/playback line plays where it is
            source(channel);
            return;
        }
        move(channel(channel), conference(conference));
    }

    synchronized void addToSubconference(final int conferenceNumber, final int index, final int channelNumber) {
        final Row channel = channel(channelNumber);
        move(channel, subconference(conference(conferenceNumber), index));
    }

    /** A moderator goes into the intercept (the subconference with index 0), and takes a caller along if named. */
    synchronized void interceptStart(final int moderator, final int caller) {
        final Row channel = channel(moderator);
        final Row intercept = subconference(conference(channel.num(DCB_CHAN_CONFID)), 0);
        if (channel.num(DCB_CHAN_CONFID) != intercept.number) {
            move(channel, intercept);
        }
        if (channels.containsKey(caller)) {
            move(channel(caller), intercept);
        }
    }

    /** The named caller, or everyone, goes back from a moderator's intercept to the main conference. */
    synchronized void interceptEnd(final int moderator, final int caller) {
        final Row intercept = conference(channel(moderator).num(DCB_CHAN_CONFID));
        if (intercept.num(DCB_CONF_PARENT_ID) == 0 || intercept.num(DCB_CONF_SUBCONF_IX) != 0) {
            throw new IllegalStateException("channel " + moderator + " is in no intercept");
        }
        final Row main = conference(intercept.num(DCB_CONF_PARENT_ID));
        for (final Row channel : channels.containsKey(caller) ? List.of(channel(caller)) : members(intercept.number)) {
            move(channel, main);
        }
    }

    /** The subconference with an index of a conference's main conference, started if need be. */
    private Row subconference(final Row conference, final int index) {
        final Row main = conference.num(DCB_CONF_PARENT_ID) != 0 ? conference(conference.num(DCB_CONF_PARENT_ID))
                : conference;
        for (final Row sub : conferences.values()) {
            if (active(sub) && sub.num(DCB_CONF_PARENT_ID) == main.number && sub.num(DCB_CONF_SUBCONF_IX) == index) {
                return sub;
            }
        }
        final Row sub = free(conferences, USER_CONFERENCES, "conference");
        update(sub, DCB_CONF_PARENT_ID, main.number, DCB_CONF_SUBCONF_IX, index,
                DCB_CONF_NAME, main.str(DCB_CONF_NAME) + "s0" + index, DCB_CONF_STARTTIME, now());
        return sub;
    }

    synchronized void removeFromSubconference(final int number) {
        final Row channel = channel(number);
        move(channel, conference(conference(channel.num(DCB_CHAN_CONFID)).num(DCB_CONF_PARENT_ID)));
    }

    /**
     * An operator takes a channel into the operator's conference, or takes the operator's own line; a
     * conference that asked for help is taken off the queue and answered with its number, and nobody moves.
     */
    synchronized ChannelAccessed access(final AccessChannel command, final Object client) {
        final int line = line(client);
        final Row channel;
        switch (command.getMode()) {
            case SPECIFIED:
                if (command.getChannelNumber() == OPERATOR_CHANNEL + line) {
                    return new ChannelAccessed(command.getChannelNumber(),
                            channels.get(command.getChannelNumber()).num(DCB_CHAN_CONFID));
                }
                if (command.getChannelNumber() >= MUSIC_CHANNEL) {
                    // a music or record/playback line is taken where it is, to be called
                    return new ChannelAccessed(source(command.getChannelNumber()).number, 0);
                }
                channel = channel(command.getChannelNumber());
                break;
            case NEXT_HELP_CHANNEL:
                channel = longestWaiting(channels, DCB_CHAN_INHELP_Q, DCB_CHAN_STARTTINQ);
                update(channel, DCB_CHAN_INHELP_Q, 0, DCB_CHAN_STARTTINQ, 0);
                break;
            case NEXT_HELP_CONFERENCE:
                final Row conference = longestWaiting(conferences, DCB_CONF_APPINHELP_Q, DCB_CONF_STARTTINHELPQ);
                update(conference, DCB_CONF_APPINHELP_Q, 0, DCB_CONF_STARTTINHELPQ, 0);
                return new ChannelAccessed(OPERATOR_CHANNEL + line, conference.number);
            default:
                throw new IllegalArgumentException("access by " + command.getMode() + " is not modelled");
        }
        final int from = channel.num(DCB_CHAN_CONFID);
        move(channel, conferences.get(OPERATOR_CONFERENCE + line));
        return new ChannelAccessed(channel.number, from);
    }

    /**
     * An operator lets an accessed channel go back to the conference it came from; the operator's own line
     * and the music and record/playback lines stay.
     */
    synchronized void release(final int number) {
        if (number >= OPERATOR_CHANNEL) {
            return;
        }
        final Row channel = channel(number);
        final Row back = conferences.get(channel.num(DCB_CHAN_PREVCONFID));
        if (channel.num(DCB_CHAN_CONFID) >= OPERATOR_CONFERENCE && back != null) {
            move(channel, back);
        }
    }

    synchronized void help(final SetHelpRequestState command) {
        final Row channel = channel(command.getChannelNumber());
        final int since = command.isEnabled() ? now() : 0;
        if (command.getHelpType() == HelpRequestType.PARTICIPANT_HELP) {
            update(channel, DCB_CHAN_INHELP_Q, flag(command.isEnabled()), DCB_CHAN_STARTTINQ, since);
        } else {
            update(conference(channel.num(DCB_CHAN_CONFID)), DCB_CONF_APPINHELP_Q, flag(command.isEnabled()),
                    DCB_CONF_STARTTINHELPQ, since);
        }
    }

    /** Records a conference into a file on the bridge's disk. */
    synchronized void record(final int number, final String name) {
        final String file = (name.isEmpty() ? "conference" + number + "-" + now() : name).toUpperCase(Locale.ROOT);
        update(conference(number), DCB_CONF_DIG_RECORD_STATE, 1, DCB_CONF_URPNAME, file);
        recordings.add(file);
    }

    /** Plays a recording on the bridge's disk back into a conference. */
    synchronized void play(final int number, final String file) {
        if (!recordings.contains(file)) {
            throw new IllegalArgumentException("no recording " + file);
        }
        update(conference(number), DCB_CONF_DIG_PLAYBACK_STATE, 1);
    }

    /** The recordings on the bridge's disk, five to a message, each dated today. */
    synchronized List<Message> recordingLists() {
        final List<Message> lists = new ArrayList<>();
        final List<String> files = new ArrayList<>(recordings);
        final LocalDate today = LocalDate.now();
        for (int first = 0; first < files.size(); first += 5) {
            // 24-byte header, then five 80-byte slots: name[65], reserved byte, month, day, year, size, reserved[8]
            final ByteBuffer frame = ByteBuffer.allocate(24 + 5 * 80);
            frame.putShort(2, OnBridgeRecordingsList502.MESSAGE).putInt(4, 5 * 80);
            for (int i = 0; i < 5 && first + i < files.size(); i++) {
                final int slot = 24 + 80 * i;
                final byte[] name = files.get(first + i).getBytes(StandardCharsets.US_ASCII);
                frame.position(slot);
                frame.put(name, 0, Math.min(name.length, 64));
                frame.put(slot + 66, (byte) today.getMonthValue()).put(slot + 67, (byte) today.getDayOfMonth())
                        .putShort(slot + 68, (short) today.getYear());
            }
            lists.add(read(frame));
        }
        return lists;
    }

    /** Records or plays back a conference on the analogue record/playback channel, or stops it (conference 0). */
    synchronized void analogue(final int commandChannel, final int number, final boolean record) {
        if (commandChannel != 1) {
            throw new IllegalArgumentException("no record/playback channel " + commandChannel);
        }
        final Row recorder = channels.get(RECORDER);
        final int tag = record ? DCB_CONF_RECORDSTD : DCB_CONF_PLAYBACKSTD;
        // the conference names its command channel as the character '0' + channel
        final String code = String.valueOf(48 + commandChannel);
        if (number != 0) {
            if (recorder.num(DCB_CHAN_STATE) != ChannelState.CP_ACTIVE.toInt()) {
                throw new IllegalStateException("the record/playback channel is busy");
            }
            update(conference(number), tag, code);
            update(recorder, DCB_CHAN_STATE, (record ? ChannelState.CP_RECORD : ChannelState.CP_PLAYBACK).toInt());
            return;
        }
        final Row conference = conferences.values().stream().filter(row -> active(row) && code.equals(row.str(tag)))
                .findFirst().orElseThrow(() -> new IllegalStateException("the record/playback channel is idle"));
        update(conference, tag, "");
        update(recorder, DCB_CHAN_STATE, ChannelState.CP_ACTIVE.toInt());
    }

    /** Writes a text file on the bridge's disk: a first part starts it anew. A recording left empty is gone. */
    synchronized void writeFile(final OnBridgeTextFile part) {
        final String path = part.getFilePath();
        files.merge(path, part.getFileBuffer(), part.isInitialMsg() ? (old, text) -> text : String::concat);
        if (path.startsWith(RECORDINGS) && files.get(path).isEmpty()) {
            files.remove(path);
            recordings.remove(path.substring(RECORDINGS.length()));
        }
    }

    // ----- dial lists

    /** Stores a part of a dial list; the first part starts the list anew. */
    synchronized void storeDialList(final DialListDetails part) {
        if (part.isInitialMsg()) {
            dialLists.put(part.getDlName(), new ArrayList<>());
        }
        dialLists.computeIfAbsent(part.getDlName(), name -> new ArrayList<>()).add(part);
    }

    synchronized OnBridgeDialLists dialListNames() {
        final OnBridgeDialLists names = new OnBridgeDialLists();
        names.getDialLists().addAll(dialLists.keySet());
        return names;
    }

    /** A stored dial list in the parts it was stored in, or an error if there is none. */
    synchronized List<Message> dialList(final String name) {
        final List<DialListDetails> parts = dialLists.get(name);
        if (parts == null) {
            return List.of(new MessageError(MessageError.Types.INVALID));
        }
        final List<Message> reply = new ArrayList<>(parts);
        reply.add(new CommandAck());
        return reply;
    }

    synchronized void deleteDialList(final String name) {
        if (dialLists.remove(name) == null) {
            throw new IllegalArgumentException("no dial list " + name);
        }
    }

    /**
     * Takes a part of a blast dial-out; with the final part, every number the parts carry is dialled into
     * the conference, each on a user channel, and true is returned.
     */
    synchronized boolean blast(final BlastDialOut part) {
        if (part.isInitialMsg()) {
            blasts.remove(part.getConferenceNum());
        }
        blasts.computeIfAbsent(part.getConferenceNum(), n -> new ArrayList<>()).addAll(Arrays.asList(part.getDialingList()));
        if (!part.isFinalMsg()) {
            return false;
        }
        final List<DialingDetails> calls = blasts.remove(part.getConferenceNum());
        final Row conference = conference(part.getConferenceNum());
        if (freeUserChannels() < calls.size()) {
            throw new IllegalStateException("not enough free user channels");
        }
        for (final DialingDetails call : calls) {
            callOut(free(channels, USER_CHANNELS, "user channel"), conference, call.getName(), call.getOrganisation(),
                    call.getNumber(), DCB_CHAN_MODERATOR, flag(call.isModerator()));
        }
        return true;
    }

    // ----- what callers hear

    /** Plays the roster of a conference to a caller. */
    synchronized void playRoster(final int conference, final int line) {
        conference(conference);
        playing(channel(line), 0);
    }

    /** Plays a caller's recorded name to a listener's line, or stops it. */
    synchronized void playLineInfo(final int listener, final int line, final boolean start) {
        channel(line);
        if (start) {
            playing(channel(listener), 0);
        } else {
            played(channel(listener));
        }
    }

    /**
     * Plays a message and collects the caller's digits: those to match, or from min to max digits.
     * The digits the caller keys next complete it.
     */
    synchronized void playAndCollect(final int number, final int message, final String match, final int min,
            final int max) {
        final Row channel = channel(number);
        playing(channel, prompt(message));
        collecting.put(number, new Collect(match, Math.max(min, 1), max));
    }

    /** Starts measuring a line's signal-to-noise ratio for some seconds, or stops it; the figure comes at the end. */
    synchronized void measure(final int number, final boolean start, final int seconds) {
        final Row channel = channel(number);
        final TimerTask running = measuring.remove(number);
        if (running != null) {
            running.cancel();
            update(channel, DCB_CHAN_DURATION_SNR_CALCULATION, 0);
            events.accept(new ChannelSNRMeasurement(number));
        }
        if (start) {
            final TimerTask measurement = new TimerTask() {
                @Override
                public void run() {
                    synchronized (BridgeModel.this) {
                        if (measuring.remove(number, this)) {
                            update(channel, DCB_CHAN_DURATION_SNR_CALCULATION, 0);
                            events.accept(new ChannelSNRMeasurement(number, LINE_SNR));
                        }
                    }
                }
            };
            update(channel, DCB_CHAN_DURATION_SNR_CALCULATION, seconds);
            measuring.put(number, measurement);
            timer.schedule(measurement, seconds * 1000L);
        }
    }

    /**
     * Sets a channel's moderator, link-line, mute and silence flags. A fault takes the line out of service
     * (maintenance); once the fault is cleared, the line is back in service, idle.
     */
    synchronized void setChannelFlags(final SetChannelFlags command) {
        final Row channel = channel(command.getChannelNumber());
        final Boolean fault = command.getValue(ChannelFlag.FAULT);
        if (Boolean.FALSE.equals(fault) && channel.num(DCB_CHAN_STATE) == ChannelState.CP_MAINTENANCE.toInt()) {
            hangUp(channel.number);
            return;
        }
        final Map<Integer, Object> delta = new LinkedHashMap<>();
        if (Boolean.TRUE.equals(fault)) {
            delta.put(DCB_CHAN_STATE, ChannelState.CP_MAINTENANCE.toInt());
        }
        for (final ChannelFlag flag : ChannelFlag.values()) {
            final Boolean value = command.getValue(flag);
            if (value != null && flag != ChannelFlag.FAULT) {
                if (!FLAG_TAGS.containsKey(flag)) {
                    throw new IllegalArgumentException("channel flag " + flag + " is not modelled");
                }
                delta.put(FLAG_TAGS.get(flag), flag(value));
            }
        }
        apply(channel, delta);
    }

    /** The operator on a line hears the conference only, or is heard again. */
    synchronized void muteOperator(final int number, final boolean muted) {
        update(channel(number), DCB_CHAN_REALMUTE, flag(muted));
    }

    synchronized void renamePrompt(final int message, final String name) {
        prompt(message);
        prompts.put(message, name);
    }

    /** A message is played or recorded at the bridge ("playing", "recording"), or stopped (null). */
    synchronized void prompt(final int message, final String what) {
        prompt(message);
        if (what != null) {
            prompting.put(message, what);
        } else if (prompting.remove(message) == null) {
            throw new IllegalStateException("message " + message + " is neither played nor recorded");
        }
    }

    synchronized void stopRecordingOrPlayback(final int number) {
        update(conference(number), DCB_CONF_DIG_RECORD_STATE, 0, DCB_CONF_DIG_PLAYBACK_STATE, 0);
    }

    /** Pauses or resumes the recording, or else the playback, of a conference. */
    synchronized void pause(final int number, final boolean paused) {
        final Row conference = conference(number);
        final int tag = conference.num(DCB_CONF_DIG_RECORD_STATE) != 0 ? DCB_CONF_DIG_RECORD_STATE
                : DCB_CONF_DIG_PLAYBACK_STATE;
        if (conference.num(tag) == 0) {
            throw new IllegalStateException("conference " + number + " neither records nor plays back");
        }
        update(conference, tag, paused ? -1 : 1);
    }

    /**
     * Q&A: a conference starts or stops its session, which makes its callers listen only; a
     * channel joins, moves in or leaves the question queue, takes the floor with its question, and is
     * finished or postponed (back to the end of the queue, listening only). A recall gives the floor back
     * to the caller who last had it.
     */
    synchronized void manageQA(final ManageQASession command) {
        final Set<ManageQASession.Flags> flags = command.getFlags();
        if (command.getChannelNumber() != 0) {
            final Row channel = channel(command.getChannelNumber());
            final int number = channel.num(DCB_CHAN_CONFID);
            final List<Integer> queue = questions.computeIfAbsent(number, n -> new ArrayList<>());
            final Integer ch = channel.number;
            final boolean onTheFloor = channel.num(DCB_CHAN_INQA_Q) != 0 && channel.num(DCB_CHAN_REALMUTE) == 0;
            if (flags.contains(OPAPI_QAFLGS_CHAN_CMD_EX)
                    && command.getChannelCommand() == ManageQASession.ChanCommand.OPAPI_QACMDEX_CHAN_ADD) {
                ask(channel, queue);
            } else if (flags.contains(OPAPI_QAFLGS_CHAN_CMD_EX)
                    && command.getChannelCommand() == ManageQASession.ChanCommand.OPAPI_QACMDEX_CHAN_RESUME) {
                if (!onTheFloor) {
                    throw new IllegalStateException("channel " + ch + " is not on the floor");
                }
                ask(channel, queue);
            } else if (flags.contains(OPAPI_QAFLGS_CHAN_ABSMOVE) || flags.contains(OPAPI_QAFLGS_CHAN_RELMOVE)) {
                final int from = queue.indexOf(ch);
                if (from < 0) {
                    throw new IllegalStateException("channel " + ch + " has no question");
                }
                queue.remove(from);
                final int position = command.getPosition();
                final int to = flags.contains(OPAPI_QAFLGS_CHAN_RELMOVE) ? from + position
                        : position < 0 ? queue.size() : position;
                queue.add(Math.max(0, Math.min(to, queue.size())), ch);
            } else if (flags.contains(OPAPI_QAFLGS_CHAN_DELETE) || onTheFloor) {
                // a question withdrawn, or the caller on the floor finished: listening only again
                queue.remove(ch);
                update(channel, DCB_CHAN_INQA_Q, 0, DCB_CHAN_REALMUTE, 1);
            } else if (flags.contains(OPAPI_QAFLGS_CHAN_TALK) || flags.contains(OPAPI_QAFLGS_CHAN_TALK_EX)) {
                if (!queue.contains(ch)) {
                    throw new IllegalStateException("channel " + ch + " has no question");
                }
                update(channel, DCB_CHAN_REALMUTE, 0);
                floor.put(number, ch);
            }
            events.accept(new QueueChanged(number, QueueType.Q_AND_A));
            return;
        }
        final Row conference = conference(command.getConferenceNumber());
        if (flags.contains(OPAPI_QAFLGS_CONF_RECALL)) {
            final Row last = channels.get(floor.getOrDefault(conference.number, 0));
            if (!members(conference.number).contains(last)) {
                throw new IllegalStateException("nobody to recall in conference " + conference.number);
            }
            final List<Integer> queue = questions.computeIfAbsent(conference.number, n -> new ArrayList<>());
            queue.remove((Integer) last.number);
            queue.add(0, last.number);
            update(last, DCB_CHAN_INQA_Q, 1, DCB_CHAN_REALMUTE, 0);
            events.accept(new QueueChanged(conference.number, QueueType.Q_AND_A));
        }
        final boolean start = flags.contains(START) || flags.contains(OPERATOR_ENTER_AND_START);
        if (start) {
            update(conference, DCB_CONF_APPQAMODE, 1);
        }
        if (flags.contains(STOP) || flags.contains(CLEAR_QUEUE)) {
            questions.remove(conference.number);
            for (final Row channel : members(conference.number)) {
                if (channel.num(DCB_CHAN_INQA_Q) != 0) {
                    update(channel, DCB_CHAN_INQA_Q, 0);
                }
            }
            events.accept(new QueueChanged(conference.number, QueueType.Q_AND_A));
        }
        if (flags.contains(STOP)) {
            update(conference, DCB_CONF_APPQAMODE, 0);
        }
        if (start || flags.contains(STOP)) {
            for (final Row channel : members(conference.number)) {
                if (channel.num(DCB_CHAN_MODERATOR) == 0) {
                    update(channel, DCB_CHAN_REALMUTE, flag(start));
                }
            }
        }
    }

    /** A caller asks a question: at the end of the queue, listening only until given the floor. */
    private void ask(final Row channel, final List<Integer> queue) {
        queue.remove((Integer) channel.number);
        queue.add(channel.number);
        update(channel, DCB_CHAN_INQA_Q, 1, DCB_CHAN_REALMUTE, 1);
    }

    /** The channels of a conference: those with a question first, in queue order. */
    synchronized ConferenceList channelList(final int number) {
        final List<Integer> channels = members(number).stream().map(channel -> channel.number)
                .collect(Collectors.toList());
        final List<Integer> queue = new ArrayList<>(questions.getOrDefault(number, List.of()));
        queue.retainAll(channels);
        channels.removeAll(queue);
        queue.addAll(channels);
        return new ConferenceList(number, "", queue.stream().mapToInt(Integer::intValue).toArray());
    }

    synchronized void poll(final PollCommand command) {
        final Row conference = conference(command.getConferenceNumber());
        switch (command.getCommandID()) {
            case OPAPI_POLL_CMD_START:
                update(conference, DCB_CONF_APPPOLLMODE, 1);
                break;
            case OPAPI_POLL_CMD_EXIT:
                update(conference, DCB_CONF_APPPOLLMODE, 0);
                break;
            case OPAPI_POLL_CMD_CLEAR:
                final int[] chosen = command.getParameters();
                for (final Row channel : members(conference.number)) {
                    if (chosen.length == 0 || Arrays.stream(chosen).anyMatch(n -> n == channel.number)) {
                        update(channel, DCB_CHAN_POLLDIGITS, "");
                    }
                }
                break;
            default:
                // POLL, INCLUDE, HELP and the rest change nothing the clients see
                break;
        }
    }

    /**
     * On an idle operator channel, the operator's phone is called and answers at once; an idle music or
     * record/playback line is called and plays again; on a call, the digits are played to the caller, and
     * only the call has to be there.
     */
    synchronized void channelDial(final ChannelDial command) {
        final Row line = channels.get(command.getChannelNumber());
        if (command.getChannelNumber() >= OPERATOR_CHANNEL && command.getChannelNumber() < MUSIC_CHANNEL && !active(line)) {
            callOut(line, null, command.getChannelName(), command.getChannelCompany(), command.getDialString());
        } else if (command.getChannelNumber() >= MUSIC_CHANNEL && !active(source(command.getChannelNumber()))) {
            update(line, DCB_CHAN_STATE, ChannelState.CP_ACTIVE.toInt(), DCB_CHAN_SEIZEDIN, 1, DCB_CHAN_SEIZEDOUT, 1);
        } else {
            channel(command.getChannelNumber());
        }
    }

    /** The operator on a session's line listens to a call, or stops listening (channel 0). */
    synchronized void observe(final Object client, final int number) {
        final Row line = channel(OPERATOR_CHANNEL + line(client));
        if (number != 0) {
            channel(number);
        }
        update(line, DCB_CHAN_LISTENLCN, number);
    }

    // ----- the phone side

    /** A caller dials in with a participant code; returns the channel of the call. */
    synchronized int dialIn(final String code, final String name, final String number) {
        final Row channel = free(channels, USER_CHANNELS, "user channel");
        final Row conference = conferences.get(code.equals("0") ? ENTER_CONFERENCE : open(code, 0));
        if (conference.num(DCB_CONF_APPSECURED) != 0) {
            throw new IllegalStateException("conference " + conference.number + " is secured");
        }
        update(channel, DCB_CHAN_STATE, ChannelState.CP_CONF.toInt(), DCB_CHAN_SEIZEDIN, 1, DCB_CHAN_SEIZEDOUT, 1,
                DCB_CHAN_CONFID, conference.number, DCB_CHAN_SEIZETIME, now(),
                DCB_CHAN_CONFTIME, conference.num(DCB_CONF_STARTTIME), DCB_CHAN_NAME, name,
                DCB_CHAN_FROMNUM, number, DCB_CHAN_TELNUM, number, DCB_CHAN_PASSCODE, code, DCB_CHAN_CALLTYPE, "dial_in");
        return channel.number;
    }

    /** A caller keys DTMF digits: one event a digit, and the last digit is the vote while polling. */
    synchronized void keyDtmf(final int number, final String digits) {
        if (!digits.matches("[0-9*#A-D]+")) {
            throw new IllegalArgumentException("not DTMF digits: " + digits);
        }
        final Row channel = channel(number);
        played(channel);
        final Collect collect = collecting.get(number);
        if (collect != null) {
            // a play-and-collect takes the digits, up to its most, and is done once it has its least
            collect.digits.append(digits, 0, Math.min(digits.length(), collect.max - collect.digits.length()));
            if (collect.digits.length() >= collect.min) {
                collecting.remove(number);
                final String got = collect.digits.toString();
                events.accept(new PlayAndCollectEventInfo(number, got.equals(collect.match) || collect.match == null
                        ? 0 : 1, got));
            }
            return;
        }
        final long now = System.currentTimeMillis();
        if (!dtmfClients.isEmpty()) {
            for (final char digit : digits.toCharArray()) {
                events.accept(new DTMFEventInfo(number, now / 1000, now % 1000 * 1000, String.valueOf(digit)));
            }
        }
        final char last = digits.charAt(digits.length() - 1);
        final Row conference = conferences.get(channel.num(DCB_CHAN_CONFID));
        if (conference != null && conference.num(DCB_CONF_APPPOLLMODE) != 0 && Character.isDigit(last)) {
            update(channel, DCB_CHAN_POLLDIGITS, String.valueOf(last));
        }
    }

    /** A caller on the phone asks a question in a conference in Q&A mode. */
    synchronized void question(final int number) {
        final Row channel = channel(number);
        final int conference = channel.num(DCB_CHAN_CONFID);
        if (conference(conference).num(DCB_CONF_APPQAMODE) == 0) {
            throw new IllegalStateException("conference " + conference + " is not in Q&A mode");
        }
        ask(channel, questions.computeIfAbsent(conference, n -> new ArrayList<>()));
        events.accept(new QueueChanged(conference, QueueType.Q_AND_A));
    }

    synchronized void talk(final int number, final boolean on) {
        channel(number);
        talking.set(number - 1, on);
        events.accept(talkers());
    }

    synchronized String list() {
        final StringBuilder out = new StringBuilder();
        for (final Row row : conferences.values()) {
            if (active(row)) {
                out.append(describe(row)).append('\n');
            }
        }
        for (final Row row : channels.headMap(MUSIC_CHANNEL).values()) {
            if (active(row)) {
                out.append(describe(row)).append(talking.get(row.number - 1) ? " talking\n" : "\n");
            }
        }
        prompting.forEach((message, what) -> out.append("message ").append(message).append(' ')
                .append(prompts.get(message)).append(' ').append(what).append('\n'));
        return out.length() == 0 ? "no conferences, no calls" : out.toString().trim();
    }

    // ----- rows

    private static boolean active(final Row row) {
        return row.key == DCB_CONF_CONFNUM ? row.num(DCB_CONF_STARTTIME) != 0 : row.num(DCB_CHAN_STATE) > IDLE;
    }

    private Row conference(final int number) {
        final Row conference = conferences.get(number);
        if (conference == null || !active(conference)) {
            throw new IllegalArgumentException("conference " + number + " is not active");
        }
        return conference;
    }

    private Row channel(final int number) {
        final Row channel = channels.get(number);
        if (channel == null || number >= MUSIC_CHANNEL || !active(channel)) {
            throw new IllegalArgumentException("channel " + number + " is not in a call");
        }
        return channel;
    }

    /** A music or record/playback line. */
    private Row source(final int number) {
        final Row line = channels.get(number);
        if (line == null || number < MUSIC_CHANNEL) {
            throw new IllegalArgumentException("channel " + number + " is no music or record/playback line");
        }
        return line;
    }

    private long freeUserChannels() {
        return channels.headMap(USER_CHANNELS, true).values().stream().filter(channel -> !active(channel)).count();
    }

    /** The inactive row idle longest among the first count rows of a table. */
    private static Row free(final NavigableMap<Integer, Row> rows, final int count, final String what) {
        return rows.headMap(count, true).values().stream().filter(row -> !active(row))
                .min(Comparator.comparingLong(row -> row.idleSince))
                .orElseThrow(() -> new IllegalStateException("no free " + what));
    }

    private static Row longestWaiting(final NavigableMap<Integer, Row> rows, final int flag, final int since) {
        return rows.values().stream().filter(row -> active(row) && row.num(flag) != 0)
                .min(Comparator.comparingInt(row -> row.num(since)))
                .orElseThrow(() -> new IllegalStateException("nobody waits for help"));
    }

    private void playing(final Row channel, final int message) {
        update(channel, DCB_CHAN_ANNMSGLISTEN, 1, DCB_CHAN_ANNMSGID, message);
    }

    private void played(final Row channel) {
        if (channel.num(DCB_CHAN_ANNMSGLISTEN) != 0) {
            update(channel, DCB_CHAN_ANNMSGLISTEN, 0, DCB_CHAN_ANNMSGID, 0);
        }
    }

    private int prompt(final int message) {
        if (!prompts.containsKey(message)) {
            throw new IllegalArgumentException("no message " + message);
        }
        return message;
    }

    private int line(final Object client) {
        final Integer line = operators.get(client);
        if (line == null) {
            throw new IllegalStateException("no operator line");
        }
        return line;
    }

    /** Calls out on a channel, in a conference or none, and the phone answers; more tags go with the call. */
    private void callOut(final Row channel, final Row conference, final String name, final String company,
            final String number, final Object... more) {
        final List<Object> tags = new ArrayList<>(Arrays.asList(DCB_CHAN_STATE, ChannelState.CP_OPERORIG.toInt(),
                DCB_CHAN_SEIZEDIN, 0, DCB_CHAN_SEIZEDOUT, 1, DCB_CHAN_CONFID, conference == null ? 0 : conference.number,
                DCB_CHAN_SEIZETIME, now(), DCB_CHAN_CONFTIME, conference == null ? 0 : conference.num(DCB_CONF_STARTTIME),
                DCB_CHAN_NAME, name, DCB_CHAN_CONAME, company, DCB_CHAN_TELNUM, number, DCB_CHAN_CALLTYPE, "odo"));
        tags.addAll(Arrays.asList(more));
        update(channel, tags.toArray());
        update(channel, DCB_CHAN_SEIZEDIN, 1, DCB_CHAN_STATE, ChannelState.CP_CONF.toInt());
    }

    private List<Row> members(final int conference) {
        return channels.values().stream().filter(channel -> active(channel)
                && channel.num(DCB_CHAN_CONFID) == conference).collect(Collectors.toList());
    }

    private void move(final Row channel, final Row conference) {
        final int from = channel.num(DCB_CHAN_CONFID);
        update(channel, DCB_CHAN_PREVCONFID, from, DCB_CHAN_CONFID, conference.number);
        left(from);
    }

    /** A subconference ends when its last call leaves. */
    private void left(final int number) {
        final Row conference = conferences.get(number);
        if (conference != null && active(conference) && conference.num(DCB_CONF_PARENT_ID) != 0
                && members(number).isEmpty()) {
            clear(conference);
        }
    }

    /** Sets tags (tag, value, tag, value...) on a row and pushes them. */
    private void update(final Row row, final Object... tagValues) {
        final Map<Integer, Object> delta = new LinkedHashMap<>();
        for (int i = 0; i < tagValues.length; i += 2) {
            delta.put((Integer) tagValues[i], tagValues[i + 1]);
        }
        apply(row, delta);
    }

    private void apply(final Row row, final Map<Integer, Object> delta) {
        // this bridge runs every conference under the FLEX DTMF command set, and records callers' names
        // to play them back to individuals
        if (row.key == DCB_CONF_CONFNUM && !active(row) && !delta.getOrDefault(DCB_CONF_STARTTIME, 0).equals(0)) {
            delta.put(DCB_CONF_DTMF_COMMAND_SET, 1);
            delta.putIfAbsent(DCB_CONF_SECNRPSETTING, 1);
        }
        row.tags.putAll(delta);
        events.accept(status(row, delta));
    }

    /** Zeroes every tag of a row: the call is over, or the conference has ended. */
    private void clear(final Row row) {
        final Map<Integer, Object> delta = new LinkedHashMap<>();
        row.tags.forEach((tag, value) -> delta.put(tag, value instanceof String ? "" : 0));
        row.idleSince = System.nanoTime();
        if (row.key == DCB_CHAN_CHANNUM) {
            delta.put(DCB_CHAN_STATE, IDLE);
        }
        apply(row, delta);
    }

    private static Status status(final Row row, final Map<Integer, Object> tags) {
        final List<ASN1Event> content = new ArrayList<>();
        content.add(tag(row.key, row.number));
        tags.forEach((tag, value) -> content.add(tag(tag, value)));
        return new Status(content);
    }

    private static ASN1Event tag(final int tag, final Object value) {
        return value instanceof String ? EVENTS.createPrimitiveTag(0, tag, (String) value)
                : EVENTS.createPrimitiveTag(0, tag, (int) (Integer) value);
    }

    /** Tags of the 0x200, 0x400 and 0x500 blocks hold strings, the others integers. */
    private static boolean isString(final int tag) {
        final int block = tag & 0xF00;
        return block == DCB_CONF_STR_BASE || block == DCB_CHAN_STR_BASE || block == DCB_EVENT_STR_BASE;
    }

    private static int flag(final boolean on) {
        return on ? 1 : 0;
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static String describe(final Row row) {
        final StringBuilder out = new StringBuilder(row.key == DCB_CONF_CONFNUM ? "conference " : "channel ")
                .append(row.number);
        row.tags.forEach((tag, value) -> {
            if (!value.equals(0) && !value.equals("")) {
                out.append(' ').append(asTagName(tag).replaceFirst("DCB_(CONF|CHAN)_", "").toLowerCase())
                        .append('=').append(value);
            }
        });
        return out.toString();
    }

    /**
     * ActiveTalkers has no setter for its channel count, so it is read from a MODAPI frame like a
     * received one: a 24-byte header, then the count, the 768 mask bytes and 2 padding bytes.
     */
    private ActiveTalkers talkers() {
        final ByteBuffer frame = ByteBuffer.allocate(24 + 772);
        frame.putShort(2, ActiveTalkers.MESSAGE).putInt(4, 772).putShort(24, (short) CHANNELS);
        frame.position(26);
        frame.put(talking.toByteArray());
        return (ActiveTalkers) read(frame);
    }

    /** Reads a message from a MODAPI frame, for messages that have no setters. */
    private static Message read(final ByteBuffer frame) {
        try {
            return MessageInputStream.newInstance(new ByteArrayInputStream(frame.array())).readMessages().get(0);
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
