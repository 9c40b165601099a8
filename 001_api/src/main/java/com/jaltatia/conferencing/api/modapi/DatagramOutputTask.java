package com.jaltatia.conferencing.api.modapi;

import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.MessageOutput;
import com.jaltatia.conferencing.api.modapi.protocol.MessageOutputStream;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 Receives all commands that should be sent to client over the UDP connection.  Each client is stored by it's UDP address and port and all messages are
 potentially broadcast to all clients.

 @see MessageProcessor
 */

class DatagramOutputTask implements Runnable {

   private static final Logger LOGGER = Logger.getLogger(DatagramOutputTask.class);

   private final DatagramSocket socket;
   private transient volatile boolean closing;
   /**
    * Unbounded queue, so send never waits for capacity. Messages are sent in the order they were
    * queued.
    */
   private final BlockingQueue<Message> datagramMessages = new LinkedBlockingQueue<Message>();
   private final transient ProtocolVersion version;
   // this is the list of destinations that datagrams may need to be sent to
   private final transient ConcurrentMap<InetSocketAddress, SubscriberInfo> destinations = new ConcurrentHashMap<InetSocketAddress, SubscriberInfo>();
   /**
    * Volatile so that close, on another thread, sees the future stored by open.
    */
   private transient volatile Future<?> future = null;

   /**
    This is the private constructor that is used to open a UDP socket.

    @param version
    The version of the modapi protocol
    @param socket
    The UDP Socket to open
    */
   private DatagramOutputTask(ProtocolVersion version, DatagramSocket socket) {
      this.socket = socket;
      this.version = version;
   }

   /**
    This method creates a new thread to dispatch commands over UDP.

    @param version
    The version of the presence server to use
    @param port
    The port to connect the UDP socket to
    @param executorService
    The executor service to use to acquire a thread
    @return The open task
    @throws IOException
    Thrown when there is a problem opening the socket.
    */
   static DatagramOutputTask open(ExecutorService executorService, ProtocolVersion version, int port) throws IOException {
      DatagramSocket socket = new DatagramSocket(port);
      DatagramOutputTask instance = new DatagramOutputTask(version, socket);
      instance.future = executorService.submit(instance);
      return instance;
   }

   /**
    This is the threaded message that is processing all incoming messages and dispatching them to the client.

    @see java.lang.Runnable#run()
    */
   public void run() {
      try {
         while (!closing) {
            try {
               // The 10 ms poll lets the loop notice closing within about that time. Messages
               // still queued when it exits are never sent.
               final Message message = datagramMessages.poll(10, TimeUnit.MILLISECONDS);
               if (message != null) {
                  final ByteArrayOutputStream payload = new ByteArrayOutputStream();
                  final MessageOutput os = MessageOutputStream.newInstance(payload);
                  os.setVersion(version);
                  // A serialisation failure ends the worker, and the finally block then closes the
                  // socket.
                  try {
                     os.writeMessage(message);
                  } catch (IOException e) {
                     // if something is wrong then one malformed message will prevent any subsequent messages from
                     // getting through so lets exit because a new message will most likely fail as well.
                     LOGGER.log(Level.WARNING, e, LogMessages.DOT0001);
                     return;
                  }
                  // Encoded once, and the same bytes go to every matching subscriber.
                  final byte[] buffer = payload.toByteArray();
                  // Iteration over the ConcurrentHashMap view is weakly consistent: a subscriber
                  // added or removed during this loop may or may not get this message.
                  for (SubscriberInfo subscriber : destinations.values()) {
                     // check to see if the client want to receive the message
                     final InetSocketAddress address = subscriber.getAddress();
                     // here we do reference equality - first because generally the subscriptions will be null (event for all message types)
                     // and if non-null then generally it will be checked correctly by interned/shared Class reference.  Other ways will work as well,
                     // but are not implemented here for performance reason because certain equlaities will work on a subset of some test use-cases, but fail
                     // other test use-cases and generally either all of them should work, or they should all fail.
                     if ((subscriber.getSubscriptions() == null) || subscriber.getSubscriptions().contains(message.getClass())) {
                        try {
                           LOGGER.log(Level.FINE, LogMessages.DOT0002, new Object[]{address.getAddress(), address.getPort()});
                           socket.send(new DatagramPacket(buffer, buffer.length, address.getAddress(), address.getPort()));
                        } catch (IOException e) {
                           // an exception should be thrown when removing a listener so it really is an error to have one
                           // listed here that provides a partial dump to try and work the exception has been logged
                           LOGGER.log(Level.INFO, e, LogMessages.DOT0003);
                        }
                     }
                  }
               }
            } catch (InterruptedException e) {
               // An interrupt alone does not end the loop. It stops only once closing is set.
               LOGGER.log(Level.FINER, e, LogMessages.INTERRUPTED);
            }
         }
      } finally {
         // clean up the socket
         socket.close();
      }
   }

