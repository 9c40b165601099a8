/*
 * Keeps one random positive session id per client address in a concurrent map. Allocation draws
 * ids until it finds one held by no address, and allocating again for an address replaces its old
 * id; release and lookup act on the map directly.
 */
package com.jaltatia.conferencing.api.modapi;

import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Implementation of {@link SessionIdManager}, see there for details.
 */
class SessionIdManagerImpl
implements SessionIdManager {
  private final ConcurrentMap<InetSocketAddress, Integer> sessionIds = new ConcurrentHashMap<InetSocketAddress, Integer>();
  private final SecureRandom random = new SecureRandom();

  /* (non-Javadoc)
   * @see com.jaltatia.conferencing.api.modapi.SessionIdManager#allocateSessionId(java.net.InetSocketAddress)
   */
  public void allocateSessionId(final InetSocketAddress source) {
    // Locking the map makes the uniqueness check and the put a single step between concurrent
    // allocations; release and lookup do not take this lock.
    synchronized(sessionIds) {
      int id;
      do {
        // nextInt(Integer.MAX_VALUE) yields 0 to MAX_VALUE-1, so adding 1 gives 1 to MAX_VALUE
        // without overflow, and an id is never zero or negative.
        id = random.nextInt(Integer.MAX_VALUE) + 1;
      } while(sessionIds.containsValue(id));
      sessionIds.put(source, id);
    }
  }

  /* (non-Javadoc)
   * @see com.jaltatia.conferencing.api.modapi.SessionIdManager#releaseSessionId(java.net.InetSocketAddress)
   */
  public void releaseSessionId(final InetSocketAddress source) {
    sessionIds.remove(source);
  }

  /* (non-Javadoc)
   * @see com.jaltatia.conferencing.api.modapi.SessionIdManager#getSessionId(java.net.InetSocketAddress)
   */
  public Integer getSessionId(final InetSocketAddress source) {
    return sessionIds.get(source);
  }
}
