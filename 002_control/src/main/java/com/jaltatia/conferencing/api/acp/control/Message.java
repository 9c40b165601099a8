/*
 * Conferencing object that exposes its name and media URI, each read from its property map and
 * cast to String.
 */
package com.jaltatia.conferencing.api.acp.control;

public abstract class Message extends AbstractConferencingObject<Message> {
    public static final String MEDIA_URI = ConferencingProvider.constant("mediaURI");

    /**
     * The cast fails with ClassCastException if the stored value is not a String.
     */
    public final String getMediaURI() { return (String)getPropertyValue( MEDIA_URI ); }

    public static final String NAME = ConferencingProvider.constant("name");

    public final String getName() { return (String)getPropertyValue( NAME ); }

}
