/*
 * Connection-specific resource identified by a name and an external id.
 */
package com.jaltatia.conferencing.api.acp.control;

public abstract class MessageSet extends AbstractConnectionSpecificResource {
    public abstract String getName();

    public abstract String getExternalId();
}
