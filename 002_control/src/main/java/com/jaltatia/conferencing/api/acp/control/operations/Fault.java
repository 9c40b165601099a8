package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.States;

/**
 * This operation places the conference in the FAULTED state.
 * <p>
 * <h3>Implementation Requirements</h3>
 * <p>
 * This operation should be state-idempotent, meaning, placing an
 * already-faulted conference into the FAULTED state has no effect.
 *
 * <h3>ACP Extension Requirements</h3>
 * <p>
 * ACAs may omit ACE implementation of this operation.
 *
 * @see Conference
 * @see States
 */
public final class Fault
extends StateChangingOperation<Fault>
{

    /**
	 * Package protected to enable explicit instantiation.
	 */
	Fault() {}


	/**
	 * The verb and the state below are a pair; changing one without the other makes this operation
	 * name one state but apply another.
	 */
	public Verb getVerb()
	{
		return Verb.FAULT;
	}


	/**
	 * Returns {@code States.FAULTED}.
	 */
	public State getState()
	{
		return States.FAULTED;
	}

}
