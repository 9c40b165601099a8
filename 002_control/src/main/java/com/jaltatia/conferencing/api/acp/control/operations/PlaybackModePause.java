/*
 * Takes no parameters. It reports PLAYBACK_MODE_PAUSE with ACTION impact and returns a Boolean.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

public final class PlaybackModePause
	extends AbstractOperationImpl<Boolean, PlaybackModePause>
{
	PlaybackModePause()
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
		return Verb.PLAYBACK_MODE_PAUSE;
	}
}
