package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.Message;
import com.jaltatia.conferencing.api.acp.control.MessageSet;

public class PlayAndCollect
	extends AbstractOperationImpl<String, PlayAndCollect>
{
	private Message message = null;
	private MessageSet messageSet = null;
	/**
	 * Empty string by default rather than null.
	 */
	private String dtmfToMatch = "";
	/**
	 * Set by either digit setter, even when the value equals the default. This lets
	 * isDigitRangeSet tell an explicit 0 to 10 apart from untouched defaults.
	 */
	private boolean digitRangeSet = false;
	/**
	 * Default range is 0 to 10 digits. Both setters store any int as given.
	 */
	private int minDigits = 0;
	private int maxDigits = 10;

	PlayAndCollect()
	{
	}
	
	/**
	 * @deprecated
	 * @return the message
	 */
	@Deprecated
	public Message getMessageToPlay()
	{
		// Kept for older callers; reads and writes the same field as getMessage and setMessage.
		return getMessage();
	}

	/**
	 * @param messageToPlay
	 * @deprecated
	 */
	@Deprecated
	public void setMessageToPlay(Message messageToPlay)
	{
		setMessage(messageToPlay);
	}

	/**
	 * @return the message
	 */
	public Message getMessage()
	{
		return this.message;
	}
	
	/**
	 * @param message the message to set
	 */
	@Required
	public void setMessage(Message message)
	{
		checkNotSubmitted();
		this.message = message;
	}
	
	/**
	 * @return the MessageSet
	 */
	public MessageSet getMessageSet()
	{
		return this.messageSet;
	}

	/**
	 * @param messageSet the messageSet to set
	 */
	public void setMessageSet(MessageSet messageSet)
	{
		checkNotSubmitted();
		this.messageSet = messageSet;
	}


	/**
	 * @return the dtmfToMatch
	 */
	public String getDtmfToMatch()
	{
		return this.dtmfToMatch;
	}

	/**
	 * @param dtmfToMatch the dtmfToMatch to set
	 */
	public void setDtmfToMatch(String dtmfToMatch)
	{
		checkNotSubmitted();
		this.dtmfToMatch = dtmfToMatch;
	}


	/**
	 * @return the minDigits
	 */
	public int getMinDigits()
	{
		return this.minDigits;
	}


	/**
	 * @param minDigits the minDigits to set
	 */
	public void setMinDigits(int minDigits)
	{
		checkNotSubmitted();
		this.minDigits = minDigits;
		this.digitRangeSet = true;
	}


	/**
	 * @return the maxDigits
	 */
	public int getMaxDigits()
	{
		return this.maxDigits;
	}


	/**
	 * @param maxDigits the maxDigits to set
	 */
	public void setMaxDigits(int maxDigits)
	{
		checkNotSubmitted();
		this.maxDigits = maxDigits;
		this.digitRangeSet = true;
	}
	
	public boolean isDigitRangeSet()
	{
		return this.digitRangeSet;
	}
	

	@Override
	public Impact getImpact()
	{
		return Impact.ACTION;
	}

	@Override
	public Verb getVerb()
	{
		return Verb.PLAY_AND_COLLECT;
	}	
}
