package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.States;

/**
 * The operation Verb 'access', which changes the object to the {@link States#ACCESSED} state.
 */

public final class Access 
        extends StateChangingOperation<Access> {
    
    /**
     * Package-private and final. Verb ACCESS is paired with the fixed target state
     * States.ACCESSED, which getState reports.
     */
    Access(){}
    
    /* 
     * @see com.jaltatia.conferencing.api.acp.control.operations.Operation#getVerb()
     */
    public Verb getVerb() {
        return Verb.ACCESS;
    }

    /* 
     * @see com.jaltatia.conferencing.api.acp.control.operations.StateChangingOperation#getState()
     */
    @Override
    public State getState() {
        return States.ACCESSED;
    }
}
