/*
 * Callable that sends one command over a connection and reports whether the platform acknowledged
 * it, applying a Status command to local state only after acknowledgment.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.messages.CommandAck;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Status;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

class SuccessOnCmdAckCallable implements Callable<Boolean>
{
    private static final Logger LOGGER = Logger.getLogger(SuccessOnCmdAckCallable.class);

    /**
     * Timeout, in seconds, for waiting on the response future.
     */
    private static final long SHORT_TIME = 10;

    private final ConnectionImpl instance;
    private final CPAuthentication authentication;
    private final Message command;

    public SuccessOnCmdAckCallable(final ConnectionImpl instance, final CPAuthentication authentication, final Message command)
    {
        this.instance = instance;
        this.command = command;
        this.authentication = authentication;
    }

    @Override
    public Boolean call() throws Exception
    {
        // get throws TimeoutException after 10 seconds without a response, and that exception
        // escapes from call along with any execution failure.
        List<Message> rsp = instance.send(authentication, command).get(SHORT_TIME, TimeUnit.SECONDS);

        // Only the first response message is inspected; the list needs at least one element, or
        // next throws NoSuchElementException.
        if (rsp.iterator().next() instanceof CommandAck) {
            // Status is applied locally only once acknowledged, so a rejected status change leaves
            // local state unchanged.
            if (command instanceof Status) {
                instance.processStatusUpdate((Status)command);
            }
            return true;
        } else {
            LOGGER.log(Level.WARNING, LogMessages.SOCAC0001, new Object[] { rsp, command });
        }
        return false;
    }
}
