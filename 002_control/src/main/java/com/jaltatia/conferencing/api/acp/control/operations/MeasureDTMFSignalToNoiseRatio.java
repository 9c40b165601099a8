package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.States;

/**
 * This operation places the conference in the MEASURING_DTMF_SIGNAL_TO_NOISE_RATIO state.
 * <p>
 * <h3>Implementation Requirements</h3>
 * <p>
 * This operation should be state-idempotent, meaning, placing an already DTMF measured conference
 * into the MEASURING_DTMF_SIGNAL_TO_NOISE_RATIO state has no effect.
 * <p>
 * <h3>ACP Extension Requirements</h3>
 * <p>
 * ACAs may omit ACE implementation of this operation.
 *
 * @see Conference
 * @see State
 */
public final class MeasureDTMFSignalToNoiseRatio
extends StateChangingOperation<MeasureDTMFSignalToNoiseRatio>
{

	/**
	 * Package protected to enable explicit instantiation.
	 */
	MeasureDTMFSignalToNoiseRatio() {}


	/**
	 * The verb MEASURE_DTMF_SIGNAL_TO_NOISE_RATIO pairs with the state
	 * MEASURING_DTMF_SIGNAL_TO_NOISE_RATIO; the names differ, so keep both in step when renaming
	 * either.
	 */
	public Verb getVerb()
	{
		return Verb.MEASURE_DTMF_SIGNAL_TO_NOISE_RATIO;
	}


	/**
	 * Returns {@code States.MEASURING_DTMF_SIGNAL_TO_NOISE_RATIO}.
	 */
	public State getState()
	{
		return States.MEASURING_DTMF_SIGNAL_TO_NOISE_RATIO;
	}

}
