/*
 * Parameterless operation that pairs the DTMF regeneration verb with the REGENERATE_DTMF state,
 * which the StateChangingOperation base reads through getState.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.States;

/**
 * The operation Verb 'DTMF regeneration'.
 */
public final class DTMFRegeneration 
        extends StateChangingOperation<DTMFRegeneration> {
    
    /**
     * Package-private constructor, so code outside this package cannot create instances directly.
     */
    DTMFRegeneration(){}
    
    /* 
     * @see com.jaltatia.conferencing.api.acp.control.operations.Operation#getVerb()
     */
    public Verb getVerb() {
        return Verb.DTMF_REGENERATION;
    }

    /* 
     * @see com.jaltatia.conferencing.api.acp.control.operations.StateChangingOperation#getState()
     */
    @Override
    public State getState() {
        return States.REGENERATE_DTMF;
    }
}
