/*
 * Has no parameters and reports POLLING_MODE_STOP with ACTION impact. Its result is a map from
 * Integer to Integer, the same type PollingQuery returns.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

import java.util.Map;

public final class PollingModeStop
	extends AbstractOperationImpl<Map<Integer,Integer>, PollingModeStop>
{
	PollingModeStop()
	{
	}

	@Override
	public String toString()
	{
		// Shows empty brackets because the class has no fields of its own, then appends the base
		// class string.
		StringBuffer buf = new StringBuffer(this.getClass().getSimpleName());
		buf.append('[');
		buf.append(']');
		buf.append("->");
		buf.append(super.toString());
		return buf.toString();
	}

	@Override
	public Impact getImpact()
	{
		return Impact.ACTION;
	}

	@Override
	public Verb getVerb()
	{
		return Verb.POLLING_MODE_STOP;
	}
}
