/*
 * Identifies the message-type record/playback server of one connection, with equality and hashing
 * based on that connection's id.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

class MessageRecordPlaybackServerId extends BaseRecordPlaybackServerId {
    private static final long serialVersionUID = 1L;

    MessageRecordPlaybackServerId(ConnectionImpl connection) {
        super(connection, RecordPlaybackServerType.MESSAGE);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof MessageRecordPlaybackServerId)) {
            return false;
        }

        // Two such ids are equal exactly when their connection ids are equal, because the server
        // type is always MESSAGE.
        return connectionId.equals(((MessageRecordPlaybackServerId) o).connectionId);
    }

    @Override
    public int hashCode() {
        int result = connectionId.hashCode();
        // The hash multiplies the connection id's hash by the hash of the server type's text.
        result *= getServerType().toString().hashCode();
        return result;
    }
}
