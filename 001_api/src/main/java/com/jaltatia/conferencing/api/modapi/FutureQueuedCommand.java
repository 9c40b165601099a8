package com.jaltatia.conferencing.api.modapi;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.AbstractQueuedSynchronizer;

/**
 * A FutureQueuedCommand is returned on a queued asynchronous command to signify
 * that the command has been queued, and that you will get notified of completion at a
 * later time.
 *
 * FutureQueuedCommand objects represent the command, and the calling thread may
 * discard it, blocking on get().  The thread that actually completes the asynchronous
 * command completes the FutureQueuedCommand object, and it automatically
 * results in any blocked threads being notified.  If your interest is primarily in
 * being notified of the timing rather than of the result, discard the
 * FutureQueuedCommand and you'll get notified no matter what thread executed
 * the command and to which thread the command was delegated.
 * 
 * @param <P> the parameter type
 * @param <R> the response type returned by {@link java.util.concurrent.Future#get()} method
 */
class FutureQueuedCommand<P, R> implements Future<R> {
    FutureQueuedCommand(P parameter) {
        this.parameter = parameter;
        sync = new Sync();
    }

    P getParameter() {
        return parameter;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        if (sync.isInFinalState()) {
            return false;
        }
        // Cancelling succeeds only while the command is still QUEUED. Once start() has won, this
        // returns false and the command runs to completion.
        int res = sync.tryAcquireShared(Sync.CANCELLING);
        if (res == 0) {
            // The release moves CANCELLING to CANCELLED and wakes threads blocked in get().
            sync.releaseShared(0);        // try to finish cancellation
            if (sync.isCancelled()) {
                return true;
            }
        }
        return false;
    }

    public boolean isCancelled() {
        return sync.isCancelled();
    }

    public boolean isDone() {
        return sync.isInFinalState();
    }

    public R get() throws InterruptedException, ExecutionException {
        sync.acquireSharedInterruptibly(Sync.FINISHED);
        assert sync.isInFinalState();
        if (sync.isCancelled()) {
            throw new CancellationException();
        }
        if (throwable != null) {
            throw new ExecutionException(throwable);
        }
        return response;
    }

    public R get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        // Throws TimeoutException if neither final state is reached within the timeout, which unit
        // converts to nanoseconds.
        if (!sync.tryAcquireSharedNanos(Sync.FINISHED, unit.toNanos(timeout))) {
            throw new TimeoutException();
        }
        if (sync.isCancelled()) {
            throw new CancellationException();
        }
        if (throwable != null) {
            throw new ExecutionException(throwable);
        }
        return response;
    }

    void finished(R response) {
        assert sync.isStarted();
        // The result fields are written before releaseShared. The release writes the synchronizer
        // state and get() reads it when acquiring, which makes these writes visible to the waiting
        // thread.
        this.response = response;
        this.throwable = null;
        sync.releaseShared(0);
    }

    void finishedWithException(Throwable t) {
        assert sync.isStarted();
        response = null;
        throwable = t;
        sync.releaseShared(0);
    }

    boolean start() {
        if (sync.isInFinalState()) {
            return false;
        }
        // Returns true only for the single caller that moves the state from QUEUED to STARTED. A
        // cancelled or already started command returns false and must not be run.
        int res = sync.tryAcquireShared(Sync.STARTED);
        return res == 0;
    }

    private final P parameter;
    private final Sync sync;

    private R response = null;
    private Throwable throwable = null;

    /**
     * The command's lifecycle is kept in the synchronizer state. QUEUED (0) moves to STARTED or
     * CANCELLING by compare-and-set, and a release then moves STARTED to FINISHED or CANCELLING to
     * CANCELLED. Whichever of start() and cancel() wins the compare-and-set from QUEUED decides
     * the outcome, and the other one fails.
     */
    private static class Sync extends AbstractQueuedSynchronizer {

        /**
         * Test if this is in a final state; i.e., cancelled or finished.
         * @return true if in a final state
         */
        public boolean isInFinalState() {
            return 0 != (getState() & (FINISHED | CANCELLED));
        }

        public boolean isInInterimState() {
            return 0 != (getState() & (QUEUED | STARTED | CANCELLING));
        }

        public boolean isFinished() {
            return getState() == FINISHED;
        }

        public boolean isCancelled() {
            return getState() == CANCELLED;
        }

        public boolean isStarted() {
            return getState() == STARTED;
        }

        public boolean isCancelling() {
            return getState() == CANCELLING;
        }

        @Override
        protected int tryAcquireShared(int acquires) {
            switch (acquires) {
            case STARTED:
                return (getState() == QUEUED && compareAndSetState(QUEUED, acquires))? 0: -1;
            case CANCELLING:
                return (getState() == QUEUED && compareAndSetState(QUEUED, acquires))? 0: -1;
            case FINISHED:
                // Succeeds once either final state is reached and otherwise returns -1, so get()
                // blocks until the command is finished or cancelled.
                return isInFinalState()? 1: -1;
            case CANCELLED:
                return isInFinalState()? 1: -1;
            default:
                return -1;
            }
        }

        @Override
        protected boolean tryReleaseShared(int releases) {
            switch (getState()) {
            case STARTED:
                setState(FINISHED);
                break;
            case CANCELLING:
                setState(CANCELLED);
                break;
            }

            // Always returns true so that every waiter wakes and checks again. From QUEUED,
            // FINISHED or CANCELLED the state is left unchanged.
            return true;
        }

        static private final long serialVersionUID = 1L;

        static private final int QUEUED = 0x00;
        static private final int STARTED = 0x01;
        static private final int CANCELLING = 0x02;
        static private final int FINISHED = 0x04;
        static private final int CANCELLED = 0x08;
    }
}
