/*
 * Builds and parses the command that switches debug logging on or off. Its body is a single type
 * short followed by six rfu bytes. setEnabled maps the boolean onto a type code, and isEnabled
 * maps it back.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

public class SetDebugLogging extends AbstractCommand {
    public static final short MESSAGE = 0x0007;

    private static final short MODAPI_DEBUGTYPE_OFF = 0x0000;
    private static final short MODAPI_DEBUGTYPE_STDOUT = 0x0001;
    private static final short MODAPI_DEBUGTYPE_FILE = 0x0002;

    private short type;
    private byte rfu[] = new byte[6];

    public SetDebugLogging() {
        // A new instance defaults to enabled, and so to the file type.
        this(true);
    }

    public SetDebugLogging(boolean enabled) {
        setEnabled(enabled);
    }

    public void setEnabled(boolean enabled) {
        // Enabling always picks MODAPI_DEBUGTYPE_FILE. setEnabled never chooses
        // MODAPI_DEBUGTYPE_STDOUT.
        type = (enabled ? MODAPI_DEBUGTYPE_FILE : MODAPI_DEBUGTYPE_OFF);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SetDebugLogging that = (SetDebugLogging) o;

        if (type != that.type) return false;

        return true;
    }

    public int hashCode() {
        int result = (int) type;
        return result;
    }
    
    @Override
    public String toString(){
    	StringBuffer buf = new StringBuffer("SetDebugLogging");
    	buf.append('[');
    	buf.append(isEnabled());
    	buf.append(']');		
		return buf.toString();
    }

    public boolean isEnabled() {
        // Any nonzero type counts as enabled, including a STDOUT value (0x0001) read by
        // readModApi.
        return (type != MODAPI_DEBUGTYPE_OFF);
    }

    public int getModApiType() {
        return MESSAGE;
    }

    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        type = in.readShort();
        in.readArray(rfu);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(type);
        out.writeArray(rfu);
    }

}
