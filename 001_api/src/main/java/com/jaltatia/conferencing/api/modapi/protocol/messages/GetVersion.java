/*
 * The command that settles the protocol version; with no body, it encodes the same way before and
 * after a version is agreed.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * Asks for the protocol version; the reply is a Version.
 */
public class GetVersion extends AbstractCommand {

    /**
     * getModApiType returns this fixed code for every instance.
     */
    public static final short MESSAGE = Constants.MODAPI_MSG_GETVERSION;

    public GetVersion() {
    }

    @Override
    public boolean equals(Object o) {
        // All instances are equal, since the message has no fields.
        return o instanceof GetVersion;
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    @Override
    public String toString() {
        return "<GetVersion>" + " [Modapi message - " + MESSAGE + "]";
    }

    @Override
    public int getModApiType() {
        return MESSAGE;
    }

    @Override
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
    }

    /**
     * Writing nothing at every version lets this message go out while the streams still run at
     * ProtocolVersion.DEFAULT, before any version is agreed.
     */
    @Override
    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
    }
}
