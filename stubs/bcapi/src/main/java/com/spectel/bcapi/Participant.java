// Stand-in for the outside bridge API's com.spectel.bcapi.Participant, written from how 003 implements it and 010 calls it.
package com.spectel.bcapi;

import java.util.Hashtable;

public interface Participant {

    // Values of the STATE parameter.
    Integer STATE_FREE = 0;
    Integer STATE_FULL_DUPLEX = 1;
    Integer STATE_IN_ANNUNCIATION = 2;
    Integer STATE_WAITING_ON_INTERCEPT = 3;
    Integer STATE_BEING_DIALED = 4;
    Integer STATE_INTERCEPTEE = 5;
    Integer STATE_INTERCEPTOR = 6;
    Integer STATE_ON_HOLD = 7;

    // Values of PAC_STATUS in a play-and-collect event.
    Integer PAC_EVENT_MATCH = 0;
    Integer PAC_EVENT_NO_MATCH = 1;
    Integer PAC_EVENT_TIMEOUT = 2;
    Integer PAC_EVENT_MAX_EXCEEDED = 3;
    Integer PAC_EVENT_MIN_NOT_MET = 4;

    // Disconnect reasons: other reasons are the index 0..26 of the connection's disconnect
    // reasons, of which "system other" is 12; DR_NULL (still connected) lies outside that range.
    Integer DR_SYS_OTHER = 12;
    Integer DR_NULL = -1;

    Hashtable getParameters();

    Object getParameter(String key);

    void setParameter(String key, String value) throws BridgeException;

    void setParameters(Hashtable parameters) throws BridgeException;

    void setPromptSet(Integer promptSet) throws BridgeException;

    void setAsynchronous();

    void setSynchronous(long timeout);

    boolean isConnected();

    void register(BridgeListener listener);

    void deRegister(BridgeListener listener);

    void disconnect() throws BridgeException;

    void hold() throws BridgeException;

    void hold(Integer musicSource) throws BridgeException;

    void holdOff() throws BridgeException;

    void mute() throws BridgeException;

    void unMute() throws BridgeException;

    void selfMute() throws BridgeException;

    void selfUnMute() throws BridgeException;

    void operatorMute() throws BridgeException;

    void operatorUnMute() throws BridgeException;

    void toggle() throws BridgeException;

    void intercept(String conferenceId) throws BridgeException;

    void moveQaPosition(int amount) throws BridgeException;

    void moveQaPosition(int amount, boolean inHelp, boolean inModerator, boolean inQa) throws BridgeException;

    void removeFromQa() throws BridgeException;

    void askQuestionOnQAChan() throws BridgeException;

    void resumeQAChan() throws BridgeException;

    void setQaPriority(String prioritySymbol) throws BridgeException;

    int getPollingVote() throws BridgeException;

    void placeInConference(String conferenceId) throws BridgeException;

    void transferToConference(String conferenceId) throws BridgeException;

    void requestOperator() throws BridgeException;

    void requestOperator(boolean obeyRestrictions) throws BridgeException;

    void requestConferenceWideOperator() throws BridgeException;

    void requestConferenceWideOperator(boolean obeyRestrictions) throws BridgeException;

    void cancelOperatorRequest() throws BridgeException;

    void cancelConferenceWideOperatorRequest() throws BridgeException;

    Integer getDisconnectReason();

    void sendDTMF(String digits, boolean append) throws BridgeException;

    void playAnnunciator(int messageNumber) throws BridgeException;
}
