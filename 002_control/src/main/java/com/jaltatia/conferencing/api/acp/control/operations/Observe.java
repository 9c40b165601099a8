package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.States;

/**
 * This operation places the conference in the OBSERVED state.
 * <p>
 * <h3>Implementation Requirements</h3>
 * <p>
 * This operation should be state-idempotent, meaning, placing an already observed conference into
 * the OBSERVED state has no effect.
 *
 * @see Conference
 * @see States
 */
public final class Observe
extends StateChangingOperation<Observe> 
{

    /**
	 * Package protected to enable explicit instantiation.
	 */
	Observe() {}
	
	
	/**
	 * The verb OBSERVE and the state OBSERVED are spelled differently; keep them paired when
	 * renaming, since getState decides the state applied.
	 */
	public Verb getVerb()
	{
		return Verb.OBSERVE;
	}


	/**
	 * Returns {@code States.OBSERVED}.
	 */
	public State getState()
	{
		return States.OBSERVED;
	}

}
