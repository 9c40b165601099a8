/*
 * Takes no parameters. It supplies only the QA_CANCEL_QUESTION verb and ACTION impact, with a
 * Boolean result.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

public class QACancelQuestion
	extends AbstractOperationImpl<Boolean, QACancelQuestion>
{
	QACancelQuestion()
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
		return Verb.QA_CANCEL_QUESTION;
	}
}
