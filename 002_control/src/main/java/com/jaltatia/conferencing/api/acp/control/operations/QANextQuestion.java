package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.EndPoint;

/**
 * <p>Instruct the identified Conferencing Provider to finish or cancel the current question, if any,
 * and bring the next one in the queue, if any, to be answered.</p>
 * <p>
 * <h3>Replies</h3>
 * <ol>
 *  <li>Error</li>
 *  <li>{@link EndPoint} Endpoint of the operator whose question was finished/cancelled.</li>
 * </ol>
 * <h3>Impacts</h3>
 * <ul>
 *  <li>{@link com.jaltatia.conferencing.api.acp.control.State#QA_ENTRY_FINISHED} or
 *  {@link com.jaltatia.conferencing.api.acp.control.State#QA_ENTRY_POSTPONED} on participant whose
 *  question was answered or postponed.</li>
 *  <li>{@link com.jaltatia.conferencing.api.acp.control.State#ANSWERING_QUESTION} on next participant
 *  whose question will be answered.</li>
 *  <li>{@link com.jaltatia.conferencing.api.acp.control.State#WAITING_IN_Q2A_SESSION} of participant who
 *  is next in the queue.</li>
 * </ul>
 *
 * @see QAFinishedQuestion
 * @see QACancelQuestion
 */
public class QANextQuestion
        extends AbstractOperationImpl<EndPoint, QANextQuestion> {

    /**
     * Package-private, so instances come from Verb.QA_NEXT_QUESTION.newInstance() or other code in
     * this package. The reply type is EndPoint, not Boolean, because the reply names the operator
     * whose question ended.
     */
    QANextQuestion() {}

    @Override
    public Impact getImpact() {
        return Impact.ACTION;
    }

    @Override
    public Verb getVerb() {
        return Verb.QA_NEXT_QUESTION;
    }
}
