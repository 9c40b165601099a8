package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.MediaResourcePool;
import com.jaltatia.conferencing.api.acp.control.State;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Instantiates an {@link EndPoint} by placing a call to a SIP/H.323 user agent.
 *
 * @see EndPoint
 * @see State
 */
public final class MakeCall
extends AbstractOperationImpl<EndPoint, MakeCall>
implements EndPointProducingOperation<MakeCall>
{

	private String destination = null;
	private Map<String, Object> endPointParameters = new HashMap<String, Object>();
	private MediaResourcePool mediaResourcePool;


    /**
     * setEndPointStates always replaces this with a private copy, so later changes to the caller's
     * set do not reach this operation.
     */
    private Set<State> endPointStates = new HashSet<State>();


    private String uniqueParticpantIdentifier;

    private String secretPIN;

    private boolean voiceMailFilter = false;


	/**
	 * Package protected to enable explicit instantiation.
	 */
	MakeCall() {}


	/**
	 * Returns the destination string for this operation.
	 */
	public String getDestination()
	{
		return destination;
	}


	/**
	 * Sets the destination string for this operation.
	 *
	 * @param destination the destination string
	 *
	 * @throws IllegalStateException if {@link #isSubmitted()} returns true
	 */
	@Required
	public void setDestination(final String destination)
	{
		checkNotSubmitted();
		this.destination = destination;
	}


	/**
	 * Returns the media resource pool associated with this operation.
	 */
	public MediaResourcePool getMediaResourcePool()
	{
		return mediaResourcePool;
	}


	/**
	 * Sets the media resource pool to be appended to the resulting endpoint.
     *
     * @param mediaResourcePool the media resource pool
	 *
	 * @throws IllegalStateException if {@link #isSubmitted()} returns true
	 */
	public void setMediaResourcePool(final MediaResourcePool mediaResourcePool)
	{
		checkNotSubmitted();
		this.mediaResourcePool = mediaResourcePool;
	}


    public String getUniqueParticpantIdentifier() {
        return uniqueParticpantIdentifier;
    }

    /**
     * Like the other setters here, this refuses changes once the operation is submitted.
     */
    public void setUniqueParticpantIdentifier(String uniqueParticpantIdentifier) {
        checkNotSubmitted();
        this.uniqueParticpantIdentifier = uniqueParticpantIdentifier;
    }

    public String getSecretPIN() {
        return secretPIN;
    }

    public void setSecretPIN(String secretPIN) {
        checkNotSubmitted();
        this.secretPIN = secretPIN;
    }


    public boolean getVoiceMailFilter()
    {
        return voiceMailFilter;
    }

    public void setVoiceMailFilter(boolean voiceMailFilter)
    {
        checkNotSubmitted();
        this.voiceMailFilter = voiceMailFilter;
    }

    /**
	 * Returns an immutable map of all the endpoint properties supplied for this operation.
   	 *
	 * @return Immutable map of all the endpoint properties supplied for this operation; never {@code null}.
	 */
	public Map<String, Object> getEndPointProperties()
	{
		// Copies before wrapping, so the result is a snapshot: properties added later do not
		// appear in a map already returned.
		return Collections.unmodifiableMap(new HashMap<String, Object>(endPointParameters));
	}

	/**
	 * Returns an immutable set of all initial states to be added to the
	 * {@link EndPoint} after creation.
	 *
	 * @return Immutable set containing all initial states; never {@code null}.
	 */
	public Set<State> getEndPointStates()
	{
		// A snapshot copy, as with the properties map; a later setEndPointStates leaves sets
		// already returned unchanged.
		return Collections.unmodifiableSet(new HashSet<State>(endPointStates));
	}

    /**
	 * Sets the new endpoint property for this operation.
	 *
	 * @param noun the property name
	 * @param value the property value
	 *
	 * @throws IllegalStateException if {@link #isSubmitted()} returns true
	 */
	public void setEndPointProperty(final String noun, final Object value)
	{
		checkNotSubmitted();
		// A repeated name replaces the earlier value; HashMap accepts null names and values here.
		endPointParameters.put(noun, value);
	}


    /**
     * Sets the list of initial states to be set on the {@link EndPoint} when
     * created.
     *
     * @param states A {@link Set} containing the {@link State}s; may not be {@code null}.
     * @throws IllegalStateException if {@link #isSubmitted()} returns true.
     */
	public void setEndPointStates(final Set<State> states)
	{
		checkNotSubmitted();
		// A null set throws NullPointerException from the HashSet copy constructor, after the
		// submission check has passed.
		this.endPointStates = new HashSet<State>(states);
	}


	public Impact getImpact()
	{
		return Impact.ACTION;
	}


	public Verb getVerb()
	{
		return Verb.MAKE_CALL;
	}
}
