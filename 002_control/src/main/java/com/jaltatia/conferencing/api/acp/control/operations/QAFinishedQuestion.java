/*
 * Has no fields. It reports QA_FINISHED_QUESTION with ACTION impact, and its result is a Boolean.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

public class QAFinishedQuestion
		extends AbstractOperationImpl<Boolean, QAFinishedQuestion>
{
	QAFinishedQuestion()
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
		return Verb.QA_FINISHED_QUESTION;
	}
}
