/*
 * Carries one required parameter, the destination Conference. It reports PLACE_IN_CONFERENCE with
 * ACTION impact, and its result type is also Conference.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.Conference;

public final class PlaceInConference
	extends AbstractOperationImpl<Conference, PlaceInConference>
{
	/**
	 * Has no initialiser, so it stays null until setDestinationConference runs. The getter then
	 * returns null, and the setter accepts null as well.
	 */
	private Conference destinationConference;

	PlaceInConference()
	{
	}

	/**
	 * @return the destinationConference
	 */
	public Conference getDestinationConference()
	{
		return this.destinationConference;
	}

	/**
	 * @param destinationConference the destinationConference to set
	 */
	@Required
	public void setDestinationConference(Conference destinationConference)
	{
		checkNotSubmitted();
		this.destinationConference = destinationConference;
	}

	@Override
	public Impact getImpact()
	{
		return Impact.ACTION;
	}

	@Override
	public Verb getVerb()
	{
		return Verb.PLACE_IN_CONFERENCE;
	}
}
