package com.jaltatia.conferencing.api.acp.control.operations;

/**
 * Instructs the identified Conferencing Provider to stop the Q&A session in progress on the
 * targeted conference.
 * <p>
 * <h3>Replies</h3>
 * <ol>
 *  <li>Error</li>
 *  <li>{@link Boolean} Status of stop request</li>
 * </ol>
 * <h3>Impacts</h3>
 * <ul>
 *  <li>{@link com.jaltatia.conferencing.api.acp.control.State#QA_ENTRY_POSTPONED} of question which
 *  was being answered.</li>
 *  <li>{@link com.jaltatia.conferencing.api.acp.control.State#ANSWERING_QUESTION} on operator whose
 *  question was finished.</li>
 *  <li>{@link com.jaltatia.conferencing.api.acp.control.State#WAITING_IN_Q2A_SESSION} of unanswered
 *  questions still waiting.</li>
 *  <li>{@link com.jaltatia.conferencing.api.acp.control.State#QA_MODE} on the targeted conference.</li>
 * </ul>
 *
 * @see QAModeStart
 * @see QANextQuestion
 * @see QACancelQuestion
 * @see QAFinishedQuestion
 */
public class QAModeStop
        extends AbstractOperationImpl<Boolean, QAModeStop> {

    /**
     * Package-private, so instances come only from code in this package, such as
     * Verb.QA_MODE_STOP.newInstance().
     */
    QAModeStop() {}

    @Override
    public Impact getImpact() {
        return Impact.ACTION;
    }

    @Override
    public Verb getVerb() {
        // Must name the same constant whose newInstance creates this class, so the verb and the
        // class map to each other.
        return Verb.QA_MODE_STOP;
    }
}
