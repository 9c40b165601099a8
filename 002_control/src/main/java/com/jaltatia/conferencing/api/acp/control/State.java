package com.jaltatia.conferencing.api.acp.control;

/**
 * Represents a single state property.
 *
 * @see States
 */
public interface State {
}
