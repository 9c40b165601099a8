package com.jaltatia.conferencing.api.acp.control;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * The hook is responsible for looking up and creating the connection to the CP stack.
 * 
 *
 */
public abstract class ConferencingProvider {

	/**
	 * Return a conference connection using the supplied account credentials
	 * 
	 * @param context
	 *            the connection context
	 * @param connectionURI
	 *            the URL pointing to the conferencing stack server
	 * @param username
	 *            the account username to use to perform operations
	 * @param password
	 *            the password for the account
	 * @return a connection to the CP
	 * @throws IOException
	 *             if the connection cannot be established.
	 */
	public abstract Connection getConnection(ConnectionContext context, String connectionURI, String username, char[] password) throws MalformedURLException, IOException ;
	
	/**
	 * Used to declare fixed property name strings.
	 *
	 * @param value the fixed string to return
	 * @return the value passed
	 */
	public static String constant(String value)
	{
		// The value is returned unchanged. The method only marks a string as a fixed property
		// name, so a constant and a literal of the same text compare equal.
		return value;
	}
	
	/**
	 * Extract the protocol from the supplied URI. If there is no protocol the method will throw a {@link MalformedURLException} to
	 * indicate that the parameter cannot be resolved.
	 * 
	 * @param connectionURI
	 *            the url
	 * @return the protocol in the URI otherwise throws an exception
	 * @throws MalformedURLException
	 *             if the connection URI does not contain a valid protocol.
	 */
	public static String extractProtocol(String connectionURI) throws MalformedURLException {
		/*
		 * Extract the protocol
		 */
		if (connectionURI == null) {
			// A null URI fails with a NullPointerException rather than a MalformedURLException.
			throw new NullPointerException();
		}
		
		int ci = connectionURI.indexOf(':');
		// A result of -1 (no colon) and 0 (colon first, empty protocol) are both rejected.
		if (ci < 1) {
			throw new MalformedURLException("ConnectionURI must start with the protocol");
		}
		return connectionURI.substring(0, ci);
	}
	
	/**
	 * Return true iff this provider supports the protocol specified. The protocol should not
	 * contain the colon and the protocol indicates the supported implementation.
	 * 
	 * @param protocol
	 *            the protocol to interrogate
	 * @return true iff the protocol is supported otherwise false
	 */
	public final boolean isProtocolSupported(String protocol) {
		// The match is exact and case-sensitive against the protocol without its colon, as
		// extractProtocol returns it.
		for (String supportedProcol : getSupportedProtocols()) {
			if (supportedProcol.equals(protocol)) {
				return true;
			}
		}
		return false;
	}
	

	/**
	 * @return the protocols supported by this provider.
	 */
	public abstract String[] getSupportedProtocols();
	
	

}
