/*
 * Builds the connection-side record/playback server object from a server id, a performer map, an
 * active flag and a feature set. It takes the worker and notification executors from the
 * connection and defines three properties: the NAME descriptor taken from the id's type name, the
 * ACTIVE state and the FEATURES descriptor. The server type is read back through the id.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.PropertyType;
import com.jaltatia.conferencing.api.acp.control.RecordPlaybackServer;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;
import com.jaltatia.conferencing.impl.acp.common.DefaultRecordPlaybackServerImpl;
import com.jaltatia.conferencing.impl.acp.common.InnerConferencingObject;
import com.jaltatia.conferencing.impl.acp.common.Performer;
import com.jaltatia.conferencing.logging.Logger;

import java.util.Map;
import java.util.Set;

public class BaseRecordPlaybackServerImpl <IMPL extends RecordPlaybackServer,ID extends BaseRecordPlaybackServerId>
      extends DefaultRecordPlaybackServerImpl<IMPL, ID, ConnectionImpl>
{
   private static final Logger LOGGER = Logger.getLogger(BaseRecordPlaybackServerImpl.class);

   BaseRecordPlaybackServerImpl(ConnectionImpl connection, ID recordPlaybackServerId,
                                Map<Verb,Performer<IMPL,?>> performerMap, Boolean active, Set<RecordPlaybackServer.Features> features )
   {
      // The active flag is stored as a state property and the features as a descriptor property.
      super(connection.getWorkerExecutorService(),
            connection.getNotificationExecutorService(),
            recordPlaybackServerId,
            performerMap,
            InnerConferencingObject.def( PropertyType.DESCRIPTOR, NAME, String.class, recordPlaybackServerId.getName() ),
            InnerConferencingObject.def( PropertyType.STATE, ACTIVE, Boolean.class, active ),
            InnerConferencingObject.def( PropertyType.DESCRIPTOR, FEATURES, Set.class, features )); 
   }

   public RecordPlaybackServerType getServerType() {
      return getId().getServerType();
   }
}
