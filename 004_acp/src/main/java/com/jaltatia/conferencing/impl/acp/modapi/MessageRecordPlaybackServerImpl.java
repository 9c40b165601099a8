/*
 * Models the record/playback server tied to a connection's messages. It has no verbs of its own,
 * so the table registered with ConnectionImpl is empty, and it is built with recording and
 * playback features, including the two message features that the RecordingModeStart and
 * PlaybackModeStart performers on MessageImpl check for.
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

public class MessageRecordPlaybackServerImpl extends
        BaseRecordPlaybackServerImpl<MessageRecordPlaybackServerImpl, MessageRecordPlaybackServerId> {
    @SuppressWarnings("unused")
    private static final Logger LOGGER = Logger.getLogger(MessageRecordPlaybackServerImpl.class);

    private static final Map<Verb, Performer<MessageRecordPlaybackServerImpl, ?>> PERFORMERS = DefaultPerformer
            .buildPerformerMap();

    static {
        ConnectionImpl.registerChildClassPerformers(MessageRecordPlaybackServerImpl.class, PERFORMERS);
    }

    MessageRecordPlaybackServerImpl(final ConnectionImpl connection) {
        super(connection,
                new MessageRecordPlaybackServerId(connection),
                PERFORMERS,
                true,
                new HashSet<RecordPlaybackServer.Features>(Arrays.asList(
                        RecordPlaybackServer.Features.RECORDING,
                        RecordPlaybackServer.Features.CAN_RECORD_TO_MESSAGE,
                        RecordPlaybackServer.Features.PLAYBACK,
                        RecordPlaybackServer.Features.CAN_PLAYBACK_FROM_MESSAGE)));
        // Both availability states are set during construction, so the server reports itself
        // usable for recording and playback as soon as it exists.
        setState(States.AVAILABLE_FOR_PLAYBACK, true);
        setState(States.AVAILABLE_FOR_RECORDING, true);
    }
}
