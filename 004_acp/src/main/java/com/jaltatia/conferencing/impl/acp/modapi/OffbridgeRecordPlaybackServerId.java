/*
 * Identifies a connection's offbridge record/playback server; two ids are equal when both are this
 * type and their connectionId values are equal.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

class OffbridgeRecordPlaybackServerId extends BaseRecordPlaybackServerId
   {
   private static final long serialVersionUID = 1L;

   OffbridgeRecordPlaybackServerId(final ConnectionImpl connection)
      {
      super(connection, RecordPlaybackServerType.OFFBRIDGE);
      }

   @Override
   public boolean equals(final Object o)
      {
      if (this == o)
         {
         return true;
         }
      else
         {
         return o instanceof OffbridgeRecordPlaybackServerId
               && connectionId.equals(((OffbridgeRecordPlaybackServerId) o).connectionId);
         }
      }

   @Override
   public int hashCode()
      {
      // Multiplies the connection id hash by the hash of the server type name, so equal connection
      // ids with the same type give equal hashes.
      int result = connectionId.hashCode() * getServerType().toString().hashCode();
      return result;
      }

   }
