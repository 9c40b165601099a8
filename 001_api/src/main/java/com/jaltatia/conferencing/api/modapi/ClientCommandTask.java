/*
 * Holds one client socket to the server and, on its base class's command-queue thread, writes each
 * queued list of messages and reads back the response list. open creates the socket through the
 * SocketProvider, configures it, completes any SSL handshake and then submits the task; before
 * that submit, isOpen is false and queueCommand refuses commands. A protocol version set from any
 * thread is applied to both message streams at the start of the next command. When the base loop
 * ends, onShutdown closes the streams and the socket, releases close through a latch, and notifies
 * and then clears the lifecycle listeners.
 */
package com.jaltatia.conferencing.api.modapi;

import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.MessageInput;
import com.jaltatia.conferencing.api.modapi.protocol.MessageInputStream;
import com.jaltatia.conferencing.api.modapi.protocol.MessageOutput;
import com.jaltatia.conferencing.api.modapi.protocol.MessageOutputStream;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Logout;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLSocket;

/**
 * A task which is executed in a thread to send queued commands
 * to the server and read their responses.
 *
 */
final class ClientCommandTask extends
        AbstractCommandQueueTask<List<? extends Message>, List<Message>> {

    private static final Logger LOGGER =
            Logger.getLogger(ClientCommandTask.class);

    private final Socket socket;
    private final MessageInput inputStream;
    private final MessageOutput outputStream;
    private final BufferedOutputStream outputBuffer;
    /**
     * Holds a pending version, or null when none is pending; beforeEachCommand takes it and resets
     * it to null.
     */
    private final transient AtomicReference<ProtocolVersion> protocolVersion = new AtomicReference<ProtocolVersion>();
    /**
     * Counted down only in onShutdown and awaited in close.
     */
    private final CountDownLatch finishedShutdown = new CountDownLatch(1);
    /**
     * Guarded by synchronizing on the collection itself.
     */
    private final transient Collection<SocketLifecycleListener> socketLifecycleListeners
            = new ArrayList<SocketLifecycleListener>(1);
    private String name;

    /**
     * Open the task for communication.
     *
     * @param socketProvider the socket create factory and server information
     * @param executorService the executor service to use
     * @param threadTimeout the time in milliseconds to wait for queued commands
     * @param socketTimeout the socket timeout when reading responses from the server
     * @throws IOException
     */
    static ClientCommandTask open(SocketProvider socketProvider, String host, int port,
                                  ExecutorService executorService,
                                  int threadTimeout, int socketTimeout)
            throws IOException {
        LOGGER.log(Level.FINE, LogMessages.CCT0001, new Object[]{host, port});

        // The socket is created outside the try block; if the constructor or the handshake fails,
        // the opened flag stays false and the socket is closed.
        final Socket socket = socketProvider.getCommandClientSocketFactory().createSocket(host, port);
        final ClientCommandTask instance;
        boolean opened = false;
        try {
            instance = new ClientCommandTask(socket, threadTimeout, socketTimeout);

            // Running the handshake here makes a handshake failure surface from open rather than
            // on the first command.
            if (instance.socket instanceof SSLSocket) {
                final SSLSocket sslSocket = (SSLSocket) instance.socket;
                sslSocket.startHandshake();
            }
            opened = true;
        } finally {
            if (!opened) {
                try {
                    socket.close();
                } catch (IOException e) {
                    LOGGER.log(Level.FINE, e, LogMessages.CCT0007);
                }
            }
        }
        LOGGER.log(Level.FINER, LogMessages.CCT0002);

        // Submitting sets the base class's task future, which isAcceptingCommands requires.
        instance.submit(executorService);
        LOGGER.log(Level.FINER, LogMessages.CCT0003);

        return instance;
    }

    /**
     * The socket timeout bounds each blocking read, so processCommand can wake up and re-check
     * isAlive while it waits for a reply.
     */
    private ClientCommandTask(Socket socket, int threadTimeout, int socketTimeout) throws IOException {
        super(threadTimeout);
        this.socket = socket;

        LOGGER.log(Level.FINE, LogMessages.CCT0004, new Object[]{true, true, socketTimeout});
        this.socket.setKeepAlive(true);
        this.socket.setTcpNoDelay(true);
        this.socket.setSoTimeout(socketTimeout);

        this.inputStream = MessageInputStream.newInstance(this.socket.getInputStream());
        this.outputBuffer = new BufferedOutputStream(this.socket.getOutputStream());
        this.outputStream = MessageOutputStream.newInstance(outputBuffer);

        // Builds the name from the class name, then the local address and port, then the remote
        // address and port, in brackets.
        StringBuilder name = new StringBuilder(getClass().getSimpleName());
        name.append('[');
        name.append(socket.getLocalAddress().getHostAddress());
        name.append(':');
        name.append(socket.getLocalPort());
        name.append(',');
        name.append(socket.getInetAddress().getHostAddress());
        name.append(':');
        name.append(socket.getPort());
        name.append(']');
        this.name = name.toString();
    }

    /**
     * shutdown cancels the task future with interruption, and onShutdown then runs in the base
     * loop's finally block. Because onShutdown runs on the command thread, calling close from that
     * thread would wait on itself.
     */
    void close() {
        // Waits until onShutdown has counted down finishedShutdown. An interrupt does not end the
        // wait; the interrupt status is restored afterwards.
        shutdown();
        boolean interrupted = false;
        while (true) {
            try {
                finishedShutdown.await();
                break;
            } catch (InterruptedException ignored) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    boolean isOpen() {
        return this.isAcceptingCommands();
    }

    @Override
    protected boolean isAlive() {
        // Any false condition stops the base loop and makes isAcceptingCommands, and so isOpen,
        // return false.
        return super.isAlive()
                && socket != null
                && socket.isConnected()
                && !socket.isClosed()
                && !socket.isInputShutdown()
                && !socket.isOutputShutdown();
    }

    @Override
    protected void onShutdown() {
        // Each close has its own try block, so a failure in one does not skip the rest.
        try {
            try {
                inputStream.close();
            } catch (IOException e) {
                LOGGER.log(Level.FINE, e, LogMessages.CCT0005);
            }
            try {
                outputStream.close();
            } catch (IOException e) {
                LOGGER.log(Level.FINE, e, LogMessages.CCT0006);
            }
            try {
                outputBuffer.close();
            } catch (IOException e) {
                LOGGER.log(Level.FINE, e, LogMessages.CCT0006);
            }
            try {
                socket.close();
            } catch (IOException e) {
                LOGGER.log(Level.FINE, e, LogMessages.CCT0007);
            }
        } finally {
            // Counting down in the finally block lets close return even if closing the streams
            // throws unexpectedly.
            finishedShutdown.countDown();
            synchronized (socketLifecycleListeners) {
                SocketLifecycleEvent evt = new SocketLifecycleEvent(this);
                // A listener that throws is logged, and the remaining listeners are still
                // notified.
                for (SocketLifecycleListener i : socketLifecycleListeners) try {
                    i.connectionClosed(evt);
                } catch (Throwable t) {
                    LOGGER.log(Level.FINE, t, LogMessages.CC0031);
                }
                socketLifecycleListeners.clear();
            }
        }
    }

    @Override
    protected List<Message> processCommand(List<? extends Message> message) throws IOException {
        // The pending version is applied before writing, so the request and its reply use the same
        // version.
        beforeEachCommand();

        LOGGER.log(Level.FINER, LogMessages.CCT0008, message);

        // Write out all messages
        try {
            // The rethrown exception reaches the base class, which completes the command's future
            // with it.
            outputStream.writeMessages(message);
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, e, LogMessages.CCT0009);
            shutdown();
            // No further processing
            throw e;
        }
        // Stop reading if we expect no reply (after a logout)
        Message lastMsg = message.get(message.size() - 1);
        // The last message decides whether a reply is read. An empty list throws
        // IndexOutOfBoundsException here, which also ends up in the command's future.
        if (!(lastMsg instanceof Logout)) {
            LOGGER.log(Level.FINER, LogMessages.CCT0011, lastMsg);
            boolean connected = isAlive();
            // Blocking read: produces one or more responses,
            // or empty on the wire (SocketTimeoutException)
            while (connected && isOpen()) {
                // A read timeout leads to another attempt. Example: with a 5000 ms socket timeout,
                // the read repeats every 5 s until messages arrive or the socket or task stops.
                try {
                    // read all responses from the stream
                    return inputStream.readMessages();
                } catch (SocketTimeoutException e) {
                    connected = isAlive();
                    LOGGER.log(Level.FINER, e, LogMessages.CCT0012, new Object[]{lastMsg, connected});
                } catch (EOFException e) {
                    // An end of stream is passed on as is, without logging and without calling
                    // shutdown.
                    throw e;
                } catch (IOException e) {
                    // Indicate overall failure
                    LOGGER.log(Level.WARNING, e, LogMessages.CCT0013, lastMsg);
                    shutdown();
                    LOGGER.log(Level.INFO, LogMessages.CCT0014, lastMsg);
                    throw e;
                } catch (RuntimeException e) {
                    // Indicate overall failure
                    LOGGER.log(Level.WARNING, e, LogMessages.CCT0013, lastMsg);
                    shutdown();
                    LOGGER.log(Level.INFO, LogMessages.CCT0014, lastMsg);
                    throw e;
                }

            }
            // The loop ended because the socket stopped being alive or the task stopped accepting
            // commands, so the missing reply is reported as an end of stream.
            throw new EOFException();
        } else {
            LOGGER.log(Level.FINER, LogMessages.CCT0015, message);
        }

        // A logout gets no reply
        return Collections.emptyList();
    }

    private void beforeEachCommand() {
        // Only update the version once per command!
        ProtocolVersion v = protocolVersion.get();
        if (v != null) {
            while (!protocolVersion.compareAndSet(v, null)) v = protocolVersion.get();
            if (v != null) {
                LOGGER.log(Level.FINER, LogMessages.SETTING_PROTOCOL_VERSION_TO, v);
                inputStream.setVersion(v);
                outputStream.setVersion(v);
            }
        }
    }

    Future<List<Message>> send(Message command) {
        // queueCommand throws IllegalStateException when the task is not accepting commands.
        return queueCommand(Collections.singletonList(command));
    }

    Future<List<Message>> send(List<? extends Message> commands) {
        return queueCommand(commands);
    }

    public void setProtocolVersion(ProtocolVersion v) {
        // Takes effect when the next command starts, not during one in progress.
        protocolVersion.set(v);
    }

    public void addSocketLifecycleListener(SocketLifecycleListener listener) {
        // A listener added while the task is not open is silently ignored, so it never receives
        // connectionClosed.
        if (isOpen())
            synchronized (socketLifecycleListeners) {
                socketLifecycleListeners.add(listener);
            }
    }

    public void removeSocketLifecycleListener(SocketLifecycleListener listener) {
        synchronized (socketLifecycleListeners) {
            socketLifecycleListeners.remove(listener);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
