/*
 * Parses a sip: or sips: URI string into a user name, an oper number, a host, a port and ';'
 * parameters, and lets callers read and change those parts afterwards. The constructor does all
 * the parsing. It checks the scheme through java.net.URI and splits the scheme-specific part at
 * the first '@'. It moves a trailing 'x' plus digits from the user name into the 'oper' parameter,
 * then reads the host, an optional port and the parameters. The named parameter accessors for
 * transport, method, user, maddr, lr and oper all read and write one shared parameter map.
 */
package com.jaltatia.conferencing.api.modapi;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SIP URI implementation which allows a slot/oper to be added to the user part of the URI.
 */
class SlotModifiedSipURI {

    /**
     * Parsed form of the constructor's string, supplying the scheme, the scheme-specific part and
     * the toString text; it is assigned only in the constructor.
     */
    private URI theURIDelegate;

    private boolean isSecure = false;

    private String theHost;

    /**
     * The constructor always sets this, so it is null only after removePort.
     */
    private Integer thePort;

    /**
     * Holds both the ';' parameters and the oper value; keys are case-sensitive, as in any
     * HashMap.
     */
    private Map<String, String> theParameters = new HashMap<String, String>();

    private String theUser;

    private String theUserPassword;

    /**
     * Constructs a new SlotModifiedSipURI based on the given delgate
     * (unmodifiable) URI.
     * 
     * @param uriStr
     *            The URI which we wrap and modify
     * @throws ParseException
     */
    public SlotModifiedSipURI(String uriStr) throws ParseException {
        /* ================== setup the delegate (unmodifiable) part. */
        try {
            theURIDelegate = new URI(uriStr);
        } catch (URISyntaxException e) {
            throw new ParseException(e.getMessage(), 0);
        }
                

        if (getScheme() == null) {
            throw new ParseException("Problem parsing URI '" + uriStr + "'. It must begin with a SIP scheme, for instance sip:op1x3@xyz.com", 0);
        }
        // Any scheme beginning with sip in any case is accepted, and the next step treats one
        // ending in 's', such as sips, as secure.
        if (!getScheme().toLowerCase().startsWith("sip")) {
            throw new ParseException("Problem parsing URI " + uriStr + ". Only the SIP and SIPS URI schemes are supported", 0);
        }
        setSecure(getScheme().toLowerCase().endsWith("s"));
        
        // Default ports, replaced below if the host part names a port.
        if (isSecure()) {
            setPort(5061);
        } else {
            setPort(5060);
        }
        if (!getSchemeSpecificPart().contains("@")) {
            throw new ParseException("Problem parsing " + uriStr + ". SIP URI must contain '@', for instance " + getScheme() + ":op1x3@xyz.com",
                2);
        }
        // A limit of 2 splits only at the first '@', so any later '@' stays in the host part.
        String[] NameSlotAndAddrParms = getSchemeSpecificPart().split("@", 2);
        
        String nameAndSlot = NameSlotAndAddrParms[0];
        // The greedy match makes the last 'x' followed only by digits end the user: "op1x3" gives
        // user "op1" and oper 3, while "max" has no digit suffix and stays whole as the user.
        Pattern p = Pattern.compile("(.*)x([0-9]+)");
        Matcher m = p.matcher(nameAndSlot);
        if (m.matches()) {
            setUser(m.group(1));
            setOper(Integer.parseInt(m.group(2)));
        } else {
            setUser(nameAndSlot);
        }
        if (NameSlotAndAddrParms.length == 2) {
            String addr = null;
            String addrAndParmsStr = NameSlotAndAddrParms[1];
            // Only the first ';' separates the address from the parameters, so
            // "xyz.com:5070;transport=tcp;lr" gives address "xyz.com:5070" and parameter text
            // "transport=tcp;lr".
            String[] addrAndParams = addrAndParmsStr.split(";", 2);
            addr = addrAndParams[0];
             
            String[] hostAndPort = addr.split(":");
            setHost(hostAndPort[0]);
            if (hostAndPort.length > 1) {
                try {
                    // "xyz.com:5070" sets port 5070; a non-numeric port is reported as a
                    // ParseException at the ':' offset within the address.
                    setPort(Integer.parseInt(hostAndPort[1]));
                } catch (NumberFormatException e) {
                    throw new ParseException("Problem parsing " + addr + " as a hostName:portNumber", addr.indexOf(":"));
                }
            }
            
            if (addrAndParams.length > 1) {
                // Runs after the user part is read, so an explicit ";oper=..." overwrites an oper
                // taken from the user name.
                setParameters(addrAndParams[1]);
            }
        } else {
            throw new ParseException("Problem parsing " + uriStr + ". SIP URI must contain a host name or address after symbol '@', "
                + "for instance " + getScheme() + ":" + nameAndSlot + "@xyz.com", uriStr.indexOf('@'));
        }
        
        

    }


