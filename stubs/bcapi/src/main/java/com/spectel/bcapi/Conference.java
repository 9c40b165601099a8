// Stand-in for the outside bridge API's com.spectel.bcapi.Conference, written from how 003 implements it and 010 calls it.
package com.spectel.bcapi;

import java.util.Hashtable;
import java.util.Vector;

public interface Conference {

    // Values of the CONF_TYPE parameter.
    Integer CONFTYPE_NORMAL = 0;
    Integer CONFTYPE_SUBCONF = 1;
    Integer CONFTYPE_INTERCEPT = 2;

    // Music sources: OFF, then the numbered sources MUSIC01 to MUSIC04.
    Integer MUSIC_SRC_OFF = 0;
    Integer MUSIC_SRC_M1 = 1;
    Integer MUSIC_SRC_M2 = 2;
    Integer MUSIC_SRC_M3 = 3;
    Integer MUSIC_SRC_M4 = 4;

    // Hold states of a dialed participant: NO_HOLD is 0, the holds form the range HOLD_M1..HOLD_NO_MUSIC.
    byte NO_HOLD = 0;
    byte HOLD_M1 = 1;
    byte HOLD_M2 = 2;
    byte HOLD_M3 = 3;
    byte HOLD_M4 = 4;
    byte HOLD_NO_MUSIC = 5;

    // Values of the RECORD_STATE, PLAYBACK_STATE_ONBRIDGE and RECORDING_MODE parameters.
    Integer REC_STATE_STOPPED = 0;
    Integer REC_STATE_RECORDING = 1;
    Integer REC_STATE_PAUSED = 2;
    Integer REC_STATE_PLAYBACK = 3;
    Integer REC_MODE_ONBRIDGE = 0;
    Integer REC_MODE_OFFBRIDGE = 1;

    // Entry and exit tone values.
    Integer TONEVAL_OFF = 0;
    Integer TONEVAL_SYS = 1;
    Integer TONEVAL_TONE = 2;
    Integer TONEVAL_MESSAGE = 3;
    Integer TONEVAL_BOTH = 4;

    // Name record and playback modes.
    Integer NRPMODE_OFF = 0;
    Integer NRPMODE_CONFERENCE = 1;
    Integer NRPMODE_OPERATOR_ONLY = 2;

    // Values of the CALL_FLOW parameter.
    Integer CALL_FLOW_DEFAULT = 0;
    Integer CALL_FLOW_SPECTEL = 1;
    Integer CALL_FLOW_FLEX = 2;

    void setParameter(String key, String value) throws BridgeException;

    void setParameters(Hashtable parameters) throws BridgeException;

    void setPromptSet(Integer promptSet) throws BridgeException;

    Hashtable getParameters();

    Object getParameter(String key);

    Vector getLocalParticipantIds();

    Vector getChildConferenceIds();

    Vector getParticipantIds();

    Vector getSubConfParticipantIds();

    String getParentConferenceId();

    Participant getParticipant(String participantId);

    void startLecture() throws BridgeException;

    void startLecture(boolean obeyRestrictions) throws BridgeException;

    void stopLecture() throws BridgeException;

    void startMuteAll() throws BridgeException;

    void startMuteAll(short moderatorId) throws BridgeException;

    void stopMuteAll() throws BridgeException;

    void startQA() throws BridgeException;

    void stopQA() throws BridgeException;

    Vector getQAParticipantIds() throws BridgeException;

    Vector getQAParticipantIds(boolean includeQA, boolean includeMods, boolean includeHelp) throws BridgeException;

    void startPolling() throws BridgeException;

    void stopPolling() throws BridgeException;

    void clearPollingResults() throws BridgeException;

    Hashtable viewPollingResults() throws BridgeException;

    boolean inService();

    Participant dial(String name, String company, String phoneNumber, boolean moderator) throws BridgeException;

    Participant dial(String name, String company, String phoneNumber, String portGroup, boolean moderator)
            throws BridgeException;

    Participant dial(String name, String company, String phoneNumber, String portGroup, boolean moderator,
            Hashtable optional) throws BridgeException;

    Participant dial(String name, String company, String phoneNumber, String portGroup, boolean moderator,
            byte holdState, Hashtable optional) throws BridgeException;

    Participant dial(String name, String company, String phoneNumber, boolean moderator, String interceptorId)
            throws BridgeException;

    Participant dial(String name, String company, String phoneNumber, String portGroup, boolean moderator,
            String interceptorId) throws BridgeException;

    Participant dial(String name, String company, String phoneNumber, String portGroup, boolean moderator,
            String interceptorId, Hashtable optional) throws BridgeException;

    Participant dialWithRestrictions(String name, String company, String phoneNumber, String portGroup,
            boolean moderator, String interceptorId) throws BridgeException;

    Participant dialWithRestrictions(String name, String company, String phoneNumber, String portGroup,
            boolean moderator, String interceptorId, byte holdState) throws BridgeException;

    void lock() throws BridgeException;

    void unLock() throws BridgeException;

    void setSecurityAllowed(boolean allowSecurity) throws BridgeException;

    void startRecording() throws BridgeException;

    void startRecording(String fileName) throws BridgeException;

    void startRecording(boolean asModerator) throws BridgeException;

    void startRecording(String fileName, boolean asModerator) throws BridgeException;

    void stopRecording() throws BridgeException;

    void stopRecording(boolean asModerator) throws BridgeException;

    void pauseRecording() throws BridgeException;

    void continueRecording() throws BridgeException;

    void startPlayback(String fileName) throws BridgeException;

    void startPlayback(String fileName, boolean asModerator) throws BridgeException;

    void stopPlayback() throws BridgeException;

    void stopPlayback(boolean asModerator) throws BridgeException;

    void pausePlayback() throws BridgeException;

    void continuePlayback() throws BridgeException;

    void addToSubConf(String participantId) throws BridgeException;

    void addToSubConf(String participantId, Integer subConfIndex) throws BridgeException;

    void removeFromSubConf(String participantId) throws BridgeException;

    void stopSubConference() throws BridgeException;

    void stopSubConference(Integer subConfIndex) throws BridgeException;

    void playRoster(String targetParticipantId) throws BridgeException;

    void playParticipantInfo(String sourceParticipantId, String targetParticipantId) throws BridgeException;

    void closeConference() throws BridgeException;

    void requestOperator() throws BridgeException;

    void requestOperator(boolean obeyRestrictions) throws BridgeException;

    void cancelOperatorRequest() throws BridgeException;

    void enableModeratorHangup() throws BridgeException;

    void disableModeratorHangup() throws BridgeException;

    void enableMusic() throws BridgeException;

    void enableMusic(Integer musicSource) throws BridgeException;

    void disableMusic() throws BridgeException;

    Vector getActiveSpeakerIds() throws BridgeException;

    void setAsynchronous();

    void setSynchronous(long timeout);

    void logoff() throws BridgeException;

    void register(BridgeListener listener);

    void deRegister(BridgeListener listener);
}
