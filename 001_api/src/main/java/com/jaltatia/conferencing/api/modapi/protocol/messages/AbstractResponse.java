package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.Message;

/**
 * An abstract base class for all responses.
 *
 */
public abstract class AbstractResponse extends Message {
}
