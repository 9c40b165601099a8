package com.jaltatia.conferencing.api.acp.control;

/**
 * Marker interface for authentication credentials used against the conferencing platform.
 */
public interface CPAuthentication {
}
