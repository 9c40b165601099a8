/*
 * Maps the two network transports to codes: PSTN is 0 and VOIP is 1.
 */
package com.jaltatia.conferencing.api.modapi.protocol.types;

public enum NetworkTransport {
    PSTN( 0 ),
    VOIP( 1 );

    private int type;    
    
    private NetworkTransport( int type )  {
        this.type = type;
    }
    
    public int toInt() {
        return type;
    }
    
    public static NetworkTransport valueOf( int value )
    {
        for( NetworkTransport v : values() )
        {
            if( v.type == value )
            {
                return v;
            }
        }
        // Any code other than 0 or 1, such as 2, fails here.
        throw new IllegalArgumentException( "Unknown type" );
    }       
}