   /**
    Adds a client to the list of UDP address/port pairs to send datagrams to.

    @param client
    The the UDP socket address that datagrams should be sent to
    @param subscription
    The list of message types to receive, 0..n subscriptions can be used to filter output based on message classes of type Message.  If the value is null
    every message is delivered; otherwise only messages whose class is contained in the set are delivered to this client.
    @return <code>true</code> if the client was not previously a known destination
    */
   public boolean add(InetSocketAddress client, Set<Class<? extends Message>> subscription) {
      // A repeat add replaces the earlier subscription set and returns false. A null set receives
      // every message and an empty set receives none. Matching is by exact class, so subclasses of
      // a subscribed class are not delivered.
      return (null == destinations.put(client, new SubscriberInfo(client, subscription)));
   }

   /**
    Stops the thread that manages dispatching messages to UDP clients and then closes the socket
    */
   void close() {
      closing = true;
      // Read once and cleared, so a later close finds null and does not cancel again.
      final Future<?> future = this.future;
      this.future = null;
      if (future != null) {
         // Try to interrupt the task (for better shutdown performance) but don't wait
         // for it to finish.
         future.cancel(true);
      }
      // A task cancelled before it started never reaches its finally block, so close here too.
      socket.close();
   }

   /**
    Gets the port that this UDP socket is listening on.

    @return The port that this UDP socket is listening on
    */
   public int getLocalPort() {
      return socket.getLocalPort();
   }

   /**
    Removes a client from the list of UDP addresses/ports to send datagrams to.

    @param client
    The socket address that was the used with the prior call to {@link #add(InetSocketAddress,java.util.Set)}
    @return <code>true</code> if the host was a known destination and has been successfully removed
    */
   public boolean remove(InetSocketAddress client) {
      // Applies to messages sent after removal. A message already being delivered may still reach
      // this client.
      return (destinations.remove(client) != null);
   }

   /**
    Enqueues the given command to be posted to all configured clients.  Generally this should only be enqueued
    with messages that have a corresponding command class such as <code>{@link UnsolicitedMessage}</code>.

    @param command
    The message that should be sent to all clients.
    */
   void send(Message command) {
      // Reject messages once the broadcaster is closing.
      if (closing) {
         throw new IllegalStateException("Closing UDP broadcaster");
      }

      try {
         // An interrupt during put drops this message after logging it.
         datagramMessages.put(command);
      } catch (InterruptedException e) {
         LOGGER.log(Level.INFO, e, LogMessages.INTERRUPTED);
      }
   }

   /**
    * Pairs a client address with its subscription set, which is held by reference.
    */
   private static final class SubscriberInfo {
      private final InetSocketAddress address;
      private final Set<Class<? extends Message>> subscriptions;


      private SubscriberInfo(InetSocketAddress address, Set<Class<? extends Message>> subscriptions) {
         this.address = address;
         this.subscriptions = subscriptions;
      }

      public InetSocketAddress getAddress() {
         return address;
      }

      public Set<Class<? extends Message>> getSubscriptions() {
         return subscriptions;
      }
   }

}
