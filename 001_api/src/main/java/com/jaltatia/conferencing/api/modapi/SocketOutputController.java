package com.jaltatia.conferencing.api.modapi;

import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.MessageOutput;
import com.jaltatia.conferencing.api.modapi.protocol.MessageOutputStream;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Controller for the socket output streams.
 * <p/>
 * Messages are queued and written out by one task per client.
 * <p/>
 * Messages are sent out in batches. That is, List&lt;Message&gt;.
 */
class SocketOutputController {
    private static final long MESSAGE_POLL_TIME_MILLIS = 10;
    private static final Logger LOGGER = Logger.getLogger(SocketOutputController.class);

    private final transient ProtocolVersion version;
    private transient volatile boolean closing;
    private final ExecutorService executorService;

    /**
     * The list of listeners that are listening to events. The key for this map
     * is based upon the InetSocketAddresses to avoid duplicate clients
     * connecting.
     */
    private ConcurrentMap<InetSocketAddress, SocketOutputTask> destinations;

    /**
     * Creates a new SocketOutputController
     */
    SocketOutputController(final ExecutorService executorService, final ProtocolVersion version) {
        this.destinations = new ConcurrentHashMap<InetSocketAddress, SocketOutputTask>();
        this.executorService = executorService;
        this.version = version;
        closing = false;
    }

    /**
     * Adding clientSocket to the listen queue, when client socket is connecting
     */
    public boolean add(final SocketProvider socketFactory, final InetSocketAddress client,
            final Set<Class<? extends Message>> subscription) {
        if (!this.destinations.containsKey(client)) {
            try {
                LOGGER.log(Level.FINER, LogMessages.SOC0001, new Object[] { client.getAddress(), client.getPort() });
                final Socket socket = socketFactory.getEventClientSocketFactory().createSocket(client.getAddress(),
                        client.getPort());
                try {
                    final SocketOutputTask worker = createWorker(client, socket, subscription);
                    if (null == destinations.putIfAbsent(client, worker)) {
                        worker.start(executorService);
                        return true;
                    }
                    // we already have a connection, close the new one.
                    socket.close();
                }
                catch (final IOException e) {
                    try {
                        socket.close();
                    }
                    catch (final IOException e1) {
                        // we caught an exception while we were cleaning up, we'll still rethrow the first one.
                        LOGGER.log(Level.FINEST, e1, LogMessages.SOC0002);
                    }
                    throw e;
                }
            }
            catch (final IOException e) {
                LOGGER.log(Level.WARNING, e, LogMessages.SOC0003);
            }
        }
        return false;
    }

    /**
     * Adding socket to the listen queue, when Socket is coming from the ServerSocket.
     */
    public boolean add(final Socket socket, final InetSocketAddress client,
            final Set<Class<? extends Message>> subscription) {
        if (!this.destinations.containsKey(client)) {
            try {
                LOGGER.log(Level.FINER, LogMessages.SOC0001, new Object[] { client.getAddress(), client.getPort() });
                try {
                    final SocketOutputTask worker = createWorker(client, socket, subscription);
                    if (null == destinations.putIfAbsent(client, worker)) {
                        worker.start(executorService);
                        return true;
                    }
                    // we already have a connection, close the new one.
                    socket.close();
                }
                catch (final IOException e) {
                    try {
                        socket.close();
                    }
                    catch (final IOException e1) {
                        // we caught an exception while we were cleaning up, we'll still rethrow the first one.
                        LOGGER.log(Level.FINEST, e1, LogMessages.SOC0002);
                    }
                    throw e;
                }
            }
            catch (final IOException e) {
                LOGGER.log(Level.WARNING, e, LogMessages.SOC0003);
            }
        }
        return false;
    }

    protected SocketOutputTask createWorker(final InetSocketAddress client, final Socket socket,
            final Set<Class<? extends Message>> subscription) {
        return new SocketOutputTask(client, socket, subscription);
    }

    /**
     * Remove client socket from the listener queue
     */
    public boolean remove(final InetSocketAddress client) {
        final SocketOutputTask worker = destinations.remove(client);
        if (worker != null) {
            worker.disconnect();
            return true;
        }
        return false;
    }

    /**
     * Queue the list of messages to be sent to the destinations
     */
    void send(final List<Message> messages) throws InterruptedException {
        InterruptedException ie = null;
        for (final SocketOutputTask task : destinations.values()) {
            try {
                task.send(messages);
            }
            catch (final InterruptedException e) {
                LOGGER.log(Level.WARNING, e, LogMessages.SOC0004);
                ie = e;
            }

        }
        if (ie != null) {
            throw ie;
        }
    }

    /**
     * Shutdown the controller and all its resources
     */
    public void shutdown() {
        closing = true;
        for (final SocketOutputTask task : destinations.values()) {
            task.disconnect();
        }
    }

    private class SocketOutputTask implements Runnable {
        private final Socket socket;
        private final BlockingQueue<List<Message>> queuedMessages = new LinkedBlockingQueue<List<Message>>();
        private transient volatile boolean disconnecting = false;
        private final InetSocketAddress client;
        private final Set<Class<? extends Message>> subscription;
        private transient volatile Future<?> future = null;
        private transient volatile boolean started = false;

        SocketOutputTask(final InetSocketAddress client, final Socket socket,
                final Set<Class<? extends Message>> subscription) {
            this.client = client;
            this.socket = socket;
            this.subscription = subscription;
        }

        public void disconnect() {
            disconnecting = true;
            final Future<?> future = this.future;
            this.future = null;
            if (future != null && future.cancel(true) && !started) {
                // the task never ran, so release its socket here.
                try {
                    socket.close();
                }
                catch (final IOException e) {
                    LOGGER.log(Level.FINEST, e, LogMessages.SOC0002);
                }
            }
            // the running loop sees the flag and completes.
        }

        public void send(final List<Message> messages) throws InterruptedException {
            // do not insert the messages if we're not going to send them
            if (!disconnecting) {
                queuedMessages.put(messages);
            }
        }

        public void run() {
            started = true;
            try {
                final BufferedOutputStream bos = new BufferedOutputStream(socket.getOutputStream());
                try {
                    final MessageOutput os = MessageOutputStream.newInstance(bos);
                    LOGGER.log(Level.FINE, LogMessages.SETTING_PROTOCOL_VERSION_TO, version);
                    os.setVersion(version);
                    try {
                        while (!closing && !disconnecting && !socket.isOutputShutdown()) {
                            // take a nap if there's no messages
                            try {
                                final List<Message> messages = queuedMessages.poll(MESSAGE_POLL_TIME_MILLIS,
                                        TimeUnit.MILLISECONDS);

                                if (messages != null && !messages.isEmpty()
                                        && (subscription == null || subscription.contains(messages.iterator().next()
                                                .getClass()))) {
                                    os.writeMessages(messages);
                                    os.flush();
                                }
                            }
                            catch (final InterruptedException e) {
                                LOGGER.log(Level.FINER, e, LogMessages.INTERRUPTED);
                            }
                        }
                    }
                    finally {
                        os.close();
                    }
                }
                finally {
                    bos.close();
                    // remove this task from the destinations list
                    destinations.remove(client, this);
                }
            }
            catch (final EOFException e) {
                LOGGER.log(Level.FINER, LogMessages.SOC0005);
            }
            catch (final IOException e) {
                LOGGER.log(Level.WARNING, e, LogMessages.IOEXCEPTION);
            }
        }

        public void start(final ExecutorService executorService) {
            this.future = executorService.submit(this);
        }
    }
}
