/*
 * Exercises the conference control model against a bridge simulated by the test: browsing and
 * listening for changes, creating and opening conferences, dialling from call lists, controlling
 * single end points and media sources, and applying one operation to several end points at once.
 * The tests either act on the simulated bridge (dialling in, talking, keying digits) or run an
 * operation through the shared connection. They then wait for the model to reflect what the bridge
 * reports before asserting, because those changes arrive asynchronously. The connection, bridge
 * and operations fixtures and the create, dialOut, run and await helpers are inherited from
 * BridgeTestBase.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.CallListContents;
import com.jaltatia.conferencing.api.acp.control.CallListContents.Priority;
import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.ConferenceQueue;
import com.jaltatia.conferencing.api.acp.control.ConferencingObjectQueue.Purposes;
import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.EndPointQueue;
import com.jaltatia.conferencing.api.acp.control.MediaSource;
import com.jaltatia.conferencing.api.acp.control.Message;
import com.jaltatia.conferencing.api.acp.control.States;
import com.jaltatia.conferencing.api.acp.control.events.ChildEvent;
import com.jaltatia.conferencing.api.acp.control.events.ConferenceListener;
import com.jaltatia.conferencing.api.acp.control.operations.BulkOperation;
import com.jaltatia.conferencing.api.acp.control.operations.CallListSet;
import com.jaltatia.conferencing.api.acp.control.operations.MakeCallsFromList;
import com.jaltatia.conferencing.api.acp.control.operations.MediaSourceConnect;
import com.jaltatia.conferencing.api.acp.control.operations.Open;
import com.jaltatia.conferencing.api.acp.control.operations.PlaceInConference;
import com.jaltatia.conferencing.api.acp.control.operations.PlaceInSubconference;
import com.jaltatia.conferencing.api.acp.control.operations.PlayAndCollect;
import org.junit.Test;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C2 browse and watch, C3 conferences, C4 end points and media sources, C8 bulk operations. */
public class ConferenceTest extends BridgeTestBase {

    /**
     * Both listeners are registered before the caller dials in, so the new conference and the
     * later talking change are each seen as an event. The test then checks that the conference and
     * end point also appear in the connection's own listings and queues.
     */
    @Test
    public void browsesAndWatches() throws Exception {
        // Copy-on-write lists are used because listener callbacks may add to them while the await
        // conditions read them.
        final List<Conference> added = new CopyOnWriteArrayList<>();
        final List<PropertyChangeEvent> talking = new CopyOnWriteArrayList<>();
        connection.addConferenceListener(new ConferenceListener() {
            public void childAdded(final ChildEvent<Connection, Conference> event) {
                added.add(event.getChild());
            }

            public void childRemoved(final ChildEvent<Connection, Conference> event) {
            }
        });
        // Only changes of the TALKING property reach this list, and the method reference works
        // because each change arrives as one PropertyChangeEvent.
        connection.addEndPointPropertyChangeListener(EndPoint.TALKING, talking::add);

        // The returned channel number is how later bridge calls, such as talk, address this
        // caller.
        final int channel = bridge.dialIn("2222", "Ann", "5550001");
        // Exactly one conference must appear as a result of the dial-in.
        await("conference added", () -> added.size() == 1);
        final Conference conference = added.get(0);
        // The end point is listed separately from the conference appearing, so it is awaited on
        // its own rather than read straight away.
        await("caller listed", () -> conference.getEndPoints().size() == 1);
        final EndPoint ann = conference.getEndPoints().iterator().next();
        assertEquals("Ann", ann.getName());
        assertEquals(Collections.singleton("2222"), conference.getParticipantCodes());
        assertTrue(connection.getConferences().contains(conference));
        assertTrue(connection.getEndPoints().contains(ann));
        // At least one end point queue must offer the pending-connections purpose, and exactly one
        // conference queue is expected.
        assertTrue(connection.getChildren(EndPointQueue.class).stream()
                .anyMatch(queue -> queue.getPurposes().contains(Purposes.CONNECTIONS_PENDING)));
        assertEquals(1, connection.getChildren(ConferenceQueue.class).size());

        // Talking on the caller's channel must yield exactly one event, whose source is the same
        // end point object that the conference lists and whose new value is Boolean.TRUE.
        bridge.talk(channel, true);
        await("talking", () -> talking.size() == 1);
        assertEquals(ann, talking.get(0).getSource());
        assertEquals(Boolean.TRUE, talking.get(0).getNewValue());
    }

