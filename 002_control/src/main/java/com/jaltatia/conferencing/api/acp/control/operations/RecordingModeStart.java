package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.RecordPlaybackServer;

/**
 * The {@code RECORDING_MODE_START} operation originates from ADSP.
 * A recorder receives this request to start recording conference audio to a file.
 * <p>
 * <h3>Replies</h3>
 * <ol>
 *  <li>Error</li>
 *  <li>{@link String} URL of the recording</li>
 * </ol>
 * <h3>Impacts</h3>
 * <ul>
 *  <li>{@link com.jaltatia.conferencing.api.acp.control.States#RECORDING_MODE} on targeted
 *  conference.</li>
 * </ul>
 */
public final class RecordingModeStart
        extends AbstractOperationImpl<String, RecordingModeStart> {

    /**
     * Defaults to the empty string rather than null. The setter stores whatever it is given.
     */
    private String recordingName = "";
    private RecordPlaybackServer recordingServer;
    private boolean dtmfEnabled = true;
    /**
     * Is a boxed Short, so unlike the other fields here it can be set to null. Defaults to 0.
     */
    private Short messageSet = 0;

    RecordingModeStart() {}

    public String getRecordingName() {
        return recordingName;
    }

    public void setRecordingName(String recordingName) {
        checkNotSubmitted();
        this.recordingName = recordingName;
    }

    public RecordPlaybackServer getRecordingServer() {
        return recordingServer;
    }

    @Required
    public void setRecordingServer(RecordPlaybackServer recordingServer) {
        checkNotSubmitted();
        this.recordingServer = recordingServer;
    }

    public boolean isDTMFEnabled() {
        return dtmfEnabled;
    }

    public void setDTMFEnabled(boolean dtmfEnabled) {
        checkNotSubmitted();
        this.dtmfEnabled = dtmfEnabled;
    }

    public Short getMessageSet() {
        return messageSet;
    }

    public void setMessageSet(Short messageSet) {
        checkNotSubmitted();
        this.messageSet= messageSet;
    }

    @Override
    public Impact getImpact() {
        return Impact.ACTION;
    }

    @Override
    public Verb getVerb() {
        return Verb.RECORDING_MODE_START;
    }
}
