/*
 * Takes no parameters. It only supplies the PLAY_CONFERENCE_ROSTER verb and ACTION impact, with a
 * Boolean result.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

public class PlayConferenceRoster
		extends AbstractOperationImpl<Boolean, PlayConferenceRoster>
{
	PlayConferenceRoster()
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
		return Verb.PLAY_CONFERENCE_ROSTER;
	}
}
