package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.States;

/**
 * This operation places the conference in the MUTED state.
 * <p>
 * <h3>Implementation Requirements</h3>
 * <p>
 * This operation should be state-idempotent, meaning, placing an already muted conference
 * into the MUTED state has no effect.
 *
 * <h3>ACP Extension Requirements</h3>
 * <p>
 * ACAs may omit ACE implementation of this operation.
 * 
 * @see Conference
 * @see States
 */
public final class Mute
extends StateChangingOperation<Mute>
{

    /**
	 * Package protected to enable explicit instantiation.
     */
	Mute() {}


	/**
	 * The verb MUTE pairs with the state MUTED; repeating this on a muted conference must have no
	 * effect, so keep the pair consistent.
	 */
	public Verb getVerb()
	{
		return Verb.MUTE;
	}


	/**
	 * Returns {@code States.MUTED}.
	 */
	public State getState()
	{
		return States.MUTED;
	}

}
