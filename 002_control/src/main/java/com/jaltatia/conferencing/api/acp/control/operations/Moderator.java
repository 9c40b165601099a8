package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.States;

/**
 * This operation places the conference in the MODERATOR state.
 * <p>
 * <h3>Implementation Requirements</h3>
 * <p>
 * This operation should be state-idempotent, meaning, placing an already-Moderator conference
 * into the MODERATOR state has no effect.
 *
 * @see Conference
 * @see States
 */
public final class Moderator
extends StateChangingOperation<Moderator>
{

    /**
	 * Package protected to enable explicit instantiation.
     */
	Moderator() {}


	/**
	 * Paired with States.MODERATOR; the class doc requires that repeating this on an
	 * already-moderator conference changes nothing.
	 */
	public Verb getVerb()
	{
		return Verb.MODERATOR;
	}


	/**
	 * Returns {@code States.MODERATOR}.
	 */
	public State getState()
	{
		return States.MODERATOR;
	}

}
