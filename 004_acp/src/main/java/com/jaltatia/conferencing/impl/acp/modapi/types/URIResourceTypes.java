package com.jaltatia.conferencing.impl.acp.modapi.types;

/**
 ************************************************************************************************
 * Describes the types of resources that URLFactory knows about for a particular bridge
 */
public enum URIResourceTypes {
    /** Used by the ONBRIDGE access API, to directly manipulate a file on the bridge */
    ONBRIDGE_RECORDING,

    /** Used by the OFFBRIDGE access API */
    OFFBRIDGE_RECORDING,

    /** Used when creating a VoIP or analog recording */
    ANALOG_RECORDING,
    
    /** Used with the ANNUNCIATOR API */
    ANNUN_MSGS,
    
    /** Used with the CALLLIST API */
    CALL_LIST,
    
    /** Used when talking to SIP receiver over SIP RTP (mostly for conferences) */
    OUTBOUND_MEDIA_RESOURCE,
    
    /** Used when talking to a recording file */ 
    INBOUND_MEDIA_RESOURCE
}
