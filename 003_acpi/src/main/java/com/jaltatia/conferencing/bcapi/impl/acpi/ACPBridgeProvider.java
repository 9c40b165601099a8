package com.jaltatia.conferencing.bcapi.impl.acpi;

import com.jaltatia.conferencing.api.acp.control.ConferencingProviders;
import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.api.acp.control.VersionStringComparator;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;
import com.spectel.bcapi.Bridge;
import com.spectel.bcapi.BridgeException;
import com.spectel.bcapi.BridgeFactory;
import com.spectel.bcapi.BridgeProvider;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Description: The ACPBridgeProvider provides a ACPBridge instance.
 */
public class ACPBridgeProvider implements BridgeProvider {
	private static final Logger LOGGER = Logger.getLogger(ACPBridgeProvider.class);

	// The cache of connections to access the bridge.
	// Key: url, user name, hash code of the password
	private static Map<String, WeakReference<Connection>> connectionMap = new HashMap<String, WeakReference<Connection>>();

	/**
	 * The ACPI or MODAPI protocol is accepted.
	 *
	 * @param protocol "ACPI", "MODAPI" or BridgeFactory.IMPL_MODAPI_FOR_BCAPI_1_6_OR_HIGHER
	 * @return true when the given protocol is one of the accepted protocols
	 */
	public boolean isProviderFor(String protocol) {
		// Any of the three protocol names is accepted, compared case-insensitively.
		return (("MODAPI".equalsIgnoreCase(protocol)) || (BridgeFactory.IMPL_MODAPI_FOR_BCAPI_1_6_OR_HIGHER
				.equalsIgnoreCase(protocol)) || ("ACPI".equalsIgnoreCase(protocol)));
	}

