/*
 * Conferencing object whose name and active flag are read from its property map under the NAME and
 * ACTIVE keys.
 */
package com.jaltatia.conferencing.api.acp.control;

public abstract class MediaSource extends AbstractConferencingObject<MediaSource> {
    public static final String NAME = ConferencingProvider.constant("name");

    public final String getName() { return (String)getPropertyValue( NAME ); }

    public static final String ACTIVE = ConferencingProvider.constant("active");

    /**
     * Any value other than Boolean.TRUE, null included, reads as inactive.
     */
    public final boolean isActive() { return Boolean.TRUE.equals( getPropertyValue( ACTIVE ) ); }
}
