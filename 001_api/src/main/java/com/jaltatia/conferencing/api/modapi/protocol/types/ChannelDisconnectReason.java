/*
 * Lists the reasons an end point can be disconnected, pairing each with an integer code and a
 * readable description. toInt encodes a reason, valueOf(int) decodes a code, and getDescription
 * supplies the text. The codes run without gaps from 0 to 26, so every int in that range decodes
 * and any other value fails.
 */
package com.jaltatia.conferencing.api.modapi.protocol.types;

/**
 * Enum defining the End Point Disconnect reasons.
 */
public enum ChannelDisconnectReason {
    /**
     * Code 0 is the fallback reason, separate from SYSTEM_OTHER, whose code is 12.
     */
    UNKNOWN( 0,"Unknown"),
    NETWORK_INDICATED(1, "The end-point has disconnected on the far end"),
    OPERATOR_HANGUP(2, "The end-point has been disconnected on the near end by an operator"),
    INVALID_SECURITY_CODE(3, "The end-point has been disconnected due to entering an invalid security code on all attempts"),
    SECURITY_CODE_TIMEOUT(4, "The end-point has been disconnected due to a failure in entering the security code in the time period alloted"),
    CONFERENCE_SECURED(5, "The end-point has been disconnected due to the conference being secured."),
    INVALID_TIME(6, "The end-point has been disconnected due to an attempt to enter a conference at the wrong time of day (prior to start of the conference, or after the conference has concluded)"),
    MAX_LINES_IN_CONFERENCE(7, "The end-point has been disconnected due to a maximum number of lines in the conference"),
    CONFERENCE_TIME_EXPIRED(8, "The end-point has been disconnected due to the the conference end time being reached"),
    HOOKFLASH_TRANSFER(9, "The end-point has been disconnected due to a transfer via a hook-flash"),
    LINE_TIMEOUT(10, "The end-point has been disconnected due to the time limit being reached for the active media resource"),
    CLPG_TIMEOUT(11, "The end-point has been disconnected due to no answer within the configured timeout"),
    SYSTEM_OTHER(12, "The end-point has been disconnected and the reason is undefined"),
    FAULT(13, "The end-point has been disconnected due to being faulted"),
    ALARM(14, "The end-point has been disconnected due to the trunk going out of service"),
    DSP_FAILURE(15, "The end-point has been disconnected due to a DSP failure signaling an inability to process the end-point"),
    ERROR_DURING_DIALOUT(16, "The end-point has been disconnected due to an error when dialing out"),
    DNIS_HANGUP(17, "The end-point has been disconnected due to the fromURI being matched to the inbound call flow for disconnect"),
    ODO_HANGUP(18, "The end-point has been disconnected due to an aborted ODO attempt by the moderator via DTMF"),
    MODERATOR_HANGUP(19, "The end-point has been disconnected due to the last moderator exiting the conference"),
    CONFEREE_TRANSFER(20, "The end-point has been transfered to another conference"),
    SINGLE_PERSON_CONFERENCE(21, "The end-point was alone in the conference for too long"),
    HOT_SWAP(22, "The end-point was disconnected due to the hot-swapping of a telephony card that the end-point was using"),
    /**
     * From here on, the descriptions are short labels rather than full sentences, so callers that
     * show descriptions get a mix of both styles.
     */
    BILLING_CODE( 23, "Billing code"),
    SESSION_TIMEOUT( 24, "Session timed out"),
    SESSION_NO_RESOURCES( 25, "No resources"),
    INVALID_SECURITY_CREDENTIALS( 26, "Invalid security credentials"),
    ;

    private final int type;

    /**
     * The text is fixed per constant and is returned unchanged by getDescription, independent of
     * the code.
     */
    private final String description;

    private ChannelDisconnectReason(int type,String description) {
        this.type = type;
        this.description = description;
    }

    public int toInt() {
        return type;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Searches the constants for an exact code match. For example, 8 returns
     * CONFERENCE_TIME_EXPIRED.
     */
    public static ChannelDisconnectReason valueOf(int value) {
        for (ChannelDisconnectReason v : values()) {
            if (v.type == value) {
                return v;
            }
        }
        // Any code outside 0 to 26, such as 27, throws rather than mapping to UNKNOWN.
        throw new IllegalArgumentException("Unknown type");
    }
}
