package com.jaltatia.conferencing.api.modapi.protocol;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

/**
 * Superclass for all ModApi message writing implementations.
 */
public interface MessageOutput extends Closeable, ProtocolVersionProvider {
    /**
     * Flushes output.
     *
     * @throws java.io.IOException thrown when writing to the output stream.
     */
    void flush() throws IOException;

    /**
     * Writes a single message to the underlying stream. Unlike readMessages,
     * it is normally not necessary to explicitly flush the output unless
     * the last message written was resulted in a clientResponseExpected being
     * returned.
     *
     * @param message the message to write
     * @throws java.io.IOException thrown when writing to the output stream.
     * @see #writeMessages(List)
     */
    void writeMessage(final Message message) throws IOException;

    /**
     * Writes out a list of messages to the underlying stream.
     *
     * @param messages the list of messages to write out.
     * @throws java.io.IOException thrown when writing to the output stream.
     * @see #writeMessage(Message)
     */
    void writeMessages(final List<? extends Message> messages) throws IOException;
}
