/*
 * Identifies the single digital record/playback server of a connection. Equality compares only the
 * connection id, and the hash multiplies the connection id's hash by the hash of the DIGITAL
 * type's text, computed again on every call.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

class DigitalRecordPlaybackServerId extends BaseRecordPlaybackServerId {

    private static final long serialVersionUID = 1L;

    DigitalRecordPlaybackServerId(final ConnectionImpl connection){
        super(connection, RecordPlaybackServerType.DIGITAL);
    }

    @Override
    public boolean equals(final Object o) {
        if(this == o) return true;
        if(!(o instanceof DigitalRecordPlaybackServerId)) return false;
        return connectionId.equals(((DigitalRecordPlaybackServerId) o).connectionId);
    }

    @Override
    public int hashCode() {
        int result = connectionId.hashCode() * getServerType().toString().hashCode();
        return result;
    }
}
