package com.jaltatia.conferencing.api.concurrent;

import java.util.concurrent.ExecutorService;

/**
 * A factory for creating {@link ExecutorService} instances
 * backed by an {@link ExecutorSubservice} that wraps a parent
 * {@link ExecutorService}.
 *
 */
public class SubserviceExecutorServiceFactory implements ExecutorServiceFactory {

    private final ExecutorService parent;

    /**
     * Constucts an instance that creates wrapped {@link ExecutorService}
     * instances on top of the given parent.
     *
     * @param parent the parent {@link ExecutorService}
     */
    public SubserviceExecutorServiceFactory(ExecutorService parent) {
        // A null parent is not detected here; it fails with a NullPointerException on the first
        // newExecutorService call.
        this.parent = parent;
    }

    /**
     * @return a new {@link ExecutorSubservice} wrapped around the
     *         parent {@link ExecutorService}
     */
    public ExecutorService newExecutorService() {
        // Each call returns a new subservice over the same parent, so shutting one down leaves the
        // parent and the others running.
        return new ExecutorSubservice(parent);
    }
}
