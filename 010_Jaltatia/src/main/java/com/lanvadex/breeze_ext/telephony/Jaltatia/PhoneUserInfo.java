package com.lanvadex.breeze_ext.telephony.Jaltatia;

import com.adobe.connectpro.telephony.adaptor.TelephonyUserInfo;
import com.adobe.connectpro.telephony.adaptor.UserOption;
import com.spectel.bcapi.Bridge;
import com.spectel.bcapi.Conference;
import com.spectel.bcapi.Participant;

import org.apache.log4j.Logger;

/**
 * Holds information, cached at the user level to speed up userInfo updates on conferences and users
 *
 */
public class PhoneUserInfo  {
    /**
     * Enumerator constants for phone user state
     */
    public static enum UserStateEnum {
        ACTIVE,
        DIALING
    }

    private static Logger logger= Logger.getLogger(JaltatiaAdaptor.class.getName());

    /**
     * Read once when the class is initialized and then kept for the life of the class.
     */
    private static String tokenPrefix = JaltatiaAdaptor.getDTMFPrefixToken();
    private static String tokenPostfix = JaltatiaAdaptor.getDTMFPostfixToken();

    private Participant sessionUserObject = null;		// Jaltatia participant object for the phone user
    private String pendingMoveToSubConferenceId = null; 	// target sub conference of a pending move
    private TelephonyUserInfo cachedUserInfo = null;	// userInfo build by this object

    private UserStateEnum myState;


    /**
     * Constructor
     * @param sessionUsrObj
     */
    public PhoneUserInfo(Participant sessionUsrObj) {
        // Every new user starts in the ACTIVE state.
        myState = UserStateEnum.ACTIVE;
        sessionUserObject = sessionUsrObj;

        // Uses the same PARTICIPANT_ID key as ConferenceSession.addPhoneUser, so the cached id
        // matches the map key.
        cachedUserInfo = new TelephonyUserInfo(sessionUserObject.getParameter("PARTICIPANT_ID").toString());

        // A failure in the initial refresh is logged and swallowed, so the object can exist with
        // only part of its info filled in.
        try {
            this.updateTelephonyUserInfo(ConferenceSession.UPDATE_ALL_EVENT, null);
        }catch(Exception e) {
            logger.info("Exception while updating user info.", e);
        }
    }

    /**
     * Get internal cached TelephonyUserInfo.
     *
     * @return the cachedUserInfo
     */
    public synchronized TelephonyUserInfo getCachedUserInfo() {
        return cachedUserInfo;
    }

    /**
     * Get session user object
     * @return the jaltatia participant object for this phone user
     */
    public synchronized Participant getSessionUsrObj() {
        return sessionUserObject;
    }

    /**
     * updates all the properties of the TelephonyUserInfo.
     *
     * @param eventType			Bridge event code for the corresponding User Info to be updated, only a select events are used.
     * @param token				optional parameter if eventType is token, signifying any relevant tokens that are contained within the eventType, and used by this method.
     * @return boolean value signifying as to whether this update actually changes anything, or not.
     */
    public synchronized boolean updateTelephonyUserInfo(Integer eventType, String token){
        // Boxed Integers are compared with equals, so values outside the small-integer cache still
        // match. The first matching branch wins, and an unknown event returns false without
        // touching the cache.
        if (eventType.equals(Bridge.STATE_CHANGE)){
            return updateState();

        } else if (eventType.equals(Bridge.PROPERTY_CHANGE)){
            return updateProperty();

        } else if (eventType.equals(Bridge.DTMF_EVENT)){
            return updateToken(token);

        } else if (eventType.equals(Bridge.TALKER_EVENT)){
            return updateTalker();

        } else if (eventType.equals(ConferenceSession.UPDATE_ALL_EVENT)){
            return updateAllInfoFields();
        }

        return false;
    }

    /**
     * Special case- called right after the initial participant creation to make the PhoneUserInfo object is up-to-date.
     * @return true to indicate user info has changed as a result of the update.
     */
    private boolean updateAllInfoFields(){
        boolean isChanged = false;
        // The update call comes before "|| isChanged" so that every update runs. With the order
        // reversed, short-circuiting would skip the remaining updates after the first change.
        isChanged = updateProperty() || isChanged;
        isChanged = updateState() || isChanged;
        isChanged = updateTalker() || isChanged;
        isChanged = updateSubConfId() || isChanged;

        return isChanged;
    }

    /**
     * updates the subConferenceId depending on whether the user is in a subconference
     * @return			true to indicate user info has changed, as a result of the update.
     */
    private boolean updateSubConfId(){

        boolean isChanged = false;

        String sessionId = sessionUserObject.getParameter("CONFERENCE_ID").toString();
        // Any value other than "true" (in any case) takes the main-conference branch.
        if (sessionUserObject.getParameter("IS_IN_SUBCONF").toString().equalsIgnoreCase("true")) {
            // if in a breakout room, set subconferenceId
            Conference subConf=JaltatiaAdaptor.getConferenceFromBridge(sessionId);

            String subConfIndex = subConf.getParameter("SUBCONF_INDEX").toString();
            // Example: a SUBCONF_INDEX of "2" gives "breakout-2".
            String subConfId = "breakout-" + subConfIndex;

            if (! subConfId.equals(cachedUserInfo.getSubconferenceId())){
                isChanged = true;
                logger.debug("Setting subConferenceId to:" + subConfId);
                cachedUserInfo.setSubconferenceId(subConfId);
            }
        } else {
            // not a breakout room, so reset the subconference id
            String mainConferneceId = JaltatiaAdaptor.getConferenceIdForsessionId(sessionId);
            if ( null != cachedUserInfo.getSubconferenceId() && !"".equals(cachedUserInfo.getSubconferenceId()) &&
                    !cachedUserInfo.getSubconferenceId().equals(mainConferneceId)){

                isChanged = true;
                logger.debug("Reset subConferenceId to null");
                cachedUserInfo.setSubconferenceId(null);
            }
        }

        return isChanged;
    }

