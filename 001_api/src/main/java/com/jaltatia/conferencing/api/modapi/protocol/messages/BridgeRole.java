package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.api.modapi.protocol.types.BridgeRoleType;

import java.io.IOException;

/**
 * BRIDGE_ROLE
 */
public class BridgeRole extends AbstractResponse {
    public static final short MESSAGE = 84;

    private byte role;

    /**
     * Leaves role at 0 until readModApi or setRole fills it.
     */
    public BridgeRole() {
        super();
    }

    public BridgeRole(BridgeRoleType role) {
        this.role = (byte) role.toInt();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BridgeRole that = (BridgeRole) o;

        // Compares the raw byte, so two different unrecognized codes are unequal although getRole
        // returns UNKNOWN for both.
        if (role != that.role) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (int) role;
        return result;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer("BridgeRole");

        buf.append('[');
        buf.append("role = ").append(getRole());
        buf.append(']');

        return buf.toString();
    }

    public BridgeRoleType getRole() {
        try {
            // An unrecognized code maps to UNKNOWN instead of null or an exception. The raw byte
            // is kept, so writeModApi sends back exactly what was read.
            return BridgeRoleType.valueOf(role);
        } catch (IllegalArgumentException e) {
            return BridgeRoleType.UNKNOWN;
        }
    }

    /**
     * Get the type of the ModAPI message. The message is identified with a
     * short, generally, and the length and content will vary depending on the
     * message type.
     *
     * @return the type of the message
     */
    public int getModApiType() {
        return MESSAGE;
    }

    /**
     * Read a message from the supplied stream
     *
     * @param in      the modapi input stream from which to read
     * @param version the protocol version
     * @throws IOException if an I/O error occurs
     */
    public void readModApi(ModApiInput in, ProtocolVersion version)
        throws IOException {
        // The whole body is this one byte, whatever the protocol version.
        role = in.readByte();
    }

    /**
     * Write a message out to the stream
     *
     * @param out     the modapi output stream to which to write
     * @param version the protocol version
     * @throws IOException if an I/O error occurs
     */
    public void writeModApi(ModApiOutput out, ProtocolVersion version)
        throws IOException {
        out.writeByte(role);
    }

    public void setRole(BridgeRoleType role) {
        this.role = (byte) role.toInt();
    }
}
