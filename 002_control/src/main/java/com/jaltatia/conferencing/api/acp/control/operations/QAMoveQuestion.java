package com.jaltatia.conferencing.api.acp.control.operations;

/**
 * <p>Instruct the identified Conferencing Provider to move the specified question in the question
 * queue to a new position, or to the very end of the queue if by chance the new position is larger
 * than the size of the queue.</p>
 * <p>
 * <h3>Replies</h3>
 * <ol>
 *  <li>Error</li>
 *  <li>{@link Boolean} Status of move request</li>
 * </ol>
 * <h3>Impacts</h3>
 * <ul>
 *  <li>Order of questions in the targeted conference.</li>
 * </ul>
 */
public class QAMoveQuestion
        extends AbstractOperationImpl<Boolean, QAMoveQuestion> {

    /**
     * The defaults send position 0 with relative set to true. Callers should set both values
     * before submitting.
     */
    private int newPosition = 0;
    private boolean relative = true;

    QAMoveQuestion() {}

    @Override
    public Impact getImpact() {
        return Impact.ACTION;
    }

    @Override
    public Verb getVerb() {
        return Verb.QA_MOVE_QUESTION;
    }

    public int getNewPosition() {
        return newPosition;
    }

    public void setNewPosition(int newPosition) {
        // checkNotSubmitted runs before the write, so if it rejects the call the field keeps its
        // old value.
        checkNotSubmitted();
        this.newPosition = newPosition;
    }

    public boolean isRelative() {
        return relative;
    }

    public void setRelative(boolean relative) {
        // Uses the same guard as setNewPosition: the check runs first, so a rejected call leaves
        // the flag unchanged.
        checkNotSubmitted();
        this.relative = relative;
    }
}
