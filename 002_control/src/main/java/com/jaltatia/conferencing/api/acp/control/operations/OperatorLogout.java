/*
 * Takes no parameters. It only reports the OPERATOR_LOGOUT verb and ACTION impact, and its result
 * is a Boolean.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

public final class OperatorLogout
	extends AbstractOperationImpl<Boolean, OperatorLogout>
{
	OperatorLogout()
	{
	}

	@Override
	public Impact getImpact()
	{
		return Impact.ACTION;
	}

	@Override
	public Verb getVerb()
	{
		return Verb.OPERATOR_LOGOUT;
	}
}
