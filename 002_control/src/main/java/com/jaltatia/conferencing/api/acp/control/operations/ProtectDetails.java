/*
 * Extends StateChangingOperation and supplies two things: the PROTECT_DETAILS verb and the target
 * state States.DETAILS_PROTECTED. getImpact is not overridden here, so the inherited one applies.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.States;

public final class ProtectDetails
	extends StateChangingOperation<ProtectDetails>
{
	ProtectDetails()
	{
	}

	@Override
	public Verb getVerb()
	{
		return Verb.PROTECT_DETAILS;
	}

	@Override
	public State getState()
	{
		return States.DETAILS_PROTECTED;
	}
}
