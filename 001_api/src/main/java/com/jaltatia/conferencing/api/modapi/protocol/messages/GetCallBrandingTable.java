package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * Asks for the call branding table: Status messages ended by a CommandAck, or a lone CommandAck when there is none.
 */
public class GetCallBrandingTable extends AbstractCommand {

    public static final short MESSAGE = Constants.OPAPI_MSG_GETCBTABLE;

    public GetCallBrandingTable() {
    }

    @Override
    public boolean equals(Object o) {
        // All instances are equal, since the message has no fields.
        return o instanceof GetCallBrandingTable;
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    @Override
    public String toString() {
        return "<GetCallBrandingTable>" + " [Modapi message - " + MESSAGE + "]";
    }

    @Override
    public int getModApiType() {
        return MESSAGE;
    }

    /**
     * The message has no body, so nothing is read or written beyond its type.
     */
    @Override
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
    }

    @Override
    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
    }
}
