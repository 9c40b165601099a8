/*
 * A parameterless query with INFO impact rather than ACTION. It returns an Integer-to-Integer map
 * for the POLLING_QUERY verb.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

import java.util.Map;

public final class PollingQuery
	extends AbstractOperationImpl<Map<Integer,Integer>, PollingQuery>
{
	PollingQuery()
	{
	}

	@Override
	public String toString()
	{
		// Unlike PollingModeStop, leaves the base class text out entirely.
		return this.getClass().getSimpleName()+"[]";
	}

	@Override
	public Impact getImpact()
	{
		return Impact.INFO;
	}

	@Override
	public Verb getVerb()
	{
		return Verb.POLLING_QUERY;
	}
}
