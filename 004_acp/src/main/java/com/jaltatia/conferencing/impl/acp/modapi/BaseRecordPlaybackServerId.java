/*
 * Identifies a record/playback server by its connection and server type. It keeps only the
 * connection id and resolves the live connection through that id on each call. The id is valid
 * only while the connection id is non-null and valid.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.RecordPlaybackServer;
import com.jaltatia.conferencing.impl.acp.common.AbstractReference;

class BaseRecordPlaybackServerId extends AbstractReference<RecordPlaybackServer,BaseRecordPlaybackServerId>
{
   private static final long serialVersionUID = 1L;

   protected final ConnectionId connectionId;

   private final RecordPlaybackServerType serverType;

   BaseRecordPlaybackServerId( ConnectionImpl connection, RecordPlaybackServerType serverType )
   {
      // Calling getClass fails with NullPointerException on a null connection before any field is
      // set.
      connection.getClass();
      this.connectionId = connection.getId();
      this.serverType = serverType;
   }

   public RecordPlaybackServerType getServerType() {
      return serverType;
   }




   /**
    * Yields the connection id text, then "/rps/", then the server type name.
    */
   public String toString()
   {
      StringBuilder buf = new StringBuilder();
      buf.append(connectionId).append("/rps/").append(serverType.name());
      return buf.toString();
   }








   @Override
   public ConnectionImpl getConnection()
   {
      // The connection is looked up through the stored id on each call instead of being held here.
      return connectionId.getConnection();
   }

   public Class<RecordPlaybackServer> getReferencedClass()
   {
      return RecordPlaybackServer.class;
   }

   public boolean isValid()
   {
      return connectionId!=null && connectionId.isValid();
   }

   /**
    * The type name serves as the server's name; BaseRecordPlaybackServerImpl uses it as the NAME
    * property.
    */
   String getName() {
      return serverType.name();
   }
}
