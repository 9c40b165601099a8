package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.Message;

/**
 * An abstract base class for all commands.
 *
 */
public abstract class AbstractCommand extends Message {

    /**
     * Every command expects a server reply, so subclasses inherit true.
     */
    @Override
    public boolean isServerResponseExpected() {
        return true;
    }
}
