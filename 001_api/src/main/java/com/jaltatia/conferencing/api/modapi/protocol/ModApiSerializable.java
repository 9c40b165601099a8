/*
 * The contract for a ModAPI message: a numeric wire type, plus reading and writing its body for a
 * given protocol version.
 */
package com.jaltatia.conferencing.api.modapi.protocol;

import java.io.IOException;

public interface ModApiSerializable {
    int getModApiType();

    void readModApi(ModApiInput is, ProtocolVersion messageVersion)
            throws IOException;

    void writeModApi(final ModApiOutput os, final ProtocolVersion messageVersion)
            throws IOException;
}
