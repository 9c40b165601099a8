// Stand-in for the outside bridge API's com.spectel.bcapi.Bridge, written from how 003 implements it and 010 calls it.
package com.spectel.bcapi;

import java.util.Hashtable;
import java.util.Vector;

public interface Bridge {

    // Event types, the EVENT_TYPE value of an event table. Event and sub-event types are all
    // distinct, since one value is tested against both kinds.
    Integer CONFERENCE_EVENT = 1;
    Integer PARTICIPANT_EVENT = 2;
    Integer TALKER_EVENT = 3;
    Integer DTMF_EVENT = 4;
    Integer INTERNAL_EVENT = 5;
    Integer DISCONNECT_EVENT = 6;

    // Sub-event types, the SUB_EVENT_TYPE value of an event table.
    Integer STATE_CHANGE = 10;
    Integer PROPERTY_CHANGE = 11;
    Integer CONFERENCE_START = 12;
    Integer CONFERENCE_END = 13;
    Integer PARTICIPANT_ENTER = 14;
    Integer PARTICIPANT_EXIT = 15;
    Integer PARTICIPANT_USER_ENTER = 16;
    Integer PARTICIPANT_USER_EXIT = 17;
    Integer SUBCONFERENCE_START = 18;
    Integer INTERCEPT_START = 19;
    Integer PAC_EVENT = 20;

    // Values of the OPERATOR_ASSISTANCE and CONF_GAIN parameters.
    Integer OPERATOR_ASSISTANCE_INDIVIDUAL = 0;
    Integer OPERATOR_ASSISTANCE_CONFERENCE = 1;
    Integer CONF_GAIN_OFF = 0;
    Integer CONF_GAIN_MODERATOR = 1;
    Integer CONF_GAIN_ANYONE = 2;

    Hashtable getParameters();

    Object getParameter(String key);

    void disconnect() throws BridgeException;

    boolean isConnected();

    void setAsynchronous();

    void setSynchronous(long timeout);

    Vector getConferenceIds();

    Vector getConferenceIds(int reservationGroup);

    Vector getConferenceIds(boolean forAllReservationGroups);

    Vector getAllConferenceIds();

    Vector getAllConferenceIds(int reservationGroup);

    Vector getAllConferenceIds(boolean forAllReservationGroups);

    Conference getConference(String conferenceId);

    EnterQueue getEnterConference();

    Conference getConference(String conferenceId, String entryCode) throws BridgeException;

    Conference getConference(String entryCode, int reservationGroup) throws BridgeException;

    Conference getConference(Hashtable parameters) throws BridgeException;

    Participant getParticipant(String participantId);

    void openConference(String conferenceId, String code) throws BridgeException;

    void openConference(String entryCode, int reservationGroup) throws BridgeException;

    long currentTimeMillis() throws BridgeException;

    void register(BridgeListener listener);

    void register(BridgeListener listener, Integer eventType, String conferenceId, String participantId,
            String phoneNumber, Hashtable parameters);

    void deRegister(BridgeListener listener);

    Vector getDialListFileNames() throws BridgeException;

    Vector getDialList(String dialListFileName) throws BridgeException;

    Vector getDialList(String dialListFileName, String accessCode) throws BridgeException;

    void refreshSystemParameters() throws BridgeException;

    void requestDTMFEvents(boolean sendDTMF) throws BridgeException;

    CallBrandingTable getCallBrandingTable() throws BridgeException;

    CallBrandingTable getCallBrandingTable(boolean forceRefresh) throws BridgeException;

    int getReservationGroupFromDNIS(String dnis) throws BridgeException;
}
