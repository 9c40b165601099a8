package com.jaltatia.conferencing.api.acp.control.operations;

import java.util.Date;

/**
 * Retrieves the server current date and time
 */
public class GetCurrentTime
extends AbstractOperationImpl<Date, GetCurrentTime>
{

	/**
	 * Package protected to enable explicit instantiation.
	 */
	GetCurrentTime() {}


	/**
	 * INFO: reading the server clock changes no server state.
	 */
	public Impact getImpact()
	{
		return Impact.INFO;
    }


    public Verb getVerb()
    {
        return Verb.GET_CURRENT_TIME;
    }

}
