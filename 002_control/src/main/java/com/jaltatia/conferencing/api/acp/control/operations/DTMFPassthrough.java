/*
 * Parameterless operation that pairs the DTMF passthrough verb with the PASSTHROUGH_DTMF state,
 * which the StateChangingOperation base reads through getState.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.States;

/**
 * The operation Verb 'DTMF passthrough'.
 */
public final class DTMFPassthrough extends StateChangingOperation<DTMFPassthrough> {
    
    /**
     * Package-private constructor, so code outside this package cannot create instances directly.
     */
    DTMFPassthrough(){}
    
    /* 
     * @see com.jaltatia.conferencing.api.acp.control.operations.Operation#getVerb()
     */
    public Verb getVerb() {
        return Verb.DTMF_PASSTHROUGH;
    }

    /* 
     * @see com.jaltatia.conferencing.api.acp.control.operations.StateChangingOperation#getState()
     */
    @Override
    public State getState() {
        return States.PASSTHROUGH_DTMF;
    }
}
