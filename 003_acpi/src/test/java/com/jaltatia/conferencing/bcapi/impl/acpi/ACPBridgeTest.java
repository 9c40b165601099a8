/*
 * Runs bridge API jobs against a BridgeStub started once for the class, through one Bridge made by
 * BridgeFactory from the parameters that parameters() builds. All tests share that bridge and
 * stub, so each test uses its own conference code; code 1000 is dialled in before the bridge is
 * made. Results that can arrive after a call returns are polled: waitFor retries a condition every
 * 20 ms for up to 5 s, await uses it for a conference or participant parameter, and awaitEvent
 * uses it for a listener event.
 */
package com.jaltatia.conferencing.bcapi.impl.acpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jaltatia.conferencing.stubs.bridge.BridgeStub;
import com.spectel.bcapi.AuthenticationFailedException;
import com.spectel.bcapi.Bridge;
import com.spectel.bcapi.BridgeException;
import com.spectel.bcapi.BridgeFactory;
import com.spectel.bcapi.BridgeListener;
import com.spectel.bcapi.CallBrandingTable;
import com.spectel.bcapi.Conference;
import com.spectel.bcapi.Participant;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The bridge API jobs against the bridge stand-in, with the bridge made through BridgeFactory as the plug-in makes it. */
public class ACPBridgeTest {
    /**
     * Static, because the stub, its port and the bridge are set up once in startBridge and shared
     * by every test until stopBridge.
     */
    private static BridgeStub stub;
    private static int port;
    private static Bridge bridge;

    @BeforeClass
    public static void startBridge() throws Exception {
        stub = new BridgeStub("oper", "secret");
        // The returned port is what parameters() writes into CMD_PORT_NUM, so it has to be read
        // before any bridge is created.
        port = stub.start(0);
        // a conference with a caller is running before the bridge object is made
        stub.dialIn("1000", "Early", "5551000");
        // This runs after dialIn, so the bridge finds conference 1000 already running when it is
        // made.
        bridge = BridgeFactory.createBridge(parameters());
    }

    @AfterClass
    public static void stopBridge() throws Exception {
        // The bridge disconnects before the stub stops.
        bridge.disconnect();
        stub.stop();
    }

    private static Hashtable<String, String> parameters() {
        // A new table on each call, so assertRefused can change its own copy without touching the
        // parameters of other tests.
        final Hashtable<String, String> parameters = new Hashtable<String, String>();
        parameters.put("BRIDGE_NAME", "127.0.0.1");
        parameters.put("CMD_PORT_NUM", String.valueOf(port));
        parameters.put("MODAPI_USE_SSL", "false");
        parameters.put("USER_NAME", "oper");
        parameters.put("PASSWORD", "secret");
        parameters.put("OPER_NUM", "0");
        parameters.put("IMPL_TYPE", BridgeFactory.IMPL_MODAPI_FOR_BCAPI_1_6_OR_HIGHER);
        return parameters;
    }

    @Test
    public void createsBridgeThatLoadsRunningConferences() throws Exception {
        final Hashtable parameters = bridge.getParameters();
        assertEquals("127.0.0.1", parameters.get("BRIDGE_NAME"));
        assertEquals("oper", parameters.get("USER_NAME"));
        assertEquals(String.valueOf(port), parameters.get("CMD_PORT_NUM"));
        // the stand-in's 24 user channels
        assertEquals(24, parameters.get("NUM_CHANNELS"));

        // Code 1000 was only dialled in before createBridge, so finding it together with its
        // caller shows that the bridge loaded running conferences when it was made.
        final Conference conference = bridge.getConference("1000", 0);
        assertTrue(bridge.getConferenceIds().contains(conference.getParameter("CONFERENCE_ID")));
        final List ids = conference.getParticipantIds();
        assertEquals(1, ids.size());
        assertEquals("Early", bridge.getParticipant((String) ids.get(0)).getParameter("NAME"));
    }

    @Test
    public void refusesMissingOrInvalidParameters() {
        // Each case changes a single key of an otherwise valid parameter set, so a refusal can
        // only be caused by that key.
        assertRefused("USER_NAME", null);
        assertRefused("OPER_NUM", "40000");
        assertRefused("STATUS_TCP_PORT_NUM", "1023");
    }

    private static void assertRefused(final String key, final String value) {
        final Hashtable<String, String> parameters = parameters();
        // A null value removes the key; any other value replaces it.
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        try {
            BridgeFactory.createBridge(parameters);
            // fail throws an AssertionError, which is not a BridgeException, so it passes through
            // the catch below and fails the test.
            fail(key + "=" + value + " accepted");
        } catch (final BridgeException expected) {
            // refused
        }
    }

