package com.jaltatia.conferencing.api.concurrent;

import java.util.concurrent.ExecutorService;

/**
 * An interface for factories for creating {@link ExecutorService}
 * instances.
 *
 */
public interface ExecutorServiceFactory {

    /**
     * <p>Creates and returns a new {@link ExecutorService} instance.</p>
     *
     * <p>On repeated calls to this method the same or different
     * {@link ExecutorService} instances may be returned,
     * depending on the policy of the factory implementation.</p>
     *
     * @return The new or pre-existing {@link ExecutorService} instance.
     */
    ExecutorService newExecutorService();

}
