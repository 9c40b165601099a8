/*
 * Builds and parses the type-36 command that changes chosen flags of one conference. It uses the
 * same three-state scheme as the channel-flag command: a ConferenceFlag's bit in selection marks
 * it as touched, and the same bit in values holds its new setting. A musicSource byte is also
 * carried, and readModApi and writeModApi move all fields in one fixed order.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.api.modapi.protocol.types.ConferenceFlag;

import java.io.IOException;

/**
 * Message used to set values for a particular Conference
 */
public class SetConferenceFlags extends AbstractCommand {
    public static final short MESSAGE = 36;

    /**
     * The constructor's conferenceNumber argument is stored here, and toString labels this field
     * conferenceNumber.
     */
    private short channelNumber;
    private short values;
    private short selection;
    /**
     * This private field is assigned only in readModApi, so an instance that was not read from
     * input writes 0.
     */
    private byte musicSource;
    private final byte[] rfu = new byte[5];


    public SetConferenceFlags() {
    }

    public SetConferenceFlags(int conferenceNumber) {
        this.channelNumber = (short) conferenceNumber;
    }

    public int getChannelNumber() {
        return (channelNumber & 0xffff);
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = (short) channelNumber;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SetConferenceFlags that = (SetConferenceFlags) o;

        // musicSource takes part in equality, but the rfu bytes do not. hashCode uses only this
        // field, which equal objects share.
        if (channelNumber != that.channelNumber) return false;
        if (musicSource != that.musicSource) return false;
        if (selection != that.selection) return false;
        if (values != that.values) return false;

        return true;
    }

    public int hashCode() {
        return (int) channelNumber;
    }
    
    @Override
    public String toString(){
    	StringBuffer buf = new StringBuffer("SetConferenceFlags");
    	buf.append('[');
    	buf.append("conferenceNumber = "); buf.append(channelNumber);
    	buf.append(", selection = "); buf.append(Integer.toHexString(selection));
    	buf.append(", values = "); buf.append(Integer.toHexString(values));

    	for (ConferenceFlag flag : ConferenceFlag.values()) {
    		buf.append(", ");
    		buf.append(flag);
    		buf.append(" = ");
    		buf.append(getValue(flag));
    	}
    	buf.append(", "); buf.append("musicSource = "); buf.append(musicSource);
    	
    	buf.append(']');		
		return buf.toString();
    }
    
    public int getModApiType() {
        return MESSAGE;
    }

    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        // The wire order is number, values, selection, musicSource, then five rfu bytes, and
        // writeModApi must match it.
        channelNumber = in.readShort();
        values = in.readShort();
        selection = in.readShort();
        musicSource = in.readByte();
        in.readArray(rfu);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(channelNumber);
        out.writeShort(values);
        out.writeShort(selection);
        out.writeByte(musicSource);
        out.writeArray(rfu);
    }

    public void setValue(ConferenceFlag flag, Boolean value) {
        // With null, the flag's selection bit is cleared and its old values bit is left in place.
        // getValue ignores that bit until the flag is selected again.
        if (value == null) {
            selection &= ~flag.toInt();
        } else {
            selection |= flag.toInt();
            if (value) {
                values |= flag.toInt();
            } else {
                values &= ~flag.toInt();
            }
        }
    }

    public Boolean getValue(ConferenceFlag flag) {
        // Example with a flag whose toInt() is 2: if selection holds 2 and values does not, the
        // result is FALSE. If selection lacks 2, the result is null whatever values holds.
        if (0 == (selection & flag.toInt())) {
            return null;
        } else {
            if (0 == (values & flag.toInt())) {
                return Boolean.FALSE;
            } else {
                return Boolean.TRUE;
            }
        }
    }
}
