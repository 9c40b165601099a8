/*
 * Opens connections to a single bridge named by a "modapi" or "smodapi" URL, caching each under
 * "username@url" in a static map of weak references. An open cached connection is reused only
 * after the bridge accepts the credentials again. A closed one is dropped, and a new client
 * connection is opened, wrapped in ConnectionImpl, initialized and cached. Every step runs under
 * the class lock, which the active/standby provider shares.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.ConferencingProvider;
import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.api.acp.control.ConnectionContext;
import com.jaltatia.conferencing.api.concurrent.SubserviceExecutorServiceFactory;
import com.jaltatia.conferencing.api.modapi.ClientConnection;
import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.messages.BridgeInfo;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetBridgeInfo;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

public final class ConferencingProviderImpl extends ConferencingProvider {

    static final String MODAPI = "modapi";
    static final String SMODAPI = "smodapi";

    private static final Logger LOGGER = Logger.getLogger(ConferencingProviderImpl.class);
    private static final String[] SUPPORTED_PROTOCOLS = {MODAPI, SMODAPI};
    private static final Map<String, WeakReference<ConnectionImpl>> ACTIVE_CONNECTIONS = new HashMap<String,WeakReference<ConnectionImpl>>();

    /**
     * Removes the cached entry only when its connection is still reachable but closed. A cleared
     * weak reference is left for getConnection to overwrite.
     */
    static void probeConnection(String connectionUrl, String username) {
        synchronized (ConferencingProviderImpl.class) {
            String key = username + "@" + connectionUrl;
            WeakReference<ConnectionImpl> connectionRef = ACTIVE_CONNECTIONS.get(key);
            if (null != connectionRef) {
                ConnectionImpl connection = connectionRef.get();
                if (null != connection) {
                    if (!connection.isOpen()) {
                        ACTIVE_CONNECTIONS.remove(key);
                    }
                }
            }
        }
    }

	@Override
    public Connection getConnection(ConnectionContext connectionContext, String connectionUrl, String username, char[] password) throws MalformedURLException, IOException {
		checkConnectionUrl(connectionUrl);
        // The lock is held across the credential check and the connect, so two callers with the
        // same key cannot both create connections.
        synchronized (ConferencingProviderImpl.class) {
            String key =  username + "@" + connectionUrl;
            WeakReference<ConnectionImpl> connectionRef = ACTIVE_CONNECTIONS.get(key);
            if (null != connectionRef) {
                ConnectionImpl connection = connectionRef.get();
                if (null != connection) {
                    if (connection.isOpen()) {
                        LOGGER.SECURITY.log(Level.FINE, LogMessages.CPI0001, new Object[]{connectionUrl, username});
                        try {
                            // Sends GetBridgeInfo with the caller's password on the cached
                            // connection and waits for the first reply. Only a BridgeInfo with a
                            // level above zero lets the cached connection be returned.
                            Message response = connection
                                    .send(connection, new GetBridgeInfo(username, password))
                                    .get()
                                    .iterator()
                                    .next();
                            if (response instanceof BridgeInfo) {
                                if (((BridgeInfo) response).getLevel() > 0) {
                                    LOGGER.SECURITY.log(Level.INFO, LogMessages.CPASI0005, new Object[]{connectionUrl, username});
                                    return connection;
                                }
                            }
                        } catch (InterruptedException e) {
                            LOGGER.SECURITY.log(Level.WARNING, e, LogMessages.CPASI0006, new Object[]{username, connectionUrl});
                        } catch (ExecutionException e) {
                            LOGGER.SECURITY.log(Level.SEVERE, e, LogMessages.CPASI0007, new Object[]{username, connectionUrl});
                        }
                        // Any other outcome, including an interrupt or execution failure, ends in
                        // an IOException without opening a new connection, because the cached one
                        // is still open.
                        LOGGER.log(Level.INFO, LogMessages.CPASI0008, connectionUrl);
                        throw new IOException("Could not establish connection");
                    } else {
                        LOGGER.log(Level.FINE, LogMessages.CPI0002, new Object[]{connectionUrl, username});
                        // A closed cached connection is discarded so a fresh one is made below.
                        ACTIVE_CONNECTIONS.remove(key);
                    }
                }
            }
            LOGGER.log(Level.FINE, LogMessages.CPASI0012, new Object[]{connectionUrl, username});
            ClientConnection modapiConnection = new ClientConnection(connectionUrl);
            // bit mask of the event classes delivered over TCP
            modapiConnection.setTcpEventsSubscription(152);
            modapiConnection.setUdpEventsSubscription(0);
            // The connection is prepared before any executors exist, so a failure here leaves
            // nothing to shut down.
            ConnectionImpl.preInit(modapiConnection);
            ExecutorService workerService = connectionContext.getWorkerFactory().newExecutorService();
            ExecutorService notifyService = connectionContext.getNotifyFactory().newExecutorService();
            // The client's executors are created as subservices of the worker executor, which must
            // be set before open.
            modapiConnection.setExecutorServiceFactory(new SubserviceExecutorServiceFactory(workerService));
            // When open fails, both executors are shut down before the IOException, because no
            // ConnectionImpl owns them yet.
            if (!modapiConnection.open(username, password)) {
                workerService.shutdownNow();
                notifyService.shutdownNow();
                LOGGER.log(Level.INFO, LogMessages.CPASI0008, connectionUrl);
                throw new IOException("Could not establish connection");
            }
            ConnectionImpl connection = new ConnectionImpl(workerService, notifyService, modapiConnection, username);
            // The connection was already opened, so it is closed first and then its executors are
            // stopped, leaving nothing running after the exception.
            if(!connection.init()) {
                connection.close();
                workerService.shutdownNow();
                notifyService.shutdownNow();
                LOGGER.log(Level.WARNING, LogMessages.CPASI0020, connectionUrl);
                throw new IOException("Could not connect due to unexpected response");
            }
            LOGGER.log(Level.INFO, LogMessages.CPASI0019, new Object[] {connectionUrl, username});
            // Only a connection that has been initialized is cached. The weak reference lets it be
            // collected once callers release it.
            ACTIVE_CONNECTIONS.put(key, new WeakReference<ConnectionImpl>(connection));
            return (Connection) connection;
        }
	}

	/**
	 * Checks if given URL can be used as a connection URL for this provider.
	 * @param connectionUrl
	 * @throws MalformedURLException
	 *             if connectionUrl doesn't use one of the protocols
	 *             supported by this provider or if there is an error
	 *             processing the provided URL.
	 */
	private void checkConnectionUrl(final String connectionUrl) throws MalformedURLException {
        // Only the protocol is checked here, which must be exactly "modapi" or "smodapi". The rest
        // of the URL goes to ClientConnection as is.
        String protocol = extractProtocol(connectionUrl);
        boolean supportedProtocol = false;
		for(final String supportedProcol: SUPPORTED_PROTOCOLS) {
            if(supportedProcol.equals(protocol)) {
                supportedProtocol = true;
			    break;
		    }
        }
        if (!supportedProtocol) {
			throw new MalformedURLException("Unsupported protocol");
		}
	}

	@Override
	public String[] getSupportedProtocols() {
		// A clone is returned so callers cannot change the shared array.
		return SUPPORTED_PROTOCOLS.clone();
	}
}
