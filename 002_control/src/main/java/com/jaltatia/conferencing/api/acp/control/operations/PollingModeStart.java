/*
 * Carries one required Boolean flag, includeAll, and reports POLLING_MODE_START with ACTION impact
 * and a Boolean result.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

public final class PollingModeStart
	extends AbstractOperationImpl<Boolean, PollingModeStart>
{
	/**
	 * Boxed and defaulting to TRUE, so it reads as true even if the setter is never called. The
	 * setter also accepts null, which the getter then returns.
	 */
	private Boolean includeAll = Boolean.TRUE;

	PollingModeStart()
	{
	}

	/**
	 * @return the includeAll
	 */
	public Boolean isIncludeAll()
	{
		return this.includeAll;
	}

	/**
	 * @param includeAll the includeAll to set
	 */
	@Required
	public void setIncludeAll(Boolean includeAll)
	{
		checkNotSubmitted();
		this.includeAll = includeAll;
	}

	@Override
	public String toString()
	{
		// The flag is not printed. The text is always the class name and empty brackets, followed
		// by the base class string.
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
		return Verb.POLLING_MODE_START;
	}
}
