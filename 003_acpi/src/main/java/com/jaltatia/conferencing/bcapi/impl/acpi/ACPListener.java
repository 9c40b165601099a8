/*
 * Wraps a BridgeListener with optional filters on event type, conference id, participant id and
 * phone number. An event is forwarded only if every non-null filter equals the matching event
 * value. The one-argument constructor sets no filters, so every event reaches the listener.
 * Disconnect events skip all filters.
 */
package com.jaltatia.conferencing.bcapi.impl.acpi;

import com.spectel.bcapi.Bridge;
import com.spectel.bcapi.BridgeListener;

import java.util.Hashtable;

public class ACPListener {
    private final BridgeListener listener;
    private final Integer eventType;
    private final String conferenceId;
    private final String participantId;
    private final String phoneNumber;
    
    public ACPListener(BridgeListener listener, Integer eventType,
            String conferenceId, String participantId, String phoneNumber) {
        this.listener = listener;
        this.eventType = eventType;
        this.conferenceId = conferenceId;
        this.participantId = participantId;
        this.phoneNumber = phoneNumber;
    }
    
    public ACPListener(BridgeListener listener) {
        this(listener, null, null, null, null);
    }
    
    public BridgeListener getBridgeListener() {
        return listener;
    }
    
    public void onEvent(ACPEvent event) {
        Hashtable eventParameters = event.getParameters();
        String eventPhoneNumber   = event.getPhoneNumber();
        
        if (Bridge.DISCONNECT_EVENT.equals(eventParameters.get("EVENT_TYPE"))) {
            //always deliver the disconnect event, no filtering
        } else {
            if (conferenceId != null && !conferenceId.equals(eventParameters.get("CONFERENCE_ID"))) {
                return;
            }
            // An Integer filter only equals the event's EVENT_TYPE value when that value is an
            // Integer of the same number; a different number type never matches.
            if (eventType != null && !eventType.equals(eventParameters.get("EVENT_TYPE"))) {
                return;
            }
            if (participantId != null && !participantId.equals(eventParameters.get("PARTICIPANT_ID"))) {
                return;
            }
            if (phoneNumber != null && !phoneNumber.equals(eventPhoneNumber)) {
                return;
            }
        }
        listener.onEvent(eventParameters);
    }
}
