package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.States;

/**
 * <p>Instructs the {@link com.jaltatia.conferencing.api.acp.control.EndPoint}
 * to silence the stream specified by the operation.</p>
 *
 * ACP
 {@code
 <Silence conference="2131" streamId="user1.1" />
 }
 * <h3>Replies</h3>
 * <ol>
 *  <li>Error</li>
 *  <li>{@link Boolean} Target state of the operation</li>
 * </ol>
 * <h3>Impacts</h3>
 * <ul>
 *  <li>{@link com.jaltatia.conferencing.api.acp.control.States#SILENCED}</li>
 * </ul>
 */
public final class Silence
        extends StateChangingOperation<Silence> {

    Silence() {}

    @Override
    public Verb getVerb() {
        return Verb.SILENCE;
    }

    @Override
    public State getState() {
        // The verb is SILENCE while the state is SILENCED, and the two must stay paired here. Mode
        // defaults to TOGGLE, so call on() to force silence.
        return States.SILENCED;
    }
}
