/*
 * Refers to a connection by URL and username, keeping the live ConnectionImpl in a transient
 * field. A static registry of live connections, keyed by URL and then by username, lets an id with
 * no connection, one whose connection has closed, or a deserialized one bind to an open
 * connection. That open connection may belong to another user on the same URL.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.impl.acp.common.AbstractReference;

import java.io.ObjectStreamException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

class ConnectionId extends AbstractReference<Connection, ConnectionId> {

    /**
     * Holds the latest connection registered for each username under each URL. Closed entries are
     * pruned only while searching.
     */
    private static final ConcurrentMap<String, ConcurrentMap<String,ConnectionImpl>> LIVE_CONNECTIONS = new ConcurrentHashMap<String, ConcurrentMap<String, ConnectionImpl>>();

    private static final long serialVersionUID = 1L;

    private transient ConnectionImpl connection;
    private final String connectionUrl;
    private final String username;
    private transient int hash = 0;

    public ConnectionId(ConnectionImpl connection, String connectionUrl, String username) {
        if(null == connectionUrl) throw new NullPointerException();
        if(null == username) throw new NullPointerException();
        this.connectionUrl = connectionUrl;
        this.username = username;
        // With no connection given, an open one is looked up. Whatever connection ends up bound is
        // recorded as the latest for this URL and user.
        this.connection = null == connection ? getLiveConnection(connectionUrl, username) : connection;
        if(null != this.connection) updateLiveConnection(connectionUrl, username, this.connection);
    }

    private static ConnectionImpl getLiveConnection(String connectionUrl, String username) {
        ConcurrentMap<String, ConnectionImpl> connections = LIVE_CONNECTIONS.get(connectionUrl);
        ConnectionImpl connection;
        if(null == connections || connections.isEmpty()) return null;
        connection = connections.get(username);
        // The user's own connection is preferred when it is open.
        if(null != connection && connection.isOpen()) {
            return connection;
        }
        // Otherwise the values are scanned, closed ones are removed, and the first open connection
        // found is returned, whatever its user. Entries after that one are not checked.
        Iterator<ConnectionImpl> connectionIterator = connections.values().iterator();
        while(connectionIterator.hasNext()) {
            ConnectionImpl temp = connectionIterator.next();
            if(temp.isOpen()) {
                return temp;
            }
            connectionIterator.remove();
        }
        return null;
    }

    private static void updateLiveConnection(String connectionUrl, String username, ConnectionImpl connection) {
        if(!LIVE_CONNECTIONS.containsKey(connectionUrl)) {
            // putIfAbsent keeps a map that another thread added first. The containsKey check only
            // avoids creating a map when one is already there.
            LIVE_CONNECTIONS.putIfAbsent(connectionUrl, new ConcurrentHashMap<String, ConnectionImpl>());
        }
        LIVE_CONNECTIONS.get(connectionUrl).put(username, connection);
    }

    @Override
    public ConnectionImpl getConnection() {
        return connection;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConnectionId that = (ConnectionId) o;

        if (!connectionUrl.equals(that.connectionUrl)) return false;
        // Calling isValid may rebind either side. Username is not compared, and instances bound to
        // different connections differ only when both are bound.
        if (isValid() != that.isValid()) return false;
        if (connection != null && that.connection != null && connection != that.connection) return false;

        return true;
    }

    @Override
    public synchronized boolean isValid() {
        // A missing or closed connection is replaced from the registry, so getConnection may
        // afterwards return another connection.
        if(connection == null || ! connection.isOpen()){
            connection = getLiveConnection(connectionUrl, username);
        }
        return connection != null && connection.isOpen();
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            result = connectionUrl.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("acp-control:");
        buf.append(username)
                .append('@')
                .append(connectionUrl);

        return buf.toString();
    }

    @Override
    public Class<Connection> getReferencedClass() {
        return Connection.class;
    }

    private Object readResolve() throws ObjectStreamException {
        // The connection field is transient, so after deserialization it is looked up again from
        // this process's registry.
        this.connection = getLiveConnection(connectionUrl, username);
        return this;
    }
}
