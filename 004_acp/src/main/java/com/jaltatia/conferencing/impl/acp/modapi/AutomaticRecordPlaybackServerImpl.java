/*
 * Builds a connection's automatic recording and playback server with only recording features and
 * an empty performer map. That map is registered for the class when the class is initialized, and
 * the server is marked available for recording as soon as it is constructed.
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
 * Automatic recording & playback server; it supports recording from a conference only and has no operations of its own.
 */
public class AutomaticRecordPlaybackServerImpl extends BaseRecordPlaybackServerImpl<AutomaticRecordPlaybackServerImpl, AutomaticRecordPlaybackServerId> {
    @SuppressWarnings("unused") private static final Logger LOGGER = Logger.getLogger(AutomaticRecordPlaybackServerImpl.class);

    /**
     * Built from no performers, so this map offers no verb for this class.
     */
    private static final Map<Verb, Performer<AutomaticRecordPlaybackServerImpl, ?>> PERFORMERS = DefaultPerformer.buildPerformerMap();

    static {
        ConnectionImpl.registerChildClassPerformers(AutomaticRecordPlaybackServerImpl.class, PERFORMERS);
    }

    AutomaticRecordPlaybackServerImpl(ConnectionImpl connection) {
        super(connection, new AutomaticRecordPlaybackServerId(connection), PERFORMERS, true, new HashSet<RecordPlaybackServer.Features>(Arrays.asList(new RecordPlaybackServer.Features[] {
                RecordPlaybackServer.Features.RECORDING,
                RecordPlaybackServer.Features.CAN_RECORD_FROM_CONFERENCE })));

        // Set once here; nothing in this class clears it afterwards.
        setState(States.AVAILABLE_FOR_RECORDING, true);
    }
}
