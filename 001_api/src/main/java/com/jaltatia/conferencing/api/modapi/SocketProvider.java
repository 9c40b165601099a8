/*
 * Supplies the socket factories for the command and event channels, either the platform's plain
 * factories or TLS factories built from one SSLContext. Callers pick a provider through the static
 * getInstance overloads: the no-argument and boolean forms return shared instances from
 * ResourceHolder, while the key/trust manager form builds a new provider on each call. The NAT
 * event factories reuse the command factories unless a subclass overrides them. In the TLS
 * provider each wrapper factory sets protocols, cipher suites and client-authentication flags on
 * the sockets it prepares, and the event wrappers limit cipher suites to one family.
 */
package com.jaltatia.conferencing.api.modapi;

import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public abstract class SocketProvider {

    public abstract SocketFactory getCommandClientSocketFactory();

    public abstract ServerSocketFactory getCommandServerSocketFactory();

    public abstract SocketFactory getEventClientSocketFactory();

    public abstract ServerSocketFactory getEventServerSocketFactory();

    /**
     * Returns the command client factory, so on the TLS provider NAT event client sockets get the
     * command settings rather than the event cipher-suite filter.
     */
    public SocketFactory getNATEventClientSocketFactory() {
        return getCommandClientSocketFactory();
    }

    /**
     * Same fallback on the server side: NAT event server sockets come from the command server
     * factory.
     */
    public ServerSocketFactory getNATEventServerSocketFactory() {
        return getCommandServerSocketFactory();
    }

    /**
     * The JVM initializes this holder on first use of getInstance, and class initialization runs
     * once, so both shared instances are built once; both are built together, so even the
     * no-argument getInstance constructs the TLS provider and its SSLContext.
     */
    private static class ResourceHolder {
        public static final SocketProvider DEFAULT_INSTANCE = new DefaultSocketProvider();
        public static final SocketProvider SSL_INSTANCE = new SSLSocketProvider();
    }

    public static final SocketProvider getInstance() {
        return ResourceHolder.DEFAULT_INSTANCE;
    }

    /**
     * true selects the shared TLS provider, false the shared plain provider.
     */
    public static final SocketProvider getInstance(final boolean secure) {
        return secure ? ResourceHolder.SSL_INSTANCE : ResourceHolder.DEFAULT_INSTANCE;
    }

    /**
     * Not cached: every call creates a new provider with its own SSLContext.
     */
    public static final SocketProvider getInstance(final KeyManager[] keyManagers, final TrustManager[] trustManagers) {
        return new SSLSocketProvider(keyManagers, trustManagers);
    }

    /**
     * Command and event factories are the same platform defaults here, so the two channels differ
     * only in which addresses they connect to.
     */
    public static class DefaultSocketProvider extends SocketProvider {

        @Override
        public SocketFactory getCommandClientSocketFactory() {
            return SocketFactory.getDefault();
        }

        @Override
        public ServerSocketFactory getCommandServerSocketFactory() {
            return ServerSocketFactory.getDefault();
        }

        @Override
        public SocketFactory getEventClientSocketFactory() {
            return SocketFactory.getDefault();
        }

        @Override
        public ServerSocketFactory getEventServerSocketFactory() {
            return ServerSocketFactory.getDefault();
        }

    }

    public static class SSLSocketProvider extends SocketProvider {
        private static final Logger LOGGER = Logger.getLogger(SSLSocketProvider.class);
        private static final String SECURE_PROTOCOL = "TLS";
        /**
         * Passed to setEnabledProtocols on every TLS socket this provider prepares; JSSE rejects
         * the call with IllegalArgumentException if the runtime does not support one of these
         * names.
         */
        private static final String[] ENABLED_PROTOCOLS = { "TLSv1.2", "TLSv1.1", "TLSv1" };
        private final EventSSLSocketFactory eventSocketFactory;
        private final EventSSLServerSocketFactory eventServerSocketFactory;
        private final ModapiSSLSocketFactory commandSocketFactory;
        private final ModapiSSLServerSocketFactory commandServerSocketFactory;

        /**
         * With null managers, SSLContext.init falls back to the installed default key and trust
         * managers.
         */
        public SSLSocketProvider() {
            this(null, null);
        }

        public SSLSocketProvider(final KeyManager[] keyManagers, TrustManager[] trustManagers) {
            // An empty trust manager array is turned into null so that init falls back to the
            // default trust managers, as it does for null.
            if (trustManagers != null && trustManagers.length == 0) {
                trustManagers = null;
            }

            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getInstance(SECURE_PROTOCOL);
                // The null SecureRandom makes the context use its default source of randomness.
                sslContext.init(keyManagers, trustManagers, null);
            }
            catch (final NoSuchAlgorithmException e) {
                LOGGER.log(Level.WARNING, e, LogMessages.SP0001);
                // Both checked failures are wrapped in IllegalStateException, so a constructor
                // that returns always leaves all four factories built on an initialized context.
                throw new IllegalStateException(e);
            }

            catch (final KeyManagementException e) {
                LOGGER.log(Level.WARNING, e, LogMessages.SP0001);
                throw new IllegalStateException(e);
            }

            // All four wrappers share this one context, and with it the same key and trust
            // managers.
            commandServerSocketFactory = new ModapiSSLServerSocketFactory(sslContext.getServerSocketFactory());
            commandSocketFactory = new ModapiSSLSocketFactory(sslContext.getSocketFactory());
            eventServerSocketFactory = new EventSSLServerSocketFactory(sslContext.getServerSocketFactory());
            eventSocketFactory = new EventSSLSocketFactory(sslContext.getSocketFactory());
        }

        @Override
        public SocketFactory getCommandClientSocketFactory() {
            return commandSocketFactory;
        }

        @Override
        public ServerSocketFactory getCommandServerSocketFactory() {
            return commandServerSocketFactory;
        }

        @Override
        public SocketFactory getEventClientSocketFactory() {
            return eventSocketFactory;
        }

        @Override
        public ServerSocketFactory getEventServerSocketFactory() {
            return eventServerSocketFactory;
        }

        private static class ModapiSSLServerSocketFactory extends DelegatingSSLServerSocketFactory {

            private final String[] supportedCipherSuites;

            public ModapiSSLServerSocketFactory(final SSLServerSocketFactory factory) {
                super(factory);
                // Server command sockets enable the factory's default cipher suites, not its full
                // supported list.
                this.supportedCipherSuites = factory.getDefaultCipherSuites();
            }

            @Override
            protected ServerSocket prepareSocket(final ServerSocket socket) {
                // Sockets that are not SSL server sockets are returned unchanged.
                if (socket instanceof SSLServerSocket) {
                    final SSLServerSocket sslSocket = (SSLServerSocket) socket;
                    sslSocket.setEnabledCipherSuites(supportedCipherSuites);
                    sslSocket.setEnabledProtocols(ENABLED_PROTOCOLS);
                    // Clearing both flags means the server neither requires nor requests a client
                    // certificate.
                    sslSocket.setNeedClientAuth(false);
                    sslSocket.setWantClientAuth(false);
                    // Lets this socket negotiate new sessions, not only resume existing ones.
                    sslSocket.setEnableSessionCreation(true);
                }
                return socket;
            }
        }

        private static class EventSSLServerSocketFactory extends DelegatingSSLServerSocketFactory {

            private final String[] supportedCipherSuites;

            public EventSSLServerSocketFactory(final SSLServerSocketFactory factory) {
                super(factory);
                // Keeps only supported suite names that contain the given substring; for example,
                // if 40 suites are supported and 3 match, event server sockets enable just those
                // 3, and if none match the enabled list is empty and no handshake can agree on a
                // suite.
                final List<String> supportedCipherSuites = new ArrayList<String>();
                for (final String cipher : factory.getSupportedCipherSuites()) {
                    if (cipher.contains("_DH_anon_")) {
                        supportedCipherSuites.add(cipher);
                    }
                }
                this.supportedCipherSuites = supportedCipherSuites
                        .toArray(new String[supportedCipherSuites.size()]);

            }

            @Override
            protected ServerSocket prepareSocket(final ServerSocket socket) {
                if (socket instanceof SSLServerSocket) {
                    final SSLServerSocket sslSocket = (SSLServerSocket) socket;
                    sslSocket.setEnabledCipherSuites(supportedCipherSuites);
                    sslSocket.setEnabledProtocols(ENABLED_PROTOCOLS);
                    sslSocket.setNeedClientAuth(false);
                    sslSocket.setWantClientAuth(false);
                    sslSocket.setEnableSessionCreation(true);
                }
                return socket;
            }
        }

        private static class ModapiSSLSocketFactory extends DelegatingSSLSocketFactory {
            private final String[] supportedCipherSuites;

            public ModapiSSLSocketFactory(final SSLSocketFactory factory) {
                super(factory);
                supportedCipherSuites = factory.getSupportedCipherSuites();
            }

            /**
             * Command client sockets keep the context's default cipher suites; only protocols and
             * client-authentication flags are set.
             */
            @Override
            protected Socket prepareSocket(final Socket socket) {
                if (socket instanceof SSLSocket) {
                    final SSLSocket sslSocket = (SSLSocket) socket;
                    sslSocket.setEnabledProtocols(ENABLED_PROTOCOLS);
                    sslSocket.setNeedClientAuth(false);
                    sslSocket.setWantClientAuth(false);
                }
                return socket;
            }
        }

        private static class EventSSLSocketFactory extends DelegatingSSLSocketFactory {

            private final String[] supportedCipherSuites;

            public EventSSLSocketFactory(final SSLSocketFactory factory) {
                super(factory);
                // Same filter as the event server factory, so when both ends use this provider the
                // event client and server offer the same suites.
                final List<String> supportedCipherSuites = new ArrayList<String>();
                for (final String cipher : factory.getSupportedCipherSuites()) {
                    if (cipher.contains("_DH_anon_")) {
                        supportedCipherSuites.add(cipher);
                    }
                }
                this.supportedCipherSuites = supportedCipherSuites
                        .toArray(new String[supportedCipherSuites.size()]);
            }

            @Override
            protected Socket prepareSocket(final Socket socket) {
                if (socket instanceof SSLSocket) {
                    final SSLSocket sslSocket = (SSLSocket) socket;
                    // Replaces the socket's default cipher suites with the filtered list before
                    // the handshake is negotiated.
                    sslSocket.setEnabledCipherSuites(supportedCipherSuites);
                    sslSocket.setEnabledProtocols(ENABLED_PROTOCOLS);
                    sslSocket.setNeedClientAuth(false);
                    sslSocket.setWantClientAuth(false);
                }
                return socket;
            }
        }

    }

}