	/**
	 * Creates and returns a Bridge connected with the given parameters. An ACPI connection URL is used when given,
	 * otherwise a MODAPI connection URL is built from the bridge name, command port and SSL setting.
	 *
	 * @param theParameters Contains target bridge information such as its ip or dns address and user name/password
	 *                      credential.
	 * @throws BridgeException if the parameters are invalid or the connection fails
	 * @see com.jaltatia.conferencing.api.acp.control.ConferencingProviders#getConnection(String, String, char[])
	 */
	public Bridge createBridge(Hashtable theParameters)
			throws BridgeException {

		if (theParameters == null) {
			LOGGER.log(Level.SEVERE, LogMessages.ACPBP0001);
			throw new BridgeException(LOGGER.format(LogMessages.ACPBP0001));
		}
		// The table is copied because later steps put CMD_PORT_NUM, OPER_NUM and BRIDGE_NAME into
		// it, and the caller's table must stay unchanged.
		Hashtable parameters = new Hashtable(theParameters);
		if ("ACPI".equals(parameters.get("IMPL_TYPE"))) {
			if (!parameters.containsKey("ACPI_CONNECTION_URL")) {
				LOGGER.log(Level.SEVERE, LogMessages.ACPBP0002, new Object[] {"ACPI", "ACPI_CONNECTION_URL"});
				throw new BridgeException(LOGGER.format(LogMessages.ACPBP0002,
						new Object[] {"ACPI", "ACPI_CONNECTION_URL"}));
			}
			return connectUsingAcpiConnectionUrl(parameters);
		}
		else if (parameters.containsKey("ACPI_CONNECTION_URL")) {
			return connectUsingAcpiConnectionUrl(parameters);
		}
		try {
			handleErrorCases(parameters);
		} catch (BridgeException be) {
			// Validation failures are rethrown with the detailed BridgeException as the cause.
			throw new BridgeException("Cannot instantiate the Bridge", be);
		}

		String bridgeName = (String) parameters.get("BRIDGE_NAME");
		String user = (String) parameters.get("USER_NAME");
		// handleErrorCases has already required BRIDGE_NAME, USER_NAME, PASSWORD and OPER_NUM to
		// be present.
		char[] password = ((String) parameters.get("PASSWORD")).toCharArray();
		String modapiUseSSL = (String) parameters.get("MODAPI_USE_SSL");
		String cmdPort = (String) parameters.get("CMD_PORT_NUM");
		String operNum = (String) parameters.get("OPER_NUM");
		String urlPrefix;
		String urlSuffix;
		String connectionURL;
		Connection connection = null;

		// The oper parameter is only added when the ACPI version is 5.1.1.3 or later.
		String urlParams ="";
		// No oper parameter is added when OPER_NUM is absent or is "0" after trimming.
		if ((operNum != null) && (!"0".equals(operNum.trim()))) {
			VersionStringComparator cmp = new VersionStringComparator();
			if (cmp.compare("5.1.1.3.0",ConferencingProviders.class.getPackage().getImplementationVersion()) <= 0) {
        		urlParams = ";oper=" + operNum;
        	}
		}

		// With no command port and no SSL setting, smodapi on 20004 is tried first, then modapi on
		// 20002.
		if (cmdPort == null) {
			// No command port configured.
			if (modapiUseSSL == null) {
				// No SSL setting: try the secure port first, then fall back to the non secure port.
				cmdPort = "20004";
				urlPrefix = "smodapi://";
				urlSuffix = ":" + cmdPort;
				connectionURL = urlPrefix + bridgeName + urlSuffix + urlParams;
				// CMD_PORT_NUM is overwritten with the port being tried, so ACPBridge receives the
				// port of the connection that succeeded.
				parameters.put("CMD_PORT_NUM", cmdPort);
				try {
					LOGGER.log(Level.INFO, LogMessages.ACPBP0003, new Object[] {connectionURL, user});
					connection = getConnectionInstance(connectionURL, user, password);
				} catch (IOException ioe) {
					LOGGER.log(Level.INFO, LogMessages.ACPBP0004);
					urlPrefix = "modapi://";
					cmdPort = "20002";
					urlSuffix = ":" + cmdPort;
					parameters.put("CMD_PORT_NUM", cmdPort);
					connectionURL = urlPrefix + bridgeName + urlSuffix + urlParams;
					try {
						LOGGER.log(Level.INFO, LogMessages.ACPBP0003, new Object[] {connectionURL, user});
						connection = getConnectionInstance(connectionURL, user, password);
					} catch (IOException ioe2) {
						LOGGER.log(Level.WARNING, LogMessages.ACPBP0005);
						throw new BridgeException(ioe2);
					}
				}
			} else {
				// Any value other than "true", compared case-insensitively, selects the non-secure
				// port.
				if ("true".equalsIgnoreCase(modapiUseSSL)) {
					// SSL requested: use the secure port.
					cmdPort = "20004";
					urlPrefix = "smodapi://";
					urlSuffix = ":" + cmdPort;
					connectionURL = urlPrefix + bridgeName + urlSuffix + urlParams;
					parameters.put("CMD_PORT_NUM", cmdPort);
					try {
						LOGGER.log(Level.INFO, LogMessages.ACPBP0003, new Object[] {connectionURL, user});
						connection = getConnectionInstance(connectionURL, user, password);
					} catch (IOException ioe) {
						LOGGER.log(Level.WARNING, LogMessages.ACPBP0007);
						throw new BridgeException(ioe);
					}
				} else {
					// SSL not requested: use the non secure port.
					cmdPort = "20002";
					urlPrefix = "modapi://";
					urlSuffix = ":" + cmdPort;
					parameters.put("CMD_PORT_NUM", cmdPort);
					connectionURL = urlPrefix + bridgeName + urlSuffix + urlParams;
					try {
						LOGGER.log(Level.INFO, LogMessages.ACPBP0006, new Object[] {connectionURL, user});
						connection = getConnectionInstance(connectionURL, user, password);
					} catch (IOException ioe) {
						LOGGER.log(Level.WARNING, LogMessages.ACPBP0005);
						throw new BridgeException(ioe);
					}
				}
			}
		} else {
			// Command port configured.
			if (modapiUseSSL == null) {
				// No SSL setting: auto-detect.
				String originalCmdPort = cmdPort;
				// Try TLS port if user does not make provision of secure port configuration.
				if (!"20004".equals(cmdPort)) {
					// The TLS port is taken as the configured port plus 2, for example 20002 gives
					// 20004. A configured 20004 is used unchanged.
					cmdPort = String.valueOf(Integer.parseInt(cmdPort) + 2);
				}
				urlPrefix = "smodapi://";
				urlSuffix = ":" + cmdPort;
				parameters.put("CMD_PORT_NUM", cmdPort);
				connectionURL = urlPrefix + bridgeName + urlSuffix + urlParams;
				try {
					LOGGER.log(Level.INFO, LogMessages.ACPBP0006, new Object[] {connectionURL, user});
					connection = getConnectionInstance(connectionURL, user, password);
				} catch (IOException ioe) {
					LOGGER.log(Level.INFO, LogMessages.ACPBP0004);
					urlPrefix = "modapi://";
					urlSuffix = ":" + originalCmdPort;
					// The fallback goes back to the port the caller configured, so the
					// CMD_PORT_NUM passed to ACPBridge matches the connection actually made.
					parameters.put("CMD_PORT_NUM", originalCmdPort);
					connectionURL = urlPrefix + bridgeName + urlSuffix + urlParams;
					try {
						LOGGER.log(Level.INFO, LogMessages.ACPBP0006, new Object[] {connectionURL, user});
						connection = getConnectionInstance(connectionURL, user, password);
					} catch (IOException ioe2) {
						LOGGER.log(Level.WARNING, LogMessages.ACPBP0005);
						throw new BridgeException(ioe2);
					}
				}
			} else {
				// SSL setting configured: use the configured port as is.
				if ("true".equalsIgnoreCase(modapiUseSSL)) {
					urlPrefix = "smodapi://";
				} else {
					urlPrefix = "modapi://";
				}
				urlSuffix = ":" + cmdPort;
				parameters.put("CMD_PORT_NUM", cmdPort);
				connectionURL = urlPrefix + bridgeName + urlSuffix + urlParams;
				try {
					LOGGER.log(Level.INFO, LogMessages.ACPBP0006, new Object[] {connectionURL, user});
					connection = getConnectionInstance(connectionURL, user, password);
				} catch (IOException ioe) {
					LOGGER.log(Level.WARNING, LogMessages.ACPBP0007);
					throw new BridgeException(ioe);
				}
			}
		}
		// Every failed connection attempt above throws, so the connection is non-null here.
		return ACPBridge.getInstance(connection, parameters);
	}

