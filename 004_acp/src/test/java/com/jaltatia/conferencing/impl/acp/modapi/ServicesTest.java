/*
 * Exercises conference services through the shared connection and the simulated bridge. It covers
 * recording through its start, pause, resume and stop states and then deleting the file, and a Q&A
 * queue whose order and floor are changed by operations. It also covers a poll fed by keyed
 * digits, and help queues for conferences and for end points, along with an operator's login, own
 * call, observing and logout. Results are read from run's return values, and state changes are
 * awaited after each step before the next operation.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.ConferenceQueue;
import com.jaltatia.conferencing.api.acp.control.ConferencingObjectQueue.Purposes;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.EndPointQueue;
import com.jaltatia.conferencing.api.acp.control.Operator;
import com.jaltatia.conferencing.api.acp.control.States;
import com.jaltatia.conferencing.api.acp.control.operations.DeleteURI;
import com.jaltatia.conferencing.api.acp.control.operations.MakeCall;
import com.jaltatia.conferencing.api.acp.control.operations.Operation.Impact;
import com.jaltatia.conferencing.api.acp.control.operations.OperatorLogin;
import com.jaltatia.conferencing.api.acp.control.operations.QAMoveQuestion;
import com.jaltatia.conferencing.api.acp.control.operations.RecordingModeStart;
import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** C5 recording, C6 Q&A and polling, C7 help and operators. */
public class ServicesTest extends BridgeTestBase {

    @Test
    public void recordsPausesResumesAndStops() throws Exception {
        final Conference conference = create("Board");
        final RecordingModeStart start = operations.newRecordingModeStart();
        start.setRecordingName("board");
        // the bridge keeps file names in upper case, and lists the recording on its disk
        final String recording = run(conference, start);
        // run returns the recording's URI, and the name given ends up as its last path segment.
        assertTrue(recording.endsWith("/BOARD"));
        assertTrue(run(connection, operations.newGetRecordingURIs()).contains(recording));
        // listing the recordings only reads
        assertEquals(Impact.INFO, operations.newGetRecordingURIs().getImpact());
        // The recording state is awaited rather than checked, and each later step waits for its
        // own state before the next operation runs.
        await("recording", () -> conference.getState().contains(States.RECORDING_MODE));
        assertTrue(run(conference, operations.newRecordingModePause()));
        await("paused", () -> conference.getState().contains(States.PAUSED));
        assertTrue(run(conference, operations.newRecordingModeResume()));
        // Resume shows only as PAUSED being cleared; RECORDING_MODE is cleared only by the stop
        // that follows.
        await("resumed", () -> !conference.getState().contains(States.PAUSED));
        assertTrue(run(conference, operations.newRecordingModeStop()));
        await("stopped", () -> !conference.getState().contains(States.RECORDING_MODE));
        // a deleted recording is gone from the bridge's disk
        final DeleteURI delete = operations.newDeleteURI();
        delete.setUriToDelete(recording);
        assertTrue(run(connection, delete));
        // A fresh listing is run after the delete, so the check does not rest on the earlier
        // result.
        assertFalse(run(connection, operations.newGetRecordingURIs()).contains(recording));
    }

    @Test
    public void runsQuestionsAndAPoll() throws Exception {
        final Conference conference = create("Town hall");
        final EndPoint first = dialOut(conference, "5550031");
        final EndPoint second = dialOut(conference, "5550032");

        // Starting Q&A returns the end point queue that holds questions; the second caller
        // becoming OBSERVE_ONLY is awaited as the sign that the mode is in force.
        final EndPointQueue questions = run(conference, operations.newQAModeStart());
        await("listening only", () -> second.getState().contains(States.OBSERVE_ONLY));
        assertTrue(run(first, operations.newQAHaveQuestion()));
        assertTrue(run(second, operations.newQAHaveQuestion()));
        // Questions queue in the order they are asked, so first comes before second.
        await("asked", () -> questions.getEndPoints().equals(List.of(first, second)));
        final QAMoveQuestion move = operations.newQAMoveQuestion();
        // Non-relative positioning at position 0 moves the caller to the head of the queue.
        move.setRelative(false);
        move.setNewPosition(0);
        assertTrue(run(second, move));
        await("moved", () -> questions.getEndPoints().equals(List.of(second, first)));
        // the floor: a postponed question goes back to the end; a finished one leaves the queue
        assertEquals(second, run(second, operations.newQANextQuestion()));
        await("on the floor", () -> !second.getState().contains(States.OBSERVE_ONLY));
        assertTrue(run(second, operations.newQAPostponeQuestion()));
        await("postponed", () -> questions.getEndPoints().equals(List.of(first, second))
                && second.getState().contains(States.OBSERVE_ONLY));
        assertEquals(first, run(first, operations.newQANextQuestion()));
        await("next on the floor", () -> !first.getState().contains(States.OBSERVE_ONLY));
        assertTrue(run(first, operations.newQAFinishedQuestion()));
        await("finished", () -> questions.getEndPoints().equals(List.of(second)));
        // the caller who last had the floor is recalled to it
        assertEquals(first, run(questions, operations.newQAPreviousQuestion()));
        // Recalling a caller puts it back at the head of the queue and gives it the floor again,
        // so first is no longer observe-only.
        await("recalled", () -> questions.getEndPoints().equals(List.of(first, second))
                && !first.getState().contains(States.OBSERVE_ONLY));

        // Polling starts on the same conference after the Q&A steps, and the first caller keying 3
        // becomes one vote for option 3.
        assertTrue(run(conference, operations.newPollingModeStart()));
        await("polling", () -> conference.getState().contains(States.POLLING_MODE));
        bridge.keyDtmf(first.<Integer>getPropertyValue("modapi.channelNumber"), "3");
        // The query maps each keyed option to its count and is read right after keying, without
        // awaiting.
        assertEquals(Map.of(3, 1), run(conference, operations.newPollingQuery()));
        assertTrue(run(conference, operations.newPollingReset()));
        // After a reset the query returns an empty map rather than options with zero counts.
        assertEquals(Map.of(), run(conference, operations.newPollingQuery()));
    }

