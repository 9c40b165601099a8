package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.Message;

/**
 * An abstract base class for all events.
 *
 */
public abstract class AbstractEvent extends Message {
}
