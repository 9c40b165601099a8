/*
 * Carries one required Message and reports PLAY_MESSAGE with ACTION impact and a Boolean result.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.Message;

public class PlayMessage
	extends AbstractOperationImpl<Boolean, PlayMessage>
{
	/**
	 * Null until setMessage runs. The setter stores whatever reference it is given, null included.
	 */
	private Message message = null;

	PlayMessage()
	{
	}
	
	/**
	 * @return the Message
	 */
	public Message getMessage()
	{
		return message;
	}

	/**
	 * @param message Message to set
	 */
	@Required
	public void setMessage(Message message)
	{
		checkNotSubmitted();
		this.message = message;
	}

	@Override
	public Impact getImpact()
	{
		return Impact.ACTION;
	}

	@Override
	public Verb getVerb()
	{
		return Verb.PLAY_MESSAGE;
	}
}
