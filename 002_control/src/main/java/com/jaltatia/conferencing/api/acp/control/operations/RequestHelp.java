package com.jaltatia.conferencing.api.acp.control.operations;

/**
 * <p>
 * This operation is used by a Operator to request help from a targeted conference.
 * </p>
 {@code
 <RequestHelp operatorEndPoint = 'operator1' conference = 'conf1'
endPoint = 'PosterBoy'>
 </RequestHelp>
 }
 * <h3>Replies</h3>
 * <ol>
 *  <li>Error</li>
 *  <li>{@link Boolean} Status of help request</li>
 * </ol>
 * <h3>Impacts</h3>
 * <ul>
 *  <li>No impact defined.</li>
 * </ul>
 */
public class RequestHelp
        extends AbstractOperationImpl<Boolean, RequestHelp> {

    RequestHelp() {}

    @Override
    public Impact getImpact() {
        // Returns INFO rather than the ACTION impact that the other operations here report.
        return Impact.INFO;
    }

    @Override
    public Verb getVerb() {
        return Verb.REQUEST_HELP;
    }
}
