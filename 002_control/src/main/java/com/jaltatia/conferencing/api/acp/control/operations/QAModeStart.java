/*
 * Carries one required flag, clearQAQueue, and reports QA_MODE_START with ACTION impact. Its
 * result type is EndPointQueue.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.EndPointQueue;

public class QAModeStart
	extends AbstractOperationImpl<EndPointQueue, QAModeStart>
{
	/**
	 * A primitive that defaults to true, so an operation whose setter is never called still
	 * carries true.
	 */
	private boolean clearQAQueue = true;

	QAModeStart()
	{
	}

	/**
	 * @return the clearQAQueue
	 */
	public boolean isClearQAQueue()
	{
		return this.clearQAQueue;
	}

	/**
	 * @param clearQAQueue the clearQAQueue to set
	 */
	@Required
	public void setClearQAQueue(boolean clearQAQueue)
	{
		checkNotSubmitted();
		this.clearQAQueue = clearQAQueue;
	}

	@Override
	public Impact getImpact()
	{
		return Impact.ACTION;
	}
	
	@Override
	public Verb getVerb()
	{
		return Verb.QA_MODE_START;
	}
	
	@Override
	public String toString()
	{
		// Uses the literal class name instead of getSimpleName. The result looks like
		// QAModeStart[clearQAQueue = true]-> followed by the base class text.
		StringBuffer buf = new StringBuffer("QAModeStart");
		buf.append('[');
		buf.append("clearQAQueue = ");
		buf.append(this.clearQAQueue);
		buf.append(']');
		buf.append("->");
		buf.append(super.toString());
		return buf.toString();
	}
}