    @Test
    public void opensConferenceByCodeDialsOutLocksMutesAllAndRecords() throws Exception {
        // Per this test, asking for a code that was never opened throws
        // AuthenticationFailedException.
        try {
            bridge.getConference("2000", 0);
            fail("found a conference that was never opened");
        } catch (final AuthenticationFailedException expected) {
            // not open yet
        }
        bridge.openConference("2000", 0);
        final Hashtable<String, Object> code = new Hashtable<String, Object>();
        code.put("PARTICIPANT_CODE", "2000");
        // Looks the conference up by a table holding PARTICIPANT_CODE, the other lookup form
        // besides the code-and-number call used elsewhere.
        final Conference conference = bridge.getConference(code);
        // Ann is dialled with true and Bob with false; the checks below treat Ann as the
        // moderator.
        final Participant ann = conference.dial("Ann", "Acme", "5552001", true);
        final Participant bob = conference.dial("Bob", "Acme", "5552002", false);
        // Both sides are made into sets, so the comparison ignores the order in which ids are
        // listed.
        assertEquals(new HashSet<Object>(Arrays.asList(ann.getParameter("PARTICIPANT_ID"), bob.getParameter("PARTICIPANT_ID"))),
                new HashSet<Object>(conference.getParticipantIds()));
        // the moderator hears the other caller's name
        conference.playParticipantInfo((String) ann.getParameter("PARTICIPANT_ID"), (String) bob.getParameter("PARTICIPANT_ID"));
        // This reads the stub's text listing; the space after "Ann" keeps a longer word that
        // merely starts with the name from matching.
        waitFor("Ann hearing Bob's name", () -> stub.list().lines()
                .anyMatch(line -> line.contains("Ann ") && line.contains("annmsglisten=1")));

        // a sub-conference is found again by its name when it is stopped
        final Object bobId = bob.getParameter("PARTICIPANT_ID");
        // Bob is moved into sub-conference 2, and stopSubConference then names that same number.
        conference.addToSubConf((String) bobId, 2);
        waitFor("Bob in room 2", () -> conference.getSubConfParticipantIds().contains(bobId));
        conference.stopSubConference(2);
        waitFor("Bob back", () -> !conference.getSubConfParticipantIds().contains(bobId));

        conference.setSecurityAllowed(true);
        conference.lock();
        // Each change is awaited before its reverse is sent, so the check on the reverse cannot
        // pass on the state from before the first change.
        await(conference::getParameter, "IS_LOCKED", true);
        conference.unLock();
        await(conference::getParameter, "IS_LOCKED", false);
        // the stand-in's configuration lets moderators lecture
        conference.startLecture(true);
        await(conference::getParameter, "IS_LECTURE_ON", true);
        conference.startMuteAll();
        await(conference::getParameter, "IS_MUTEALL_ON", true);
        conference.stopMuteAll();
        await(conference::getParameter, "IS_MUTEALL_ON", false);
        conference.startRecording("minutes");
        await(conference::getParameter, "RECORD_STATE_ONBRIDGE", Conference.REC_STATE_RECORDING);
        conference.stopRecording();
        await(conference::getParameter, "RECORD_STATE_ONBRIDGE", Conference.REC_STATE_STOPPED);
        // the recording is found on the bridge's disk by its name and played back
        conference.startPlayback("minutes");
        await(conference::getParameter, "PLAYBACK_STATE_ONBRIDGE", Conference.REC_STATE_PLAYBACK);
    }

    @Test
    public void mutesHoldsAndDisconnectsParticipant() throws Exception {
        bridge.openConference("3000", 0);
        final Conference conference = bridge.getConference("3000", 0);
        final Participant cid = conference.dial("Cid", "Acme", "5553001", false);
        final String id = (String) cid.getParameter("PARTICIPANT_ID");

        cid.mute();
        await(cid::getParameter, "IS_OPER_MUTED", true);
        cid.unMute();
        await(cid::getParameter, "IS_OPER_MUTED", false);
        cid.hold();
        await(cid::getParameter, "IS_HELD", true);
        cid.holdOff();
        await(cid::getParameter, "IS_HELD", false);
        cid.disconnect();
        // disconnect returns before the hang-up is seen, so isConnected is polled.
        waitFor("hang-up", () -> !cid.isConnected());
        assertFalse(conference.getParticipantIds().contains(id));
        // a participant who left is still known by its id
        assertSame(cid, bridge.getParticipant(id));
    }

