package com.jaltatia.conferencing.api.modapi.protocol;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

/**
 * Closeable reader that returns the messages of one group per call.
 */
public interface MessageInput extends Closeable, ProtocolVersionProvider {
    /**
     * Read a list of messages from the connection.
     *
     * @return  complete list of messages read.
     *
     * @throws java.io.IOException thrown from communication errors with the client.
     */
    List<Message> readMessages() throws IOException;
}