    /**
     * updates the properties of the PhoneUserInfo (PropertyChange) events.
     * internally handles phoneNumber, and userType updates.
     * @return	boolean value to represent if the user info actually changed
     */
    private boolean updateProperty(){

        boolean isChanged = false;

        // user type
        TelephonyUserInfo.UserType uType;
        // Any IS_MODERATOR value other than "true" (in any case) makes the user a PARTICIPANT.
        if("true".equalsIgnoreCase(sessionUserObject.getParameter("IS_MODERATOR").toString())) {
            uType = TelephonyUserInfo.UserType.MODERATOR;
        } else {
            uType = TelephonyUserInfo.UserType.PARTICIPANT;
        }
        if (!uType.equals(cachedUserInfo.getUserType())) {
            isChanged = true;
            cachedUserInfo.setUserType(uType);
        }

        // phone number
        String phoneNum = sessionUserObject.getParameter("PHONE_NUM").toString();
        // An empty PHONE_NUM falls back to CALLER_ID.
        if(phoneNum==null || phoneNum.equals(""))  {
            logger.debug("Blank phoneNumber="+phoneNum+" setting CALLER_ID as phoneNumber. ");
            phoneNum = sessionUserObject.getParameter("CALLER_ID").toString();
        }
        if (!phoneNum.equals(cachedUserInfo.getPhoneNumber())) {
            isChanged = true;
            cachedUserInfo.setPhoneNumber(phoneNum);
        }

        return isChanged;
    }



    /**
     * Updates state properties of this particular TelephonyUserInfo (STATE_CHANGE) event Specifically this updates the values of:
     * cachedUserInfo.Option(HOLD)
     * cachedUserinfo.Option(MUTE)
     * cachetToken
     * @return	boolean value to represent whether the internal user info changed or not.
     */
    private boolean updateState(){

        boolean isChanged = false;

        // hold
        String isHeld = sessionUserObject.getParameter("IS_HELD").toString();
        if (!isHeld.equals(cachedUserInfo.getOption(UserOption.HOLD))) {
            isChanged = true;
            cachedUserInfo.setOption(UserOption.HOLD, isHeld);
        }

        // mute
        String isMuted="";
        // The line counts as muted if either the bridge or the caller muted it. The result is
        // stored as "true" or "false".
        boolean isPartMuted = "true".equalsIgnoreCase(sessionUserObject.getParameter("IS_MUTED").toString());
        boolean isPartSelfMuted = "true".equalsIgnoreCase(sessionUserObject.getParameter("IS_SELF_MUTED").toString());
        if (isPartMuted || isPartSelfMuted){
            logger.debug("Setting isMuted true : isPartMuted="+isPartMuted +" isPartSelfMuted="+isPartSelfMuted);
            isMuted="true";
        } else {
            isMuted="false";
        }

        if (! isMuted.equals(cachedUserInfo.getOption(UserOption.MUTE))) {
            isChanged = true;
            cachedUserInfo.setOption(UserOption.MUTE, isMuted);
        }

        // token
        String webID = sessionUserObject.getParameter("WEB_ID").toString();
        String token = "";
        // Example: a WEB_ID of "123" becomes tokenPrefix + "123" + tokenPostfix. An empty WEB_ID
        // gives "", which replaces any token cached earlier.
        if (webID != null && webID.length() > 0){
            token = tokenPrefix + webID + tokenPostfix;
        }
        isChanged = updateToken(token) || isChanged;

        return isChanged;
    }

    /**
     * updates the talking state of an Jaltatia User, and places the result into our cachedUserInfo
     * @return boolean value to represent whether the internal user info has changed or not.
     */
    private boolean updateTalker(){
        boolean isChanged = false;

        boolean isSpeaking = "true".equalsIgnoreCase(sessionUserObject.getParameter("IS_TALKING").toString());
        if (isSpeaking != cachedUserInfo.isSpeaking()) {
            isChanged = true;
            cachedUserInfo.setSpeaking(isSpeaking);
        }

        return isChanged;
    }

    /**
     * update the DTMF token
     * @param token	a string value of the new token
     * @return boolean specifying whether the token changed or not.
     */
    private boolean updateToken(String token){
        boolean isChanged = false;
        logger.debug("part=" + sessionUserObject.getParameter("NAME").toString() + " token=" + token);
        // token must be non-null, because equals is called on it.
        if (!token.equals(cachedUserInfo.getTelephonyToken())) {
            isChanged = true;
            cachedUserInfo.setTelephonyToken(token);
        }

        return isChanged;
    }

    /**
     * Getter and setter methods for the internal state of a phoneUser
     * @return
     */
    public synchronized UserStateEnum getUserState() { return myState; }
    public synchronized void setUserState(UserStateEnum state) { myState = state; }

    /**
     * Support for pending move logic for user.
     * @return
     */
    public synchronized String getPendingMoveToSubConferenceId() {
        return pendingMoveToSubConferenceId;
    }

    public synchronized void setPendingMoveToSubConferenceId(
            String subConferenceId) {
        this.pendingMoveToSubConferenceId = subConferenceId;
    }

}
