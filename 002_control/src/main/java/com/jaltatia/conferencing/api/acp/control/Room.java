/*
 * Connection-specific resource that exposes only its name.
 */
package com.jaltatia.conferencing.api.acp.control;

public abstract class Room extends AbstractConnectionSpecificResource {
	public abstract String getName();
}
