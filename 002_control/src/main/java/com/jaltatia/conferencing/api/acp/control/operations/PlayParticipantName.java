/*
 * Has no parameters of its own. It supplies only the PLAY_PARTICIPANT_NAME verb and ACTION impact,
 * with a Boolean result.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

public class PlayParticipantName
		extends AbstractOperationImpl<Boolean, PlayParticipantName>
{
	PlayParticipantName()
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
		return Verb.PLAY_PARTICIPANT_NAME;
	}
}
