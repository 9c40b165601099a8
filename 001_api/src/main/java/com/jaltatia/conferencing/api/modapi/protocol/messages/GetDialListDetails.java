/*
 * Request for the details of one named dial list, message type 225. The payload is a 9-byte name
 * buffer followed by 7 reserved bytes. The name lives only in its buffer: the constructor and
 * setter write it through injectString, and the getter and toString read it through extractString.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;
import java.util.Arrays;

public class GetDialListDetails extends AbstractCommand{
    /**
     * Fixed at 9 bytes; it is final, so setters fill it in place and the wire size never changes.
     */
    private final byte[] dialListName = new byte[9];
    private final byte[] rfu = new byte[7];
    public static final short MESSAGE = 225;
    
    public GetDialListDetails() {}
    
    public GetDialListDetails(String dialListName) {
        injectString(this.dialListName, dialListName);
    }
    
    public String getDialListName() {
        return extractString(dialListName);
    }
    
    public void setDialListName(String dialListName) {
        injectString(this.dialListName, dialListName);
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Uses instanceof, so a subclass instance with the same name bytes also counts as equal.
        if (!(o instanceof GetDialListDetails)) {
            return false;
        }
        
        final GetDialListDetails obj = (GetDialListDetails) o;   
        // Compares raw buffers, so bytes after the text take part too.
        return Arrays.equals(dialListName, obj.dialListName);
    }

    @Override
    public int hashCode() {
        // Every instance gets the same hash, which stays consistent with equals at the cost of
        // spreading nothing.
        return getClass().hashCode();
    }

    @Override
    public String toString() {  
        return "<GetDialListDetails [Name:" + extractString(dialListName) + "]> [Modapi message - " + MESSAGE + "]";
    }

    @Override
    public int getModApiType() {      
        return MESSAGE;
    }

    @Override
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        // Reads the name, then the reserved bytes, in the order writeModApi writes them.
        in.readArray(dialListName);
        in.readArray(rfu);
        
    }

    @Override
    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeArray(dialListName);
        out.writeArray(rfu);       
    }
}
