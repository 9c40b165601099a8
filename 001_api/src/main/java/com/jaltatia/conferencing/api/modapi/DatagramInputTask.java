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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 Polls for datagrams and dispatches them to the <code>{@link EventDispatcherTask}</code>.  This class is
 also responsible for sending the SetSessionId message over UDP
 */
class DatagramInputTask implements Runnable {

   private static final Logger LOGGER = Logger.getLogger(DatagramInputTask.class);

   private final DatagramSocket socket;
   /**
    * Written by close on another thread and read by the receive loop and the keep-alive task,
    * hence volatile.
    */
   private transient volatile boolean closing;
   private final transient EventDispatcherTask dispatcher;
   /**
    * Long.MIN_VALUE until the first datagram is dispatched. The keep-alive reads it only after
    * keepAlive has been set, which happens after this is first written.
    */
   private transient volatile long lastRecievedTime = Long.MIN_VALUE;
   private final transient ProtocolVersion version;
   private transient Future<?> taskFuture = null;
   private final transient ExecutorService executorService;
   private final int threadTimeout;
   private final int socketTimeout;

   /**
    * The first sender of an accepted datagram. It is set once, never replaced, and is the target
    * of the keep-alive SetSessionId messages.
    */
   private AtomicReference<DatagramDestination> keepAlive = new AtomicReference<DatagramDestination>(null);

   /**
    Opens a UDP port on the given port and starts a thread to begin reading datagrams off its network stack, when datagrams are
    received they are passed on to the <code>{@link EventDispatcherTask}</code> to dispatch them to all of the classes
    adapters.

    @param version
    The protocol version to use
    @param dispatcher
    The event distpacher to send events to
    @param port
    The port to open for UDP communication
    @param threadTimeout
    The timeout to be used while polling the socket
    @param socketTimeout
    The timeout to be used when sending datagrams
    @param executorService
    The executor service to use to acquire the thread
    @return The data gram input task
    @throws java.io.IOException
    If there a problem occur connect opening the UDP socket
    */
   static DatagramInputTask open(
         ProtocolVersion version,
         EventDispatcherTask dispatcher,
         int port,
         int threadTimeout,
         int socketTimeout,
         ExecutorService executorService) throws IOException {

      DatagramSocket socket = new DatagramSocket(port);
      DatagramInputTask instance = new DatagramInputTask(version, dispatcher, socket, threadTimeout, socketTimeout, executorService);
      // The future is kept so that close can cancel the read loop.
      instance.taskFuture = executorService.submit(instance);
      LOGGER.log(Level.FINE, LogMessages.DIT0001, threadTimeout);
      return instance;
   }

   /**
    Only used internally, exists to properly populate the internal state of the class

    @param version
    The protocol version to use
    @param dispatcher
    The event dispatcher
    @param socket
    The UDP socket
    @param threadTimeout
    The timeout to be used while polling the socket
    @param socketTimeout
    The timeout to be used when sending datagrams
    @param executorService
    The executor service to use to acquire the thread
    */
   private DatagramInputTask(
         ProtocolVersion version,
         EventDispatcherTask dispatcher,
         DatagramSocket socket,
         int threadTimeout,
         int socketTimeout,
         ExecutorService executorService) {
      this.dispatcher = dispatcher;
      this.socket = socket;
      this.version = version;
      this.threadTimeout = threadTimeout;
      this.socketTimeout = socketTimeout;
      this.executorService = executorService;
   }

