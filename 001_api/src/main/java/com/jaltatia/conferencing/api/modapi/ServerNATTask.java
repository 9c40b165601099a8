package com.jaltatia.conferencing.api.modapi;

import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.MessageInput;
import com.jaltatia.conferencing.api.modapi.protocol.MessageInputStream;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SetSessionId;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * {@link ServerNATTask} accepts event socket connections and registers each of them under the session id that the
 * connecting side announces first.
 */
class ServerNATTask
implements Runnable {
  private static final Logger LOGGER = Logger.getLogger(ServerNATTask.class);
  private static final int SERVER_SOCKET_TIMEOUT = 10;

  /**
   * Creates and starts a new {@link ServerNATTask}.
   * 
   * @param socketProvider the {@link SocketProvider} that is used to get access to {@link java.net.ServerSocket}s
   * @param version the {@link ProtocolVersion} to use
   * @param port the port to listen on (or 0 for any free port)
   * @param executorService the {@link ExecutorService} to use to asynchronously execute the input loop; this object
   *          will be notified when {@link #close()} is called.
   * @param threadTimeout the time in milliseconds to let a thread block
   * @param socketTimeout the socket timeout to use (see {@link Socket#setSoTimeout(int)})
   * @return a {@link ServerNATTask}
   * @throws IOException if the underlying {@link ServerSocket} cannot be created
   */
  static ServerNATTask open(SocketProvider socketProvider, ProtocolVersion version,
      int port, final ExecutorService executorService, int threadTimeout, int socketTimeout) throws IOException {
    ServerSocket socket = socketProvider.getEventServerSocketFactory().createServerSocket(port);
    socket.setSoTimeout(SERVER_SOCKET_TIMEOUT);
    ServerNATTask instance = new ServerNATTask(executorService, version, socket, threadTimeout, socketTimeout);
    instance.taskFuture = executorService.submit(instance);
    return instance;
  }

  private final ExecutorService executorService;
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
   * The sessions that have been opened with the server. This should be able to easily hold several entries; using a
   * {@link ConcurrentMap} makes sure that it's thread safe.
   */
  private final transient ConcurrentMap<Integer, Socket> sessions = new ConcurrentHashMap<Integer, Socket>();

  private ServerNATTask(final ExecutorService executorService, final ProtocolVersion version, final ServerSocket socket, final int blockingTimeout,
      final int socketTimeout) {
    this.executorService = executorService;
    this.serverSocket = socket;
    this.version = version;
    this.blockingTimeout = blockingTimeout;
    this.socketTimeout = socketTimeout;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  public void run() {
    try {
      if (serverSocket == null) {
        while (!closing) {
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
          while (!closing) {
            try {
              Socket socket = serverSocket.accept();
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
   * Shuts down this {@link ServerNATTask}. All connections that have been accepted will be closed as well.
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
    executorService.execute(new SocketInputThreadConnection(socket.getClass() == null ? socket : socket));
  }
  
  public Socket findSessionEventSocket(int sessionId) {
	return sessions.get(sessionId);
  }

  /**
   * Handles input coming from a single socket: the first message carries the session id under which the socket is
   * registered, all further messages are ignored.
   */
  private class SocketInputThreadConnection
  implements Runnable {
    private final Socket socket;
    
    public SocketInputThreadConnection(Socket socket) {
      this.socket = socket;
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
        
        try {
          List<Message> sessionId = is.readMessages();
          SetSessionId id = (SetSessionId) sessionId.iterator().next();
          // We now know the ID in use by the session, so we can register the socket under it
          sessions.put(id.getSessionId(), socket);
          try {
            // Keep reading messages until we shut down
            while(!closing && !socket.isInputShutdown()) {
              try {
                // The messages are ignored; reading only keeps the channel open.
                is.readMessages();
              } catch(SocketTimeoutException e) {
                LOGGER.log(Level.FINEST, LogMessages.SNATT0004);
              }
            }
          } finally {
            // unregister the socket once reading stops
            sessions.remove(id.getSessionId(), socket);
          }
        } finally {
          try {
            is.close();
          } catch(IOException e) {
            LOGGER.log(Level.FINEST, e);
          }
          try {
            socket.close();
          } catch(IOException e) {
            LOGGER.log(Level.FINEST, e);
          }
        }
	  } catch(EOFException e) {
	    LOGGER.log(Level.INFO, LogMessages.SCT0003);
	  } catch(IOException e) {
	    if(!closing && !socket.isInputShutdown() && !socket.isClosed()) {
	      LOGGER.log(Level.WARNING, e, LogMessages.IOEXCEPTION);
	    }
	  } catch(Throwable t) {
	    LOGGER.log(Level.SEVERE, t, LogMessages.SNATT0005);
	  }
    }
  }

}
