package com.jaltatia.conferencing.api.acp.control;

/**
 * Marker interface for authentication credentials associated with an individual {@link EndPoint}.
 */
public interface CPEndPointAuthentication extends CPAuthentication {
}
