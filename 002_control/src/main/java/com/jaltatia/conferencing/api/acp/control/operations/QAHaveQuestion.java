/*
 * A final class with no parameters. It reports QA_HAVE_QUESTION with ACTION impact and a Boolean
 * result.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

public final class QAHaveQuestion
	extends AbstractOperationImpl<Boolean, QAHaveQuestion>
{
	QAHaveQuestion()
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
		return Verb.QA_HAVE_QUESTION;
	}
}
