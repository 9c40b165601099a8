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
 *  <li>{@link com.jaltatia.conferencing.api.acp.control.States#SECURITY_FEATURES}</li>
 * </ul>
 */
public final class SecurityFeatures
        extends StateChangingOperation<SecurityFeatures> {

    /**
     * Like SecuredMode, mode starts as TOGGLE; call on() or off() to reach a fixed value. The
     * state targeted is SECURITY_FEATURES, not SECURED_MODE.
     */
    SecurityFeatures() {}

    @Override
    public Verb getVerb() {
        return Verb.SECURITY_FEATURES;
    }

    @Override
    public State getState() {
        return States.SECURITY_FEATURES;
    }
}
