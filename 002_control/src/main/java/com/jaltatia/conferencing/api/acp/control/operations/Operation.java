package com.jaltatia.conferencing.api.acp.control.operations;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * This interface defines the ACP operations for implementing ACP commands.
 * An operation is submitted by setting its {@link Future}; its result is
 * then retrieved with {@link #get()}.
 *
 * @see Verb
 */
public interface Operation<RESULT, IMPL extends Operation<RESULT, IMPL>> extends Cloneable
{

	/**
	 * Waits if necessary for the operation to complete, and then retrieves its result. These semantics are consistent with 
	 * those of {@link Future}.
	 *
	 * @return result value for the provided operation
	 *
	 * @throws CancellationException if calculation was cancelled
	 * @throws InterruptedException if the current thread was interrupted while waiting
	 * @throws ExecutionException if the computation threw an exception
	 */
    RESULT get() throws InterruptedException, ExecutionException;


	/**
	 * Waits if necessary for at most the given time for the computation to complete, and then retrieves its result, if 
	 * available. These semantics are consistent with those of {@link Future}.
	 *
	 * @param timeout maximum time to wait
	 * @param unit the time unit of the timeout argument
	 *
	 * @return result value for the provided operation
	 *
	 * @throws CancellationException if calculation was cancelled
     * @throws InterruptedException if the current thread was interrupted while waiting
     * @throws ExecutionException if the computation threw an exception
     * @throws TimeoutException if the wait timed out
	 */
    RESULT get(final long timeout, final TimeUnit unit)
    throws InterruptedException, ExecutionException, TimeoutException;


	/**
	 * The input verb for the given operation. The verb forms the basis of the operation.
	 */
	Verb getVerb();


	/**
	 * Indicates the impact of a given operation.
	 *
	 * @return one of the following constants:
	 * 
	 * <ul><table border="1" cellpadding="5px">
	 * <tr><td>{@code UNKNOWN}</td><td>The operation's impact is indeterminate.</td></tr>
	 * <tr><td>{@code ACTION}</td><td>The operation may change server state.</td></tr>
	 * <tr><td>{@code INFO}</td><td>The operation retrieves information and will not otherwise cause server state to 
	 * change.</td></tr>
	 * <tr><td>{@code ACTION_INFO}</td><td>The operation retrieves information but may result in changing server state.
	 * </td></tr>
	 * </table></ul>
	 */
	Impact getImpact();


	/**
	 * Indicates whether or not the current operation has been submitted. Setters use this to enforce the
	 * immutability of attributes once the operation has been submitted.
	 *
	 * @return {@code true} if this operation has been submitted
	 */
	boolean isSubmitted();


	/**
	 * Returns {@code true} if this operation completed. Completion may be due to normal termination, an exception, or 
	 * cancellation -- in all of these cases, this method will return {@code true}.
	 *
	 * @return {@code true} if this task completed
	 */
    boolean isDone();


	/**
	 * Returns a copy of this operation.
	 *
	 * @return the copy of this operation
	 */
	IMPL clone();


	/**
     * Sets the {@link Future}, thereby submitting this operation.
	 *
	 * @param future the future to set
	 */
	void set(Future<RESULT> future);


	/**
	 * Waits if necessary for the computation to complete. 
	 * These semantics are consistent with those of {@link Future}.
	 *
	 * @throws InterruptedException if the current thread was interrupted while waiting
	 */
	void await() throws InterruptedException;
	
	
	/**
	 * Waits if necessary for at most the given time for the computation to complete.
	 * These semantics are consistent with those of {@link Future}.
	 *
	 * @param timeout maximum time to wait
	 * @param unit the time unit of the timeout argument
	 *
	 * @return whether the computation completed within the given time
	 *
     * @throws InterruptedException if the current thread was interrupted while waiting
     */
	boolean await(final long timeout, final TimeUnit unit)
    throws InterruptedException;

    
    /**
     * Nested in an interface, this enum is implicitly public and static. Declaration order sets
     * the ordinal() and values() order, so inserting a constant shifts the ordinals of those after
     * it.
     */
    public enum Impact
    {
        ACTION,
        /**
         * For operations that both return data and may change server state; INFO must not change
         * server state at all.
         */
        ACTION_INFO,
        /**
         * Returned, for example, by GetCurrentTime and GetRecordingURIs.
         */
        INFO,
    	UNKNOWN

    }

}
