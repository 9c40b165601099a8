/*
 * Wraps an SSLSocketFactory so that each of its seven socket-making methods takes the socket the
 * delegate creates and returns whatever prepareSocket gives back for it, while the two
 * cipher-suite queries answer straight from the delegate. The delegate is set once at construction
 * and serves every socket made; a subclass supplies only prepareSocket.
 */
package com.jaltatia.conferencing.api.modapi;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * An SSLSocketFactory that has a delegate create every socket and then passes it through
 * {@link #prepareSocket(Socket)}, where subclasses set protocols and cipher suites.
 */
abstract class DelegatingSSLSocketFactory extends SSLSocketFactory {

    /**
     * Makes every socket and answers both cipher-suite queries; nothing here checks it for null,
     * so a null delegate fails only at first use.
     */
    private final SSLSocketFactory delegate;

    protected DelegatingSSLSocketFactory(final SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * Prepares a socket the delegate created, before it is handed out.
     */
    protected abstract Socket prepareSocket(Socket socket);

    /**
     * These lists come from the delegate as they are, not from anything prepareSocket sets on a
     * socket.
     */
    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * If the delegate throws an IOException, prepareSocket is never called and the exception
     * reaches the caller.
     */
    @Override
    public Socket createSocket() throws IOException {
        return prepareSocket(delegate.createSocket());
    }

    @Override
    public Socket createSocket(final Socket s, final String host, final int port, final boolean autoClose) throws IOException {
        return prepareSocket(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(final Socket s, final InputStream consumed, final boolean autoClose) throws IOException {
        return prepareSocket(delegate.createSocket(s, consumed, autoClose));
    }

    @Override
    public Socket createSocket(final String host, final int port) throws IOException {
        return prepareSocket(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException {
        return prepareSocket(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        return prepareSocket(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException {
        return prepareSocket(delegate.createSocket(address, port, localAddress, localPort));
    }
}
