/*
 * Opens and manages a client session made of a command socket, a TCP event input and a UDP event
 * input, and hands incoming event messages to registered processors. open() does every step under
 * connectionLock: it creates an executor and the command task, queries the protocol version, gets
 * a session id, starts the event dispatcher, opens the TCP input (connecting out to the server in
 * NAT mode, otherwise listening locally), opens the UDP input, logs in and sets timers. Any
 * failure leads to close(), which detaches all tasks under the lock and shuts them down outside
 * it. Event processors are kept in a map that outlives each connection and is replayed into every
 * new dispatcher. DependentSocketsMonitor closes the whole connection when a watched socket
 * closes.
 */
package com.jaltatia.conferencing.api.modapi;

import static com.jaltatia.conferencing.api.modapi.LogMessages.*;

import com.jaltatia.conferencing.api.concurrent.CachedThreadPoolExecutorServiceFactory;
import com.jaltatia.conferencing.api.concurrent.ExecutorServiceFactory;
import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.MessageProcessor;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.api.modapi.protocol.messages.CommandAck;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetSessionId;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetVersion;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Login;
import com.jaltatia.conferencing.api.modapi.protocol.messages.LoginSuccessful;
import com.jaltatia.conferencing.api.modapi.protocol.messages.MessageError;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SessionId;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SetTimers;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Version;
import com.jaltatia.conferencing.api.modapi.protocol.types.ApiLoginLevel;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * connectionLock guards commandTask, the input and dispatcher tasks, executorService, version,
 * username and loginSuccessful; readers copy a field under the lock and then use the copy outside
 * it.
 */
public class ClientConnection {
    private static final Logger LOGGER = Logger.getLogger(ClientConnection.class);

    /**
     * Each open() asks this factory for a fresh executor, so replacing the factory affects only
     * the next open.
     */
    private ExecutorServiceFactory executorServiceFactory = new CachedThreadPoolExecutorServiceFactory("modapi");
    private ExecutorService executorService = null;
    private ClientCommandTask commandTask = null;
    private final Object connectionLock = new Object();
    /**
     * Holds the server's login reply; it is cleared when open() starts and in close(), and is kept
     * only when the reply reports OPER_LEVEL or ADMIN_LEVEL.
     */
    private LoginSuccessful loginSuccessful = null;

    private DatagramInputTask datagramInputTask = null;
    private SocketInputTask socketInputTask = null;
    private EventDispatcherTask eventDispatcherTask = null;

    /**
     * Outlives any single connection; initEventDispatcherTask copies every entry into each new
     * dispatcher, so processors registered while closed still take effect on the next open.
     */
    private final ConcurrentMap<Class<? extends Message>, MessageProcessor> eventListeners =
            new ConcurrentHashMap<Class<? extends Message>, MessageProcessor>();
    private final AtomicReference<MessageProcessor> catchAllEventListener =
            new AtomicReference<MessageProcessor>(null);

    /**
     * Both subscription values are sent only inside the Login command, so their setters refuse
     * changes while the connection is open.
     */
    private int tcpEventsSubscription = 153;
    private int udpEventsSubscription = 0;

    /**
     * Both timeouts are passed unchanged to every task this class creates.
     */
    private int threadTimeout = 10;
    private int socketTimeout = 500;
    private ProtocolVersion version;
    private final ParsedConnectionURL url;
    private String username = null;
    private final SocketProvider socketProvider;

    private ConnectionEventProcessor connectionEvtProcessor = new ConnectionEventProcessor();

    /**
     * The copy-on-write list lets notify loops run while listeners are added or removed, and each
     * listener's Throwable is caught so one failing listener does not stop the others.
     */
    public static final class ConnectionEventProcessor {
        private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<ConnectionListener>();

