package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * This message is used to Acknowledge the DialPlace command
 */
public class DialPlaceAck extends AbstractResponse {

    /** Conference enter was successful. */
    public static final int REPLYDIALPLACE_OK = 0x00;
    /** This one could mean that ConfNum was bad or the call failed */
    public static final int REPLYDIALPLACE_BAD_CONFID = 0x01;
    /** Conference prevented one from entering because it was locked. */
    public static final int REPLYDIALPLACE_CONF_LOCKED = 0x02;
    /** This one could mean the MCU is not running or the switch is not responding. */
    public static final int REPLYDIALPLACE_SYSTEM_ERR = 0x04;
    /** Bad port group. */
    public static final int REPLYDIALPLACE_BAD_PORTGROUP = 0x08;

    /**
     * The failure codes above are single bits, and 0 means success.
     */
    public static final short MESSAGE = 0x4B;

    private int flags = 0;
    private int commandSequence = 0;

    /**
     * Get acknowledgement flags. Will be zero on success
     *
     * @return flags indicating the success or failure of the DialPlace command
     */
    public int getFlags() {
        // Zero means the command succeeded. A non-zero value holds one of the REPLYDIALPLACE
        // failure codes.
        return flags;
    }

    /**
     * Set the acknowledgement
     *
     * @param flags
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Get the command sequence identifier
     *
     * @return the identifier
     */
    public int getCommandSequence() {
        return commandSequence;
    }

    /**
     * Set the command sequence identifier
     *
     * @param commandSequence identifier for the command
     */
    public void setCommandSequence(int commandSequence) {
        this.commandSequence = commandSequence;
    }

    /* (non-Javadoc)
      * @see java.lang.Object#equals(java.lang.Object)
      */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DialPlaceAck that = (DialPlaceAck) o;
        // Both fields take part, so two acks for different commands never compare equal.
        if (flags != that.flags) {
            return false;
        }
        if (commandSequence != that.commandSequence) {
            return false;
        }

        return true;
    }

    /* (non-Javadoc)
      * @see java.lang.Object#hashCode()
      */
    public int hashCode() {
        // A flags value of 0 makes the hash 0, so every successful ack hashes the same.
        int result = commandSequence;
        result = (31 * result);
        result *= flags;
        return result;
    }

    /* (non-Javadoc)
      * @see java.lang.Object#toString()
      */
    public String toString() {
        StringBuffer buf = new StringBuffer("DialPlaceAck");

        buf.append('[');
        buf.append("flags = ");
        buf.append(flags);
        buf.append(", ");
        buf.append("commandSequence = ");
        buf.append(commandSequence);

        buf.append(']');
        return buf.toString();
    }

    @Override
    public int getModApiType() {
        return MESSAGE;
    }

    /**
     * Reads from the ModAPI stream
     *
     * @see ModApiObject#readModApi(com.jaltatia.conferencing.api.modapi.protocol.ModApiInput,
     * com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion)
     */
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        // Flags take two bytes and the command sequence four bytes, in that order.
        flags = in.readShort();
        commandSequence = in.readInt();
    }

    /**
     * Writes to the ModAPI stream
     *
     * @see ModApiObject#writeModApi(com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput,
     * com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion)
     */
    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        // The write order must match readModApi: flags first, then the sequence.
        out.writeShort(flags);
        out.writeInt(commandSequence);
    }
}
