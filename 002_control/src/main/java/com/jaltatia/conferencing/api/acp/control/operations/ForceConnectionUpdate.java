package com.jaltatia.conferencing.api.acp.control.operations;

/**
 * This operation notifies a media endpoint application (MEA) of a pending ACP
 * update.  This is accomplished by terminating the connection between the
 * ACA and MEA with an appropriate status code, allowing the MEA to reconnect to
 * obtain the current view exposed by the ACP session.
 */
public class ForceConnectionUpdate
extends AbstractOperationImpl<Boolean, ForceConnectionUpdate >
{

	/**
	 * Package protected to enable explicit instantiation.
	 */
	ForceConnectionUpdate () { }

	/**
	 * ACTION because it ends the ACA to MEA connection, which changes server state even though no
	 * data is modified.
	 */
	public Impact getImpact()
	{
		return Impact.ACTION;
	}


	public Verb getVerb()
	{
		return Verb.FORCE_CONNECTION_UPDATE;
	}

}