    /**
     * Fills the parameter map from a ';'-separated list of parameters.
     * 
     * @param paramstr
     */
    private void setParameters(String paramstr) throws ParseException  {
        // Each piece is split on '=' into name and value; a repeated name keeps its last value,
        // because the map put overwrites.
        String[] params = paramstr.split(";");
        for (String param : params) {
            String[] keyvalue = param.split("=");
            // Parameters without a value (e.g. "lr") get an empty value.
            setParameter(keyvalue[0], keyvalue.length > 1 ? keyvalue[1] : "");
        }
    }

    // ----------------SIP user (name, not slot).-----------------
    public void setUser(String username) throws ParseException {
        theUser = username;
    }

    public String getUser() {
        return theUser;
    }

    // -------------- User Password ----------------

    public void setUserPassword(String value) {
        theUserPassword = value;
    }

    public String getUserPassword() {
        return theUserPassword;
    }

    // -----------------secure (sips)----------------

    public boolean isSecure() {
        return isSecure;
    }

    public void setSecure(boolean b) {
        isSecure = b;
    }

    // -----------------host

    public void setHost(String s) {
       
        theHost = s;
    }

    public String getHost() {
        return theHost;
    }

    // -----------------port

    public void setPort(int i) {
        thePort = i;
    }

    /**
     * Falls back to the scheme's default port only after removePort has cleared the stored one.
     */
    public int getPort() {
        if (thePort != null) {
            return thePort;
        } else {
            return isSecure() ? 5061 : 5060;
        }
    }

    public void removePort() {
        thePort = null;
    }

    // -----------------scheme

    public String getScheme() {
        return theURIDelegate.getScheme();
    }

    public boolean isSipURI() {
        return true;
    }

    public String getSchemeSpecificPart() {
        return theURIDelegate.getSchemeSpecificPart();
    }

    // ----------------parameters
    public boolean hasParameter(String parameterName) {
        return theParameters.containsKey(parameterName);
    }

    public String getParameter(String param) {
        return theParameters.get(param);
    }

    public void setParameter(String param, String value) {
        theParameters.put(param, value);
    }

    public Iterator getParameterNames() {
        return theParameters.keySet().iterator();
    }

    public void removeParameter(String param) {
        theParameters.remove(param);
    }

    // ------------transport param
    public String getTransportParam() {
        return getParameter("transport");
    }

    public void setTransportParam(String value) {
        setParameter("transport", value);
    }

    // --------------- method param
    public String getMethodParam() {
        return getParameter("method");
    }

    public void setMethodParam(String value) {
        setParameter("method", value);
    }

    // -----------------user param
    public void setUserParam(String value) {
        setParameter("user", value);
    }

    public String getUserParam() {
        return getParameter("user");
    }

    // -------------------maddr param
    public String getMAddrParam() {
        return getParameter("maddr");
    }

    public void setMAddrParam(String value) {
        setParameter("maddr", value);
    }

    // -----------------loose routing parameter
    public boolean hasLrParam() {
        return hasParameter("lr");
    }

    /**
     * Loose routing is a flag parameter, so being present with an empty value marks it, and
     * hasLrParam tests only presence.
     */
    public void setLrParam() {
        setParameter("lr", "");
    }

    // ---------------oper (slot) parameter

    public void setOper(int val) {
        // Stored as decimal text in the shared map, replacing any earlier oper.
        setParameter("oper", String.valueOf(val));
    }
    
    public Integer getOper() {
        String resultStr = getParameter("oper");
        if (resultStr != null) {
            // Integer.decode also accepts 0x, # and leading-zero octal forms, so a parsed
            // ";oper=010" reads back as 8.
            return Integer.decode(getParameter("oper"));
        } else {
            return null;
        }
    }

    /**
     * Returns the SIP URI as a string.
     */

    @Override
    public String toString() {
        // Returns the constructor's original text, so host, port, user and parameter changes made
        // through the setters do not appear in it.
        return theURIDelegate.toString();
    }
}
