/*
 * Operation with no parameters that pairs the conferencing provider link verb with the state of
 * the same name, which the StateChangingOperation base reads through getState.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.States;

/**
 * The operation Verb 'conferencing provider link'.
 */
public final class ConferencingProviderLink
        extends StateChangingOperation<ConferencingProviderLink> {
    
    /**
     * Package-private constructor, so code outside this package cannot create instances directly.
     */
    ConferencingProviderLink(){}
    
    /* 
     * @see com.jaltatia.conferencing.api.acp.control.operations.Operation#getVerb()
     */
    public Verb getVerb() {
        return Verb.CONFERENCING_PROVIDER_LINK;
    }

    /* 
     * @see com.jaltatia.conferencing.api.acp.control.operations.StateChangingOperation#getState()
     */
    @Override
    public State getState() {
        return States.CONFERENCING_PROVIDER_LINK;
    }
}
