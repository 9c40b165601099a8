/*
 * Checks rules that the control model applies: filtering end points by state, the verbs a
 * conference offers changing with its recording state, keeping overlapping channel ranges in a
 * pool, and refusing an operation that the end point's state does not enable.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.Filters;
import com.jaltatia.conferencing.api.acp.control.States;
import com.jaltatia.conferencing.api.acp.control.exceptions.OperationNotEnabledException;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: state filters, the verbs an object offers, and refusals. */
public class RulesTest extends BridgeTestBase {

    @Test
    public void filtersEndPointsByState() throws Exception {
        final Conference conference = create("Filters");
        final EndPoint muted = dialOut(conference, "5550051");
        final EndPoint open = dialOut(conference, "5550052");
        // Only one end point is muted, so each filter must select exactly one end point and the
        // two results must differ.
        run(muted, operations.newMute().on());

        // List.copyOf lets each filtered collection compare equal to a one-element list.
        assertEquals(List.of(muted), List.copyOf(conference.getEndPoints(Filters.stateIncludesAny(States.MUTED))));
        assertEquals(List.of(open), List.copyOf(conference.getEndPoints(Filters.stateExcludesAll(States.MUTED))));
    }

    @Test
    public void offersTheVerbsOfTheCurrentState() throws Exception {
        final Conference conference = create("Verbs");
        assertTrue(conference.getVerbs().contains(Verb.RECORDING_MODE_START));
        assertFalse(conference.getVerbs().contains(Verb.RECORDING_MODE_PAUSE));

        // Starting to record swaps the offered verbs, so pause appears and start disappears; the
        // change is awaited because the verbs follow the bridge's report.
        run(conference, operations.newRecordingModeStart());
        await("recording verbs", () -> conference.getVerbs().contains(Verb.RECORDING_MODE_PAUSE));
        assertFalse(conference.getVerbs().contains(Verb.RECORDING_MODE_START));
    }

    @Test
    public void keepsNestedChannelRanges() {
        final MediaResourcePoolImpl pool = new MediaResourcePoolImpl("Nested");
        // The narrower range is added first and stays first, and the wider range is kept alongside
        // it rather than merged with it, as the string form shows.
        pool.addRange(120, 130, false, true);
        pool.addRange(100, 199, false, true);
        assertEquals("[120 -> 130, 100 -> 199]", java.util.Arrays.toString(pool.getRanges(false)));
    }

    @Test(expected = OperationNotEnabledException.class)
    public void refusesAQuestionOutsideQandA() throws Exception {
        // The caller's conference has no Q&A session started, so execute refuses the question with
        // OperationNotEnabledException.
        final EndPoint caller = dialOut(create("Refusal"), "5550053");
        caller.execute(operations.newQAHaveQuestion());
    }
}
