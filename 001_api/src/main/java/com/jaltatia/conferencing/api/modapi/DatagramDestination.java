/*
 * Value pair of an address and a port that compares and hashes by both, which DatagramInputTask
 * uses to remember the first sender it hears from as its keep-alive target.
 */
package com.jaltatia.conferencing.api.modapi;

import java.net.InetAddress;

/**
 The destination of a datagram
 */
class DatagramDestination {
   private final InetAddress addr;
   private final int port;

   DatagramDestination(InetAddress addr, int port) {
      // Rejecting a null address here lets equals and hashCode call addr without their own null
      // checks; the port is not range-checked.
      if (addr == null) {
         throw new NullPointerException();
      }
      this.addr = addr;
      this.port = port;
   }

   public InetAddress getAddr() {
      return addr;
   }

   public int getPort() {
      return port;
   }

   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      DatagramDestination that = (DatagramDestination) o;

      if (port != that.port) return false;
      if (!addr.equals(that.addr)) return false;

      return true;
   }

   public int hashCode() {
      int result;
      result = addr.hashCode();
      // The port is folded in after the address hash, so an address hashing to h with port 5000
      // gives 31 * h + 5000.
      result = 31 * result + port;
      return result;
   }

   public String toString() {
      final StringBuffer buf = new StringBuffer("DatagramDestination");
      buf.append('[');
      buf.append("addr = ").append(this.addr);
      buf.append(", ");
      buf.append("port = ").append(this.port);
      buf.append(']');
      return buf.toString();
   }
}