        /**
         * Skips a listener that is already present, so a repeated add does not cause duplicate
         * notifications.
         */
        public void addListener(ConnectionListener listener) {
            if (! listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeListener(ConnectionListener listener) {
            listeners.remove(listener);
        }

        /**
         * Each listener receives its own new ConnectionEvent that names this connection as its
         * source.
         */
        public void notifyOpened(ClientConnection instance) {
            for (ConnectionListener listener : listeners) {
                try {
                    listener.connectionOpened(new ConnectionEvent(instance));
                } catch (Throwable t) {
                    LOGGER.log(Level.WARNING, t, LogMessages.CC0031);
                }
            }
        }

        public void notifyClosed(ClientConnection instance) {
            for (ConnectionListener listener : listeners) {
                try {
                    listener.connectionClosed(new ConnectionEvent(instance));
                } catch (Throwable t) {
                    LOGGER.log(Level.WARNING, t, LogMessages.CC0031);
                }
            }
        }
    }

    public ClientConnection(String url) throws MalformedURLException {
        this(new ParsedConnectionURL(url));
    }

    /**
     * The socket provider is chosen once, from the URL's secure flag, and is then used for the
     * command socket and for every TCP input socket.
     */
    public ClientConnection(ParsedConnectionURL url) throws MalformedURLException {
        if (url == null) {
            throw new NullPointerException();
        }
        this.url = url;
        socketProvider = SocketProvider.getInstance(this.url.isSecure());
    }

    /**
     * The task is copied under the lock and asked isOpen() outside it; a null task, either before
     * open or after close, counts as closed.
     */
    public boolean isOpen() {
        ClientCommandTask task;
        synchronized (connectionLock) {
            task = commandTask;
        }
        return task != null && task.isOpen();
    }

    public int getTcpEventsSubscription() {
        return tcpEventsSubscription;
    }

    /**
     * Throws IllegalStateException while open, because the value would only reach the server at
     * the next login.
     */
    public void setTcpEventsSubscription(int tcpEventsSubscription) {
        checkClosed();
        this.tcpEventsSubscription = tcpEventsSubscription;
    }

    public int getUdpEventsSubscription() {
        return udpEventsSubscription;
    }

    /**
     * Taking connectionLock makes a caller wait for any open() in progress, because open keeps the
     * lock until the login reply is stored; throws IllegalStateException when not open.
     */
    public ApiLoginLevel getLoginLevel() {
        synchronized (connectionLock) {
            checkOpen();
            return loginSuccessful.getLevel();
        }
    }

    public int getOperatorConferenceNumber() {
        synchronized (connectionLock) {
            checkOpen();
            return loginSuccessful.getOperatorConferenceNumber();
        }
    }

    public int getOperatorChannelNumber() {
        synchronized (connectionLock) {
            checkOpen();
            return loginSuccessful.getOperatorChannelNumber();
        }
    }

    public void setUdpEventsSubscription(int udpEventsSubscription) {
        checkClosed();
        this.udpEventsSubscription = udpEventsSubscription;
    }

    public ExecutorServiceFactory getExecutorServiceFactory() {
        return executorServiceFactory;
    }

    /**
     * No open-state check here; the new factory is used at the next open().
     */
    public void setExecutorServiceFactory(ExecutorServiceFactory executorServiceFactory) {
        this.executorServiceFactory = executorServiceFactory;
    }

    /**
     * Used only inside open(): throwing it anywhere in the sequence leads to close() and a false
     * return.
     */
    private static final class CouldNotOpenConnectionException extends Exception {
        /**
         * Generic exception to indicate that it was not possible to open the API connection
         */
        CouldNotOpenConnectionException() {
            super();
        }
        private CouldNotOpenConnectionException(Throwable cause) {
            super(cause);
        }
        private CouldNotOpenConnectionException(String msg) {
            super(msg);
        }
    }

    /**
     * Watches the sockets whose loss should end the connection; one is created per open() with
     * that open's command task as its first source, so it can tell its own login apart from later
     * ones.
     */
    private final class DependentSocketsMonitor implements SocketLifecycleListener {

        private final Set<Object> sources = new HashSet<Object>(4);

        public DependentSocketsMonitor(Object... initialSources) {
            synchronized (sources) {
                sources.addAll(Arrays.asList(initialSources));
            }
            for (Object source : initialSources) {
                LOGGER.log(Level.FINE, CC0032, source);
            }
        }

        /**
         * Called by the NAT-mode TCP input task, which receives this monitor at construction, so
         * that socket joins the watched set once it opens.
         */
        @Override
        public void connectionOpened(SocketLifecycleEvent evt) {
            synchronized (sources) {
                LOGGER.log(Level.FINE, CC0032, evt.getSource());
                sources.add(evt.getSource());
            }
        }

        @Override
        public void connectionClosed(SocketLifecycleEvent evt) {
            synchronized (sources) {
                if (sources.contains(evt.getSource())) {
                    boolean alreadyClosed;
                    // Checks commandTask rather than isOpen(), since the connection may be only partially open
                    // (e.g. still inside open()) when a dependent socket closes. Only the login whose command
                    // task this monitor watches may be closed, not a later one on the same object.
                    synchronized (connectionLock) {
                        alreadyClosed = !sources.contains(commandTask);
                    }
                    if (alreadyClosed) {
                        LOGGER.log(Level.FINE, CC0035, evt.getSource());
                    } else {
                        LOGGER.log(Level.INFO, CC0033, evt.getSource());
                        close();
                    }
                } else {
                    LOGGER.log(Level.FINE, CC0034,  evt.getSource());
                } //else
            } //synchronized
        } //void

    } //class DependentSocketsMonitor

    /**
     * Returns true at once if already open, and false after closing any partial state if any step
     * fails; a concurrent caller waits on connectionLock and does not see the connection as open
     * until login completes.
     */
    public boolean open(String username, char[] password) {
        if (isOpen()) return true;

        try {
            synchronized (connectionLock) {
                LOGGER.log(Level.INFO, CC0001, url.getHostAddress(), url.getCommandPort());
                // A fresh executor per attempt, because close() shuts the previous one down with
                // shutdownNow.
                executorService = executorServiceFactory.newExecutorService();
                loginSuccessful = null;
                try {
                    commandTask = ClientCommandTask.open(socketProvider, url.getHostAddress(), url.getCommandPort(), executorService, threadTimeout, socketTimeout);
                } catch (IOException e) {
                    LOGGER.log(Level.WARNING, e, CC0002);
                    // in this case, commandTask has not been open()-ed, so set to null so close() does not try to close it
                    commandTask = null;
                    executorService.shutdownNow();
                    executorService = null;
                    return false;
                }
                // The command task is the monitor's first source; the TCP input joins later,
                // either through the listener passed to its open call (NAT) or through
                // addSocketLifecycleListener (non-NAT).
                final DependentSocketsMonitor connectionStateMonitor = new DependentSocketsMonitor(commandTask);
                commandTask.addSocketLifecycleListener(connectionStateMonitor);

                try {
                    // The version must be known before the task is told it and before any input
                    // task is built, since each of them receives it.
                    queryProtocolVersion();
                    if (version == null) {
                        LOGGER.log(Level.WARNING, CC0003);
                        throw new CouldNotOpenConnectionException();
                    }
                    commandTask.setProtocolVersion(version);

                    LOGGER.log(Level.FINER, CC0004);
                    // Takes the first reply message; an empty reply or a reply of another type
                    // raises IndexOutOfBoundsException or ClassCastException, and both are turned
                    // into an open failure below.
                    SessionId sessionId = (SessionId) commandTask.send(new GetSessionId()).get().get(0);
                    LOGGER.log(Level.FINE, CC0005, sessionId);

                    // The dispatcher has to exist before the input tasks, because each input task
                    // is constructed with it.
                    initEventDispatcherTask();
                    if (url.isTraversingNAT()) {
                        // In NAT mode a one-shot processor catches the first CommandAck and then
                        // restores the user's CommandAck processor. The wait is capped at one
                        // second and its result is ignored, so a missing ack does not fail the
                        // open.
                        final NatAckEventProcessor processor = new NatAckEventProcessor(eventDispatcherTask, eventListeners.get(CommandAck.class));
                        eventDispatcherTask.register(CommandAck.class, processor);
                        // NAT: the client connects out to the server's TCP event port and
                        // identifies itself with the session id.
                        socketInputTask = initTCPInputTask(version, sessionId, connectionStateMonitor);
                        processor.await(1, TimeUnit.SECONDS); //wait briefly for the CommandAck
                        if (socketInputTask == null) {
                            LOGGER.log(Level.WARNING, CC0006);
                            throw new CouldNotOpenConnectionException();
                        }
                    } else {
                        // Non-NAT: a local listening socket is opened for the server to connect
                        // to.
                        socketInputTask = initTCPInputTask(version);
                        if (socketInputTask == null) {
                            LOGGER.log(Level.WARNING, CC0007);
                            throw new CouldNotOpenConnectionException();
                        }
                        socketInputTask.addSocketLifecycleListener(connectionStateMonitor);
                    }
                    datagramInputTask = initUDPInputThread(version);
                    if (datagramInputTask == null) {
                        LOGGER.log(Level.WARNING, CC0008);
                        throw new CouldNotOpenConnectionException();
                    }

                    // The session id is handed to the UDP input with a 30 second limit.
                    datagramInputTask.setSessionId(sessionId, 30, TimeUnit.SECONDS);
                    // NAT: the UDP input also contacts the server's UDP event port using the
                    // session id.
                    if (url.isTraversingNAT()) {
                        try {
                            datagramInputTask.open(url.getHostAddress(), url.getUdpEventPort(), sessionId.getSessionId());
                            LOGGER.log(Level.FINE, CC0009, sessionId);
                        } catch (IOException e) {
                            LOGGER.log(Level.WARNING, CC0010);
                            throw new CouldNotOpenConnectionException();
                        }
                    }

                    // login
                    LOGGER.SECURITY.log(Level.FINE, CC0011);
                    // The local ports of both inputs and both subscription values are sent here,
                    // so the inputs must be open before the login.
                    final Login loginCommand = new Login(username, password, socketInputTask.getLocalPort(), tcpEventsSubscription, datagramInputTask.getLocalPort(), udpEventsSubscription, 5, url.getOper(), true);
                    final Message loginResponse = commandTask.send(loginCommand).get().get(0);

                    // Any other level fails the open even though the server accepted the login,
                    // and close() then tears the session down.
                    if (loginResponse instanceof LoginSuccessful) {
                        loginSuccessful = (LoginSuccessful)loginResponse;
                        if (loginSuccessful.getLevel() != ApiLoginLevel.OPER_LEVEL && loginSuccessful.getLevel() != ApiLoginLevel.ADMIN_LEVEL) {
                            LOGGER.SECURITY.log(Level.WARNING, CC0037, loginSuccessful.getLevel());
                            throw new CouldNotOpenConnectionException(LOGGER.format(CC0037, loginSuccessful.getLevel()));
                        }
                    } else {
                        if (loginResponse instanceof MessageError) {
                            MessageError error = (MessageError)loginResponse;
                            LOGGER.SECURITY.log(Level.WARNING, CC0013, error);
                        } else {
                            LOGGER.SECURITY.log(Level.WARNING, CC0013, loginResponse);
                        }
                        throw new CouldNotOpenConnectionException();
                    }

                    // Waits for the SetTimers reply but does not inspect its content.
                    commandTask.send(new SetTimers()).get();

                    // The username is stored only after every step has succeeded, so getUsername
                    // never returns a name for a half-finished login.
                    this.username = username;

                    LOGGER.SECURITY.log(Level.FINE, CC0012, loginSuccessful);
                    // Listeners are notified while connectionLock is still held, so other threads
                    // calling locked methods from inside a listener will block until open returns.
                    connectionEvtProcessor.notifyOpened(this);

                } catch(InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new CouldNotOpenConnectionException(e);
                } catch(ExecutionException e) {
                    throw new CouldNotOpenConnectionException(e);
                } catch(ClassCastException e) {
                    throw new CouldNotOpenConnectionException(e);
                } catch(IndexOutOfBoundsException e) {
                    throw new CouldNotOpenConnectionException(e);
                }
            } //synchronized(connectionLock)
            return true;
        } catch(CouldNotOpenConnectionException e) {
            // By now the synchronized block has been exited, so close() can take connectionLock
            // and release everything opened so far.
            LOGGER.CORE.log(Level.INFO, e);
            close();
            return false;
        }
    }

    /**
     * Tries ports 5020 to 5039 in order and returns the first that opens. Example: if 5020 and
     * 5021 fail, the task is bound to 5022 after two FINER logs. If all fail it tries port 0 once,
     * and returns null only if that fails too.
     */
    private DatagramInputTask initUDPInputThread(ProtocolVersion version) {
        LOGGER.log(Level.FINE, CC0014);
        synchronized (connectionLock) {
            for (int port = 5020; port < 5040; ++port) {
                LOGGER.log(Level.FINE, CC0015, port);
                try {
                    return DatagramInputTask.open(version, eventDispatcherTask, port, threadTimeout, socketTimeout, executorService);
                } catch (IOException e) {
                    LOGGER.log(Level.FINER, CC0016, port);
                }
            }
            LOGGER.log(Level.FINE, CC0017);
            try {
                return DatagramInputTask.open(version, eventDispatcherTask, 0, threadTimeout, socketTimeout, executorService);
            } catch (IOException e) {
                LOGGER.log(Level.FINER, CC0018);
                return null;
            }
        }
    }

    /**
     * Same port scan as the UDP input, for the local TCP listening socket; it returns null only
     * when every port, 0 included, fails.
     */
    private SocketInputTask initTCPInputTask(ProtocolVersion version) {
        LOGGER.log(Level.FINE, CC0019);
        synchronized (connectionLock) {

            for (int port = 5020; port < 5040; ++port) {
                LOGGER.log(Level.FINER, CC0020, port);
                try {
                    return SocketInputTask.open(socketProvider, version, eventDispatcherTask, port, threadTimeout, socketTimeout, executorService);
                } catch (IOException e) {
                    LOGGER.log(Level.FINER, CC0021, port);
                }
            }

            LOGGER.log(Level.FINER, CC0022);
            try {
                return SocketInputTask.open(socketProvider, version, eventDispatcherTask, 0, threadTimeout, socketTimeout, executorService);
            } catch (IOException e) {
                LOGGER.log(Level.FINER, CC0023);
                return null;
            }
        }
    }

    /**
     * NAT variant: a single outbound attempt to the URL's TCP event port with a 30 second limit,
     * with no port scan; returns null on IOException.
     */
    private SocketInputTask initTCPInputTask(ProtocolVersion version, SessionId sessionId, SocketLifecycleListener socketLifecycleListener) {
        LOGGER.log(Level.FINE, CC0019);
        synchronized (connectionLock) {
            try {
                return SocketInputTask.open(executorService, socketProvider, version, eventDispatcherTask, sessionId, url.getHostAddress(), url.getTcpEventPort(), 30, TimeUnit.SECONDS, threadTimeout, socketTimeout, socketLifecycleListener);
            } catch(IOException e) {
                LOGGER.log(Level.INFO, e, CC0024);
                return null;
            }
        }
    }

    /**
     * The dispatcher is built with the current catch-all processor and a copy of every registered
     * processor, then started on this connection's executor.
     */
    private void initEventDispatcherTask() {
        LOGGER.log(Level.FINE, CC0025);
        synchronized (connectionLock) {
            eventDispatcherTask = new EventDispatcherTask(threadTimeout, catchAllEventListener.get());
            //register all listeners previously registered
            eventDispatcherTask.registerAll(eventListeners);
            eventDispatcherTask.submit(executorService);
        }
        LOGGER.log(Level.FINE, CC0026);
    }

    /**
     * Leaves version null unless the reply is exactly one Version message; open() treats a null
     * version as failure.
     */
    private void queryProtocolVersion() throws InterruptedException, ExecutionException {
        LOGGER.log(Level.FINER, CC0027);
        synchronized (connectionLock) {
            final List<Message> messages = commandTask.send(new GetVersion()).get();
            if (messages == null || messages.size() != 1) {
                LOGGER.log(Level.WARNING, CC0028);
                version = null;
                return;
            }
            final Message message = messages.get(0);
            if (message == null || ! (message instanceof Version)) {
                LOGGER.log(Level.WARNING, CC0029);
                version = null;
                return;
            }
            version = ((Version)message).getApiVersion();
        }
        LOGGER.log(Level.FINE, CC0030, version);
    }

    /**
     * Fields are copied and cleared under the lock, so when close() runs twice or concurrently,
     * only one call gets each task and closes it. The tasks are then shut down outside the lock,
     * in this order: command, TCP input, UDP input, dispatcher, and the executor last.
     */
    public void close() {
        ClientCommandTask commandTask;
        SocketInputTask socketInputTask;
        DatagramInputTask datagramInputTask;
        EventDispatcherTask eventDispatcherTask;
        ExecutorService executorService;

        synchronized (connectionLock) {
            commandTask = this.commandTask;
            socketInputTask = this.socketInputTask;
            datagramInputTask = this.datagramInputTask;
            eventDispatcherTask = this.eventDispatcherTask;
            executorService = this.executorService;
            this.commandTask = null;
            this.socketInputTask = null;
            this.datagramInputTask = null;
            this.eventDispatcherTask = null;
            this.executorService = null;
            this.username = null;
            this.version = null;
            this.loginSuccessful = null;
        }
        // Each shutdown step catches its own Throwable, so one failing task does not prevent the
        // others from closing.
        try { if (commandTask != null) commandTask.close(); } catch (Throwable t) { LOGGER.log(Level.INFO, t, CC0036); }
        try { if (socketInputTask != null) socketInputTask.close(); } catch (Throwable t) { LOGGER.log(Level.INFO, t, CC0036); }
        try { if (datagramInputTask != null) datagramInputTask.close();  } catch (Throwable t) { LOGGER.log(Level.INFO, t, CC0036); }
        try { if (eventDispatcherTask != null) eventDispatcherTask.shutdown();  } catch (Throwable t) { LOGGER.log(Level.INFO, t, CC0036); }
        try { if (executorService != null) executorService.shutdownNow();  } catch (Throwable t) { LOGGER.log(Level.INFO, t, CC0036); }
        finally {
            if (commandTask != null) {
                connectionEvtProcessor.notifyClosed(this);
            }
        }
    }

    /**
     * The map entry keeps the registration across reconnects, and a later call for the same class
     * replaces the earlier processor; ConcurrentHashMap rejects a null processor with
     * NullPointerException.
     */
    public void register(Class<? extends Message> messageClass, MessageProcessor processor) {
        eventListeners.put(messageClass, processor);
        synchronized (connectionLock) {
            if (eventDispatcherTask != null) {
                eventDispatcherTask.register(messageClass, processor);
            }
        }
    }

    /**
     * To remove the catch-all use unregisterCatchAll, because null is rejected here.
     */
    public void registerCatchAll(MessageProcessor processor) {
        if (processor == null) throw new NullPointerException();
        catchAllEventListener.set(processor);
        synchronized (connectionLock) {
            if (eventDispatcherTask != null) {
                eventDispatcherTask.registerCatchAll(catchAllEventListener.get());
            }
        }
    }

    /**
     * Throws IllegalStateException when not open; the task is copied under the lock and the send
     * happens outside it, so sending does not block other callers.
     */
    public Future<List<Message>> send(Message command) {
        final ClientCommandTask commandTask;
        synchronized (connectionLock) {
            checkOpen();
            commandTask = this.commandTask;
        }
        return commandTask.send(command);
    }

    public Future<List<Message>> send(List<? extends Message> commands) {
        final ClientCommandTask commandTask;
        synchronized (connectionLock) {
            checkOpen();
            commandTask = this.commandTask;
        }
        return commandTask.send(commands);
    }

    private void checkOpen() {
        if (! isOpen()) throw new IllegalStateException("Connection is not open");
    }

    private void checkClosed() {
        if (isOpen()) throw new IllegalStateException("Connection is open");
    }

    public ProtocolVersion getVersion() {
        synchronized (connectionLock) {
            checkOpen();
            return version;
        }
    }

    /**
     * Removes the processor from the saved map and, if connected, from the live dispatcher, so it
     * does not come back on the next open.
     */
    public void unregister(Class<? extends Message> messageClass) {
        eventListeners.remove(messageClass);
        synchronized (connectionLock) {
            if (eventDispatcherTask != null) {
                eventDispatcherTask.unregister(messageClass);
            }
        }
    }

    /**
     * Clearing the reference keeps the catch-all out of the next dispatcher; the live dispatcher,
     * if any, drops it too.
     */
    public void unregisterCatchAll() {
        catchAllEventListener.set(null);
        synchronized (connectionLock) {
            if (eventDispatcherTask != null) {
                eventDispatcherTask.unregisterCatchAll();
            }
        }
    }

    public String getUsername() {
        synchronized (connectionLock) {
            checkOpen();
            return username;
        }
    }

    public String getUrl() {
        return url.toUrl();
    }

    public String getHostname() {
        return url.getHostAddress();
    }

    public void addConnectionEventListener(ConnectionListener listener) {
        connectionEvtProcessor.addListener(listener);
    }

    public void removeConnectionEventListener(ConnectionListener listener) {
        connectionEvtProcessor.removeListener(listener);
    }

    /**
     * One-shot CommandAck interceptor used during a NAT open: the first ack it receives opens its
     * latch and puts the real processor back in its place.
     */
    public static class NatAckEventProcessor implements MessageProcessor {

        /**
         * The latch has a count of one, so it is released by the first ack only.
         */
        private final CountDownLatch latch = new CountDownLatch(1);
        private final MessageProcessor realProcessor;
        private final EventDispatcherTask eventDispatcherTask;

        public NatAckEventProcessor(final EventDispatcherTask eventDispatcherTask, final MessageProcessor realProcessor) {
            this.realProcessor = realProcessor;
            this.eventDispatcherTask = eventDispatcherTask;
        }

        @Override
        public void process(List<Message> segment) {
            // Unhooks before forwarding, so later acks go directly to the real processor while
            // this first ack is still passed on.
            unhook();
            if (realProcessor != null) {
                realProcessor.process(segment);
            }
        }

        /**
         * With no real processor, CommandAck is unregistered rather than left pointing at this
         * interceptor.
         */
        private void unhook() {
            latch.countDown();
            if (realProcessor != null) {
                eventDispatcherTask.register(CommandAck.class, realProcessor);
            } else {
                eventDispatcherTask.unregister(CommandAck.class);
            }
        }

        /**
         * Returns false if no ack arrived within the timeout.
         */
        public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
            return latch.await(timeout, unit);
        }

        public void await() throws InterruptedException {
            latch.await();
        }
    } //class NatAckEventProcessor

}
