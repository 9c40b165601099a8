package com.jaltatia.conferencing.api.modapi;

import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * <p>A task which is executed in a thread, and which reads from
 * a queue of {@link QueuedCommand}s, and processes them in turn.</p>
 *
 */
abstract class AbstractCommandQueueTask<P, R> implements Runnable {
    private static final Logger LOGGER = Logger
            .getLogger(AbstractCommandQueueTask.class);

    /**
     * This value must be volatile because it is changed in
     * {@link #shutdown()} which might be called from any thread.
     */
    private transient volatile boolean shuttingDown = false;

    /**
     * The length of time in milliseconds this task blocks waiting for
     * a command to be added to the queue before checking again whether
     * it should keep running.
     */
    private final int threadTimeout;

    /** A queue of {@link QueuedCommand}s to be processed. */
    private final BlockingQueue<FutureQueuedCommand<P, R>> queuedCommands
            = new LinkedBlockingQueue<FutureQueuedCommand<P, R>>();

    /** The future for the task; <code>null</code> if it is not started. */
    private Future<?> taskFuture;

    /**
     * Constructs an instance that polls its queue with the specified
     * timeout value.
     *
     * @param threadTimeout the timeout value in milliseconds
     */
    protected AbstractCommandQueueTask(int threadTimeout) {
        this.threadTimeout = threadTimeout;
        LOGGER.log(Level.FINER, LogMessages.ACQT0001, threadTimeout);
    }

    /**
     * @see {@link Runnable}#run
     */
    public final void run() {
        try {
            // The loop ends when shutdown starts or isAlive turns false. onShutdown runs in every
            // case, including when an exception escapes.
            while (!shuttingDown && isAlive()) {

                try {
                    // get next command; wait up to threadTimeout milliseconds for it
                    final FutureQueuedCommand<P, R> command =
                            queuedCommands.poll(threadTimeout,
                                    TimeUnit.MILLISECONDS);
                    // Checked again after the poll because shutdown may have started during the
                    // wait. A command polled at that point is not processed.
                    if ((command != null) && !shuttingDown && isAlive()) {
                        LOGGER.log(Level.FINER, LogMessages.ACQT0002);
                        // Only a command whose start() returns true is processed; any other
                        // command is only logged.
                        if (command.start()) {
                            try {
                                R response = processCommand(command.getParameter());
                                command.finished(response);
                            } catch (Throwable throwable) {
                                command.finishedWithException(throwable);
                            }
                        } else {
                            LOGGER.log(Level.FINER, LogMessages.ACQT0003);
                        }
                    } else {
                        if (command != null) {
                            command.cancel(false);
                        }
                        LOGGER.log(Level.FINER, LogMessages.ACQT0004);
                    }
                } catch (InterruptedException e) {
                    // Interrupts, such as the one from taskFuture.cancel(true) in shutdown, are
                    // swallowed. The loop then rechecks shuttingDown.
                    LOGGER.log(Level.FINER, e, LogMessages.INTERRUPTED);
                }
            }
        } finally {
            onShutdown();
        }
    }

    /**
     * Subclass implementation will be called when this class is shutdown.
     */
    protected abstract void onShutdown();

    /**
     * Processes a command and gets its response.
     *
     * @return the response to the command
     */
    protected abstract R processCommand(P commandMessages)
            throws Throwable;

    /**
     * Wrap the message(s) up and put on the queue for this to send
     * to the server.
     *
     * @param commandMessages to add as a {@link QueuedCommand}
     * @return a Future that will receive the server response
     * @throws IllegalStateException
     *             if {@link #isAcceptingCommands()}
     *             returns <code>false</code>
     * @see #isAcceptingCommands()
     */
    protected final Future<R> queueCommand(
            P commandMessages) {
        // ensure that isAcceptingCommands() returns true
        if (!isAcceptingCommands()) {
            // Commands are refused before submit has run, after the task has finished, and once
            // shutdown has begun.
            throw new IllegalStateException("Not accepting commands.");
        }

        FutureQueuedCommand<P, R> cmd = new FutureQueuedCommand<P, R>(commandMessages);
        try {
            // The queue is unbounded, so put only fails on interrupt. The caller then gets a
            // future that has already failed, not an exception.
            this.queuedCommands.put(cmd);
            if (this.shuttingDown && this.queuedCommands.remove(cmd)) {
                cmd.cancel(false);
            }
        } catch (InterruptedException e) {
            LOGGER.log(Level.WARNING, e, LogMessages.ACQT0006);
            cmd.finishedWithException(e);
        }
        return cmd;
    }

    /**
     * Returns <code>true</code> if this instance is not in the shutdown state
     * nor in the process of shutting down.
     *
     * @return <code>true</code> if this instance is not in the shutdown state
     *         nor in the process of shutting down; otherwise <code>false</code>
     */
    protected final boolean isAcceptingCommands() {
        return (null != taskFuture && !taskFuture.isDone()) && !this.shuttingDown && isAlive();
    }

    /**
     * Subclasses may implement to cause shutdown once a certain state
     * is reached (such as when the socket to the server is closed or
     * errors when reading from/writing to). Returning <code>false</code>
     * here will allow currently queued commands to remain in the queue,
     * but prevent any new commands from being processed and new commands
     * from being added.
     *
     * @return <code>true</code> indicating that this task is still viable
     */
    protected boolean isAlive() {
        return true;
    }

    /**
     * Shutdown this task. Any items remaining on the queue are cancelled
     * and the task will drain itself to a dead state.
     */
    protected final void shutdown() {
        LOGGER.log(Level.FINE, LogMessages.ACQT0007);
        // Set before the interrupt so the loop sees it when the poll is interrupted.
        this.shuttingDown = true;

        if (this.taskFuture != null) {
            this.taskFuture.cancel(true);
            this.taskFuture = null;
        }

        LOGGER.log(Level.FINER, LogMessages.ACQT0008);
        // Queued commands are cancelled without interruption; none of them has started.
        while (!this.queuedCommands.isEmpty()) {
            final FutureQueuedCommand<P, R> queuedCommand =
                    this.queuedCommands.poll();

            if (queuedCommand != null) {
                queuedCommand.cancel(false);
            }
        }
        LOGGER.log(Level.FINER, LogMessages.ACQT0009);
    }

    protected void submit(ExecutorService executionService) {
        // Until this runs, taskFuture is null and isAcceptingCommands is false.
        this.taskFuture = executionService.submit(this);
    }
}
