package com.jaltatia.conferencing.api.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A factory that creates a new cached thread pool on every call, so a caller may shut its pool
 * down and ask for another. Threads are named like "modapi-pool-1-thread-1"; the pool number grows
 * with each pool.
 */
public class CachedThreadPoolExecutorServiceFactory implements ExecutorServiceFactory {

    private static final AtomicInteger poolNumber = new AtomicInteger(1);

    private final String name;

    public CachedThreadPoolExecutorServiceFactory(String name) {
        this.name = name;
    }

    /**
     * @return a new cached thread pool with named, non-daemon threads
     */
    public ExecutorService newExecutorService() {
        final ThreadFactory threadFactory = Executors.defaultThreadFactory();
        final String namePrefix = name + "-pool-" + poolNumber.getAndIncrement() + "-thread-";
        final AtomicInteger threadNumber = new AtomicInteger(1);
        return Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                final Thread t = threadFactory.newThread(r);
                t.setName(namePrefix + threadNumber.getAndIncrement());
                return t;
            }
        });
    }
}
