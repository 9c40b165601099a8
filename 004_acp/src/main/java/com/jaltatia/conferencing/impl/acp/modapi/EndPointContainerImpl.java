package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.EndPointContainer;

/**
 * Interface for the add & remove end point operations which remove the internal methods from the public interface and
 * facade.
 */
public interface EndPointContainerImpl<IMPL_CLASS extends EndPointContainer<IMPL_CLASS>>
	extends EndPointContainer<IMPL_CLASS> {
	/**
	 * Adds the given end point to this container
	 * 
	 * @param endPoint
	 */
	public void addEndPoint(EndPoint endPoint);

	/**
	 * Removes the given end point from this container
	 * 
	 * @param endPoint
	 */
	public void removeEndPoint(EndPoint endPoint);
}
