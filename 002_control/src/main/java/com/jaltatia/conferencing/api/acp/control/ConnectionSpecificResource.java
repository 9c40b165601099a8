package com.jaltatia.conferencing.api.acp.control;

/**
 * A resource that a {@link Connection} offers, such as a room, a message set or a call flow.
 * 
 * @see Connection#getAvailableResources(Class)
 */
public interface ConnectionSpecificResource {
	/**
	 * @return the resource type under which this resource is offered
	 */
	Class<? extends ConnectionSpecificResource> getResourceClass();
}
