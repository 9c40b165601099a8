package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.EndPoint;

/**
 * Instructs the identified Conferencing Provider to postpone or cancel the current question
 * and bring back the previous one.
 * <p>
 * <h3>Replies</h3>
 * <ol>
 *  <li>Error</li>
 *  <li>{@link EndPoint} Endpoint of the operator whose question was postponed/canceled.</li>
 * </ol>
 * <h3>Impacts</h3>
 * <ul>
 *  <li>Position in the question queue of the participant whose question was being answered</li>
 *  <li>{@link com.jaltatia.conferencing.api.acp.control.State#ANSWERING_QUESTION} on participant
 *  whose question was being answered.</li>
 *  <li>{@link com.jaltatia.conferencing.api.acp.control.State#WAITING_IN_Q2A_SESSION} of unanswered
 *  questions still waiting</li>
 * </ul>
 *
 * @see QANextQuestion
 * @see QAPostponeQuestion
 */
public class QAPreviousQuestion
        extends AbstractOperationImpl<EndPoint,QAPreviousQuestion> {

    /**
     * Package-private and built by Verb.QA_PREVIOUS_QUESTION.newInstance(). Like QANextQuestion,
     * its reply is an EndPoint rather than a Boolean, so code reading the reply must expect that
     * type.
     */
    QAPreviousQuestion() {}

    @Override
    public Impact getImpact() {
        return Impact.ACTION;
    }

    @Override
    public Verb getVerb() {
        return Verb.QA_PREVIOUS_QUESTION;
    }
}
