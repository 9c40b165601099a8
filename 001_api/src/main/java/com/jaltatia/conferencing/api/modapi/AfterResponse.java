package com.jaltatia.conferencing.api.modapi;

import com.jaltatia.conferencing.api.modapi.protocol.Message;

import java.util.List;
import java.util.concurrent.Future;

/**
 * Specifies the listener for after receiving a response.
 *
 */
public abstract class AfterResponse extends Later<List<Message>> {

    /**
     * Fixes the awaited result to the list of response messages.
     */
    public AfterResponse(Future<List<Message>> future) {
        super(future);
    }
}
