/*
 * A parameterless INFO query for POLLING_QUERY_DETAIL. Its result maps each EndPoint to an
 * Integer, where PollingQuery's result uses Integer keys.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.EndPoint;

import java.util.Map;

public final class PollingQueryDetail
	extends AbstractOperationImpl<Map<EndPoint,Integer>, PollingQueryDetail>
{
	PollingQueryDetail()
	{
	}

	@Override
	public String toString()
	{
		// Prints only the class name and empty brackets. The base class text is not included.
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
		return Verb.POLLING_QUERY_DETAIL;
	}
}