   /**
    This is the threaded process that reads from the UDP socket and calls the dispatcher to process events.

    @see java.lang.Runnable#run()
    */
   public void run() {
      try {
         // 65535 bytes, the largest value a 16-bit UDP length can hold. The buffer and packet are
         // reused on every iteration.
         final byte buffer[] = new byte[0xFFFF];
         final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
         while (!closing) {
            try {
               try {
                  // The documentation on DatagramSocket does not say what kind of exceptions to expect from setSoTimeout.
                  // it just needs to be called so that socket.receive(packet) returns from its block
                  socket.setSoTimeout(threadTimeout);
               } catch (SocketException e) {
                  // there is a problem setting the socket timeout, but it really isn't important since the task will wait x milliseconds
                  // on this datagram read, so it is not critical to set the timeout correctly
                  LOGGER.log(Level.INFO, e, LogMessages.DIT0002, threadTimeout);
               }
               // wait for a datagram
               socket.receive(packet);
               LOGGER.log(Level.FINE, LogMessages.DIT0003, new Object[]{packet.getAddress(), packet.getPort()});

               // Only this datagram's bytes are parsed, using the packet's offset and length
               // rather than the whole buffer.
               final MessageInput is = MessageInputStream.newInstance(new ByteArrayInputStream(packet.getData(),
                                                                                               packet.getOffset(),
                                                                                               packet.getLength()));
               try {
                  is.setVersion(version);
                  dispatcher.put(is.readMessages());
                  // Order matters: the receive time is written before keepAlive is first set, so
                  // the keep-alive never computes a delay from Long.MIN_VALUE. Both are updated
                  // only after the messages were parsed and queued, so a datagram that fails to
                  // parse counts for neither.
                  lastRecievedTime = System.currentTimeMillis();
                  if (keepAlive.get() == null) {
                     // since we hae now recevied a datagram then treat the last sender as a firewalled UDP receiver
                     keepAlive.compareAndSet(null, new DatagramDestination(packet.getAddress(), packet.getPort()));
                  }
               } finally {
                  is.close();
               }
            } catch (SocketTimeoutException e) {
               // A timeout is the normal way the loop notices closing. Otherwise it simply polls
               // again.
               if (closing) {
                  LOGGER.log(Level.FINER, LogMessages.DIT0004);
                  return;
               } else {
                  // not logged because it is normal for socket.receive(packet) to time out
               }
            } catch (IOException e) {
               // Read and parse errors are logged, and the loop goes on with the next datagram.
               LOGGER.log(Level.WARNING, e, LogMessages.DIT0005);
            } catch (InterruptedException e) {
               // An interrupt alone does not end the loop. It exits only once closing is set.
               LOGGER.log(Level.FINER, e, LogMessages.INTERRUPTED);
            }
         }
      } finally {
         // However run ends, the socket is closed, which also stops the keep-alive task through
         // isRunning.
         socket.close();
      }
   }

   /**
    Closes the datagram socket.  This will cause any future polls from {@link #run()} to fail
    */
   void close() {
      // Set before cancelling, so the interrupted loop sees closing and returns.
      closing = true;
      if (taskFuture != null) {
         // Try to interrupt the task (for better shutdown performance) but don't wait
         // for it to finish.
         taskFuture.cancel(true);
      }
   }

   void setTaskFuture(Future<?> taskFuture) {
      this.taskFuture = taskFuture;
   }

   /**
    Gets the local UDP port that is being used

    @return The local UDP port that is being used
    */
   public int getLocalPort() {
      return socket.getLocalPort();
   }

   /**
    Send a SetSessionId message to the specified server and to the port given in the Welcome method.

    @param host
    The IP address to send to
    @param udpEventPort
    The port number to send to
    @param sessionId
    The session ID to use in the message
    @throws java.io.IOException
    If there is a problem writting the SetSessionId message to a byte array
    */
   public void open(String host, int udpEventPort, int sessionId) throws IOException {
      final ByteArrayOutputStream bos = new ByteArrayOutputStream();
      final MessageOutput mo = MessageOutputStream.newInstance(bos);
      mo.writeMessage(new SetSessionId(sessionId));
      mo.close();
      final byte buffer[] = bos.toByteArray();
      // This goes to the given host and port, not to the keepAlive destination.
      final DatagramPacket packet = new DatagramPacket(buffer, buffer.length, InetAddress.getByName(host), udpEventPort);
      socket.send(packet);
   }

   /**
    Send the firewall keep-alive commands
    @param sessionId
    The session ID to send in each keep-alive message
    @param duration
    The interval between keep-alive messages
    @param durationUnit
    The unit of the interval
    */
   public void setSessionId(final SessionId sessionId, long duration, TimeUnit durationUnit) {
      // Each call submits a new keep-alive task, so two calls run two keep-alive loops side by
      // side.
      executorService.submit(new SocketFirewallKeepAlive(sessionId, duration, durationUnit));
   }

   private class SocketFirewallKeepAlive implements Runnable {

