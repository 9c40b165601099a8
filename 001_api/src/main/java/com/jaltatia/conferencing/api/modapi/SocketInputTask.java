package com.jaltatia.conferencing.api.modapi;

import com.jaltatia.conferencing.api.modapi.protocol.MessageInput;
import com.jaltatia.conferencing.api.modapi.protocol.MessageInputStream;
import com.jaltatia.conferencing.api.modapi.protocol.MessageOutput;
import com.jaltatia.conferencing.api.modapi.protocol.MessageOutputStream;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SessionId;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SetSessionId;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * {@link Runnable} that reads messages from sockets and passes them to an {@link EventDispatcherTask}; blocking input
 * loops are delegated to an {@link ExecutorService} provided by the caller.
 */
class SocketInputTask
implements Runnable {
  private static final Logger LOGGER = Logger.getLogger(SocketInputTask.class);
  private static final int SERVER_SOCKET_TIMEOUT = 10;

  /**
   * Creates a new {@link SocketInputTask}.
   * 
   * @param socketProvider the {@link SocketProvider} that is used to get access to {@link java.net.ServerSocket}s
   * @param version the {@link ProtocolVersion} to use
   * @param dispatcher the {@link EventDispatcherTask} which receives events posted by this object
   * @param port the port to listen on (or 0 for any free port)
   * @param threadTimeout the time in milliseconds to let a thread block
   * @param socketTimeout the socket timeout to use (see {@link Socket#setSoTimeout(int)})
   * @param executorService the {@link ExecutorService} to use to asynchronously execute the input loop; this object
   *          will be notified when {@link #close()} is called.
   * @return a {@link SocketInputTask}
   * @throws IOException if the underlying {@link ServerSocket} cannot be created
   */
  static SocketInputTask open(SocketProvider socketProvider, ProtocolVersion version,
      EventDispatcherTask dispatcher, int port, int threadTimeout, int socketTimeout,
      final ExecutorService executorService) throws IOException {
    ServerSocket socket = socketProvider.getEventServerSocketFactory().createServerSocket(port);
    socket.setSoTimeout(SERVER_SOCKET_TIMEOUT);
    SocketInputTask instance = new SocketInputTask(executorService, version, dispatcher, socket, threadTimeout, socketTimeout);
    instance.taskFuture = executorService.submit(instance);
    return instance;
  }

  /**
   * Creates a new {@link SocketInputTask}.
   * 
   * A socket is opened to the given host and port and the session id is sent over it, so that the other side can
   * find the socket to write events to. A keep-alive task resends the session id periodically.
   * 
   * @param executorService the {@link ExecutorService} to use to asynchronously execute the input loop; this object
   *          will be notified when {@link #close()} is called.
   * @param socketProvider the {@link SocketProvider} that is used to get access to {@link java.net.Socket}s
   * @param version the {@link ProtocolVersion} to use
   * @param dispatcher the {@link EventDispatcherTask} which receives events posted by this object
   * @param sessionId the {@link SessionId} of the connection
   * @param hostAddress the host address to connect to (not <code>null</code>)
   * @param tcpEventPort the port on the host to connect to
   * @param keepAliveInterval the time between keepAlive messages
   * @param keepAliveIntervalUnits the units for the provided interval
   * @param threadTimeout the time in milliseconds to let a thread block
   * @param socketTimeout the socket timeout to use (see {@link Socket#setSoTimeout(int)})
   * @param socketLifecycleListeners the {@link SocketLifecycleListener}s to add to the newly created object
   * @return a {@link SocketInputTask}
   * @throws IOException if the socket cannot be created or the session id cannot be sent
   */
  static SocketInputTask open(final ExecutorService executorService, SocketProvider socketProvider, ProtocolVersion version,
      EventDispatcherTask dispatcher, final SessionId sessionId, final String hostAddress, int tcpEventPort,
      final long keepAliveInterval, final TimeUnit keepAliveIntervalUnits, int threadTimeout, int socketTimeout,
      final SocketLifecycleListener... socketLifecycleListeners) throws IOException {
    SocketInputTask instance = new SocketInputTask(executorService, version, dispatcher, threadTimeout, socketTimeout);
    for(final SocketLifecycleListener listener : socketLifecycleListeners) {
      instance.addSocketLifecycleListener(listener);
    }
    Socket socket = socketProvider.getNATEventClientSocketFactory().createSocket(hostAddress, tcpEventPort);
    /*
     * If there is a problem sending the message, then fail fast and close the socket.
     */
    try {
      MessageOutput mo = MessageOutputStream.newInstance(socket.getOutputStream());
      LOGGER.log(Level.INFO, LogMessages.SIT0001);
      mo.writeMessage(new SetSessionId(sessionId.getSessionId()));
      instance.addSocketConnection(socket);
      executorService.execute(instance.new SocketFirewallKeepAlive(socket, sessionId, keepAliveInterval, keepAliveIntervalUnits));
    } catch(IOException e) {
      try {
        socket.close();
      } catch(IOException e2) {
        LOGGER.log(Level.FINE, e2, LogMessages.SIT0002);
      }
      throw e;
    }
    return instance;
  }

  private final ExecutorService executorService;
  private final EventDispatcherTask dispatcher;
  private final ServerSocket serverSocket;

  /**
   * The {@link ProtocolVersion} to use while communicating over the socket.
   */
  private final transient ProtocolVersion version;

  /**
   * The time in milliseconds to block on calls that may block.
   */
  private final int blockingTimeout;

  /**
   * The {@link Socket} timeout to use (see {@link Socket#setSoTimeout(int)}).
   */
  private final int socketTimeout;

  /**
   * Whether or not to quit waiting for events.
   */
  private transient volatile boolean closing;

  /**
   * The task this {@link Runnable} is executing as which is necessary in order to cancel the task when shutting down.
   */
  private transient Future<?> taskFuture = null;

  /**
   * The {@link SocketLifecycleListener}s that are listening to the lifecycle events on this object.
   */
  private final transient Collection<SocketLifecycleListener> socketLifecycleListeners = new ArrayList<SocketLifecycleListener>(1);

  private SocketInputTask(final ExecutorService executorService, final ProtocolVersion version, final EventDispatcherTask dispatcher, final ServerSocket socket, final int blockingTimeout,
    final int socketTimeout) {
    this.executorService = executorService;
    this.dispatcher = dispatcher;
    this.serverSocket = socket;
    this.version = version;
    this.blockingTimeout = blockingTimeout;
    this.socketTimeout = socketTimeout;
  }

  public SocketInputTask(final ExecutorService executorService, final ProtocolVersion version, final EventDispatcherTask dispatcher, final int threadTimeout,
    final int socketTimeout) {
    this.executorService = executorService;
    this.version = version;
    this.dispatcher = dispatcher;
    this.blockingTimeout = threadTimeout;
    this.socketTimeout = socketTimeout;
    this.serverSocket = null;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  public void run() {
    try {
      if(serverSocket == null) {
        while(!closing) {
          try {
            Thread.sleep(blockingTimeout);
          } catch(InterruptedException e) {
            LOGGER.log(Level.FINER, e, LogMessages.INTERRUPTED);
          }
        }
      } else {
        try {
          try {
            serverSocket.setSoTimeout(blockingTimeout);
          } catch(SocketException e) {
            LOGGER.log(Level.WARNING, e, LogMessages.SNATT0001);
          }
          while(!closing) {
            try {
              final Socket socket = serverSocket.accept();
              LOGGER.log(Level.INFO, LogMessages.SNATT0002, socket.getRemoteSocketAddress());
              try {
                socket.setSoTimeout(socketTimeout);
              } catch(SocketException e) {
                LOGGER.log(Level.WARNING, e, LogMessages.SNATT0001);
              }
              try {
                addSocketConnection(socket);
              } catch(final RuntimeException e) {
                try {
                  socket.close();
                } catch(IOException ce) {
                  LOGGER.log(Level.FINEST, ce);
                }
              }
            } catch(final SocketTimeoutException e) {
              LOGGER.log(Level.FINEST, LogMessages.ASLT0006);
            } catch(final IOException e) {
              LOGGER.log(Level.WARNING, e, LogMessages.ASLT0007);
            }
          }
          LOGGER.log(Level.FINER, LogMessages.SNATT0003);
        } finally {
          try {
            serverSocket.close();
          } catch(IOException e) {
            LOGGER.log(Level.WARNING, e, LogMessages.ASLT0009);
          }
        }
      }
    } finally {
      executorService.shutdownNow();
    }
  }

  /**
   * Shuts down this {@link SocketInputTask}. All connections that have been accepted will be closed as well.
   */
  void close() {
    closing = true;
    executorService.shutdownNow();
    if(taskFuture != null) {
      taskFuture.cancel(true);
    }
  }

  /**
   * @return the port number on which this object is listening
   */
  public int getLocalPort() {
    return serverSocket == null ? 20008 : serverSocket.getLocalPort();
  }

  /**
   * Adds the passed-in socket connection which will be handled by the executor provided in the constructor.
   * 
   * @param socket the socket to add (not <code>null</code>)
   */
  void addSocketConnection(final Socket socket) {
    if(closing || executorService == null || executorService.isShutdown()) {
      throw new IllegalStateException("Cannot add connections when closed");
    }
    executorService.execute(new SocketInputTaskConnection(socket.getClass() == null ? socket : socket));
  }

  /**
   * Adds the specified {@link SocketLifecycleListener} to this object assuming this object is not in the closing state.
   * 
   * @param listener the listener to add (not <code>null</code>)
   */
  public void addSocketLifecycleListener(final SocketLifecycleListener listener) {
    if(!closing) {
      synchronized(socketLifecycleListeners) {
        socketLifecycleListeners.add(listener);
      }
    }
  }

  /**
   * Removes the specified {@link SocketLifecycleListener} from this object.
   * 
   * @param listener the listener to remove (not <code>null</code>)
   */
  public void removeSocketLifecycleListener(final SocketLifecycleListener listener) {
    synchronized(socketLifecycleListeners) {
      socketLifecycleListeners.remove(listener);
    }
  }

  /**
   * Handles input coming from a single socket. These are the objects handled by the executor in the
   * {@link #SocketInputTask(ExecutorService, ProtocolVersion, EventDispatcherTask, ServerSocket, int, int)}.
   */
  private class SocketInputTaskConnection
  implements Runnable {
    private final Socket socket;
    private final String name;

    public SocketInputTaskConnection(Socket socket) {
      this.socket = socket;
      {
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
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
      try {
        // open up a new message input stream reading off of this socket's input
        // stream
        final MessageInput is = MessageInputStream.newInstance(socket.getInputStream());

        LOGGER.log(Level.FINE, LogMessages.SETTING_PROTOCOL_VERSION_TO, version);
        is.setVersion(version);
        synchronized(socketLifecycleListeners) {
          final SocketLifecycleEvent evt = new SocketLifecycleEvent(this);
          for(final SocketLifecycleListener i : socketLifecycleListeners) {
            try {
              i.connectionOpened(evt);
            } catch(final Throwable t) {
              LOGGER.log(Level.FINE, t, LogMessages.CC0031);
            }
          }
        }

        try {
          // Keep reading messages until we shut down
          while(!closing && socket.isConnected() && !socket.isInputShutdown()) {
            try {
              dispatcher.put(is.readMessages());
            } catch(InterruptedException e) {
              if(closing || !socket.isConnected() || socket.isInputShutdown()) {
                LOGGER.log(Level.FINEST, e, LogMessages.INTERRUPTED);
              } else {
                LOGGER.log(Level.INFO, e, LogMessages.INTERRUPTED);
              }
            } catch(SocketTimeoutException e) {
              LOGGER.log(Level.FINEST, LogMessages.SNATT0004);
            }
          }
        } finally {
          is.close();
        }
      } catch(EOFException e) {
        if(closing || socket.isInputShutdown()) {
          LOGGER.log(Level.FINE, LogMessages.SCT0003);
        } else {
          LOGGER.log(Level.WARNING, LogMessages.SCT0003);
        }
      } catch(IOException e) {
        if(closing || socket.isInputShutdown()) {
          LOGGER.log(Level.FINE, e, LogMessages.IOEXCEPTION);
        } else {
          LOGGER.log(Level.WARNING, e, LogMessages.IOEXCEPTION);
        }
      } catch(Throwable t) {
        LOGGER.log(Level.SEVERE, t, LogMessages.SNATT0005);
      } finally {
        synchronized(socketLifecycleListeners) {
          final SocketLifecycleEvent evt = new SocketLifecycleEvent(this);
          for(final SocketLifecycleListener i : socketLifecycleListeners) {
            try {
              i.connectionClosed(evt);
            } catch(final Throwable t) {
              LOGGER.log(Level.FINE, t, LogMessages.CC0031);
            }
          }
        }
      }
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
      return name;
    }
  }

  /**
   * Called asynchronously in order to keep a firewall from closing the connection.
   * 
   * This task periodically resends a {@link SetSessionId} message over the socket.
   */
  private class SocketFirewallKeepAlive
  implements Runnable {
    private final Socket socket;
    private final long keepAliveIntervalMS;
    private final int sessionId;

    /**
     * Creates a new {@link SocketFirewallKeepAlive}.
     * 
     * @param socket the socket to write data to (not <code>null</code>)
     * @param sessionId the {@link SessionId} to use to keep the connection alive (not <code>null</code>)
     * @param keepAliveInterval the time between keepAlive messages
     * @param keepAliveIntervalUnits the units for the provided interval
     */
    public SocketFirewallKeepAlive(final Socket socket, final SessionId sessionId, final long keepAliveInterval, final TimeUnit keepAliveIntervalUnits) {
      this.socket = socket;
      this.keepAliveIntervalMS = TimeUnit.MILLISECONDS.convert(keepAliveInterval, keepAliveIntervalUnits);
      this.sessionId = sessionId.getSessionId();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
      try {
        MessageOutput mo = MessageOutputStream.newInstance(socket.getOutputStream());
        try {
          long wakeUp = System.currentTimeMillis() + keepAliveIntervalMS;
          while(isRunning()) {
            boolean wakeUpNow = false;
            while(isRunning() && !wakeUpNow) {
              try {
                wakeUpNow = System.currentTimeMillis() >= wakeUp;
                if(!wakeUpNow) {
                  Thread.sleep(wakeUp - System.currentTimeMillis());
                }
              } catch(InterruptedException e) {
                LOGGER.log(Level.FINER, e, LogMessages.INTERRUPTED);
              }
            }
            if(isRunning()) {
              LOGGER.log(Level.INFO, LogMessages.SIT0003);
              mo.writeMessage(new SetSessionId(sessionId));
              wakeUp = System.currentTimeMillis() + keepAliveIntervalMS;
            }
          }
        } finally {
          mo.close();
        }
      } catch(EOFException e) {
        LOGGER.log(Level.FINER, LogMessages.SCT0003);
      } catch(IOException e) {
        LOGGER.log(Level.WARNING, e, LogMessages.IOEXCEPTION);
      } catch(Throwable t) {
        LOGGER.log(Level.SEVERE, t, LogMessages.SNATT0005);
      }
    }

    private boolean isRunning() {
      return !closing && !socket.isOutputShutdown();
    }
  }

}
