package com.jaltatia.conferencing.api.modapi;

import java.net.InetSocketAddress;

/**
 * Manages the mapping of client addresses to session ids.
 */
interface SessionIdManager {
  /**
   * Allocates a session id for the specified client address; subsequent call to {@link #getSessionId(InetSocketAddress)}
   * will then return this new session id.
   * 
   * @param source the source of the event (not <code>null</code>)
   */
  void allocateSessionId(final InetSocketAddress source);

  /**
   * Releases the session id allocated for the specified client address.
   * 
   * @param source the specified client address to release information on (not <code>null</code>)
   */
  void releaseSessionId(final InetSocketAddress source);

  /**
   * Returns the session id allocated for the specified client address.
   * 
   * @param source the source of the event (not <code>null</code>)
   * @return the session id, or <code>null</code> if none is allocated
   */
  Integer getSessionId(final InetSocketAddress source);
}
