package com.jaltatia.conferencing.api.modapi;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * An SSLServerSocketFactory that has a delegate create every server socket and then passes it
 * through {@link #prepareSocket(ServerSocket)}, where subclasses set protocols and cipher suites.
 */
abstract class DelegatingSSLServerSocketFactory extends SSLServerSocketFactory {

    private final SSLServerSocketFactory delegate;

    protected DelegatingSSLServerSocketFactory(final SSLServerSocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * Prepares a server socket the delegate created, before it is handed out.
     */
    protected abstract ServerSocket prepareSocket(ServerSocket socket);

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public ServerSocket createServerSocket() throws IOException {
        return prepareSocket(delegate.createServerSocket());
    }

    @Override
    public ServerSocket createServerSocket(final int port) throws IOException {
        return prepareSocket(delegate.createServerSocket(port));
    }

    @Override
    public ServerSocket createServerSocket(final int port, final int backlog) throws IOException {
        return prepareSocket(delegate.createServerSocket(port, backlog));
    }

    @Override
    public ServerSocket createServerSocket(final int port, final int backlog, final InetAddress ifAddress) throws IOException {
        return prepareSocket(delegate.createServerSocket(port, backlog, ifAddress));
    }
}
