package com.jaltatia.conferencing.api.modapi;

import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.MessageProcessor;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Unknown;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 This class dispatches event callback message to the adapters that have registered an interest in a particular Message class.

 @see MessageProcessor
 */

final class EventDispatcherTask implements Runnable {

   private static final Logger LOGGER = Logger.getLogger(EventDispatcherTask.class);

   /**
    * Each entry is one batch handed to put. Batches are dispatched whole, in arrival order, on
    * this single thread.
    */
   private final BlockingQueue<List<Message>> eventQueue = new LinkedBlockingQueue<List<Message>>();
   private final Map<Class<? extends Message>,MessageProcessor> processors = new ConcurrentHashMap<Class<? extends Message>,MessageProcessor>();
   /**
    * Never holds null: the constructor substitutes the default, registerCatchAll rejects null, and
    * unregisterCatchAll restores the default. Dispatch therefore needs no null check.
    */
   private final AtomicReference<MessageProcessor> catchAllMessageProcessor;
   private final MessageProcessor defaultCatchAllMessageProcessor = new DefaultCatchAllMessageProcessor();

   private transient volatile boolean shuttingdown;
   private final int blockingTimeout;
   /**
    * Null before submit and after shutdown, which isAlive relies on.
    */
   private Future<?> futureTask = null;

   /**
    Creates the dispatch task.

    @param blockingTimeout
    The amount of time, in milliseconds, to block while polling the event queue.
    @param catchAllMessageProcessor
    The processor to use if no other processor exists to process the given message
    */
   EventDispatcherTask(int blockingTimeout, MessageProcessor catchAllMessageProcessor) {
      this.blockingTimeout = blockingTimeout;
      this.catchAllMessageProcessor = new AtomicReference<MessageProcessor>(catchAllMessageProcessor == null ? defaultCatchAllMessageProcessor : catchAllMessageProcessor);
   }

   EventDispatcherTask(int blockingTimeout) {
      this(blockingTimeout, null);
   }

   /**
    Starts the thread on the given executor service

    @param executorService The service to start the thread on so it will be managed by some notion of a service provider
    */
   void submit(ExecutorService executorService) {
      this.futureTask = executorService.submit(this);
   }

   /**
    This method is the threaded event processing method that is responsbile for reading messages that have been accumulated by
    <code>{@link DatagramInputTask}</code> or <code>{@link TCPInputTask}</code> and processing those messages on the given dispatcher
    threads.

    @see java.lang.Runnable#run()
    */
   public void run() {
      try {
         while (!shuttingdown) {
            try {
               // Poll with the configured blocking timeout
               final List<Message> messages = eventQueue.poll(blockingTimeout, TimeUnit.MILLISECONDS);
               // A poll timeout yields null, and an empty batch is skipped. Both loop again so
               // that shuttingdown is rechecked.
               if (messages != null && !messages.isEmpty()) {
                  // Only the first message's exact class picks the processor. The whole batch goes
                  // to that processor, even if later messages are of other classes.
                  final Class<? extends Message> messageClass = messages.get(0).getClass();
                  MessageProcessor processor = processors.get(messageClass);
                  if (processor == null) {
                     processor = catchAllMessageProcessor.get();
                     LOGGER.log(Level.FINER, LogMessages.EDT0001, new Object[]{messageClass.getSimpleName(), processor});
                  } else {
                     LOGGER.log(Level.FINER, LogMessages.EDT0002, new Object[]{messageClass.getSimpleName(), processor});
                  }
                  // Throwable is caught so that one failing processor cannot end the dispatch
                  // thread.
                  try {
                     processor.process(messages);
                  } catch (Throwable t) {
                     // we can't really do anything about this except add a means to monitor errors
                     // so that the system administrator can them deal with it.
                     LOGGER.log(Level.SEVERE, t, LogMessages.EDT0003, new Object[]{processor, messages});
                  }
               }
            } catch (InterruptedException e) {
               // An interrupt alone does not stop the loop; only shuttingdown does.
               LOGGER.log(Level.FINER, e, LogMessages.INTERRUPTED);
            }
         }
      } catch (Throwable t) {
			// Should never happen
			LOGGER.log(Level.SEVERE, t, LogMessages.EDT0004);
		}
	}

