package com.jaltatia.conferencing.api.acp.control;

import java.util.concurrent.ExecutorService;

/**
 * Creates the {@link ExecutorService}s that a {@link ConferencingProvider} runs a {@link Connection}'s work and
 * listener notifications on.
 * 
 * @see ConnectionContext#getWorkerFactory()
 * @see ConnectionContext#getNotifyFactory()
 */
public interface ExecutorServiceFactory {
	/**
	 * @return a new {@link ExecutorService}
	 */
	ExecutorService newExecutorService();
}
