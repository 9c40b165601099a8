package com.jaltatia.conferencing.api.modapi;

import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ActiveTalkers;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Conference;
import com.jaltatia.conferencing.api.modapi.protocol.messages.DTMFEventInfo;
import com.jaltatia.conferencing.api.modapi.protocol.messages.QueueChanged;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Status;

import java.util.HashSet;
import java.util.Set;

/**
 *  This class holds the constants that determines the type of publication that
 *  the client requested related to each transport.
 */
public final class EventSubscription {

    // "UDP" subscription constants for binary masking
    public static final short UDP_SUBSCRIBE_MODAPI_MSG_CHAN    = 0x00000001;   // channel events
    /**
     * The UDP and TCP masks use different bit positions for the same kind of event. Conference
     * events are 0x02 over UDP but 0x04 over TCP, so never mix the two sets of constants.
     */
    public static final short UDP_SUBSCRIBE_MODAPI_MSG_CONF    = 0x00000002;   // conference events
    public static final short UDP_SUBSCRIBE_OPAPI_MSG_CHANNEL  = 0x00000004;   // channel events
    public static final short UDP_SUBSCRIBE_OPAPI_MSG_CONFERENCE  = 0x00000008; // conference events
    public static final short UDP_SUBSCRIBE_SUPPORT_MULTICAST  = 0x00000010;   // Ok to use multicast
    public static final short UDP_SUBSCRIBE_MODEM_MSGS         = 0x00000020;   // Modem events

    // "TCP" subscription constants for binary masking
    public static final short TCP_SUBSCRIBE_MODAPI_SCHED_MSGS  = 0x00000001;   // scheduling messages
    public static final short TCP_SUBSCRIBE_MODAPI_MSG_CHAN    = 0x00000002;   // channel events
    public static final short TCP_SUBSCRIBE_MODAPI_MSG_CONF    = 0x00000004;   // conference events
    public static final short TCP_SUBSCRIBE_OPAPI_MSG_CHANNEL  = 0x00000008;   // channel events
    public static final short TCP_SUBSCRIBE_OPAPI_MSG_CONFERENCE  = 0x00000010;// conference events
    public static final short TCP_SUBSCRIBE_SUPPORT_MULTICAST  = 0x00000020;   // Ok to use multicast
    public static final short TCP_SUBSCRIBE_MODEM_MSGS         = 0x00000040;   // Modem Events
    public static final short TCP_SUBSCRIBE_OPAPI_MSG_STATUS   = 0x00000080;   // Status messages

    private EventSubscription() {
    }

    /**
     * Converts an integer holding binary flags for UDP publication to a
     * <code>Set</code> containing the message types subscribed to.
     * @param udpSubscription the integer holding binary flags
     * @return a set of the message types subscribed to
     */
    public static Set<Class<? extends Message>> decodeUDP(int udpSubscription) {
            Set<Class<? extends Message>> result = new HashSet<Class<? extends Message>>();

            // Only the conference bits produce entries, and every other UDP flag is ignored here.
            // Both conference bits map to Conference.class, so the set keeps a single entry.
            // Example: 0x0A gives {Conference}, and 0 gives an empty set.
            if ((udpSubscription & UDP_SUBSCRIBE_MODAPI_MSG_CONF) == UDP_SUBSCRIBE_MODAPI_MSG_CONF) {
                result.add(Conference.class);
            }
            if ((udpSubscription & UDP_SUBSCRIBE_OPAPI_MSG_CONFERENCE) == UDP_SUBSCRIBE_OPAPI_MSG_CONFERENCE) {
                result.add(Conference.class);
            }
            return result;
    }

        /**
     * Converts an integer holding binary flags for TCP publication to a
     * <code>Set</code> containing the message types subscribed to.
     * @param tcpSubscription the integer holding binary flags
     * @return a set of the message types subscribed to
     */
    public static Set<Class<? extends Message>> decodeTCP(int tcpSubscription) {
        Set<Class<? extends Message>> result = new HashSet<Class<? extends Message>>();

        // The conference bits, the OPAPI channel bit and the status bit produce entries. Example:
        // 0x84 gives {Conference, Status}, 0x08 gives {ActiveTalkers, DTMFEventInfo}, 0x10 gives
        // {Conference, QueueChanged}, and 0 gives an empty set.
        if ((tcpSubscription & TCP_SUBSCRIBE_MODAPI_MSG_CONF) == TCP_SUBSCRIBE_MODAPI_MSG_CONF) {
            result.add(Conference.class);
        }
        if ((tcpSubscription & TCP_SUBSCRIBE_OPAPI_MSG_CONFERENCE) == TCP_SUBSCRIBE_OPAPI_MSG_CONFERENCE) {
            result.add(Conference.class);
            result.add(QueueChanged.class);
        }
        if ((tcpSubscription & TCP_SUBSCRIBE_OPAPI_MSG_CHANNEL) == TCP_SUBSCRIBE_OPAPI_MSG_CHANNEL) {
            result.add(ActiveTalkers.class);
            result.add(DTMFEventInfo.class);
        }
        if ((tcpSubscription & TCP_SUBSCRIBE_OPAPI_MSG_STATUS) == TCP_SUBSCRIBE_OPAPI_MSG_STATUS) {
            result.add(Status.class);
        }

        return result;
}
}
