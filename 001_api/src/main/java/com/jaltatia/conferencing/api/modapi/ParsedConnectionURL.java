package com.jaltatia.conferencing.api.modapi;

import java.net.MalformedURLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ParsedConnectionURL is designed as an immutable object, implementing value-based
 * equality to collapse instances possibly duplicated by different representations,
 * representing a parsed MODAPI connection URL.
 */
final class ParsedConnectionURL {
    /**
     * Secure connections use the SSL command and TCP event defaults. UDP has only one default, and
     * it is the same number as the plain TCP default.
     */
    private static final int DEFAULT_COMMAND_PORT            = 20002;
    private static final int DEFAULT_SSL_COMMAND_PORT        = 20004;
    private static final int DEFAULT_UDP_EVENT_PORT          = 20008;
    private static final int DEFAULT_SSL_TCP_EVENT_PORT      = 20010;
    private static final int DEFAULT_TCP_EVENT_PORT          = 20008;

    /**
     * Only "modapi" is plain; "smodapi" and "modapis" both set secure.
     */
    private static final String PROTOCOLS = "(modapi|smodapi|modapis)";
    /**
     * The host stops at the first ':', ';' or '/'.
     */
    private static final String HOST_ADDRESS = "([^\\:;/]+)";
    private static final String COMMAND_PORT = "(?:\\:([0-9]+))?";
    private static final String REGEX = PROTOCOLS + "\\:(?://)?" +
        HOST_ADDRESS + COMMAND_PORT + "(\\;nat=on(?:;tcp=([0-9]+)(?:;udp=([0-9]+))?)?)?(?:;oper=([0-9]+))?";

    ParsedConnectionURL(String urlString) throws MalformedURLException {
        Pattern URL_PATTERN = Pattern.compile(REGEX);
        Matcher matcher = URL_PATTERN.matcher(urlString);
        // matches() must cover the whole input, so any trailing text throws.
        if (!matcher.matches()) {
            throw new MalformedURLException();
        }

        // smodapi, modapi etc
        secure = !"modapi".equals(matcher.group(1));

        // hostAddress
        hostAddress = matcher.group(2);

        // commandPort
        String commandPortStr = matcher.group(3);
        if (commandPortStr != null) {
            // There is no range check. Digits beyond the int range throw NumberFormatException
            // rather than MalformedURLException.
            commandPort = Integer.parseInt(commandPortStr);
        } else {
            commandPort = (secure) ? DEFAULT_SSL_COMMAND_PORT : DEFAULT_COMMAND_PORT;
        }

        // traversingNAT
        traversingNAT = (matcher.group(4) != null);

        // tcp + udp ports
        if (traversingNAT) {
            String tcpStr = matcher.group(5);
            String udpStr = matcher.group(6);

            // The TCP port, (auto-default or parsed).
            if (tcpStr != null) {
                tcpEventPort = Integer.parseInt(tcpStr);
            } else {
                tcpEventPort = (secure) ? DEFAULT_SSL_TCP_EVENT_PORT : DEFAULT_TCP_EVENT_PORT;
            }

            // The UDP port, (auto-default or parsed).
            if (udpStr != null) {
                udpEventPort = Integer.parseInt(udpStr);
            } else {
                udpEventPort = DEFAULT_UDP_EVENT_PORT;
            }
        } 
        else { // when not traversing NAT, the event ports use the defaults
            // Groups 5 and 6 can only match inside group 4, so without NAT the defaults are the
            // only choice.
            tcpEventPort = (secure) ? DEFAULT_SSL_TCP_EVENT_PORT : DEFAULT_TCP_EVENT_PORT;
            udpEventPort = DEFAULT_UDP_EVENT_PORT;
        }
        // Slot (oper specific)
        String operStr = matcher.group(7);
        if (operStr != null) {
        	oper = Integer.parseInt(operStr);
        } else {
        	// 0 means no oper was given, and toUrl omits it. ";oper=0" therefore comes back out
        	// with no oper clause.
        	oper = 0; //default
        }

    }

    /**
     * Event ports follow the secure defaults and oper is 0.
     */
    ParsedConnectionURL(boolean secure, String hostAddress, int commandPort, boolean traversingNAT) {
        this.secure = secure;
        this.hostAddress = hostAddress;
        this.commandPort = commandPort;
        this.traversingNAT = traversingNAT;

        // the event ports use the defaults
        tcpEventPort = (this.secure) ? DEFAULT_SSL_TCP_EVENT_PORT : DEFAULT_TCP_EVENT_PORT;
        udpEventPort = DEFAULT_UDP_EVENT_PORT;
        this.oper = 0;
    }

    /**
     * The event ports are taken as given, not defaulted.
     */
    ParsedConnectionURL(boolean secure, String hostAddress, int commandPort, boolean traversingNAT,
                                int tcpEventPort, int udpEventPort)
    {
        this.secure = secure;
        this.hostAddress = hostAddress;
        this.commandPort = commandPort;
        this.tcpEventPort = tcpEventPort;
        this.udpEventPort = udpEventPort;
        this.traversingNAT = traversingNAT;
        this.oper = 0;
    }

    int getCommandPort() {
        return commandPort;
    }

    String getHostAddress() {
        return hostAddress;
    }

    public int getTcpEventPort() {
        return tcpEventPort;
    }

    public int getUdpEventPort() {
        return udpEventPort;
    }

    boolean isSecure() {
        return secure;
    }

    boolean isTraversingNAT() {
        return traversingNAT;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ParsedConnectionURL that = (ParsedConnectionURL) o;

        if (commandPort != that.commandPort) return false;
        if (secure != that.secure) return false;
        if (tcpEventPort != that.tcpEventPort) return false;
        if (traversingNAT != that.traversingNAT) return false;
        if (udpEventPort != that.udpEventPort) return false;
        // hostAddress may be null only through the direct constructors, and two null hosts compare
        // equal.
        if (hostAddress != null ? !hostAddress.equals(that.hostAddress) : that.hostAddress != null) return false;
        if (oper != that.oper) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // oper is left out, which keeps the contract: objects that are equal still hash alike.
        int result = (secure ? 1 : 0);
        result = 31 * result + (hostAddress != null ? hostAddress.hashCode() : 0);
        result = 31 * result + commandPort;
        result = 31 * result + tcpEventPort;
        result = 31 * result + udpEventPort;
        result = 31 * result + (traversingNAT? 1: 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer("ParsedConnectionURL");
        buf.append('[');
        buf.append(toUrl());
        buf.append(']');
        return buf.toString();
    }

    public String toUrl() {
        StringBuffer buf = new StringBuffer();
        buf.append(secure? "smodapi://": "modapi://");
        buf.append(hostAddress);
        buf.append(":");
        buf.append(commandPort);
        // Both event ports are written even when they were defaulted.
        if (traversingNAT) {
            buf.append(";nat=on");
            buf.append(";tcp=");
            buf.append(tcpEventPort);
            buf.append(";udp=");
            buf.append(udpEventPort);
        }
        if (oper !=0) {
        	buf.append(";oper=");
        	buf.append(oper);
        }
        return buf.toString();
    }
    public int getOper() {
        return oper;
    }


    private final boolean secure;
    private final String hostAddress;
    private final int commandPort;
    private final int tcpEventPort;
    private final int udpEventPort;
    private final boolean traversingNAT;
    private final int oper;
}
