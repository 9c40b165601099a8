package com.jaltatia.conferencing.api.modapi.protocol;

import java.util.List;

/**
 * Message processor.
 */
public interface MessageProcessor {
    /**
     * Processes the list of Messages sent from the server.
     *
     * @param messages the list of message responses from the server.
     */
    void process(final List<Message> messages);
}
