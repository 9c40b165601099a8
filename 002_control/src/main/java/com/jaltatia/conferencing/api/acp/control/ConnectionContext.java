package com.jaltatia.conferencing.api.acp.control;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The {@link ConferencingProvider providers} found through one {@link ClassLoader}, and the executors they run their
 * connections on.
 * 
 * @see ConferencingProviders#getDefaultConnectionContext(ClassLoader)
 * @see ConferencingProviders#newConnectionContext(ClassLoader)
 */
public final class ConnectionContext {
	
	private final ConferencingProvider[] providers;
	
	private final ClassLoader contextClassLoader;
	
	private final ExecutorServiceFactory workerFactory = new DaemonThreadPoolFactory("acp-worker-");
	
	private final ExecutorServiceFactory notifyFactory = new DaemonThreadPoolFactory("acp-notify-");
	
	private volatile boolean disposing;
	
	private volatile boolean disposed;
	
	/**
	 * @param providers
	 *            the providers, highest version first
	 * @param contextClassLoader
	 *            the {@link ClassLoader} the providers were found through
	 */
	ConnectionContext(ConferencingProvider[] providers, ClassLoader contextClassLoader) {
		this.providers = providers;
		this.contextClassLoader = contextClassLoader;
	}
	
	/**
	 * Return a conference connection from the first provider that supports the protocol of the URL.
	 * 
	 * @param connectionUrl
	 *            the URL pointing to the conferencing stack server
	 * @param username
	 *            the account username to use to perform operations
	 * @param password
	 *            the password for the account
	 * @return a connection to the CP
	 * @throws IOException
	 *             if the connection cannot be established.
	 * @throws MalformedURLException
	 *             if no provider supports the protocol of the URL
	 */
	public Connection getConnection(String connectionUrl, String username, char[] password)
		throws MalformedURLException, IOException
	{
		String protocol = ConferencingProvider.extractProtocol(connectionUrl);
		for (ConferencingProvider provider : providers) {
			if (provider.isProtocolSupported(protocol)) {
				return provider.getConnection(this, connectionUrl, username, password);
			}
		}
		throw new MalformedURLException("No conferencing provider supports the protocol " + protocol);
	}
	
	/**
	 * @return the {@link ClassLoader} the providers of this context were found through
	 */
	public ClassLoader getContextClassLoader() {
		return contextClassLoader;
	}
	
	/**
	 * @return the factory of the executors that run a connection's work
	 */
	public ExecutorServiceFactory getWorkerFactory() {
		return workerFactory;
	}
	
	/**
	 * @return the factory of the executors that notify a connection's listeners
	 */
	public ExecutorServiceFactory getNotifyFactory() {
		return notifyFactory;
	}
	
	/**
	 * Stop handing out this context: it is no longer the default context of its {@link ClassLoader}.
	 */
	public void dispose() {
		disposing = true;
		ConferencingProviders.onConnectionContextDisposing(this);
		disposed = true;
	}
	
	/**
	 * @return true while {@link #dispose()} runs
	 */
	public boolean isDisposing() {
		return disposing && !disposed;
	}
	
	/**
	 * @return true once {@link #dispose()} has run
	 */
	public boolean isDisposed() {
		return disposed;
	}
	
	/**
	 * Cached thread pools of daemon threads, so that open connections do not keep the JVM alive.
	 */
	private static final class DaemonThreadPoolFactory implements ExecutorServiceFactory, ThreadFactory {
		
		private final String namePrefix;
		
		private final AtomicInteger count = new AtomicInteger();
		
		DaemonThreadPoolFactory(String namePrefix) {
			this.namePrefix = namePrefix;
		}
		
		public ExecutorService newExecutorService() {
			return Executors.newCachedThreadPool(this);
		}
		
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, namePrefix + count.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		}
	}
}
