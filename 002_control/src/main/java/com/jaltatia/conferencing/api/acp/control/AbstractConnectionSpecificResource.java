package com.jaltatia.conferencing.api.acp.control;

/**
 * Abstract class that can be used as a base for implementations of {@link ConnectionSpecificResource}.
 */
public abstract class AbstractConnectionSpecificResource
implements ConnectionSpecificResource {
}
