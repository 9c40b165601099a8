package com.jaltatia.conferencing.api.modapi.protocol;

/**
 * Type parameters match CommandProcessor, so the same Command can pass through both.
 */
public interface CommandFilter<T extends Message, S> {
    /**
     * Returns true if the command is permitted.
     *
     * @param command the command being executed.
     * @return true if the command is permitted to execute
     */
    boolean isPermitted(Command<T, S> command);
}
