package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.State;

import java.util.Map;
import java.util.Set;

/**
 * A common supertype for operations that produce an {@link EndPoint}.
 */
public interface EndPointProducingOperation<IMPL extends Operation<EndPoint, IMPL>>
extends Operation<EndPoint, IMPL>
{
	/**
	 * Returns an immutable map of all the endpoint properties supplied for this operation.
	 */
	Map<String, Object> getEndPointProperties();


	/**
	 * Returns an immutable set of all initial states to be added to the endpoint after creation.
	 *
	 * @return Immutable set containing all initial states; never {@code null}.
	 */
	Set<State> getEndPointStates();


	/**
	 * Adds a new endpoint property for this operation.
	 *
	 * @param name the property name
	 * @param value the property value
	 */
	void setEndPointProperty(String name, Object value);


	/**
	 * Sets the list of initial states to be set on the endpoint when created.
	 *
	 * @param states A {@link Set} containing the {@link State}s; may not be {@code null}.
	 */
	void setEndPointStates(Set<State> states);

}
