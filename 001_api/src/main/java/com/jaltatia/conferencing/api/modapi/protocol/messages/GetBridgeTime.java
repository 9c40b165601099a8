/*
 * A command with no fields whose whole identity is its type code: reading and writing touch no
 * bytes, and equality, hashing and toString rest only on the class and that code.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * Asks for the bridge's clock; the reply is a BridgeTime.
 */
public class GetBridgeTime extends AbstractCommand {

    public static final short MESSAGE = Constants.MODAPI_MSG_GETTIME;

    public GetBridgeTime() {
    }

    @Override
    public boolean equals(Object o) {
        // All instances are equal, since the message has no fields.
        return o instanceof GetBridgeTime;
    }

    @Override
    public int hashCode() {
        // Hashing the class gives every instance the same value, which matches equals treating
        // them all as one.
        return getClass().hashCode();
    }

    @Override
    public String toString() {
        return "<GetBridgeTime>" + " [Modapi message - " + MESSAGE + "]";
    }

    @Override
    public int getModApiType() {
        return MESSAGE;
    }

    /**
     * Nothing follows the type code, so the input is left where it is, whatever the version.
     */
    @Override
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
    }

    @Override
    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
    }
}
