package com.jaltatia.conferencing.api.acp.control.operations;

/**
 * The {@code RECORDING_MODE_PAUSE} operation originates from ADSP.
 * This operation instructs the Recorder to pause a recording.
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
public final class RecordingModePause
        extends AbstractOperationImpl<Boolean, RecordingModePause> {

    /**
     * Has no parameters; any skip to apply when playback continues is set on RecordingModeResume
     * instead.
     */
    RecordingModePause() {}

    @Override
    public Impact getImpact() {
        return Impact.ACTION;
    }

    @Override
    public Verb getVerb() {
        return Verb.RECORDING_MODE_PAUSE;
    }
}
