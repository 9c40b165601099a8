/*
 * Wraps a parent ExecutorService so that a group of tasks can be shut down and awaited on its own,
 * without shutting down the parent. Each submitted Runnable is wrapped in a RunnableWrapper and
 * submitted to the parent. The wrapper and the parent's future are kept in activeTasks under one
 * lock, which also guards the shutdown flag. A wrapper marks itself started only if its entry is
 * still present, runs its delegate, then removes its entry. Whichever step leaves the map empty
 * signals the condition that awaitTermination waits on.
 */
package com.jaltatia.conferencing.api.concurrent;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class ExecutorSubservice extends AbstractExecutorService {

    /**
     * Checked by shutdown and shutdownNow before any state changes, and only when a
     * SecurityManager is installed.
     */
    private static final RuntimePermission shutdownPerm =
            new RuntimePermission("modifyThread");

    private final ExecutorService parent;
    /**
     * Guarded by lock and never reset to false; isShutdown also sets it once the parent is found
     * to be shut down.
     */
    private       boolean          shutdown;

    /**
     * Identity keys make each wrapper its own entry. An entry lives from submission until its
     * wrapper finishes, or until shutdownNow removes a task that has not started.
     */
    private final Map<RunnableWrapper, Future<?>> activeTasks;
    private final ReentrantLock                   lock;
    private final Condition                       termination;

    public ExecutorSubservice(ExecutorService parent) {
        // Force a NPE if necessary
        parent.getClass();
        // Rejects a parent that is already shut down, since every submit to it would fail.
        if (parent.isShutdown()) {
            throw new IllegalArgumentException("Cannot wrap an already shutdown executor service");
        }
        this.parent = parent;
        this.shutdown = false;
        this.activeTasks = new IdentityHashMap<RunnableWrapper, Future<?>>();
        this.lock = new ReentrantLock();
        this.termination = lock.newCondition();
    }

    @Override
    public void shutdown() {
        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkPermission(shutdownPerm);
        }
        lock.lock();
        try {
            this.shutdown = true;
            // With tasks still tracked, the wrapper that empties the map sends the signal instead.
            if (activeTasks.isEmpty()) {
                termination.signalAll();
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public List<Runnable> shutdownNow() {
        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkPermission(shutdownPerm);
        }
        List<Runnable> nonStarters = new ArrayList<Runnable>();

        lock.lock();
        try {
            this.shutdown = true;
            // An explicit iterator is used so that entries can be removed safely during the loop.
            for (Iterator<Map.Entry<RunnableWrapper, Future<?>>> i = activeTasks.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry<RunnableWrapper, Future<?>> entry = i.next();
                RunnableWrapper wrapper = entry.getKey();
                Future<?> future = entry.getValue();
                // Started tasks keep their entry until their wrapper finishes and removes it.
                // Tasks that never started are returned as their original runnables.
                future.cancel(true);
                // started is read and written under the same lock. Either the wrapper is already
                // running and will remove itself, or its entry is gone here and its run returns
                // without running the delegate.
                if (!wrapper.started) {
                    i.remove();
                    nonStarters.add(wrapper.delegate);
                }
            }
            if (activeTasks.isEmpty()) {
                termination.signalAll();
            }
        } finally {
            lock.unlock();
        }
        return nonStarters;
    }

    @Override
    public boolean isShutdown() {
        lock.lock();
        try {
            if (parent.isShutdown()) {
                this.shutdown = true;
            }
            return shutdown;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isTerminated() {
        lock.lock();
        try {
            // Also reports terminated when the parent has terminated, even if wrappers that never
            // ran are still in the map.
            return isShutdown() && (activeTasks.isEmpty() || parent.isTerminated());
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        // awaitNanos returns the time left, so the loop re-checks after wakeups without extending
        // the deadline. Example: with a 1 s timeout and a wakeup after 300 ms, about 700 ms
        // remain.
        long nanos = unit.toNanos(timeout);
        lock.lock();
        try {
            while (!isTerminated()) {
                if (nanos <= 0) {
                    return false;
                }
                nanos = termination.awaitNanos(nanos);
            }
            return true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void execute(Runnable command) {
        // Forces a NullPointerException for a null command before the lock is taken.
        command.getClass();
        lock.lock();
        try {
            if (isShutdown()) {
                throw new RejectedExecutionException();
            }
            RunnableWrapper wrapper = new RunnableWrapper(command);
            // The put happens while this thread still holds the lock, so a wrapper that starts at
            // once on a parent thread blocks in run until its entry exists. If submit throws, no
            // entry is added.
            activeTasks.put(wrapper, parent.submit(wrapper));
        } finally {
            lock.unlock();
        }
    }

    private class RunnableWrapper implements Runnable {
        private final Runnable delegate;
        private boolean started;

        public RunnableWrapper(Runnable delegate) {
            this.delegate = delegate;
            this.started = false;
        }

        public void run() {
            lock.lock();
            try {
                // The entry was already removed by shutdownNow, so the task is skipped.
                if (!activeTasks.containsKey(this)) {
                    return;
                }
                this.started = true;
            } finally {
                lock.unlock();
            }

            // The finally block removes the entry and signals even when the delegate throws.
            try {
                delegate.run();
            } finally {
                lock.lock();
                try {
                    // A started task keeps its entry until here, so it is always removed here.
                    activeTasks.remove(this);
                    if (activeTasks.isEmpty()) {
                        termination.signalAll();
                    }
                } finally {
                    lock.unlock();
                }

            }
        }
    }
}
