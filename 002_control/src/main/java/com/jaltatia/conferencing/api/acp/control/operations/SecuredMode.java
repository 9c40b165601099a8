package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.States;

/**
 * <p>Instructs the {@link com.jaltatia.conferencing.api.acp.control.EndPoint}
 * to enable Security features for the stream specified by the operation.</p>
 *
 * <h3>Replies</h3>
 * <ol>
 *  <li>Error</li>
 *  <li>{@link Boolean} Target state of the operation</li>
 * </ol>
 * <h3>Impacts</h3>
 * <ul>
 *  <li>{@link com.jaltatia.conferencing.api.acp.control.States#SECURED_MODE}</li>
 * </ul>
 */
public final class SecuredMode
        extends StateChangingOperation<SecuredMode> {

    /**
     * Mode starts as TOGGLE from StateChangingOperation, so without on() or off() the secured
     * state is inverted rather than set.
     */
    SecuredMode() {}

    @Override
    public Verb getVerb() {
        return Verb.SECURED_MODE;
    }

    @Override
    public State getState() {
        return States.SECURED_MODE;
    }
}
