package com.jaltatia.conferencing.api.acp.control.operations;

/**
 * Notifies the media services implementation that the conference
 * should be connected to the media source specified by the destination.
 */
public final class MediaSourceConnect
extends AbstractOperationImpl<Boolean, MediaSourceConnect>
{

	/**
	 * Null until setDestination is called; the setter stores any value, including null, without
	 * checking it.
	 */
	private String destination = null;


	/**
	 * Package protected to enable explicit instantiation.
	 */
	MediaSourceConnect() {}


	/**
	 * Returns the destination for this operation.
	 */
	public String getDestination()
	{
		return destination;
	}


	/**
	 * Sets the destination for this operation.
	 *
	 * @param destination the destination
	 *
	 * @throws IllegalStateException if {@link #isSubmitted()} returns true
	 */
    @Required
	public void setDestination(final String destination)
	{
		// Rejects changes after submission.
		checkNotSubmitted();
		this.destination = destination;
	}


	public Impact getImpact()
	{
		return Impact.ACTION;
	}


	public Verb getVerb()
	{
		return Verb.MEDIA_SOURCE_CONNECT;
	}

}