    /**
     * Builds one ad-hoc conference up to four end points: one dialled directly, two from a stored
     * call list and one from a manual entry. It then opens a second conference by participant
     * code, mutes the first conference as a whole and disconnects it.
     */
    @Test
    public void createsOpensMutesAllAndHangsUp() throws Exception {
        final Conference adhoc = create("Weekly");
        assertEquals("Weekly", adhoc.getName());
        final EndPoint caller = dialOut(adhoc, "5550002");

        // a call list is stored on the bridge with a code, then dialled out into the conference with it
        final CallListSet list = operations.newCallListSet();
        list.setCallListURI("team");
        list.setSecurityCode("1234");
        list.addToCallListContents(new CallListContents[] {
                new CallListContents("Ann", "5550003", "Acme", false, Priority.QA_NORMAL_PRIORITY),
                new CallListContents("Bob", "5550004", "Acme", true, Priority.QA_NORMAL_PRIORITY)});
        final MakeCallsFromList calls = operations.newMakeCallsFromList();
        // The value returned by running the CallListSet is used as the call list URI, so the two
        // operations are chained through run's result. The same security code is given as the one
        // stored with the list.
        calls.setCallListURI(run(connection, list));
        calls.setSecurityCode("1234");
        assertTrue(run(adhoc, calls));
        // One direct caller plus the list's two entries gives 3 end points; the manual entry below
        // brings the count to 4.
        await("list dialled", () -> adhoc.getEndPoints().size() == 3);
        // ad-hoc entries alone, with no list
        final MakeCallsFromList more = operations.newMakeCallsFromList();
        more.addToManualDialList(new CallListContents("Cy", "5550005", "Acme", false, Priority.QA_NORMAL_PRIORITY));
        assertTrue(run(adhoc, more));
        await("ad-hoc entries dialled", () -> adhoc.getEndPoints().size() == 4);

        // An Open given only a participant code returns a conference whose participant codes are
        // exactly that one code.
        final Open open = operations.newOpen();
        open.setParticipantCode("3333");
        final Conference opened = run(connection, open);
        assertEquals(Collections.singleton("3333"), opened.getParticipantCodes());

        // Mute runs on the conference object itself, and MUTED is checked straight away rather
        // than awaited, so it must already be set when run returns.
        assertTrue(run(adhoc, operations.newMute().on()));
        assertTrue(adhoc.getState().contains(States.MUTED));

        // Disconnecting the conference also ends the directly dialled caller, which the await
        // below checks.
        assertTrue(run(adhoc, operations.newDisconnect()));
        // the connection drops the conference once the bridge has reported its end
        await("hung up", () -> !adhoc.isActive() && !caller.isActive() && !connection.getConferences().contains(adhoc));
    }