   /**
    Adds a list of messages to the internally managed queue.

    @param messages
    The list of messages to be enqueued
    @throws InterruptedException
    Thrown when the thread receives an interrupt while attempting to add the messages the queue.
    */
   public void put(List<Message> messages) throws InterruptedException {
      eventQueue.put(messages);
   }

   /**
    Registers a message processor with the event dispatch thread for a given message class.  The <code>MessageProcessor</code> implmentation class associated
    with the <code>EventDispatcherTask</code> will have the its processMessage method called with a list of messags when a new list of messages using the
    message class as the key.  Any previously regsitered message processor for the specified class will be replaced.

    @param messageClass
    the class used to determine which message processor should be used when processing lists of messages accumulated in the trigger queue
    @param processor
    The message processor to be executed for all lists with messagesof the given class
    */
   public void register(Class<? extends Message> messageClass, MessageProcessor processor) {
      if (processor == null) {
         throw new NullPointerException();
      }
      // Replaces any processor registered earlier for this class.
      processors.put(messageClass, processor);
   }

   /**
    Registers all of the class level Message types with their corresponding message processor.  Similar to
    {@link #register(Class,com.jaltatia.conferencing.api.modapi.protocol.MessageProcessor)} this method provides the ability to register many different
    message processors in one shot.

    @param eventListeners
    All listeners that need to be registered.
    */
   public void registerAll(ConcurrentMap<Class<? extends Message>, MessageProcessor> eventListeners) {
      // Existing entries for the same classes are replaced, and other entries are kept.
      processors.putAll(eventListeners);
   }

   /**
    Registers a catch-all message processor.  The catch-all message processor is used to process all lists of message for which an
    under-lying message processor for the particular message class has not yet been registered.   Only one catch-all message processor can be
    registered at a time.

    @param processor Use the given catch-all message processor
    */
   public void registerCatchAll(MessageProcessor processor) {
      if (processor == null) {
         throw new NullPointerException();
      }
      this.catchAllMessageProcessor.set(processor);
   }

   /**
    Stops the thread that is reading messages and dispatching them.
    */
   void shutdown() {
      LOGGER.log(Level.FINE, LogMessages.EDT0005);
      // Set before cancelling, so the interrupted loop exits at its next check.
      shuttingdown = true;
      if (futureTask != null) {
         futureTask.cancel(true);
         futureTask = null;
      }
      // Batches still queued at this point are discarded and never processed.
      eventQueue.clear();
      LOGGER.log(Level.FINER, LogMessages.EDT0006, EventDispatcherTask.class.getSimpleName());
   }

   /**
    Unregisters the eventListeners for the given message class type

    @param messageClass Unregister the event listeners for the given message class
    */
   public void unregister(Class<? extends Message> messageClass) {
      processors.remove(messageClass);
   }

   /**
    Unregisters a catchall message processor.  Once a message processor has been unregistered then future messages will use the
    default catch-all message processor, which will log and ignore the message.
    */
   public void unregisterCatchAll() {
      catchAllMessageProcessor.set(defaultCatchAllMessageProcessor);
   }

   /**
    If the thread is still running and has not tried to shutdown.

    @return true if this thread is still running and has not tried to shutdown.
    */
   boolean isAlive() {
      return futureTask != null && !futureTask.isDone();
   }

   private static class DefaultCatchAllMessageProcessor implements MessageProcessor {

      private static final Logger LOGGER = Logger.getLogger(DefaultCatchAllMessageProcessor.class);

      /**
       {@inheritDoc}
       */

      public void process(final List<Message> messages) {
         // Assumes a non-empty batch; run never passes an empty one.
         final Class<? extends Message> messageClass = messages.get(0).getClass();
         if (messageClass.equals(Unknown.class)) {
            // Unknown messages log their getModApiType value and other messages their class name.
            // Neither is processed any further.
            final Unknown unknown = (Unknown) messages.get(0);
            LOGGER.log(Level.SEVERE, LogMessages.EDT0007, unknown.getModApiType());
         } else {
            LOGGER.log(Level.SEVERE, LogMessages.EDT0008, messageClass.getSimpleName());
         }
      }
   }
}