    @Test
    public void helpsAConferenceAndLogsAnOperatorInAndOut() throws Exception {
        final Conference conference = create("Help");
        dialOut(conference, "5550041");
        // The first conference queue listed is taken as the help queue, and the cast below
        // requires it to be a ConferenceHelpQueueImpl.
        final ConferenceQueue help = connection.getChildren(ConferenceQueue.class).iterator().next();
        assertTrue(run(conference, operations.newRequestHelp()));
        await("waiting for help", () -> help.getConferences().contains(conference));
        // a conference that has left the queue, or never joined it, has no join time and sorts first
        final Conference none = create("No help");
        // compare returns 1 here, meaning the waiting conference sorts after the one that never
        // joined the queue.
        assertEquals(1, ((ConferenceHelpQueueImpl) help).getQueueSortComparator().compare(conference, none));
        // AccessNextEntry on the queue returns the conference at its head, and the queue then
        // empties.
        assertEquals(conference, run(help, operations.newAccessNextEntry()));
        await("helped", () -> help.getConferences().isEmpty());

        // A successful login returns the Operator, which must then appear among the connection's
        // Operator children.
        final Operator operator = run(connection, login("secret"));
        assertTrue(connection.getChildren(Operator.class).contains(operator));
        // the operator's own call, then observing a caller and taking the next caller who asks for help
        final MakeCall call = operations.newMakeCall();
        call.setDestination("5550049");
        // executeAs runs the call on the operator's behalf and returns a future, and get bounds
        // the wait to 5 seconds. The operator's end point appears only later, so it is awaited.
        operator.executeAs(operator, call).get(5, TimeUnit.SECONDS);
        await("operator's line", () -> operator.getEndPoint() != null);
        final EndPoint caller = dialOut(conference, "5550042");
        // The two results differ: switching observing on yields true and switching it off yields
        // false.
        assertTrue(caller.executeAs(operator, operations.newObserve().on()).get(5, TimeUnit.SECONDS));
        assertFalse(caller.executeAs(operator, operations.newObserve().off()).get(5, TimeUnit.SECONDS));
        assertTrue(run(caller, operations.newRequestHelp()));
        // Unlike the conference help queue, the end point help queue is found by its HELP_REQUESTS
        // purpose.
        final EndPointQueue helpers = connection.getChildren(EndPointQueue.class).stream()
                .filter(queue -> queue.getPurposes().contains(Purposes.HELP_REQUESTS)).findFirst().get();
        await("caller waiting for help", () -> helpers.getEndPoints().contains(caller));
        // Taking the next entry as the operator returns the caller waiting for help.
        assertEquals(caller, helpers.executeAs(operator, operations.newAccessNextEntry()).get(5, TimeUnit.SECONDS));
        assertTrue(run(operator, operations.newOperatorLogout()));
        await("logged out", () -> !connection.getChildren(Operator.class).contains(operator));
        // run reports the refused login as ExecutionException, which is caught here; a login that
        // succeeds reaches fail instead.
        try {
            run(connection, login("wrong"));
            fail("logged in with a wrong password");
        } catch (final ExecutionException expected) {
        }
    }

    /**
     * Builds a login for the same user name with the given password as a char array, so the test
     * can try both a right and a wrong password.
     */
    private static OperatorLogin login(final String password) {
        final OperatorLogin login = operations.newOperatorLogin();
        login.setUsername("oper");
        login.setPassword(password.toCharArray());
        return login;
    }
}
