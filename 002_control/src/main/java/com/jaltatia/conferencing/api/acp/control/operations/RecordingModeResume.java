package com.jaltatia.conferencing.api.acp.control.operations;

/**
 * The {@code RECORDING_MODE_RESUME} operation originates from ADSP.
 * This operation instructs the Recorder to resume a paused recording, possibly after
 * fast-forwarding or rewinding it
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
public final class RecordingModeResume
        extends AbstractOperationImpl<Boolean, RecordingModeResume> {

    /**
     * Value is in milliseconds, and 0 resumes where the recording paused. For example, 30000 skips
     * 30 seconds. As an int it is capped at 2147483647 ms, about 24.8 days.
     */
    private int skipTime = 0;

    RecordingModeResume() {}

    public int getSkipTime() {
        return skipTime;
    }

    /**
     * set to 0 to just resume from the paused location, set to any non-zero value in milliseconds
     * to fastforward or rewind the amount indicated and resume from there.
     * @param skipTime The time in milliseconds.
     */
    public void setSkipTime(int skipTime) {
        // The check runs before the write, so a rejected call leaves skipTime unchanged.
        checkNotSubmitted();
        this.skipTime = skipTime;
    }

    @Override
    public Impact getImpact() {
        return Impact.ACTION;
    }

    @Override
    public Verb getVerb() {
        return Verb.RECORDING_MODE_RESUME;
    }
}
