package com.jaltatia.conferencing.api.modapi.protocol;

import java.util.List;

/**
 * Runs a Command with the same T and S as CommandFilter and returns the response messages.
 */
public interface CommandProcessor<T extends Message, S> {
    /**
     * Processes a command.
     *
     * @param command the command being processed.
     * @return the list of response <code>Message</code>s
     */
    List<Message> execute(Command<T, S> command);
}
