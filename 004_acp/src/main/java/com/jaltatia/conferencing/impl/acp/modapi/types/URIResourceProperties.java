package com.jaltatia.conferencing.impl.acp.modapi.types;

/**
 ************************************************************************************************
 * Allows the storage of URL resource data for URLFactory
 */
public class URIResourceProperties {

    /**
     * uriPrefix for a particular resource uses encodings of the following format:
     * 
     * %host% = the hostname of the bridge %location% = the physical location of the resource
     * %protocol% = the protocol
     * 
     * For example: modapi://%host%/rec/%location% will produce modapi://<bridge>/rec/cdr
     */
    private String uriPrefix = "";

    /**
     * physicalLocation is the physical location of a resource, eg 'cdr' for 'the directory on the
     * bridge denoted as CDR'
     */
    private String physicalLocation = "";

    /**
     ********************************************************************************************
     * Stores the properties needed to create and interpret URLs for a particular resource.
     * 
     * @param uriPrefix
     *            see {@link #getUriPrefix()}
     * @param physicalLocation
     *            see {@link #getPhysicalLocation()}
     *********************************************************************************************
     */
    public URIResourceProperties(String uriPrefix, String physicalLocation) {
        // A null prefix also discards the location, leaving both empty. An empty prefix expands to
        // "" and so matches any URI during prefix lookup.
        if (uriPrefix != null) {
            this.uriPrefix = uriPrefix;
            // The location is stored as given, null included, whenever the prefix is non-null.
            this.physicalLocation = physicalLocation;
        } else {
            this.uriPrefix = "";
            this.physicalLocation = "";
        }
    }

    /**
     ********************************************************************************************
     * @return the uriPrefix
     *********************************************************************************************
     */
    public String getUriPrefix() {
        return this.uriPrefix;
    }

    /**
     ********************************************************************************************
     * @return the physicalLocation
     *********************************************************************************************
     */
    public String getPhysicalLocation() {
        return this.physicalLocation;
    }
}
