/*
 * Operation with no parameters that pairs the automatic gain control mode verb with the state of
 * the same name, which the StateChangingOperation base reads through getState.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.States;

/**
 * The operation Verb 'automatic gain control mode'.
 */
public final class AutomaticGainControlMode 
        extends StateChangingOperation<AutomaticGainControlMode> {
    
    /**
     * Package-private constructor, so code outside this package cannot create instances directly.
     */
    AutomaticGainControlMode(){}
    
    /* 
     * @see com.jaltatia.conferencing.api.acp.control.operations.Operation#getVerb()
     */
    public Verb getVerb() {
        return Verb.AUTOMATIC_GAIN_CONTROL_MODE;
    }

    /* 
     * @see com.jaltatia.conferencing.api.acp.control.operations.StateChangingOperation#getState()
     */
    @Override
    public State getState() {
        return States.AUTOMATIC_GAIN_CONTROL_MODE;
    }
}
