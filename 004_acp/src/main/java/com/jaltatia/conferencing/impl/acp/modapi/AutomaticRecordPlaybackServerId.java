/*
 * Identifies the automatic recording and playback server of a connection by the connection alone,
 * so any two such ids for the same connection are equal.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

/**
 * A unique identifier of the automatic recording & playback server of a connection.
 */
class AutomaticRecordPlaybackServerId extends BaseRecordPlaybackServerId {

    private static final long serialVersionUID = 1L;

    AutomaticRecordPlaybackServerId(ConnectionImpl connection) {
        super(connection, RecordPlaybackServerType.AUTOMATIC);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return (o instanceof AutomaticRecordPlaybackServerId)
                && (this.connectionId.equals(((AutomaticRecordPlaybackServerId) o).connectionId));
    }

    @Override
    public int hashCode() {
        // The connection's hash is multiplied by the hash of the server type's string, which is
        // the same factor for every instance.
        int result = this.connectionId.hashCode();
        result *= getServerType().toString().hashCode();
        return result;
    }
}