    /**
     * Walks single end points through play-and-collect, mute, hold, moving between conferences,
     * admitting a waiting caller, moving into a room, disconnecting, faulting and clearing a
     * fault, and reconnecting a music source. A second conference is created so that callers have
     * somewhere to be moved to.
     */
    @Test
    public void controlsEndPoints() throws Exception {
        final Conference conference = create("Sales");
        final Conference other = create("Support");
        final EndPoint first = dialOut(conference, "5550011");
        final EndPoint second = dialOut(conference, "5550012");
        // No name is given when dialling out, so the end point's name is the empty string.
        assertEquals("", first.getName());

        // a message is played to a caller, and the digits the caller keys are collected
        final PlayAndCollect collect = operations.newPlayAndCollect();
        // The first message the connection lists is used; which message it is does not matter to
        // the result.
        collect.setMessage(connection.getChildren(Message.class).iterator().next());
        // execute does not wait for the result; the operation object is read later with a timeout
        // to get the collected digits.
        first.execute(collect);
        // The bridge addresses callers by channel, which the end point exposes as a property.
        final int channel = first.<Integer>getPropertyValue("modapi.channelNumber");
        // The digits are keyed only after the bridge's own channel listing shows this channel with
        // the message playing, so collection is already under way when the digits arrive.
        await("playing", () -> bridge.list().lines().anyMatch(line -> line.startsWith("channel " + channel + " ")
                && line.contains("annmsglisten=1")));
        bridge.keyDtmf(channel, "42");
        // The collected digits come back as a string, and get waits at most 5 seconds for them.
        assertEquals("42", collect.get(5, TimeUnit.SECONDS));

        // Mute is already in place when run returns, but hold is reported later and so is awaited.
        assertTrue(run(first, operations.newMute().on()));
        assertTrue(first.getState().contains(States.MUTED));
        assertTrue(run(first, operations.newHold().on()));
        await("held", () -> first.getState().contains(States.HELD));

        final PlaceInConference move = operations.newPlaceInConference();
        move.setDestinationConference(other);
        // run on a PlaceInConference returns the destination conference; membership in both
        // conferences changes only once the move is reported.
        assertEquals(other, run(second, move));
        await("moved", () -> other.getEndPoints().contains(second) && !conference.getEndPoints().contains(second));
        // a caller with no participant code waits in the enter conference until placed
        bridge.dialIn("0", "Eve", "5550013");
        // The queue is found by purpose rather than position, and get() fails the test with
        // NoSuchElementException if no queue has that purpose.
        final EndPointQueue enter = connection.getChildren(EndPointQueue.class).stream()
                .filter(queue -> queue.getPurposes().contains(Purposes.CONNECTIONS_ASSIST_REQUIRED)).findFirst().get();
        await("waiting to enter", () -> enter.getEndPoints().size() == 1);
        final EndPoint eve = enter.getEndPoints().iterator().next();
        final PlaceInConference place = operations.newPlaceInConference();
        place.setDestinationConference(other);
        assertEquals(other, run(eve, place));
        // Placing the caller must both add it to the destination and empty the waiting queue.
        await("entered", () -> other.getEndPoints().contains(eve) && enter.getEndPoints().isEmpty());

        // with the room left unset, the end point goes to Room 1
        final PlaceInSubconference toRoom = operations.newPlaceInSubconference();
        toRoom.setRoom(null);
        // run returns the conference for the room, whose getRoom must equal RoomImpl.ROOM_1;
        // membership in it is awaited separately.
        final Conference room = run(second, toRoom);
        assertEquals(RoomImpl.ROOM_1, room.getRoom());
        await("in room 1", () -> room.getEndPoints().contains(second));

        assertTrue(run(second, operations.newDisconnect()));
        await("disconnected", () -> !second.isActive());

        // a faulted line is out of service until the fault is cleared
        assertTrue(run(eve, operations.newFault().on()));
        await("faulted", () -> eve.getState().contains(States.FAULTED));
        assertTrue(run(eve, operations.newFault().off()));
        // Once the fault is cleared, the end point shows as not active rather than through any
        // state flag.
        await("back in service, idle", () -> !eve.isActive());

        // a music line is taken off and called again
        final MediaSource music = connection.getChildren(MediaSource.class).stream()
                .filter(source -> source.getName().equals("MUSIC02")).findFirst().get();
        assertTrue(run(music, operations.newDisconnect()));
        await("music off", () -> !music.isActive());
        // Reconnecting the music source needs a destination to call; its active flag is awaited
        // through a reference to isActive.
        final MediaSourceConnect on = operations.newMediaSourceConnect();
        on.setDestination("5550099");
        assertTrue(run(music, on));
        await("music on", music::isActive);
    }

    /**
     * A single mute operation is applied to two end points in one bulk call.
     */
    @Test
    public void mutesSeveralEndPointsInBulk() throws Exception {
        final Conference conference = create("Bulk");
        final EndPoint first = dialOut(conference, "5550021");
        final EndPoint second = dialOut(conference, "5550022");

        // perform starts the bulk operation, and the test expects await to return true within 5
        // seconds.
        final BulkOperation<Boolean> bulk = operations.newBulk(operations.newMute().on(), first, second).perform();
        assertTrue(bulk.await(5, TimeUnit.SECONDS));
        // getCompleted maps each target to its own result, which here is true for both end points.
        assertEquals(Map.of(first, true, second, true), bulk.getCompleted());
        // Both states are checked right after the bulk operation completes, without awaiting.
        assertTrue(first.getState().contains(States.MUTED) && second.getState().contains(States.MUTED));
    }
}
