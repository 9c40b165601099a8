package com.jaltatia.conferencing.impl.acp.common.references;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.AbstractQueuedSynchronizer;

/**
 * Simple implementation of  a future reference. Used to return specific
 * types.<br />
 * <br />
 * 
 * <code><pre>
 * final FutureReference&lt;String&gt; ref = new FutureReference&lt;String&gt;();
 * 
 * new Thread(new Runnable() {
 *   public void run() {
 *     try {
 *       ref.set("test");
 *     } catch (Throwable t) {
 *       ref.threw(t);
 *     }
 *   }
 * }).start();
 * 
 * String got = ref.get();
 * 
 * System.out.println(got);
 * </pre></code>
 * @param <T>
 * @see Future
 */
public class FutureReference<T> implements Future<T> {
    // stub method, return false - no support
    public boolean cancel(boolean mayInterruptIfRunning) {
        // The result can only be completed through set or threw, never by cancelling.
        return false;
    }

    // stub method, return false - no support
    public boolean isCancelled() {
        return false;
    }
    
    public boolean isDone() {
        return sync.isDone();
    }

    public T get() throws InterruptedException, ExecutionException {
        return sync.innerGet();
    }

    public T get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException, ExecutionException {
        // TimeUnit.toNanos saturates at Long.MAX_VALUE instead of overflowing, so very long
        // timeouts are still accepted.
        return sync.innerGet(unit.toNanos(timeout));
    }

    public void set(T v) {
        sync.innerSet(v);
    }

    public void threw(Throwable t) {
        sync.innerThrew(t);
    }
    
    /**
     * All state lives in the synchronizer, and the outer methods only forward to it.
     */
    private final Sync sync = new Sync(); // delegate
    
    /**
     * {@link AbstractQueuedSynchronizer} extension for thread safe access to
     * the future reference.
     */
    private final class Sync extends AbstractQueuedSynchronizer {
        private static final long serialVersionUID = 1L;

        /**
         * State 0 means pending, 2 means a result is being stored and 1 means done. Both fields
         * stay null until a completion call
         * writes one of them.
         */
        private T reference = null;
        private Throwable exception = null;
        
        /**
         * Waiters pass only once the state is 1. The argument is unused.
         */
        protected int tryAcquireShared(int ignore) {
            return isDone() ? 1 : -1;
        }

        /**
         * Always succeeds, so every queued getter is woken once the state is 1.
         */
        protected boolean tryReleaseShared(int ignore) {
            setState(1);
            return true;
        }
        
        private boolean isDone() {
            return getState() == 1;
        }
        
        void innerSet(T v) {
            // The first caller to move the state away from 0 wins. A later set or threw finds
            // isDone true and returns without changing the stored result.
            while (!isDone()) {
                if (compareAndSetState(0, 2)) {
                    this.reference = v;
                    releaseShared(0);
                    return;
                }
            }
        }
        
        /**
         * Same first-wins rule as innerSet, so a later set cannot replace a recorded failure.
         */
        void innerThrew(Throwable e) {
            while (!isDone()) {
                if (compareAndSetState(0, 2)) {
                    this.exception = e;
                    releaseShared(0);
                    return;
                }
            }
        }
        
        T innerGet() throws InterruptedException, ExecutionException {
            acquireSharedInterruptibly(0);
            
            // A null exception selects the value path, so threw(null) completes normally with a
            // null result.
            if (exception == null) {
                return reference;
            } else {
                throw new ExecutionException(exception); 
            }
        }
        
        T innerGet(long nanosTimeout) throws InterruptedException, TimeoutException, ExecutionException {
            // Returns false if the wait runs out before completion. A zero or negative timeout
            // only checks the current state.
            if (!tryAcquireSharedNanos(0, nanosTimeout)) {
                throw new TimeoutException();
            }
            if (exception == null) {
                return reference;
            } else {
                throw new ExecutionException(exception);
            }
        }
    } // end: Sync
} // end: FutureReference
