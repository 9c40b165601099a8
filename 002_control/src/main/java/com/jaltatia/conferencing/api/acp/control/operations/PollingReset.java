package com.jaltatia.conferencing.api.acp.control.operations;

/**
 * The operation Verb 'polling reset': clears the poll answers. Result is Boolean; there are no parameters.
 */

public final class PollingReset
	extends AbstractOperationImpl<Boolean, PollingReset> {

    PollingReset() {}

    public Impact getImpact() {
        return Impact.ACTION;
    }

    public Verb getVerb() {
        return Verb.POLLING_RESET;
    }
}
