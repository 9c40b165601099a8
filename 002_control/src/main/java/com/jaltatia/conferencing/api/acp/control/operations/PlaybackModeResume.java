/*
 * Reports PLAYBACK_MODE_RESUME with ACTION impact and a Boolean result. Its one optional parameter
 * is skipTime.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

public final class PlaybackModeResume
	extends AbstractOperationImpl<Boolean, PlaybackModeResume>
{
	/**
	 * Defaults to 0 when setSkipTime is never called. The setter stores any int unchanged,
	 * negative values included.
	 */
	private int skipTime = 0;

	PlaybackModeResume()
	{
	}
	
	/**
	 * @return the skipTime
	 */
	public int getSkipTime()
	{
		return this.skipTime;
	}

	/**
	 * @param skipTime the skipTime to set
	 */
	public void setSkipTime(int skipTime)
	{
		checkNotSubmitted();
		this.skipTime = skipTime;
	}
	
	@Override
	public Impact getImpact()
	{
		return Impact.ACTION;
	}

	@Override
	public Verb getVerb()
	{
		return Verb.PLAYBACK_MODE_RESUME;
	}
}
