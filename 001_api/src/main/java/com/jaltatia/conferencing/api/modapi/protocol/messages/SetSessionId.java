/*
 * Builds and parses the type-0x0046 message that carries one int session id. Unlike the commands
 * in this package, it extends AbstractResponse. Its body is the id alone, with no rfu padding, and
 * equals and hashCode both rest on that id.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

public class SetSessionId extends AbstractResponse {
    public static final short MESSAGE = 0x0046;

    private int sessionId;

    public SetSessionId() {
    }

    public SetSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SetSessionId setSessionId = (SetSessionId) o;

        if (sessionId != setSessionId.sessionId) return false;

        return true;
    }

    public int hashCode() {
        // The id itself serves as the hash, since equals compares nothing else.
        return sessionId;
    }
    
    @Override
    public String toString(){
    	StringBuffer buf = new StringBuffer("SetSessionId");
    	buf.append('[');
    	buf.append(sessionId);
    	buf.append(']');		
		return buf.toString();
    }

    public int getModApiType() {
        return MESSAGE;
    }

    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        // readModApi and writeModApi each move exactly one int, so the id is the message's entire
        // body.
        sessionId = in.readInt();
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeInt(sessionId);
    }
}
