package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.ConferencingObject;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The <code>BulkOperation<RESULT></code> allows the programmer to submit a single operation to 
 * many target ConferencingObjects in one method call. 
 */
public interface BulkOperation<RESULT> {

    /**
     * In DefaultBulkOperationImpl, a second perform or performAs throws IllegalStateException, and
     * so do result queries made before either.
     */
    boolean isSubmitted();

    /**
     * Instructs this <code>BulkOperation<RESULT></code> to perform the underlying 
     * <code>Operation<RESULT></code> on the targets (the ConferencingObjects) 
     * 
     * @return <code>this</code> that the method was called upon 
     */
    BulkOperation<RESULT> perform();

    /**
     * Operates like {@link #perform()} except it lets the caller pass in an implementation of 
     * {@link CPAuthentication} to be provided to the operation once submitted.
     * 
     * @param authentication {@link CPAuthentication} to be provided to the operation once 
     *                              submitted
     * @return this bulk operation that the method was called upon
     */
    BulkOperation<RESULT> performAs(final CPAuthentication authentication);

    /**
     * In DefaultBulkOperationImpl, this is true only when every target's operation is done, failed
     * ones included.
     */
    boolean isDone();

    /**
     * In DefaultBulkOperationImpl, targets that are still pending or have failed are absent.
     */
    Map<ConferencingObject<? extends ConferencingObject<?>>, RESULT> getCompleted();

    /**
     * In DefaultBulkOperationImpl, each failed target maps to the cause of its failure; pending
     * and successful targets are absent.
     */
    Map<ConferencingObject<? extends ConferencingObject<?>>, Throwable> getFailed();

    /**
     * Will wait on all the operations, for at most the specified time.
     * 
     * @param timeout the maximum time to wait
     * @param unit the time unit of the timeout argument
     * @return {@code true} if this bulkoperation is done
     * @throws InterruptedException if interrupted while waiting
     */
    boolean await(long timeout, TimeUnit unit) throws InterruptedException;

    /**
     * Will wait for all <code>Operation<RESULT, OPERATION></code>s to be done
     * 
     * @throws InterruptedException if interrupted while waiting.
     */
    void await() throws InterruptedException;
}
