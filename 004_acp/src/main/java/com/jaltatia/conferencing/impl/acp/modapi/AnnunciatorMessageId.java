package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.api.acp.control.Message;
import com.jaltatia.conferencing.impl.acp.common.AbstractReference;

/**
 * A unique identifier of an annunciator message whose encoding in this ACP API implementation is the annunciator message's associated
 * {@link ConnectionId}, followed by {@code /msg/} , followed by the hexadecimal value of the unique identifier of the underlying annunciator message object within the associated
 * Modapi environment.
 */

public class AnnunciatorMessageId extends AbstractReference<Message, AnnunciatorMessageId> {

    private static final long serialVersionUID = 1L;

    private final ConnectionId connectionId;

    private final int annunciatorMessageNumber;

    /**
     * The connection's id must be a ConnectionId, or this cast throws ClassCastException.
     */
    public AnnunciatorMessageId(Connection connection, int annunciatorMessageNumber) {
        this.connectionId = (ConnectionId) connection.getId();
        this.annunciatorMessageNumber = annunciatorMessageNumber;
    }

    public int getAnnunciatorMessageNumber() {
        return this.annunciatorMessageNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof AnnunciatorMessageId)) {
            return false;
        }

        AnnunciatorMessageId obj = (AnnunciatorMessageId) o;

        return (this.connectionId.equals(obj.connectionId)) && (this.annunciatorMessageNumber == obj.annunciatorMessageNumber);
    }

    @Override
    public int hashCode() {
        // Ids that are equal always produce equal hashes. Any id whose number is 0 hashes to 0.
        return this.connectionId.hashCode() * this.annunciatorMessageNumber;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(this.connectionId);
        buf.append("/msg/");
        // Number 255 gives the suffix "/msg/ff". A negative number prints as its two's-complement
        // hex, for example -1 gives "ffffffff".
        buf.append(Integer.toHexString(this.annunciatorMessageNumber));
        return buf.toString();
    }

    @Override
    public ConnectionImpl getConnection() {
        return this.connectionId.getConnection();
    }

    @Override
    public Class<Message> getReferencedClass() {
        return Message.class;
    }

    @Override
    public boolean isValid() {
        // Only positive message numbers on a valid connection count as valid.
        return (this.connectionId != null) && (this.annunciatorMessageNumber > 0) && (this.connectionId.isValid());
    }
}