	/**
	 * Creates and returns a Bridge connected through the ACPI connection URL given in the parameters.
	 *
	 * @param parameters Contains the ACPI connection URL and the user name/password credential.
	 * @throws BridgeException if the credential is missing or the connection fails
	 * @see com.jaltatia.conferencing.api.acp.control.ConferencingProviders#getConnection(String, String, char[])
	 */
	private Bridge connectUsingAcpiConnectionUrl(Hashtable parameters) throws BridgeException {
		if (!parameters.containsKey("USER_NAME")) {
			LOGGER.log(Level.SEVERE, LogMessages.ACPBP0008, "USER_NAME");
			throw new BridgeException(LOGGER.format(LogMessages.ACPBP0008, "USER_NAME"));
		}
		if (!parameters.containsKey("PASSWORD")) {
			LOGGER.log(Level.SEVERE, LogMessages.ACPBP0008, "PASSWORD");
			throw new BridgeException(LOGGER.format(LogMessages.ACPBP0008, "PASSWORD"));
		}
		String connectionURL = (String) parameters.get("ACPI_CONNECTION_URL");
		String user = (String) parameters.get("USER_NAME");
		char[] password = ((String) parameters.get("PASSWORD")).toCharArray();
		// The ACPI URL path forces OPER_NUM to "0", and BRIDGE_NAME defaults to "via ACPI" when it
		// is not supplied.
		parameters.put("OPER_NUM", "0");
		String bridgeName = parameters.containsKey("BRIDGE_NAME") ? (String)
				parameters.get("BRIDGE_NAME") : "via ACPI";
		parameters.put("BRIDGE_NAME", bridgeName);
		try {
			LOGGER.log(Level.INFO, LogMessages.ACPBP0006, new Object[] {connectionURL, user});
			return ACPBridge.getInstance(getConnectionInstance(connectionURL, user, password), parameters);
		} catch (IOException ioe) {
			// IOException is wrapped, and the original exception is kept as the cause.
			throw new BridgeException(LOGGER.format(LogMessages.ACPBP0007), ioe);
		}

	}