      private final int sessionId;
      private final long duration;
      private final TimeUnit durationUnit;



      public SocketFirewallKeepAlive(SessionId sessionId, long duration, TimeUnit durationUnit) {
         this.duration = duration;
         this.durationUnit = durationUnit;
         this.sessionId = sessionId.getSessionId();
      }

      /**
       When an object implementing interface <code>Runnable</code> is used
       to create a thread, starting the thread causes the object's
       <code>run</code> method to be called in that separately executing
       thread.
       <p/>
       The general contract of the method <code>run</code> is that it may
       take any action whatsoever.
       *
       @see Thread#run()
       */
      public void run() {
         // The first send happens one full interval after start, not immediately.
         long wakeUp = System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(duration, durationUnit);
         while (isRunning()) {
            // there is 'nothing to do' until wakeup time is passed
            while (isRunning() && System.currentTimeMillis() < wakeUp) {
               // Sleeps in slices of at most threadTimeout ms so that closing is noticed even with
               // long intervals. For example, a 30 s interval with a 500 ms timeout wakes about 60
               // times.
               try {
                  //noinspection BusyWait
                  Thread.sleep(Math.min(threadTimeout, wakeUp - System.currentTimeMillis()));
               } catch (InterruptedException e) {
                  if (!isRunning()) {
                     return;
                  } else {
                     LOGGER.log(Level.FINER, e, LogMessages.INTERRUPTED);
                  }
               }
            }
            // With no datagram received yet there is no destination, and nothing is sent until one
            // arrives.
            final DatagramDestination destination = keepAlive.get();
            if (isRunning() && (destination != null)) {
               final long receiveDelay = System.currentTimeMillis() - lastRecievedTime;
               final long metric = durationUnit.toMillis(duration);
               final Level level;
               // Log level rises with the time since the last received datagram, measured against
               // the interval. For example, with a 40 s interval: up to 5 s FINEST, 10 s FINER, 20
               // s FINE, 40 s INFO, 80 s WARNING, 160 s SEVERE, and beyond that FATAL.
               if (receiveDelay <= metric / 8L) {
                  level = Level.FINEST;
               } else if (receiveDelay <= metric / 4L) {
                  level = Level.FINER;
               } else if (receiveDelay <= metric / 2L) {
                  level = Level.FINE;
               } else if (receiveDelay <= metric) {
                  level = Level.INFO;
               } else if (receiveDelay <= metric * 2L) {
                  level = Level.WARNING;
               } else if (receiveDelay <= metric * 4L) {
                  level = Level.SEVERE;
               } else {
                  level = Level.FATAL;
               }
               LOGGER.log(level, LogMessages.DIT0006, TimeUnit.MILLISECONDS.toSeconds(receiveDelay));
               try {
                  final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                  final MessageOutput mo = MessageOutputStream.newInstance(bos);
                  mo.writeMessage(new SetSessionId(sessionId));
                  mo.close();
                  final byte buffer[] = bos.toByteArray();
                  final DatagramPacket packet = new DatagramPacket(buffer, buffer.length, destination.getAddr(), destination.getPort());
                  // Both tasks share one socket. The send sets socketTimeout here, and the read
                  // loop sets threadTimeout again before every receive.
                  try {
                     LOGGER.log(Level.FINE, LogMessages.DIT0001, socketTimeout);
                     socket.setSoTimeout(socketTimeout);
                  } catch (SocketException e) {
                     // this isn't that important - it just means a hung socket will not timeout.
                     LOGGER.log((isRunning() ? Level.INFO : Level.FINEST), e, LogMessages.DIT0002, socketTimeout);
                  }
                  // re-sent once per keep-alive interval
                  socket.send(packet);
               } catch (IOException e) {
                  // eat this, we will try again at the next wake-up
                  LOGGER.log((isRunning() ? Level.WARNING : Level.FINEST), e, LogMessages.IOEXCEPTION);
               }
               // The next send is timed from the end of this one, so the interval excludes the
               // send itself.
               wakeUp = System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(duration, durationUnit);
            }
         }
      }

      private boolean isRunning() {
         // Stops once close is called or the read loop has closed the socket.
         return !closing && !socket.isClosed();
      }
   }
}
