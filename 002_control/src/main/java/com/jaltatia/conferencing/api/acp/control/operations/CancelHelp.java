/*
 * Parameterless operation with a Boolean result that reports the cancel help verb at INFO impact.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

/**
 * The operation Verb 'cancel help'.
 */

public class CancelHelp 
	extends AbstractOperationImpl<Boolean, CancelHelp> {
    
    CancelHelp() {}
    
    public Impact getImpact() {
        return Impact.INFO;
    }
    
    public Verb getVerb() {
        return Verb.CANCEL_HELP;
    }
}
