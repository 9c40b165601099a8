package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.ConferenceContainer;

/**
 * Container interface for {@link Conference}s.
 *
 * @param <IMPL_CLASS>
 *            the implementation class
 */
public interface ConferenceContainerImpl<IMPL_CLASS extends ConferenceContainer<IMPL_CLASS>>
		extends
			ConferenceContainer<IMPL_CLASS>
{
	/**
	 * Adds a {@link Conference} child to this container
	 *
	 * @param conference
	 *            the {@link Conference} to be added to this container
	 */
	void addConference(Conference conference);

	/**
	 * Removes a {@link Conference} child from this container
	 *
	 * @param conference
	 *            the {@link Conference} to be removed from this container
	 */
	void removeConference(Conference conference);
}