	/**
	 * Gets a <code>Connection</code> instance, reusing a cached open one when available.
	 *
	 * @param connectionURL The URL to access the Bridge.
	 * @param user          The Bridge account name.
	 * @param password      The Bridge account password.
	 * @return <code>Connection</code> instance.
	 * @throws IOException Unable to access the Bridge due to network issue or other reason.
	 * @see com.jaltatia.conferencing.api.acp.control.ConferencingProviders#getConnection(String, String, char[])
	 */
	private static synchronized Connection getConnectionInstance(String connectionURL,
			String user, char[] password)
			throws IOException {
		// The cache key joins the URL, the user name and the array hash of the password, so the
		// password text itself never becomes part of the key.
		String key = connectionURL + user + Arrays.hashCode(password);

		// A cached connection is reused only when its reference is still live and the connection
		// is open. Otherwise a new connection is made and replaces the entry under the same key.
		if (connectionMap.containsKey(key) && (connectionMap.get(key) != null) && (connectionMap.get(key).get() != null)) {
			Connection connection = connectionMap.get(key).get();
			if (connection.isOpen()) {
				return connection;
			}
		}
		LOGGER.log(Level.INFO, LogMessages.ACPBP0009);
		long startTime = System.currentTimeMillis();
		Connection connection = ConferencingProviders.getConnection(connectionURL, user, password);
		// Elapsed time is logged in whole seconds, truncated, so 1999 ms is logged as 1.
		long timeTaken = (System.currentTimeMillis() - startTime) / 1000;
		LOGGER.log(Level.INFO, LogMessages.ACPBP0010, timeTaken);
		// The map holds only a weak reference, so it never keeps a connection alive. Once no
		// caller holds the connection, the entry can be cleared and the next call connects again.
		connectionMap.put(key, new WeakReference<Connection>(connection));
		return connection;
	}

