package com.jaltatia.conferencing.api.modapi.protocol;

/**
 * Implemented by objects that carry a protocol version.
 */
public interface ProtocolVersionProvider
{
    /**
     * Sets the protocol version on the object.
     *
     * @param version version of the protocol.
     */
    void setVersion(ProtocolVersion version);

    /**
     * Gets the protocol version set on the object.
     *
     * @return version of the protocol set on the object.
     */
    ProtocolVersion getVersion();
}
