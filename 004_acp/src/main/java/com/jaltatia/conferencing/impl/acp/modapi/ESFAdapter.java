package com.jaltatia.conferencing.impl.acp.modapi;

import java.util.concurrent.ExecutorService;

/**
 * Adapter: adapts the <ExecutorServiceFactory> interface that the Impl uses to the <ExecutorServiceFactory> interface from
 * the supplier
 */
public class ESFAdapter implements com.jaltatia.conferencing.api.concurrent.ExecutorServiceFactory {
	private final com.jaltatia.conferencing.api.acp.control.ExecutorServiceFactory instance;

	/**
	 * Constructor
	 * 
	 * @param instance the <ExecutorServiceFactory> instance that this object delegates calls back to
	 */
	public ESFAdapter(final com.jaltatia.conferencing.api.acp.control.ExecutorServiceFactory instance) {
		this.instance = instance;
	}

	@Override
	public ExecutorService newExecutorService() {
		// Every call goes straight to the wrapped factory. The constructor accepts null, which
		// would only fail here.
		return instance.newExecutorService();
	}
}