	/**
	 * Handles the error scenarios during bridge creation. It throws BridgeException if it comes across an error case.
	 *
	 * @param parameters Contains target bridge information such as its ip or dns address and user name/password
	 *                      credential.
	 * @throws BridgeException if a required parameter is missing or a value is invalid
	 */
	private void handleErrorCases(Hashtable parameters) throws BridgeException {
		// All four of these keys are required. CMD_PORT_NUM and both status ports are optional and
		// are checked only when present.
		if ((parameters.containsKey("BRIDGE_NAME"))
				&& (parameters.containsKey("USER_NAME")) && (parameters
				.containsKey("PASSWORD")) && (parameters.containsKey("OPER_NUM"))) {
			int portNum;

            try {
                // This BridgeException is not a NumberFormatException, so it passes through the
                // catch below unchanged.
                if(!(parameters.get("OPER_NUM") instanceof String))
                {
                    throw new BridgeException("The OPER_NUM value is not of type String.");
                }
                // The parsed value is discarded, so this only checks that OPER_NUM fits in a
                // short, from -32768 to 32767.
                Short.parseShort((String)parameters.get("OPER_NUM"));

            } catch (NumberFormatException nfe) {
                throw new BridgeException("Failed to parse string for the operator number:" + parameters.get("OPER_NUM")
                        + " or the command port:" + parameters.get("CMD_PORT_NUM") + "[Message=For input string: \""
                        + parameters.get("OPER_NUM") + "\"]");
            }

            try {
            	if(parameters.containsKey("CMD_PORT_NUM"))
            	{
                    if (!(parameters.get("CMD_PORT_NUM") instanceof String))
                    {
                        throw new BridgeException("The CMD_PORT_NUM value is not of type String.");
                    }
                    portNum = Integer.parseInt((String) parameters.get("CMD_PORT_NUM"));

                    // The command port accepts 0 to 65535. Negative values are rejected with the
                    // message "Not connected".
                    if (portNum < 0) {
                        throw new BridgeException("Not connected");
                    }
                    if (portNum > 65535) {
                        throw new BridgeException("Failed to create connection and login to "
                                + parameters.get("BRIDGE_NAME")
                                + " due to the following reason: port out of range:"
                                + parameters.get("CMD_PORT_NUM"));
                    }
            	}

            } catch (NumberFormatException nfe) {
                throw new BridgeException("Failed to parse string for the operator number:" + parameters.get("OPER_NUM")
                        + " or the command port:" + parameters.get("CMD_PORT_NUM") + "[Message=For input string: \""
                        + parameters.get("CMD_PORT_NUM") + "\"]");
            }

			try {
				if (parameters.containsKey("STATUS_TCP_PORT_NUM")) {
					if (!(parameters.get("STATUS_TCP_PORT_NUM") instanceof String)) {
						throw new BridgeException(
								"The STATUS_TCP_PORT_NUM value is not of type String.");
					}
					portNum = Integer.parseInt((String) parameters
							.get("STATUS_TCP_PORT_NUM"));

					// Status ports must be from 1024 to 65535, so well-known ports below 1024 are
					// rejected.
					if (portNum < 1024) {
						throw new BridgeException("Failed to create connection and login to "
								+ parameters.get("BRIDGE_NAME")
								+ " due to the following reason: port out of range:"
								+ parameters.get("STATUS_TCP_PORT_NUM"));
					}
					if (portNum > 65535) {
						throw new BridgeException("Failed to create connection and login to "
								+ parameters.get("BRIDGE_NAME")
								+ " due to the following reason: port out of range:"
								+ parameters.get("STATUS_TCP_PORT_NUM"));
					}
				}
			} catch (NumberFormatException nfe) {
				throw new BridgeException("Failed to parse tcp port cfg STATUS_TCP_PORT_NUM="
						+ parameters.get("STATUS_TCP_PORT_NUM"), nfe);
			}
			try {
				if (parameters.containsKey("STATUS_UDP_PORT_NUM")) {
					if (!(parameters.get("STATUS_UDP_PORT_NUM") instanceof String)) {
						throw new BridgeException(
								"The STATUS_UDP_PORT_NUM value is not of type String.");
					}

					portNum = Integer.parseInt((String) parameters
							.get("STATUS_UDP_PORT_NUM"));
					if (portNum < 1024) {
						throw new BridgeException("Failed to create connection and login to "
								+ parameters.get("BRIDGE_NAME")
								+ " due to the following reason: port out of range:"
								+ parameters.get("STATUS_UDP_PORT_NUM"));
					}
					if (portNum > 65535) {
						throw new BridgeException("Failed to create connection and login to "
								+ parameters.get("BRIDGE_NAME")
								+ " due to the following reason: port out of range:"
								+ parameters.get("STATUS_UDP_PORT_NUM"));
					}
				}
			} catch (NumberFormatException nfe) {
				throw new BridgeException("Failed to parse udp port cfg STATUS_UDP_PORT_NUM="
						+ parameters.get("STATUS_UDP_PORT_NUM"), nfe);
			}
		} else {
			LOGGER.log(Level.SEVERE, LogMessages.ACPBP0011);
			throw new BridgeException(LOGGER.format(LogMessages.ACPBP0011));
		}
	}
}
