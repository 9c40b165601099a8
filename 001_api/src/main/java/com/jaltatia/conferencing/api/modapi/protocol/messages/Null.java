/*
 * An empty response message whose read and write consume and produce no bytes, so only its type
 * code marks it; every instance compares equal and hashes alike.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * The empty message, type 0.
 */
public class Null extends AbstractResponse {

    public static final short MESSAGE = Constants.MODAPI_MSG_NULL;

    public Null() {
    }

    @Override
    public boolean equals(Object o) {
        // All instances are equal, since the message has no fields.
        return o instanceof Null;
    }

    @Override
    public int hashCode() {
        // Equal objects must share a hash, and the class hash gives every Null the same value.
        return getClass().hashCode();
    }

    @Override
    public String toString() {
        return "<Null>" + " [Modapi message - " + MESSAGE + "]";
    }

    @Override
    public int getModApiType() {
        return MESSAGE;
    }

    /**
     * With no fields, nothing is taken from the input at any protocol version.
     */
    @Override
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
    }

    @Override
    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
    }
}
