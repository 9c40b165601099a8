/*
 * Builds and parses the type-67 command that turns one kind of help request on or off for a
 * channel. The wire order is the channel short, a byte for the help type, an enabled byte, then
 * four rfu bytes. All three constructors go through the same setters, so the null check on the
 * help type holds from construction onward.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.api.modapi.protocol.types.HelpRequestType;

import java.io.IOException;

public class SetHelpRequestState extends AbstractCommand {
    public static final short MESSAGE = 67;

    private short channelNumber;
    private HelpRequestType helpType;
    private byte enabled;
    private final byte[] rfu = new byte[4];


    public SetHelpRequestState() {
        // The defaults are channel 0, CONFERENCE_HELP and enabled.
        this(0, HelpRequestType.CONFERENCE_HELP, true);
    }

    public SetHelpRequestState(int channelNumber, boolean enabled) {
        this(channelNumber, HelpRequestType.CONFERENCE_HELP, enabled);
    }

    public SetHelpRequestState(int channelNumber, HelpRequestType helpType, boolean enabled) {
        setChannelNumber(channelNumber);
        setHelpType(helpType);
        setEnabled(enabled);
    }

    public int getChannelNumber() {
        return (channelNumber & 0xffff);
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = (short) channelNumber;
    }

    public HelpRequestType getHelpType() {
        return helpType;
    }

    public void setHelpType(HelpRequestType helpType) {
        // Rejecting null here keeps writeModApi's helpType.toInt() call from failing later.
        if (helpType == null)
            throw new NullPointerException();
        this.helpType = helpType;
    }

    public boolean isEnabled() {
        // Any nonzero byte counts as enabled, whether from setEnabled (which stores 1) or from a
        // value read by readModApi.
        return (enabled != 0);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = (byte) (enabled ? 1 : 0);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SetHelpRequestState that = (SetHelpRequestState) o;

        if (channelNumber != that.channelNumber) return false;
        if (enabled != that.enabled) return false;
        if (helpType != that.helpType) return false;

        return true;
    }

    public int hashCode() {
        // Only the channel is hashed, which stays consistent because equals requires equal channel
        // numbers.
        return (int) channelNumber;
    }
    
    @Override
    public String toString(){
    	StringBuffer buf = new StringBuffer("SetHelpRequestState");
    	buf.append('[');
    	buf.append("channelNumber = "); buf.append(channelNumber); buf.append(", ");
    	buf.append("helpType = "); buf.append(helpType);
    	buf.append(']');		
		return buf.toString();
    }

    public int getModApiType() {
        return MESSAGE;
    }

    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        channelNumber = in.readShort();
        // The help type arrives as a byte and is turned back into a HelpRequestType with valueOf.
        // writeModApi sends it as (byte) toInt().
        helpType = HelpRequestType.valueOf(in.readByte());
        enabled = in.readByte();
        in.readArray(rfu);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(channelNumber);
        out.writeByte((byte) helpType.toInt());
        out.writeByte(enabled);
        out.writeArray(rfu);
    }


}
