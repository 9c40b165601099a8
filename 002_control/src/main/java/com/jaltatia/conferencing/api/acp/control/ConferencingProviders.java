package com.jaltatia.conferencing.api.acp.control;

import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A factory class for {@link ConferencingProvider} implementations.
 * 
 */
public final class ConferencingProviders {
	
	private static final Logger LOGGER = Logger.getLogger(ConferencingProviders.class);
	
	
	/**
	 * Return the default conference connection using the supplied account
	 * credentials. The {@link ClassLoader classloader} used to load any
	 * {@link ConferencingProvider services} is the {@link Thread#getContextClassLoader() context
	 * classloader} for the current thread, or the system classloader.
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
	 *             if a connection URL cannot be matched to the appropriate
	 *             {@link ConferencingProvider}
	 */
	public static Connection getConnection(String connectionUrl, String username, char[] password)
		throws MalformedURLException, IOException
	{
		return getDefaultConnectionContext().getConnection(connectionUrl, username, password);
	}
	
	/**
	 * Return the default conference connection using the specified account
	 * credentials and {@link ClassLoader}
	 * 
	 * @param classLoader
	 *            the {@link ClassLoader} used to find any {@link ConferencingProvider services} on
	 *            classpath.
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
	 *             if a connection URL cannot be matched to the appropriate
	 *             {@link ConferencingProvider}
	 */
	public static Connection getConnection(final ClassLoader classLoader, final String connectionUrl,
		final String username, final char[] password) throws MalformedURLException, IOException
	{
		// The context is the default one for the given classloader, so calls with the same loader
		// share one context.
		return getDefaultConnectionContext(classLoader).getConnection(connectionUrl, username, password);
	}

	/**
	 * Forget the given context if it is still the registered default for its classloader.
	 */
	static synchronized void onConnectionContextDisposing(ConnectionContext context) {
		// The map is guarded by connectionContextsLock. The class-level synchronization alone
		// would not exclude getDefaultConnectionContext, which takes only the lock.
		connectionContextsLock.lock();
		try {
			// The entry is removed only if it still maps to this context. This keeps a newer
			// context that has already replaced it for the same classloader.
			if (connectionContexts.get(context.getContextClassLoader()) == context) {
				connectionContexts.remove(context.getContextClassLoader());
			}
		}finally
		{
			connectionContextsLock.unlock();
		}
	}
	
	/**
	 * @return the default {@link ConnectionContext} using the current thread's
	 *         {@link Thread#getContextClassLoader() context class loader}.
	 */
	public static ConnectionContext getDefaultConnectionContext() {
	    // When the thread has no context classloader, the system classloader is used.
	    return getDefaultConnectionContext(getContextClassLoader());
	}

	private static ClassLoader getContextClassLoader() {
		// The lookup runs privileged so that it works under a security manager that restricts
		// reading the context classloader.
		return AccessController.doPrivileged(new PrivilegedAction<ClassLoader>() {
			public ClassLoader run()
			{
				ClassLoader cl = Thread.currentThread().getContextClassLoader();
				if (cl == null) {
					cl = ClassLoader.getSystemClassLoader();
				}
				return cl;
			}
		});
	}
	
	/**
	 * @return the default {@link ConnectionContext} using the identified classloader.
	 */
	public static ConnectionContext getDefaultConnectionContext(ClassLoader contextClassLoader) {
		connectionContextsLock.lock();
		try
		{
			ConnectionContext context = connectionContexts.get(contextClassLoader);
			// A context that is disposing or disposed is never handed out again. It is dropped and
			// replaced by a fresh one below.
			if (context != null && (context.isDisposing() || context.isDisposed())) {
				connectionContexts.remove(context.getContextClassLoader());
				context = null;
			}
			if (context == null) {
				// The context is created while the lock is held, so concurrent callers with the
				// same classloader end up sharing a single context.
				context = newConnectionContext(contextClassLoader);
				connectionContexts.put(contextClassLoader, context);
			}
			return context;
		} finally
		{
			connectionContextsLock.unlock();
		}
	}
	
	/**
	 * Create a new {@link ConnectionContext} using the supplied {@link ClassLoader classloader}.
	 * 
	 * @param contextClassLoader
	 *            the ClassLoader used to discover runtime services such as
	 *            {@link ConferencingProvider}
	 * @return a new ConnectionContext using the {@link ConferencingProvider providers} which are
	 *         discovered from the {@link ClassLoader}
	 */
	public static ConnectionContext newConnectionContext(ClassLoader contextClassLoader) {
		// Each call builds a new, unregistered context. Only getDefaultConnectionContext stores
		// contexts in the map.
		return new ConnectionContext(getConferencingProviders(contextClassLoader), contextClassLoader);
	}
	// default contexts per classloader, guarded by connectionContextsLock
	private static final Map<ClassLoader, ConnectionContext> connectionContexts = new IdentityHashMap<ClassLoader, ConnectionContext>();
	/**
	 * Contexts are keyed by classloader identity (IdentityHashMap), not by equals.
	 */
	private static final ReentrantLock connectionContextsLock = new ReentrantLock();

	/**
	 * Return the global set of services that are can be used to create a connection to the CP
	 * stack. The list is sorted according to the version of the implementation or the API
	 * 
	 * @param classLoader
	 *            the classloader used to resolve {@link ConferencingProvider} classes from META-INF/services
	 * @return an array of {@link ConferencingProvider providers}
	 */
	private static synchronized ConferencingProvider[] getConferencingProviders(
		ClassLoader classLoader) {
		ConferencingProvider[] result = loadServices(ConferencingProvider.class, classLoader);
		// The names come from a HashSet, so their order before the sort is arbitrary. The sort
		// puts the highest specification version first, then the highest implementation version.
		// Ties keep the arbitrary order.
		Arrays.sort(result, new ImplVersionComparator<ConferencingProvider>());
				
		return result;
	}
	
