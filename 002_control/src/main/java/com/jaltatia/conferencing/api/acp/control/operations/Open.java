package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.ParticipantCodeGroup;

/**
 * This operation opens a {@link Conference} identified by a participant code
 * and, optionally, a participant code group.
 *
 * @see Conference
 * @see ParticipantCodeGroup
 */
public final class Open
extends AbstractOperationImpl<Conference, Open>
{

	/**
	 * No default: the code stays null until setParticipantCode is called, while the group defaults
	 * to null and may stay null.
	 */
	private String participantCode;
	private ParticipantCodeGroup participantCodeGroup = null;


	/**
	 * Package protected to enable explicit instantiation.
	 */
	Open() {}


	/**
	 * Returns the participant code for this operation.
	 */
    public String getParticipantCode()
    {
        return participantCode;
    }


    /**
	 * Sets the participant code for this operation.
	 *
	 * @param participantCode the participant code
	 * 
	 * @throws IllegalStateException if {@link #isSubmitted()} returns true
	 */
    @Required
    public void setParticipantCode(String participantCode)
    {
		checkNotSubmitted();
        this.participantCode = participantCode;
    }


    /**
	 * Returns the participant code group for this operation; may be {@code null}.
	 */
    public ParticipantCodeGroup getParticipantCodeGroup()
    {
        return participantCodeGroup;
    }


    /**
	 * Sets the participant code group for this operation.
	 *
	 * @param group may be {@code null}
	 * 
	 * @throws IllegalStateException if {@link #isSubmitted()} returns true
	 */
    public void setParticipantCodeGroup(ParticipantCodeGroup group)
    {
		checkNotSubmitted();
        // Null is accepted and clears a group set earlier.
        this.participantCodeGroup = group;
    }


    public Impact getImpact()
    {
        // ACTION rather than INFO, since opening a conference may change server state.
        return Impact.ACTION;
    }


    public Verb getVerb()
    {
        return Verb.OPEN;
    }

}
