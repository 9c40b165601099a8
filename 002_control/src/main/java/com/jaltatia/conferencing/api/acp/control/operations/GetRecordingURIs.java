package com.jaltatia.conferencing.api.acp.control.operations;

import java.util.List;

/**
 * Returns a list of recording URIs available to the current caller.
 */
public class GetRecordingURIs
extends AbstractOperationImpl<List<String>, GetRecordingURIs>
{

	/**
	 * Package protected to enable explicit instantiation.
	 */
	GetRecordingURIs() { }


	/**
	 * Reported as INFO, as it only reads the list.
	 */
	public Impact getImpact()
	{
		return Impact.INFO;
	}

	public Verb getVerb()
	{
		return Verb.GET_RECORDING_URIS;
	}
}