	/*
	 * Load services given a class loader and class name
	 */
	private static <T> T[] loadServices(Class<T> clazz, ClassLoader classLoader) {
		LOGGER.log(Level.FINEST, LogMessages.CP0001, new Object[] {clazz, classLoader});
		
		// This is the standard service-file location, for example META-INF/services/ followed by
		// the fully qualified name of ConferencingProvider.
		String resourceName = "META-INF/services/" + clazz.getName();
		Set<String> names = new HashSet<String>();
		try {
			Enumeration<URL> urlEnumeration = classLoader.getResources(resourceName);
			// No resource, or an empty enumeration, returns an empty array of the requested type,
			// never null.
			if (urlEnumeration == null) {
				//noinspection unchecked
				return (T[])Array.newInstance(clazz, 0);
			}
			if (!urlEnumeration.hasMoreElements()) {
				//noinspection unchecked
				return (T[])Array.newInstance(clazz, 0);
			}

			while (urlEnumeration.hasMoreElements()) {
				URL url = urlEnumeration.nextElement();
				try {
					InputStream stream = url.openStream();
					try {
						InputStreamReader inputStreamReader = new InputStreamReader(stream);
						try {
							BufferedReader reader = new BufferedReader(inputStreamReader);
							try {
								String line;
								String cn;
								outer : while ((line = reader.readLine()) != null) {
									// Everything from '#' onward is a comment. A line that is only
									// a comment or blank is skipped.
									int ci = line.indexOf('#');
									if (ci >= 0) {
										line = line.substring(0, ci);
									}
									line = line.trim();
									int n = line.length();
									if (n == 0) {
										continue;
									}
									// A name with inner whitespace stops reading the rest of this
									// file. Names already collected from it are kept.
									if ((line.indexOf(' ') >= 0) || (line.indexOf('\t') >= 0)) {
										LOGGER.log(Level.WARNING, LogMessages.CP0002);
										break;
									}
									// The first code point must be able to start a Java
									// identifier.
									int cp = line.codePointAt(0);
									if (!Character.isJavaIdentifierStart(cp)) {
										LOGGER.log(Level.SEVERE, LogMessages.CP0003, line);
										break;
									}
									// The remaining code points must be identifier parts or '.'.
									// The first invalid one abandons the rest of this file through
									// the outer label.
									for (int i = Character.charCount(cp); i < n; i +=
											Character.charCount(cp)) {
										cp = line.codePointAt(i);
										if (!Character.isJavaIdentifierPart(cp) && (cp != '.')) {
											LOGGER.log(
													Level.SEVERE,
													LogMessages.CP0003,
													line);
											break outer;
										}
									}
									cn = line;
									// The set removes duplicates across all service files, so a
									// class listed twice is instantiated once.
									if (!names.contains(cn)) {
										names.add(cn);
									}
								}
							}finally
							{
								reader.close();
							}
						}finally
						{
							inputStreamReader.close();
						}
					}finally
					{
						stream.close();
					}
				}
				catch (IOException e) {
					// A file that cannot be read is logged, and the remaining URLs are still
					// processed.
					LOGGER.log(Level.FINE, e, LogMessages.CP0004);
				}
			}
		}catch (IOException e) {
			// If enumerating the resources fails, any names gathered so far are still instantiated
			// below.
			LOGGER.log(Level.WARNING, e, LogMessages.CP0005);
		}

		List<T> result = new ArrayList<T>();
		for (String name : names) {
			try {
				// Classes are loaded through the same classloader that supplied the service files.
				Class implClass = classLoader.loadClass(name);
				// A listed class that does not implement the service type is logged and skipped.
				if (!clazz.isAssignableFrom(implClass)) {
					LOGGER.log(Level.SEVERE, LogMessages.CP0006, new Object[] {implClass, clazz});
					continue;
				}
				// Instantiation needs an accessible no-argument constructor. Access and
				// instantiation failures are logged, and the class is left out.
				result.add((T)implClass.newInstance());
			} catch (ClassNotFoundException e) {
				LOGGER.log(Level.SEVERE, e, LogMessages.CP0007);
			} catch (IllegalAccessException e) {
				LOGGER.log(Level.WARNING, e, LogMessages.CP0008);
			} catch (InstantiationException e) {
				LOGGER.log(Level.WARNING, e, LogMessages.CP0009);
			}

		}
		// The array is created with the service class as its component type, so callers get a
		// typed array such as ConferencingProvider[].
		@SuppressWarnings("unchecked") T[] a = (T[])Array.newInstance(clazz, result.size());
		return result.toArray(a);
	}
	
	/**
	 * Prevent construction.
	 */
	private ConferencingProviders() {
	}
	
	/**
	 * Sorts on the specification version of the package, then on the implementation version.
	 */
	static class ImplVersionComparator<T> implements Comparator<T> {
		
		private static final VersionStringComparator vcs = new VersionStringComparator();
		
		public int compare(T o1, T o2)
		{
			// the comparison is done reverse such that the highest version is first!
			int rv =
				-vcs.compare(o1.getClass().getPackage().getSpecificationVersion(), o2.getClass()
					.getPackage().getSpecificationVersion());
			// The implementation version is compared only when specification versions tie. It is
			// also reversed, so the highest comes first.
			if (rv == 0) {
				rv =
					-vcs.compare(o1.getClass().getPackage().getImplementationVersion(), o2
						.getClass().getPackage().getImplementationVersion());
			}
			
			return rv;
		}
	}
}
