package com.jaltatia.conferencing.api.acp.control.operations;

/**
 * The {@code RECORDING_MODE_STOP} operation originates from ADSP.
 * This operation instructs the Recorder stop a recording, and start the recording ingestion process
 * <p>
 * <h3>Replies</h3>
 * <ol>
 *  <li>Error</li>
 *  <li>{@link Boolean} State of the operation</li>
 * </ol>
 * <h3>Impacts</h3>
 * <ul>
 *  <li>No impact defined.</li>
 * </ul>
 */
public final class RecordingModeStop
        extends AbstractOperationImpl<Boolean, RecordingModeStop> {

    /**
     * Defaults to true, so the stop is sent with this flag set unless setAsModerator(false) is
     * called before submission.
     */
    private boolean asModerator = true;

    RecordingModeStop() {}

    public boolean isAsModerator() {
        return asModerator;
    }

    public void setAsModerator(boolean asModerator) {
        checkNotSubmitted();
        this.asModerator = asModerator;
    }

    @Override
    public Impact getImpact() {
        return Impact.ACTION;
    }

    @Override
    public Verb getVerb() {
        return Verb.RECORDING_MODE_STOP;
    }
}
