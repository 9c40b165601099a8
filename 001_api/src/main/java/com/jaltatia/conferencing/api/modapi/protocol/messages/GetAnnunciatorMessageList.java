/*
 * Request for the annunciator message list, message type 221. Its payload is two 16-bit bounds and
 * 76 reserved bytes. writeModApi always sends the full range from 0 to 65535, and readModApi skips
 * the two bounds it reads.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

public class GetAnnunciatorMessageList extends AbstractCommand {
    public static final short MESSAGE = 221;
    private final short firstMessage = 0;
    /**
     * Declared as a char because 65535 does not fit in a short; it is the upper bound of the
     * requested range.
     */
    private final char lastMessage = 65535;
    private final byte[] rfu = new byte[76];
    
    public GetAnnunciatorMessageList() {     
    }
    
    @Override
    public boolean equals(Object o) {        
        // Only the same instance is equal, which agrees with the hash taken from the class.
        return this == o;
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    @Override
    public String toString() {      
        return "<GetAnnunciatorMessageList>" + " [Modapi message - " + MESSAGE + "]";
    }

    @Override
    public int getModApiType() {     
        return MESSAGE;
    }

    @Override
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        // first and last message values are read and discarded
        in.readShort();
        // Both values are dropped, so writeModApi still sends the fixed 0 and 65535 bounds.
        in.readShort();
        
        // then read the rfu
        in.readArray(rfu);
    }

    @Override
    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(firstMessage);
        
        out.writeShort(lastMessage);
        
        out.writeArray(rfu);
    }
}
