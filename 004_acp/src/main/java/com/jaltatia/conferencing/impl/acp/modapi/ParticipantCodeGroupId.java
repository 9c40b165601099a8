/*
 * Identifies one reservation group on one connection, keyed by the connection's ID and the group
 * number. Equality, hashing and the text form all use both fields, and the connection itself is
 * reached back through the stored ID.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.ParticipantCodeGroup;
import com.jaltatia.conferencing.impl.acp.common.AbstractReference;

class ParticipantCodeGroupId extends AbstractReference<ParticipantCodeGroup,ParticipantCodeGroupId> {
    private static final long serialVersionUID = 1L;

    private final ConnectionId connectionId;
    private final int reservationGroup;

    ParticipantCodeGroupId(ConnectionImpl connection, int reservationGroup) {
        super();
        // Fails fast with NullPointerException on a null connection. Only the connection's ID is
        // kept, not the connection object.
        connection.getClass();

        this.connectionId = connection.getId();
        this.reservationGroup = reservationGroup;
    }

    int getReservationGroup() {
        return reservationGroup;
    }

    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ParticipantCodeGroupId that = (ParticipantCodeGroupId) o;

        if (reservationGroup != that.reservationGroup) return false;
        // Two IDs are equal only when both the group number and the connection ID match, so the
        // same group number on different connections gives distinct IDs.
        if (!connectionId.equals(that.connectionId)) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = connectionId.hashCode();
        result = 31 * result + reservationGroup;
        return result;
    }

    public String toString() {
        final StringBuilder buf = new StringBuilder();
        buf.append(connectionId);
        buf.append("/pcg/");
        // Produces the connection ID's text, then /pcg/, then the number; group 3 ends in /pcg/3.
        buf.append(reservationGroup);
        return buf.toString();
    }

    public ConnectionImpl getConnection() {
        return connectionId.getConnection();
    }

    public Class<ParticipantCodeGroup> getReferencedClass() {
        return ParticipantCodeGroup.class;
    }

    public boolean isValid() {
        // Valid only while the referenced connection ID is itself valid.
        return connectionId != null && connectionId.isValid();
    }
}
