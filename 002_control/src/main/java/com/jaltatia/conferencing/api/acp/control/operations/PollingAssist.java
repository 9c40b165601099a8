package com.jaltatia.conferencing.api.acp.control.operations;

/**
 * The operation Verb 'polling assist': asks for help with the poll. Result is Boolean; there are no parameters.
 */

public final class PollingAssist
	extends AbstractOperationImpl<Boolean, PollingAssist> {

    PollingAssist() {}

    public Impact getImpact() {
        return Impact.ACTION;
    }

    public Verb getVerb() {
        return Verb.POLLING_ASSIST;
    }
}