    @Test
    public void listenerGetsConferenceParticipantAndDtmfEvents() throws Exception {
        // CopyOnWriteArrayList lets the listener add events while a test thread streams the list,
        // without a ConcurrentModificationException.
        final List<Hashtable> events = new CopyOnWriteArrayList<Hashtable>();
        // The listener only records the event tables; all matching is done later by awaitEvent.
        final BridgeListener listener = events::add;
        bridge.register(listener);
        // DTMF events are requested before the call exists, so the digit keyed later produces a
        // DTMF_EVENT.
        bridge.requestDTMFEvents(true);
        try {
            final int channel = stub.dialIn("4000", "Dora", "5554000");
            // A one-element array, because the lambda below cannot assign to a local variable.
            final Conference[] conference = new Conference[1];
            waitFor("the caller's conference", () -> {
                try {
                    // Until the call has set up conference 4000, getConference throws a
                    // BridgeException, which counts as not ready yet.
                    conference[0] = bridge.getConference("4000", 0);
                    return !conference[0].getParticipantIds().isEmpty();
                } catch (final BridgeException notYet) {
                    return false;
                }
            });
            final Object conferenceId = conference[0].getParameter("CONFERENCE_ID");
            final Object participantId = conference[0].getParticipantIds().get(0);

            awaitEvent(events, is(Bridge.CONFERENCE_EVENT, Bridge.CONFERENCE_START, "CONFERENCE_ID", conferenceId));
            assertEquals(conferenceId, awaitEvent(events,
                    is(Bridge.CONFERENCE_EVENT, Bridge.PARTICIPANT_ENTER, "PARTICIPANT_ID", participantId)).get("CONFERENCE_ID"));
            // Only the participant state change that carries a CONF_START key counts.
            awaitEvent(events, is(Bridge.PARTICIPANT_EVENT, Bridge.STATE_CHANGE, "PARTICIPANT_ID", participantId)
                    .and(event -> event.containsKey("CONF_START")));
            // The channel returned by dialIn identifies Dora's call to the stub.
            stub.keyDtmf(channel, "5");
            assertEquals("5", awaitEvent(events,
                    is(Bridge.DTMF_EVENT, Bridge.PROPERTY_CHANGE, "PARTICIPANT_ID", participantId)).get("DTMF_STRING"));
        } finally {
            bridge.deRegister(listener);
        }
    }

    @Test
    public void callBrandingTableFindsReservationGroupOfDnis() throws Exception {
        final CallBrandingTable table = bridge.getCallBrandingTable();
        // DNIS 5550100 resolves to reservation group 0.
        assertEquals(0, table.getReservationGroupFromDNIS("5550100"));
        // a DNIS longer than the table's 16 places is matched on its last digits
        assertEquals(0, table.getReservationGroupFromDNIS("00000000005550100"));
        try {
            table.getReservationGroupFromDNIS("5559999");
            fail("a DNIS that no entry names was matched");
        } catch (final BridgeException expected) {
            // no entry
        }
        try {
            // Traced: the entry's seven digits compared with 4550100 differ at the first digit; if
            // the dash took one of the places, only "550100" would be compared and this number
            // would match.
            table.getReservationGroupFromDNIS("4550100");
            fail("the dash in the entry's \"555-0100\" cost it a digit");
        } catch (final BridgeException expected) {
            // all seven digits count
        }
    }

    private static Predicate<Hashtable> is(final Integer type, final Integer subType, final String key, final Object value) {
        // equals is called on the expected values, so an event that lacks one of the keys gives
        // false instead of throwing.
        return event -> type.equals(event.get("EVENT_TYPE")) && subType.equals(event.get("SUB_EVENT_TYPE"))
                && value.equals(event.get(key));
    }

    /** Waits for a parameter of a conference or participant to take a value. */
    private static void await(final Function<String, Object> parameters, final String name, final Object value)
            throws Exception {
        // value.equals is called on the expected value, so a parameter that is still null just
        // keeps the wait going.
        waitFor(name + "=" + value, () -> value.equals(parameters.apply(name)));
    }

    private static Hashtable awaitEvent(final List<Hashtable> events, final Predicate<Hashtable> match) throws Exception {
        waitFor("event", () -> events.stream().anyMatch(match));
        // Events are only ever added to the list, so the event that anyMatch saw is still there
        // and findFirst cannot come back empty.
        return events.stream().filter(match).findFirst().get();
    }

    private static void waitFor(final String what, final Callable<Boolean> condition) throws Exception {
        // The condition is checked before the deadline on each pass, so one that becomes true at
        // the last moment still passes; exceptions thrown by the condition propagate.
        final long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("no " + what + " within 5 s");
            }
            Thread.sleep(20);
        }
    }
}
