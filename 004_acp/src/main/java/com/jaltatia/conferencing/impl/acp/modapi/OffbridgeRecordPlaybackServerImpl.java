/*
 * Offbridge record/playback server bound to one connection, supporting recording and recording
 * from a conference. The class-wide performer map built by DefaultPerformer is registered with
 * ConnectionImpl once, when the class loads. Each instance is then constructed with that same map,
 * a fresh OffbridgeRecordPlaybackServerId and its fixed feature set.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.RecordPlaybackServer;
import com.jaltatia.conferencing.api.acp.control.States;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;
import com.jaltatia.conferencing.impl.acp.common.DefaultPerformer;
import com.jaltatia.conferencing.impl.acp.common.Performer;
import com.jaltatia.conferencing.logging.Logger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/**
 * Offbridge recording.
 */
public class OffbridgeRecordPlaybackServerImpl extends
      BaseRecordPlaybackServerImpl<OffbridgeRecordPlaybackServerImpl, OffbridgeRecordPlaybackServerId>
   {
   private static final Logger LOGGER = Logger.getLogger(OffbridgeRecordPlaybackServerImpl.class);

   private static final Map<Verb, Performer<OffbridgeRecordPlaybackServerImpl, ?>> PERFORMERS =
         DefaultPerformer.buildPerformerMap();
   static
      {
      // Runs at class initialization, so registration happens before any instance exists.
      ConnectionImpl.registerChildClassPerformers(OffbridgeRecordPlaybackServerImpl.class, PERFORMERS);
      }

   /**
    * Construct Offbridge record playback server
    * 
    * @param connection MO Server connection that contains this server.
    */
   OffbridgeRecordPlaybackServerImpl(final ConnectionImpl connection)
      {
      super(connection, new OffbridgeRecordPlaybackServerId(connection), PERFORMERS,
            true, new HashSet<>(Arrays.asList(new RecordPlaybackServer.Features[] {
                  RecordPlaybackServer.Features.RECORDING,
                  RecordPlaybackServer.Features.CAN_RECORD_FROM_CONFERENCE })));
      // Marked available for recording as soon as it is constructed.
      setState(States.AVAILABLE_FOR_RECORDING, true);
      }

   }
