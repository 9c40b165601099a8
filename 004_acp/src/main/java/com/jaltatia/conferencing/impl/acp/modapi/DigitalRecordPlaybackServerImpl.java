/*
 * The digital record/playback server of a connection. It is created with a fixed set of features
 * and starts out available for both playback and recording. Its verb performers come from the
 * default performer map, built once per class. When the class loads, that map is registered with
 * ConnectionImpl for this class.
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

public class DigitalRecordPlaybackServerImpl extends BaseRecordPlaybackServerImpl<DigitalRecordPlaybackServerImpl,DigitalRecordPlaybackServerId> {

    private static final Logger LOGGER = Logger.getLogger(DigitalRecordPlaybackServerImpl.class);

    private static final Map<Verb, Performer<DigitalRecordPlaybackServerImpl,?>> PERFORMERS =
            DefaultPerformer.buildPerformerMap();

    static{
        // Runs once when the class is initialized, after PERFORMERS is assigned, so ConnectionImpl
        // gets the finished map.
        ConnectionImpl.registerChildClassPerformers(DigitalRecordPlaybackServerImpl.class, PERFORMERS);
    }

    DigitalRecordPlaybackServerImpl(final ConnectionImpl connection){
        // A new id is made for each instance, but ids for the same connection are equal, so
        // instances on one connection share identity.
        super(connection, new DigitalRecordPlaybackServerId(connection), PERFORMERS, true,
                new HashSet<RecordPlaybackServer.Features>(Arrays.asList(
                        RecordPlaybackServer.Features.CAN_RECORD_FROM_CONFERENCE,
                        RecordPlaybackServer.Features.CAN_PLAYBACK_TO_CONFERENCE,
                        RecordPlaybackServer.Features.RECORDING,
                        RecordPlaybackServer.Features.PLAYBACK,
                        RecordPlaybackServer.Features.PAUSE_RESUME,
                        RecordPlaybackServer.Features.FILE_BASED,
                        RecordPlaybackServer.Features.AUTO_GENERATE_FILE_NAME
                        ))
        );
        // The server starts out available for playback and for recording.
        setState(States.AVAILABLE_FOR_PLAYBACK, true);
        setState(States.AVAILABLE_FOR_RECORDING, true);
    }
}
