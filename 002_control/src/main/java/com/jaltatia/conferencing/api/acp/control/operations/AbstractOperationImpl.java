/*
 * Holds the submission and result logic shared by operations. An operation starts unsubmitted with
 * a null outcome, subclass setters call checkNotSubmitted, set attaches the Future once, and get,
 * await and isDone then read through that Future. The outcome field is the only state, and it is
 * volatile so threads see a Future set by another thread without locking. Subclasses supply only
 * their verb, impact and own parameters.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Utility class that implements most methods in Operation.
 */
abstract public class AbstractOperationImpl<RESULT, IMPL extends Operation<RESULT, IMPL>>
        implements Operation<RESULT, IMPL> {

    private final static Logger LOGGER = Logger.getLogger(AbstractOperationImpl.class);
    /**
     * Null means not submitted; once set it is never replaced, because set refuses a second call.
     */
    private volatile Future<RESULT> outcome = null;

    @Override public String toString() {
        StringBuffer buf = new StringBuffer("Operation");
        buf.append('[');
        buf.append("submitted = ");
        buf.append(isSubmitted());
        if (isSubmitted()) {
            buf.append(", done = ");
            buf.append(isDone());
            if (isDone()) {
                buf.append(", result = ");
                try {
                    // A zero timeout makes this return at once, which works only because isDone
                    // was checked just before.
                    buf.append(get(0, TimeUnit.MILLISECONDS));
                } catch (ExecutionException e) {
                    buf.append(e.toString());
                } catch (InterruptedException e) {
                    buf.append(e.toString());
                } catch (TimeoutException e) {
                    buf.append("unknown"); // shouldnt happen
                }
            }
        }
        buf.append(']');
        return buf.toString();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.jaltatia.conferencing.api.acp.control.operations.Operation#isSubmitted()
     */
    @Override public boolean isSubmitted() {
        return outcome != null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.jaltatia.conferencing.api.acp.control.operations.Operation#isDone()
     */
    @Override public boolean isDone() {
        return (outcome != null && outcome.isDone());
    }

    /*
     * (non-Javadoc)
     *
     * @see com.jaltatia.conferencing.api.acp.control.operations.Operation#get()
     */
    @Override public RESULT get() throws InterruptedException, ExecutionException {
        // Calling get before set throws IllegalStateException rather than a NullPointerException
        // on outcome.
        checkSubmitted();
        return outcome.get();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.jaltatia.conferencing.api.acp.control.operations.Operation#await()
     */
    @Override public void await() throws InterruptedException {
        LOGGER.log(Level.FINEST, LogMessages.AOI0001);
        // A failed operation still counts as finished: its ExecutionException is logged at FINE
        // and swallowed, so await returns normally on success and failure alike; only interruption
        // or an unsubmitted operation escapes.
        try {
            get();
        } catch (ExecutionException e) {
            LOGGER.log(Level.FINE, e, LogMessages.AOI0002);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.jaltatia.conferencing.api.acp.control.operations.Operation#await(long,
     * java.util.concurrent.TimeUnit)
     */
    @Override public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        LOGGER.log(Level.FINEST, LogMessages.AOI0003, new Object[] {timeout, unit});
        // Returns false only when the wait times out; success and failure both give true, so a 100
        // ms wait on an operation that fails after 20 ms returns true.
        try {
            get(timeout, unit);
        } catch (ExecutionException e) {
            LOGGER.log(Level.FINE, e, LogMessages.AOI0002);
        } catch (TimeoutException e) {
            return false;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.jaltatia.conferencing.api.acp.control.operations.Operation#get(long,
     * java.util.concurrent.TimeUnit)
     */
    @Override public RESULT get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        checkSubmitted();
        return outcome.get(timeout, unit);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.jaltatia.conferencing.api.acp.control.operations.Operation#set(java.util.concurrent.Future)
     */
    public synchronized void set(Future<RESULT> vFuture) {
        // The check and the assignment run under the instance lock, so if two threads call set at
        // once only one attaches its Future and the other gets IllegalStateException.
        checkNotSubmitted();
        outcome = vFuture;
    }

    /**
     * @throws IllegalStateException if {@link Operation#isSubmitted()}
     */
    protected final void checkNotSubmitted() {
        if (isSubmitted()) {
            throw new IllegalStateException("Operation has been already submitted");
        }
    }

    /**
     * @throws IllegalStateException if !{@link Operation#isSubmitted()}
     */
    protected final void checkSubmitted() {
        if (!isSubmitted()) {
            throw new IllegalStateException("Operation has not been submitted");
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#clone()
     */
    @SuppressWarnings("unchecked") @Override public final IMPL clone() {
        try {
            // Object.clone copies fields shallowly, so the copy shares the source's outcome and
            // any collection fields; cloning an unsubmitted operation gives an unsubmitted copy.
            return (IMPL) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new UnknownError("I implement Cloneable, so why did clone fail?");
        }
    }
}
