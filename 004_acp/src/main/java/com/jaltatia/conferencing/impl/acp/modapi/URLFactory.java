package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.impl.acp.modapi.types.URIResourceProperties;
import com.jaltatia.conferencing.impl.acp.modapi.types.URIResourceTypes;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 ************************************************************************************************
 * Controls the creation of MODAPI bridge-specific URLs for the various Enterprise Conferencing
 * APIs.
 */
public abstract class URLFactory {

    private static final Logger LOGGER = Logger.getLogger(URLFactory.class);

    /**
     * One entry per resource type. Prefix lookups iterate this HashMap, so their order is
     * unspecified.
     */
    private final Map<URIResourceTypes, URIResourceProperties> uriTypes = new HashMap<URIResourceTypes, URIResourceProperties>();
    private final String hostName;
    private final String protocol;
    private final ConnectionImpl connection;

    /**
     * Factory method to create URI factory.
     */
    public static URLFactory getInstance(Connection conn) {
        // Every instance built through this method is an Mx51URLFactory.
        return new Mx51URLFactory(conn);
    }

    protected URLFactory(Connection conn) {
        // The connection must be a ConnectionImpl, or this cast throws ClassCastException.
        this.connection = (ConnectionImpl) conn;
        hostName = this.connection.getBridgeHostname();
        // Fixed value substituted for %protocol% in every registered prefix.
        protocol = "modapi";
    }

    /**
     * @param resourceIdentifier
     *            The name of the resource - ie the file name, SIP URI, etc
     * @param resourceType
     *            The type of resource. Used to determine the protocol etc
     * @return A well formed MODAPI URI for ACP to use.
     * @throws IllegalArgumentException
     *             If the uriResourceType is not known
     */
    public String encodeToURI(String resourceIdentifier, URIResourceTypes resourceType)
            throws IllegalArgumentException {
        URIResourceProperties uriProperties = uriTypes.get(resourceType);
        if (uriProperties != null) {
            // The identifier is appended unchanged after the expanded prefix.
            return getDereferencedURI(uriProperties) + resourceIdentifier;
        } else {
            LOGGER.log(Level.WARNING, LogMessages.URLF0001, resourceType);
            throw new IllegalArgumentException("Unsupported URI resource type - " + resourceType.toString());
        }
    }

    /**
     * Expands the %host%, %location% and %protocol% placeholders in a prefix. The same expansion
     * is used both to build URIs and to match and strip them on the way back.
     */
    private String getDereferencedURI(URIResourceProperties uriProperties) {
        String uri = uriProperties.getUriPrefix();
        if (uri.contains("%host%")) {
            uri = uri.replace("%host%", hostName);
        }
        if (uri.contains("%location%")) {
            uri = uri.replace("%location%", uriProperties.getPhysicalLocation());
        }
        if (uri.contains("%protocol%")) {
            uri = uri.replaceAll("%protocol%", protocol);
        }
        // Greedy removal of leftover placeholders. Everything from the first remaining '%' to the
        // last is dropped, so "x/%a%/y/%b%" becomes "x/".
        uri = uri.replaceAll("%.*%", "");
        return uri;
    }

    /**
     * Extracts the resource from the URI without the location.
     */
    public String extractURIResource(String resourceURI) {
        // Same as the two-argument form with the location left out.
        return extractURIResource(resourceURI, false);

    }

    /**
     * Extracts the resource from the URI, including/excluding the location.
     */
    public String extractURIResource(String resourceURI, boolean includeLocation) throws IllegalArgumentException {
        URIResourceTypes resourceType = getResourceTypeForPrefix(resourceURI);
        // Removes exactly the expanded prefix that getResourceTypeForPrefix matched.
        String tmp = resourceURI.substring(getDereferencedURI(uriTypes.get(resourceType)).length());
        // A remainder holding a '/' comes back with a leading slash and never gets the location,
        // even when includeLocation is true. An empty remainder stops at indexOf, so charAt(0) is
        // never reached and the result is "" or "location/".
        if (tmp.indexOf('/') > -1 && tmp.charAt(0) != '/') {
            return '/' + tmp;
        } else {
            return (includeLocation ? uriTypes.get(resourceType).getPhysicalLocation() + "/" : "") + tmp;
        }
    }

    /**
     * Registers a new type of URI resource that is supported by the URI factory
     * 
     * @param uriResourceType
     *            Identifies the resource (file, SIP channel etc) that the URI denotes
     * @param uriProperties
     *            Properties of the URI that will allow its creation
     */
    protected void addResourceType(URIResourceTypes uriResourceType, URIResourceProperties uriProperties) {
        // Registering the same type again replaces its earlier properties.
        uriTypes.put(uriResourceType, uriProperties);
    }

    /**
     * @param uriResourceType
     * @return the properties related to the URI resource type - null if not found
     */
    protected URIResourceProperties lookupResourceType(URIResourceTypes uriResourceType) {
        return uriTypes.get(uriResourceType);
    }

    /**
     * Returns the first type whose expanded prefix starts the URI, in map iteration order. An
     * empty prefix matches any URI. When nothing matches, IllegalArgumentException is thrown.
     */
    protected URIResourceTypes getResourceTypeForPrefix(String uriToCheck) throws IllegalArgumentException {
        for (URIResourceTypes type : uriTypes.keySet()) {
            String uriPrefix = getDereferencedURI(uriTypes.get(type));
            if (uriToCheck.startsWith(uriPrefix)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Incorrectly structured or unsupported URI - " + uriToCheck);
    }

    /**
     * Builds a regex matching the DNIS as a plain number, a tel: URI or a sip: URI on this bridge.
     * A '?' in the matcher stands for any digit.
     */
    public String newDNISRegex(String dnisMatcher) {
        // Separators are dropped first, then only the last getDnisNumDigits digits or '?' are
        // kept. With 4 digits, "555-12 34" becomes "1234".
        dnisMatcher = dnisMatcher.replaceAll("[^\\p{Nd}?]", "");
        if (dnisMatcher.length() > connection.getConfig().getDnisNumDigits()) {
            dnisMatcher = dnisMatcher.substring(dnisMatcher.length() - connection.getConfig().getDnisNumDigits());
        }
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < dnisMatcher.length(); i++) {
            char c = dnisMatcher.charAt(i);
            // Digits are kept, '?' becomes one digit wildcard, and every other character is
            // dropped.
            if (Character.isDigit(c)) {
                buf.append(c);
            } else if ('?' == c) {
                buf.append("\\d");
            }
        }
        if (connection.getConfig().isDnisShortSearch()) {
            // Short search lets any number of extra trailing digits match.
            buf.append("\\d*");
        }
        dnisMatcher = buf.toString();
        // For "12?4" on host h this gives "(12\d4)|(tel:12\d4(;.*)?)|(sip:12\d4@h(;.*)?)". The
        // host name goes in as regex text.
        return "(" + dnisMatcher + ")|(tel:"+dnisMatcher+"(;.*)?)|(sip:"+dnisMatcher+"@"+hostName+"(;.*)?)";
    }
}
