/*
 * Callback contract for receiving each PlayAndCollectEvent that carries collected DTMF digits.
 */
package com.jaltatia.conferencing.impl.acp.modapi.events;

public interface PlayAndCollectListener {

    void dtmfReceived(PlayAndCollectEvent event);
}
