package com.jaltatia.conferencing.api.modapi;

import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A task which accepts connections on a server socket and hands each
 * accepted socket to a worker created by the subclass.
 *
 */
abstract class AbstractSocketListenerTask implements Runnable {

    private static final Logger LOGGER
            = Logger.getLogger(AbstractSocketListenerTask.class);

    /** Pool of threads to handle accepted connections. */
    private final ExecutorService pool = Executors.newCachedThreadPool();

    /** Socket timeout. */
    static final int SERVER_SOCKET_TIMEOUT = 10;

    /** A socket we're listening on. */
    protected final ServerSocket serverSocket;

    /**
     * This value must be volatile because it is changed in
     * {@link #close()} which might be called from any thread.
     */
    private transient volatile boolean closing;

    /** The future for the task. */
    private Future<?> futureTask = null;

    /** The read timeout. */
    private final int threadTimeout;

    /** The accepted socket read timeout. */
    private final int socketTimeout;

    /**
     * Instantiate a socket listener with the specified server socket
     * and timeouts.
     *
     * @param serverSocket the server socket this task listens on
     * @param threadTimeout the accepting socket read timeout value in ms
     * @param socketTimeout the accepted socket read timeout value in ms
     */
    public AbstractSocketListenerTask(ServerSocket serverSocket,
                                      int threadTimeout, int socketTimeout) {
        this.serverSocket = serverSocket;
        this.threadTimeout = threadTimeout;
        this.socketTimeout = socketTimeout;
    }

    protected void submit(ExecutorService executorService) {
        this.futureTask = executorService.submit(this);
    }

    /** Check if closing. */
    boolean isClosing() {
        return closing;
    }

    /** @see Runnable#run */
    public void run() {
        try {
            try {
                // set socket time out to allow checks for closing
                LOGGER.log(Level.FINE, LogMessages.ASLT0001, threadTimeout);
                // accept gives up after threadTimeout so the loop can recheck closing. If this
                // fails, the socket's existing timeout stays in effect.
                serverSocket.setSoTimeout(threadTimeout);
            } catch (SocketException e) {
                LOGGER.log(Level.INFO, e, LogMessages.ASLT0002, threadTimeout);
            }

            while (!closing) {
                // service Requests
                try {
                    // accept connection and process it
                    final Socket socket = serverSocket.accept();
                    LOGGER.log(Level.FINE, LogMessages.ASLT0003, socket.getRemoteSocketAddress());

                    try {
                        LOGGER.log(Level.FINE, LogMessages.ASLT0004, socketTimeout);
                        // Limits blocking reads by the worker on the accepted socket.
                        socket.setSoTimeout(socketTimeout);
                    } catch (SocketException e) {
                        LOGGER.log(Level.INFO, e, LogMessages.ASLT0005, socketTimeout);
                    }
                    // After close() has shut the pool down, execute throws
                    // RejectedExecutionException, which ends run through the finally block.
                    try {
                        pool.execute(createWorker(socket));
                    } catch (RuntimeException e) {
                        try {
                            socket.close();
                        } catch (IOException ex) {
                            e.addSuppressed(ex);
                        }
                        throw e;
                    }

                } catch (SocketTimeoutException e) {
                    // no connection arrived within the timeout
                    LOGGER.log(Level.FINEST, LogMessages.ASLT0006);
                } catch (IOException e) {
                    // Other accept failures are logged and listening continues.
                    LOGGER.log(Level.WARNING, e, LogMessages.ASLT0007);
                }
            }
            LOGGER.log(Level.FINER, LogMessages.ASLT0008);
        } finally {
            try {
                // The server socket is always closed, whether the loop ended normally or by an
                // exception.
                serverSocket.close();
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, e, LogMessages.ASLT0009);
            }
            onShutdown();
            // Stops workers that are still running when the listener exits on its own rather than
            // through close().
            if (!pool.isTerminated()) {
                pool.shutdownNow();
            }
        }
    }

    /** Close this task. */
    void close() {
        // Set first so the loop exits within about threadTimeout. shutdownNow interrupts running
        // workers.
        closing = true;
        pool.shutdownNow();
        if (null != futureTask) {
            futureTask.cancel(true);
            futureTask = null;
        }
    }

    protected abstract Runnable createWorker(Socket socket);

    public int getLocalPort() {
        return serverSocket.getLocalPort();
    }

    protected abstract void onShutdown();
}
