/*
 * Conferencing object for an operator that also serves as its own CPAuthentication. Its name,
 * endpoint and destination URI are read from its property map.
 */
package com.jaltatia.conferencing.api.acp.control;

public abstract class Operator
		extends AbstractConferencingObject<Operator>
		implements CPAuthentication {
    public static final String END_POINT = ConferencingProvider.constant("endPoint" );

    public final EndPoint getEndPoint() { return (EndPoint)getPropertyValue( END_POINT ); }

    /**
     * Aliases EndPoint's key, so the operator and its endpoint store the to-URI under the same
     * property name.
     */
    public static final String TO_URI = EndPoint.TO_URI;

    public static final String NAME = ConferencingProvider.constant("name");

    public final String getName() { return (String)getPropertyValue( NAME ); }

    public final String getToURI() { return (String)getPropertyValue( TO_URI ); }
}
