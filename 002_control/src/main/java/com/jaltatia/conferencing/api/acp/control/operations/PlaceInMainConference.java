package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.Conference;

/**
 * The operation Verb 'place in main conference', the reverse of PlaceInSubconference. Result is the main Conference; there are no parameters.
 */

public final class PlaceInMainConference
	extends AbstractOperationImpl<Conference, PlaceInMainConference> {

    PlaceInMainConference() {}

    public Impact getImpact() {
        return Impact.ACTION;
    }

    public Verb getVerb() {
        return Verb.PLACE_IN_MAIN_CONFERENCE;
    }
}
