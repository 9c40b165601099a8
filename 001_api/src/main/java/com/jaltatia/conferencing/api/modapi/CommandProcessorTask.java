package com.jaltatia.conferencing.api.modapi;

import com.jaltatia.conferencing.api.modapi.protocol.Command;
import com.jaltatia.conferencing.api.modapi.protocol.CommandFilter;
import com.jaltatia.conferencing.api.modapi.protocol.CommandProcessor;
import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.messages.MessageError;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 Threaded task that processes commands and responds with the returned value.

 @param <S>
 The type of the session.  Each <code>{@link ClientConnection}</code> is uniquely  identified by a session.  Sessions
 are managed by the {@link ModAPIContext}.
 */

class CommandProcessorTask<S> extends AbstractCommandQueueTask<Command ,List<Message>> {

   private static final Logger LOGGER = Logger.getLogger(CommandProcessorTask.class);

   private final Map<Class<? extends Message>, CommandProcessor<? extends Message, S>> processors;
   private final CommandProcessor<? extends Message, S> catchAllProcessor;
   private final CommandFilter<? extends Message, S> filter;



   /**
    * Builds the task and submits it to the executor before returning, so the returned instance
    * already has its worker submitted. The filter, map and processors are kept by reference.
    */
   static <S> CommandProcessorTask<S> startInstance(CommandFilter<? extends Message, S> filter, Map<Class<? extends Message>, CommandProcessor<? extends Message, S>> processors,
                                                                CommandProcessor<? extends Message, S> catchAllProcessor, final ExecutorService executorService, int threadTimeout) {
      // Create the command queue
      LOGGER.log(Level.FINE, LogMessages.CPT0001);
      CommandProcessorTask instance = new CommandProcessorTask(filter, processors, catchAllProcessor, threadTimeout);

      // Start the thread
      LOGGER.log(Level.FINER, LogMessages.CPT0002);
      instance.submit(executorService);
      LOGGER.log(Level.FINER, LogMessages.CPT0003);
      return instance;
   }

   private CommandProcessorTask(CommandFilter<? extends Message, S> filter,
                                Map<Class<? extends Message>, CommandProcessor<? extends Message, S>> processors,
                                CommandProcessor<? extends Message, S> catchAllProcessor, int threadTimeout) {
      super(threadTimeout);
      this.processors = processors;
      this.filter = filter;
      this.catchAllProcessor = catchAllProcessor;
   }

   /**
    Enqueues the command to be processed and returns the <code>{@link java.util.concurrent.Future}</code> that contains the return from the command.

    @param command
    The command to be executed.

    @return The <code>{@link java.util.concurrent.Future}</code> that will be populated when the command has been
            executed.
    @throws InterruptedException
    Thrown when the thread is interrupted while waiting to enqueue the command.
    @see com.jaltatia.conferencing.api.modapi.protocol.CommandProcessor
    @see com.jaltatia.conferencing.api.modapi.protocol.Command
    @see com.jaltatia.conferencing.api.modapi.protocol.CommandFilter
    */
   public Future<List<Message>> act(Command command) throws InterruptedException {
      return queueCommand(command);
   }

   public final boolean isActive() {
      return isAcceptingCommands();
   }

   protected void onShutdown() {
      // Nothing to clean up
   }

   protected List<Message> processCommand(Command command) {
      // A null filter permits every command. A refused command never reaches any processor; its
      // whole response is a single PERMISSION error.
      if ((filter != null) && !filter.isPermitted(command)) {
         List<Message> response = new ArrayList<Message>();
         response.add(new MessageError(MessageError.Types.PERMISSION));
         return response;
      } else {
         // Lookup uses the exact runtime class of the command payload, so a processor registered
         // for a superclass or interface is not found here.
         CommandProcessor processor = processors.get(command.getCommand().getClass());
         if (processor == null) {
            processor = catchAllProcessor;
         }
         List<Message> response;
         // Reached only when there is neither a specific nor a catch-all processor. The caller
         // then gets a single UNKNOWN_MESSAGE error instead of an exception.
         if (processor == null) {
            response = new ArrayList<Message>();
            response.add(new MessageError(MessageError.Types.UNKNOWN_MESSAGE));
         } else {
            // The processor's list is returned unchanged as the command's result.
            response = processor.execute(command);
         }
         return response;
      }
   }

   public final void stopInstance() {
      shutdown();
   }



}
