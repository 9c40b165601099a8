package com.jaltatia.conferencing.api.acp.control.operations;

public final class PlaybackModeStop
	extends AbstractOperationImpl<Boolean, PlaybackModeStop>
{
	/**
	 * False by default.
	 */
	private boolean asModerator = false;

	PlaybackModeStop()
	{
	}
	
	/**
	 * @return the asModerator
	 */
	public boolean isAsModerator()
	{
		return asModerator;
	}

	/**
	 * @param asModerator the asModerator to set
	 */
	public void setAsModerator(boolean asModerator)
	{
		checkNotSubmitted();
		this.asModerator = asModerator;
	}

	/**
	 * ACTION impact, the same as PlaybackModeStart.
	 */
	@Override
	public Impact getImpact()
	{
		return Impact.ACTION;
	}

	@Override
	public Verb getVerb()
	{
		return Verb.PLAYBACK_MODE_STOP;
	}
}
