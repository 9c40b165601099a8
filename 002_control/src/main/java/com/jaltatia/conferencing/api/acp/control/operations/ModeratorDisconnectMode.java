package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.States;

/**
 * This operation places the conference in the MODERATOR_DISCONNECT_MODE
 * state.
 * <p>
 * <h3>Implementation Requirements</h3>
 * <p>
 * This operation should be state-idempotent, meaning, placing an already
 * moderator disconnect mode conference into the MODERATOR_DISCONNECT_MODE
 * state has no effect.
 *
 * <h3>ACP Extension Requirements</h3>
 * <p>
 * ACAs may omit ACE implementation of this operation.
 *
 * @see Conference
 * @see States
 */
public final class ModeratorDisconnectMode
extends StateChangingOperation<ModeratorDisconnectMode>
{

    /**
	 * Package protected to enable explicit instantiation.
	 */
	ModeratorDisconnectMode() {}


	/**
	 * Verb and state share the name MODERATOR_DISCONNECT_MODE; change both together, or the verb
	 * would name a different state than the one applied.
	 */
	public Verb getVerb()
	{
		return Verb.MODERATOR_DISCONNECT_MODE;
	}


	/**
	 * Returns {@code States.MODERATOR_DISCONNECT_MODE}.
	 */
	public State getState()
	{
		return States.MODERATOR_DISCONNECT_MODE;
	}

}
