/*
 * Identifies one conference by the connection it belongs to, a conference number and a sequence,
 * and acts as the reference to a Conference. Equality checks all three fields, while the hash uses
 * only the connection and the number. Connection lookup and validity are passed on to the stored
 * ConnectionId.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.impl.acp.common.AbstractReference;

class ConferenceId extends AbstractReference<Conference,ConferenceId> {

    private static final long serialVersionUID = 1L;

    protected final ConnectionId connectionId;
    protected final int conferenceNumber;
    protected final int sequence;

    private transient int hash;

    ConferenceId(final ConnectionImpl connection,
            final int conferenceNumber,
            final int sequence){
        // A null connection is rejected at once. Only the connection's id is kept, so every later
        // lookup goes through ConnectionId.
        if(connection == null) throw new NullPointerException();
        this.connectionId = connection.getId();
        this.conferenceNumber = conferenceNumber;
        this.sequence = sequence;
    }

    int getConferenceNumber() {
        return conferenceNumber;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConferenceId that = (ConferenceId) o;

        if (conferenceNumber != that.conferenceNumber) return false;
        if (sequence != that.sequence) return false;
        if (!connectionId.equals(that.connectionId)) return false;

        return true;
    }

    public int hashCode() {
        // The hash is computed lazily and cached, with zero meaning "not yet computed", so a real
        // hash of 0 is recomputed on every call. Leaving out sequence still agrees with equals,
        // which is the stricter test.
        int result = hash;
        if (result == 0) {
            result = connectionId.hashCode();
            result = 31 * result + conferenceNumber;
            hash = result;
        }
        return result;
    }

    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(connectionId)
                .append("/c/")
                .append(Integer.toHexString(256 * 256 * conferenceNumber + sequence));
        return buf.toString();
    }

    @Override
    public ConnectionImpl getConnection() {
        return connectionId.getConnection();
    }

    @Override
    public Class<Conference> getReferencedClass() {
        return Conference.class;
    }

    @Override
    public boolean isValid() {
        return connectionId != null && connectionId.isValid();
    }
}
