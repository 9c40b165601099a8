package com.jaltatia.conferencing.api.acp.control.operations;

/**
 * Instructs the identified Conferencing Provider to postpone the question being answered in the
 * targeted conference.
 * <p>
 * <h3>Replies</h3>
 * <ol>
 *  <li>Error</li>
 *  <li>{@link Boolean} State of the operation</li>
 * </ol>
 * <h3>Impacts</h3>
 * <ul>
 *  <li>Position in the question queue of the participant whose question was being answered</li>
 *  <li>{@link com.jaltatia.conferencing.api.acp.control.State#QA_ENTRY_POSTPONED} on participant whose
 *  question was being answered.</li>
 * </ul>
 *
 * @see QANextQuestion
 * @see QAPreviousQuestion
 */
public class QAPostponeQuestion
        extends AbstractOperationImpl<Boolean, QAPostponeQuestion> {

    /**
     * Has no parameters of its own; only the verb sets it apart from the other QA operations.
     * Instances come from Verb.QA_POSTPONE_QUESTION.newInstance().
     */
    QAPostponeQuestion() {}

    @Override
    public Impact getImpact() {
        return Impact.ACTION;
    }

    @Override
    public Verb getVerb() {
        return Verb.QA_POSTPONE_QUESTION;
    }
}
