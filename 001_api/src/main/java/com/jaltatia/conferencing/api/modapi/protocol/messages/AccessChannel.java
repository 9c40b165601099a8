package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.api.modapi.protocol.types.AccessChannelMode;

import java.io.IOException;
import java.util.Arrays;

/**
 * This message has to be sent prior to performing any action in channel context.
 *
 */
public class AccessChannel extends AbstractCommand {

    /** message type. */
    public static final short MESSAGE = 399;

    /**
     * mode = SPECIFIED channel number, range 0 to (ACTIVE_CHANNELS - 1).
     */
    private short channelNumber = 0;
    /** Specify how channelNumber is assigned. */
    private AccessChannelMode mode = AccessChannelMode.SPECIFIED;
    /** Port group name. */
    private byte[] portGroup = new byte[17];
    /* RFU (future use)  */
    private byte[] rfu = new byte[5];

    /**
     * Constructs<code>AccessChannel</code> for the next available channel.
     */
    public AccessChannel() {
        // Overrides the SPECIFIED default from the field initializer. channelNumber stays 0 and
        // portGroup stays all zero bytes.
        this.mode = AccessChannelMode.NEXT_AVAILABLE;
    }

    /**
     * Constructs a <code>AccessChannel</code> with the specified mode.
     * <p/>
     * The available channel is searching accordingly to specified mode.
     *
     * @param mode a mode.
     * @throws NullPointerException if mode equals null.
     */
    public AccessChannel(AccessChannelMode mode) {
        // Rejected right away, because writeModApi, hashCode and toString all use mode directly.
        if (mode == null) {
            throw new NullPointerException("Mode is null");
        }
        this.mode = mode;
    }

    /**
     * Constructs a <code>AccessChannel</code>.
     *
     * @param channelNumber a channel number.
     */
    public AccessChannel(int channelNumber) {
        // Sent unchanged with no offset, so pass the 0-based channel. Only the low 16 bits are
        // kept.
        this.channelNumber = (short) (channelNumber & 0xffff);
        this.mode = AccessChannelMode.SPECIFIED;
    }

    /**
     * Constructs a <code>AccessChannel</code>.
     *
     * @param portGroup an port group.
     */
    public AccessChannel(String portGroup) {
        // Setting the port group also switches the mode to NEXT_AVAILABLE_FROM_PORT_GROUP.
        // setPortGroup does not change the mode.
        injectString(this.portGroup, portGroup);
        this.mode = AccessChannelMode.NEXT_AVAILABLE_FROM_PORT_GROUP;
    }

    /**
     * Gets the channel number.
     *
     * @return the channel number.
     */
    public int getChannelNumber() {
        // Masked so a channel above 32767 comes back positive instead of sign-extended.
        return channelNumber & 0xffff;
    }

    /**
     * Sets the channel number.
     *
     * @param channelNumber a channel number.
     */
    public void setChannelNumber(int channelNumber) {
        // Leaves mode unchanged. The number is printed by toString only while mode is SPECIFIED.
        this.channelNumber = (short) (channelNumber & 0xffff);
    }

    /**
     * Gets the mode.
     *
     * @return the mode.
     */
    public AccessChannelMode getMode() {
        return mode;
    }

    /**
     * Sets the mode.
     *
     * @param mode a mode.
     * @throws NullPointerException if mode equals null.
     */
    public void setMode(AccessChannelMode mode) {
        if (mode == null) {
            throw new NullPointerException("Mode is null");
        }
        this.mode = mode;
    }

    /**
     * Gets the port group.
     *
     * @return the port group.
     */
    public String getPortGroup() {
        return extractString(portGroup);
    }

    /**
     * Sets the port group.
     *
     * @param portGroup a port group.
     */
    public void setPortGroup(String portGroup) {
        injectString(this.portGroup, portGroup);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccessChannel that = (AccessChannel) o;

        // All three fields are compared whatever the mode. A stale channelNumber under
        // NEXT_AVAILABLE still makes two messages unequal. rfu is ignored.
        if (channelNumber != that.channelNumber) return false;
        if (mode != that.mode) return false;
        if (!Arrays.equals(portGroup, that.portGroup)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        result = (int) channelNumber;
        result = 31 * result + mode.hashCode();
        result = 31 * result + Arrays.hashCode(portGroup);
        return result;
    }

    @Override
    public String toString() {
        StringBuffer buf;
        buf = new StringBuffer("AccessChannel");
        buf.append('[');
        buf.append("accessChannelMode = ");
        buf.append(mode);
        // Shows only the field that the current mode uses.
        switch (mode) {
            case SPECIFIED:
                buf.append(", ");
                buf.append("channelNumber = ");
                buf.append(this.channelNumber);
                break;
            case NEXT_AVAILABLE_FROM_PORT_GROUP:
                buf.append(", ");
                buf.append("portGroup = ");
                buf.append(extractString(this.portGroup));
                break;
            default:
                break;
        }
        buf.append(']');

        return buf.toString();
    }

    public int getModApiType() {
        return MESSAGE;
    }

    /**
     * The order channel, mode, portGroup, rfu must match writeModApi.
     */
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        this.channelNumber = in.readShort();
        // The mode travels as a short code. toInt and valueOf must stay inverse to each other.
        this.mode = AccessChannelMode.valueOf(in.readShort());
        in.readArray(this.portGroup);
        in.readArray(this.rfu);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(this.channelNumber);
        out.writeShort(this.mode.toInt());
        out.writeArray(this.portGroup);
        out.writeArray(this.rfu);
    }
}
