/*
 * Abstract connection-specific pool that reports its name, its default and special flags, and
 * whether an operator's authentication permits its use.
 */
package com.jaltatia.conferencing.api.acp.control;

public abstract class MediaResourcePool extends AbstractConnectionSpecificResource {
    public abstract String getName();

    public abstract boolean isPermitted(final CPAuthentication operator);

    public abstract boolean isDefault();

    public abstract boolean isSpecialResource();
}
