/*
 * Opens connections to an active/standby pair of bridges named in a single URL, returning the one
 * whose bridge reports the ACTIVE role. A static map caches weakly held connections under
 * "username@url". A cached connection is reused only if it is still open, still active and accepts
 * the credentials. Otherwise the two addresses are tried in order: each is opened, asked for its
 * role, and either wrapped and cached or closed together with its executors. All lookups and
 * connects run while holding the ConferencingProviderImpl class lock, which the plain provider
 * also holds, so both providers serialize their network calls.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.ConferencingProvider;
import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.api.acp.control.ConnectionContext;
import com.jaltatia.conferencing.api.concurrent.SubserviceExecutorServiceFactory;
import com.jaltatia.conferencing.api.modapi.ClientConnection;
import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.messages.BridgeInfo;
import com.jaltatia.conferencing.api.modapi.protocol.messages.BridgeRole;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetBridgeInfo;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetBridgeRole;
import com.jaltatia.conferencing.api.modapi.protocol.types.BridgeRoleType;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ConferencingProviderActiveStandbyImpl extends ConferencingProvider {

    static final String MODAPI_AS = "modapi-as";
    static final String SMODAPI_AS = "smodapi-as";

    private static final Logger LOGGER = Logger.getLogger(ConferencingProviderImpl.class);
    private static final String[] SUPPORTED_PROTOCOLS = {MODAPI_AS, SMODAPI_AS};
    private static final Map<String, WeakReference<ConnectionImpl>> ACTIVE_CONNECTIONS = new HashMap<String, WeakReference<ConnectionImpl>>();

    /**
     * Group 1 is "modapi" or "smodapi", and groups 2 and 3 are the two comma-free addresses on
     * either side of the single comma.
     */
    private final Pattern uriPattern = Pattern.compile("(s?modapi)-as\\:([^\\,]*),([^\\,]*)");

    /**
     * Drops the cached entry for this user and URL only when its connection is still reachable but
     * closed. An entry whose weak reference has been cleared stays until getConnection overwrites
     * it.
     */
    static void probeConnection(String connectionUrl, String username) {
        // Locks the same monitor that getConnection uses, so an entry cannot be removed while it
        // is being reused or replaced.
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
        // The match is repeated after checkConnectionUrl because the groups are needed. Only a
        // full match passes.
        Matcher matcher = uriPattern.matcher(connectionUrl);
        if (!matcher.matches()) {
            throw new MalformedURLException();
        }
        String protocol = matcher.group(1);
        // For example, "smodapi-as:X,Y" becomes "smodapi:X" and "smodapi:Y", which are tried in
        // that order.
        String connectionUrls[] = {protocol + ":" + matcher.group(2), protocol + ":" + matcher.group(3)};
        synchronized (ConferencingProviderImpl.class) {
            // The key uses the whole combined URL, so one cached connection stands for the pair
            // rather than for one address.
            String key = username + "@" + connectionUrl;
            WeakReference<ConnectionImpl> connectionRef = ACTIVE_CONNECTIONS.get(key);
            if (null != connectionRef) {
                ConnectionImpl connection = connectionRef.get();
                if (null != connection) {
                    if (connection.isOpen()) {
                        boolean isActive = false;
                        LOGGER.log(Level.FINE, LogMessages.CPASI0001, new Object[]{connectionUrl, username});
                        try {
                            // Waits for the reply to GetBridgeRole and uses only the first
                            // message. An interrupt or execution failure leaves isActive false, so
                            // the cached entry is dropped below.
                            Message response = connection
                                    .send(connection, new GetBridgeRole())
                                    .get()
                                    .iterator()
                                    .next();
                            isActive = (response instanceof BridgeRole) && BridgeRoleType.ACTIVE.equals(((BridgeRole) response).getRole());
                        } catch (InterruptedException e) {
                            LOGGER.log(Level.WARNING, e, LogMessages.CPASI0002, connectionUrl);
                        } catch (ExecutionException e) {
                            LOGGER.log(Level.SEVERE, e, LogMessages.CPASI0003, connectionUrl);
                        }
                        // A cached connection to an active bridge must still pass the credential
                        // check. If that check fails, an IOException is thrown and the standby
                        // address is not tried.
                        if (isActive) {
                            LOGGER.log(Level.FINE, LogMessages.CPASI0004, new Object[]{connectionUrl, username});
                            try {
                                Message response = connection
                                        .send(connection, new GetBridgeInfo(username, password))
                                        .get()
                                        .iterator()
                                        .next();
                                if (response instanceof BridgeInfo) {
                                    // A level above zero counts as accepted, and the cached
                                    // connection is returned without opening a new one.
                                    if (((BridgeInfo) response).getLevel() > 0) {
                                        LOGGER.log(Level.INFO, LogMessages.CPASI0005, new Object[]{connectionUrl, username});
                                        return connection;
                                    }
                                }
                            } catch (InterruptedException e) {
                                LOGGER.SECURITY.log(Level.WARNING, e, LogMessages.CPASI0006, new Object[]{username, connectionUrl});
                            } catch (ExecutionException e) {
                                LOGGER.SECURITY.log(Level.SEVERE, e, LogMessages.CPASI0007, new Object[]{username, connectionUrl});
                            }
                            LOGGER.log(Level.INFO, LogMessages.CPASI0008, connectionUrl);
                            throw new IOException("Could not establish connection");
                        } else {
                            LOGGER.log(Level.FINE, LogMessages.CPASI0009, new Object[]{connectionUrl, username});
                            // The bridge behind the cached connection is no longer active, so the
                            // entry is discarded and fresh connections are tried instead.
                            ACTIVE_CONNECTIONS.remove(key);
                        }
                    } else {
                        LOGGER.log(Level.FINE, LogMessages.CPASI0010, new Object[]{connectionUrl, username});
                        ACTIVE_CONNECTIONS.remove(key);
                    }
                }
            }
            // Each address gets its own worker and notify executors. They are shut down on every
            // path that does not return the connection, and the open connection is closed along
            // with them.
            for (String url : connectionUrls) {
                ExecutorService workerService = connectionContext.getWorkerFactory().newExecutorService();
                ExecutorService notifyService = connectionContext.getNotifyFactory().newExecutorService();
                // The client connection's own executors are created as subservices of the worker
                // executor.
                SubserviceExecutorServiceFactory modapiServiceFactory = new SubserviceExecutorServiceFactory(workerService);
                LOGGER.log(Level.FINE, LogMessages.CPASI0011, new Object[]{url, connectionUrl});
                LOGGER.log(Level.FINER, LogMessages.CPASI0012, new Object[]{url, username});
                ClientConnection modapiConnection = new ClientConnection(url);
                // bit mask of the event classes delivered over TCP
                modapiConnection.setTcpEventsSubscription(152);
                modapiConnection.setUdpEventsSubscription(0);
                modapiConnection.setExecutorServiceFactory(modapiServiceFactory);
                // Runs before open so the connection is prepared before any traffic.
                ConnectionImpl.preInit(modapiConnection);
                LOGGER.log(Level.FINEST, LogMessages.CPASI0013);
                // A failed open skips the role query and moves on to the next address.
                if (modapiConnection.open(username, password)) {
                    boolean isActive = false;
                    LOGGER.log(Level.FINEST, LogMessages.CPASI0014, url);
                    try {
                        Message response = modapiConnection.send(
                                new GetBridgeRole())
                                .get()
                                .iterator()
                                .next();
                        if (response instanceof BridgeRole) {
                            BridgeRoleType role = ((BridgeRole) response).getRole();
                            isActive = BridgeRoleType.ACTIVE.equals(role);
                            LOGGER.log(Level.FINER, LogMessages.CPASI0015, new Object[]{url, role});
                        } else {
                            LOGGER.log(Level.WARNING, LogMessages.CPASI0016, response);
                        }
                    } catch (InterruptedException e) {
                        LOGGER.log(Level.WARNING, e, LogMessages.CPASI0017, connectionUrl);
                    } catch (ExecutionException e) {
                        LOGGER.log(Level.WARNING, e, LogMessages.CPASI0018, connectionUrl);
                    }
                    // Only a bridge reporting ACTIVE is wrapped in ConnectionImpl. Any other role,
                    // or no usable reply, counts as standby.
                    if (isActive) {
                        ConnectionImpl connection = new ConnectionImpl(workerService, notifyService, modapiConnection, username);
                        if (connection.init()) {
                            LOGGER.log(Level.INFO, LogMessages.CPASI0019, new Object[]{connectionUrl, username});
                            // The map holds the connection weakly, so the cache alone does not
                            // keep it alive.
                            ACTIVE_CONNECTIONS.put(key, new WeakReference<ConnectionImpl>(connection));
                            return (Connection) connection;
                        } else {
                            // An init failure ends the whole call with an IOException, even if
                            // another address is still left to try.
                            connection.close();
                            workerService.shutdownNow();
                            notifyService.shutdownNow();
                            LOGGER.log(Level.WARNING, LogMessages.CPASI0020, connectionUrl);
                            throw new IOException("Could not connect due to unexpected response");
                        }
                    } else {
                        // A standby bridge is released in full so that only the connection being
                        // returned stays open.
                        LOGGER.log(Level.WARNING, LogMessages.CPASI0021, url);
                        workerService.shutdownNow();
                        notifyService.shutdownNow();
                        modapiConnection.close();
                    }
                } else {
                    LOGGER.log(Level.INFO, LogMessages.CPASI0008, connectionUrl);
                    workerService.shutdownNow();
                    notifyService.shutdownNow();
                }
            }
            // Reached when neither address both opened and reported ACTIVE. The message lists both
            // derived URLs.
            throw new IOException("Could not find the active bridge from " + Arrays.asList(connectionUrls));
        }
    }

    /**
     * Checks if given URL can be used as a connection URL for this provider.
     *
     * @param connectionUrl
     * @throws MalformedURLException
     *          if connectionUrl doesn't use one of the protocols
     *          supported by this provider or if there is an error
     *          processing the provided URL.
     */
    private void checkConnectionUrl(String connectionUrl) throws MalformedURLException {
        // The protocol comes from the inherited extractProtocol and must be exactly "modapi-as" or
        // "smodapi-as". The pattern check then requires the two-address form.
        String protocol = extractProtocol(connectionUrl);
        boolean supportedProtocol = false;
        for (String supportedProcol : SUPPORTED_PROTOCOLS) {
            if (supportedProcol.equals(protocol)) {
                supportedProtocol = true;
                break;
            }
        }
        if (!supportedProtocol) {
            throw new MalformedURLException("Unsupported protocol");
        }
        if (!uriPattern.matcher(connectionUrl).matches()) {
            throw new MalformedURLException();
        }
    }

    @Override
    public String[] getSupportedProtocols() {
        // A clone is returned so callers cannot change the shared array.
        return SUPPORTED_PROTOCOLS.clone();
    }
}
