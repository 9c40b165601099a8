/*
 * Builds and parses the type-37 command that changes chosen flags of one channel and leaves the
 * rest alone. Each ChannelFlag is three-state: its mask bit in selection says whether the command
 * touches that flag, and the same bit in values gives the new setting. setValue and getValue keep
 * the two masks in step, and readModApi and writeModApi move them in one fixed order.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.api.modapi.protocol.types.ChannelFlag;

import java.io.IOException;

public class SetChannelFlags extends AbstractCommand {
    public static final short MESSAGE = 37;

    /**
     * Kept as a signed short. getChannelNumber masks it with 0xffff, so 65535 reads back as 65535,
     * while toString prints the raw value -1.
     */
    private short channelNumber;
    private short values;
    private short selection;
    private final byte[] rfu = new byte[6];


    public SetChannelFlags() {
    }

    public SetChannelFlags(int channelNumber) {
        this.channelNumber = (short) channelNumber;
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

        SetChannelFlags that = (SetChannelFlags) o;

        // Only the channel and the two masks decide equality, and the rfu bytes are ignored.
        // hashCode uses channelNumber alone, which equal objects always share.
        if (channelNumber != that.channelNumber) return false;
        if (selection != that.selection) return false;
        if (values != that.values) return false;

        return true;
    }

    public int hashCode() {
        return (int) channelNumber;
    }
    
    @Override
    public String toString(){
    	StringBuffer buf = new StringBuffer("SetChannelFlags");
    	buf.append('[');
    	buf.append("channelNumber = "); buf.append(channelNumber);
    	// toHexString widens the short first, so a mask with its top bit set, such as 0x8000,
    	// prints as ffff8000.
    	buf.append(", selection = "); buf.append(Integer.toHexString(selection));
    	buf.append(", values = "); buf.append(Integer.toHexString(values));

    	for (ChannelFlag flag : ChannelFlag.values()) {
    		buf.append(", ");
    		buf.append(flag);
    		buf.append(" = ");
    		buf.append(getValue(flag));
    	}
    	
    	buf.append(']');		
		return buf.toString();
    }

    public int getModApiType() {
        return MESSAGE;
    }

    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        // The wire order is channel, values, selection, then the rfu bytes, and writeModApi must
        // match it.
        channelNumber = in.readShort();
        values = in.readShort();
        selection = in.readShort();
        in.readArray(rfu);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(channelNumber);
        out.writeShort(values);
        out.writeShort(selection);
        out.writeArray(rfu);
    }

    public void setValue(ChannelFlag flag, Boolean value) {
        if (value == null) {
            // Clearing only the selection bit makes getValue return null. The stale values bit
            // stays but is never read while the selection bit is clear.
            selection &= ~flag.toInt();
        } else {
            // Example with a flag whose toInt() is 4: setValue(f, false) ORs 4 into selection and
            // clears 4 in values, so getValue(f) returns FALSE.
            selection |= flag.toInt();
            if (value) {
                values |= flag.toInt();
            } else {
                values &= ~flag.toInt();
            }
        }
    }

    public Boolean getValue(ChannelFlag flag) {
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
