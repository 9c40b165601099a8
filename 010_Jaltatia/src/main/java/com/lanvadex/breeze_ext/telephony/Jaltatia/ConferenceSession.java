package com.lanvadex.breeze_ext.telephony.Jaltatia;

import com.adobe.connectpro.telephony.adaptor.AnnouncementOption;
import com.adobe.connectpro.telephony.adaptor.ConferenceInfo;
import com.adobe.connectpro.telephony.adaptor.ConferenceOption;
import com.adobe.connectpro.telephony.adaptor.TelephonyUserInfo;
import com.adobe.connectpro.telephony.adaptor.UserOption;
import com.spectel.bcapi.Conference;
import com.spectel.bcapi.Participant;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Class to keep track of each conference an AdaptorInstance is responsible for
 * It stores PhoneUserInfo and handles conference level updates.
 */

public class ConferenceSession{
    /**
     * The logger uses the JaltatiaAdaptor category, so messages from this class appear under the
     * adaptor's logger name.
     */
    private static Logger logger= Logger.getLogger(JaltatiaAdaptor.class.getName());

    /**
     * Passed as eventType to PhoneUserInfo.updateTelephonyUserInfo to refresh property, state,
     * talker and subconference fields in one call. It is checked after the Bridge event codes, so
     * it must differ from all of them to be reached.
     */
    public static Integer UPDATE_ALL_EVENT = -999;					// internal event code to update all fields

    private Conference confObj = null;								// jaltatia conference object
    private ConferenceInfo confInfo = null;							// cached conference information
    /**
     * Keyed by the participant's PARTICIPANT_ID string. A later put for the same id replaces the
     * earlier entry.
     */
    private Map<String,PhoneUserInfo> phoneUsers = new ConcurrentHashMap<String,PhoneUserInfo>();	// cached userinfo for each user
    /**
     * Maps a participant id to its removal time in wall-clock milliseconds. Entries are pruned
     * only lazily, by cleanupRecentlyRemovedUsersMap.
     */
    private Map<String,Long> recentlyRemovedUsers = new ConcurrentHashMap<String,Long>(); // cached ID of removed users
    /**
     * Milliseconds, so 3000 is 3 seconds. The same value also sets the minimum gap between cleanup
     * passes.
     */
    private long recentRemovedUserTimeout = 3000;							   // Used by shouldAllowUnknownSpeakingUserToEnter to keep removed participants out for a bit
    /**
     * Starting at 0 means the first cleanup is never held back, because currentTime - 0 is always
     * larger than the timeout.
     */
    private long lastCleanupTimeForRemovedUsersMap = 0;
    private String conferenceId = null;

    // State flags used while handling callbacks from the API.
    private boolean isConferenceStarted = false;   // set once the conference has started (some phone user has joined)
    private boolean isReconnecting = false;      // set while reconnecting with the conference
    private boolean isRecording = false;           // current recording state of the conference

    /**
     * Constructor to create a conference session object which includes a participant object
     * @param conferenceId Jaltatia conferenceId (session id)
     * @param confObj The Jaltatia conference object itself is passed down. When it is null, it will not be "wired" to the conference.
     * This allows for a placeholder to be created.
     */
    public ConferenceSession(String conferenceId, Conference confObj){
        // Delegating routes the id through setConferenceId's null check. The ConferenceInfo built
        // there is then replaced by the one below.
        this(conferenceId);

        // Not checked here. updateConferenceInfo dereferences confObj, so it must be non-null
        // before that method runs.
        this.confObj = confObj;
        this.confInfo = new ConferenceInfo(conferenceId);
    }

    /**
     * Standard constructor for creating a conference session object
     * @param confId Jaltatia conference Id
     */
    public ConferenceSession(String confId){
        // A null id is only logged, and conferenceId then stays null.
        setConferenceId(confId);

        this.confInfo = new ConferenceInfo(conferenceId);
    }

    /**
     * Add a phone user
     * @param sessionUserObj		Jaltatia phone user participant object
     * @return boolean value, which is true when the "put" operation is successful
     */
    public synchronized boolean addPhoneUser(Participant sessionUserObj) {

        String userId = sessionUserObj.getParameter("PARTICIPANT_ID").toString();
        if (userId == null){
            logger.warn("Unexpected, user Id null");
            return false;
        }

        // Overwrites any existing entry with the same id, which drops its user state and pending
        // move. The new PhoneUserInfo reads all fields from the participant when it is built.
        phoneUsers.put(userId, new PhoneUserInfo(sessionUserObj));
        return true;
    }

    /**
     * Gets the PhoneUser Object from id
     * @param userId	 Jaltatia participant id
     * @return
     */
    public synchronized PhoneUserInfo getPhoneUserObject (String userId){
        if (userId == null){
            logger.warn("Unexpected, user Id null");
            return null;
        }

        return phoneUsers.get(userId);
    }

    /**
     * Removes the Phone userInfo from the internal array via the userId
     *
     * @return- boolean value as to whether the user was successfully removed
     */
    public synchronized boolean removePhoneUser(String userId){
        if (userId == null){
            logger.warn("Unexpected, user Id null");
            return false;
        }

        // Only users actually present are recorded as recently removed. An unknown id returns
        // false and leaves that map unchanged.
        if (phoneUsers.containsKey(userId)){
            phoneUsers.remove(userId);

            // do cleanup and add to removed list
            cleanupRecentlyRemovedUsersMap();
            // Example: a user removed at t=10,000 ms is refused by
            // shouldAllowUnknownSpeakingUserToEnter at t=12,500 (age 2,500 < 3,000) and allowed
            // again at t=13,000.
            recentlyRemovedUsers.put(userId, (new Date()).getTime());
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns the PhoneUserInfo.UserSTateEnum value indicating that particular state of a user
     * @param userId- userId of the user
     * @return- PhoneUserInfo.UserStateEnum value denoting the state of the user, or null if none found
     */
    public synchronized PhoneUserInfo.UserStateEnum getPhoneUserState(String userId){
        if (userId == null){
            logger.warn("Unexpected, user Id null");
            return null;
        }

        PhoneUserInfo currentPhoneUserInfo = phoneUsers.get(userId);
        if (currentPhoneUserInfo == null){
            return null;
        } else {
            return currentPhoneUserInfo.getUserState();
        }
    }

    /**
     * set PhoneUserInfo.UserSTateEnum value indicating that particular state of a user
     * @param userId- userId of the user
     * @param state			the state PhoneUserInfo.UserStateEnum value denoting the state of the user.
     */
    public synchronized void setPhoneUserState(String userId, PhoneUserInfo.UserStateEnum state){
        if (userId == null){
            logger.warn("Unexpected, user Id null");
            return;
        }
        // Precondition: userId must already be in phoneUsers, because there is no containment
        // check before the call.
        phoneUsers.get(userId).setUserState(state);
    }

    /**
     * Get the cached PhoneUserInfo for the specified user
     * @param userId name of the phoneUser
     * @return cached PhoneUserInfo, or null if none.
     */
    public synchronized TelephonyUserInfo getPhoneUserInfo (String userId){
        if (userId == null){
            logger.warn("Unexpected, user Id null");
            return null;
        }

        PhoneUserInfo phoneUser = phoneUsers.get(userId);
        if (phoneUser == null){
            return null;
        }
        return phoneUser.getCachedUserInfo();
    }

    /**
     * Returns the Conference Object
     * @return Jaltatia conference object
     */
    public synchronized Conference getConfernceObject() {
        return confObj;
    }

    /**
     * Returns the isRecording variable which represents recording status.
     * @return isRecording variable
     */
    public synchronized boolean isRecording() {
        return isRecording;
    }

    /**
     * Sets the isRecording variable which represents recording status.
     * @param isRecording
     */
    public synchronized void setRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    /**
     * Returns the conferenceId
     * @return conferenceId Jaltatia conferenceId (matches Connect seesionID)
     */
    public synchronized String getConferenceId() {
        return conferenceId;
    }

    /**
     * Sets the phone conference object and update internal states
     * @param conf Jaltatia conference object
     */
    public synchronized void setConferenceObject(Conference conf) {
        this.confObj = conf;
        // A null conference is stored without refreshing confInfo, so the cached options keep
        // their previous values.
        if(conf!=null) {
            this.updateConferenceInfo();
        }
    }

    /**
     * Sets the phone conferenceId
     * @param confId Jaltatia conferenceId or sessionId
     */
    public synchronized void setConferenceId(String confId) {
        if(confId==null) {
            logger.info("Conference Id is null in parameter");
        }
        else {
            this.conferenceId=confId;
        }
    }

    /**
     * Returns true if conference is started(means some phone user has joined)
     * @return isConferenceStarted
     */
    public synchronized boolean isConferenceStarted() {
        return isConferenceStarted;
    }

    /**
     * set if conference is started.
     * @param isConferenceStarted
     */
    public synchronized void setConferenceStarted(boolean isConferenceStarted) {
        this.isConferenceStarted = isConferenceStarted;
    }

    /**
     * Returns the cached conference info
     * @return cached conference info
     */
    public synchronized ConferenceInfo getConfInfo() {
        return confInfo;
    }

    /**
     * Sets the cached conference info
     * @param confInfo cached conference info
     */
    public synchronized void setConfInfo(ConferenceInfo confInfo) {
        this.confInfo = confInfo;
    }

    /**
     * sets the conference option in the cached conference info
     * @param optionName
     * @param value
     */
    public synchronized void setConferenceOption(ConferenceOption optionName, String value){
        confInfo.setConferenceOption(optionName, value);
    }

    /**
     * sets the announcement option in the cached conference info
     * @param optionName
     * @param optionValue
     */
    public synchronized void setAnnouncementOption(AnnouncementOption optionName, String optionValue) {
        confInfo.setAnnouncementOption(optionName, optionValue);
    }

    /**
     * sets the custom conference option in the cached conference info
     * @param optionName
     * @param optionValue
     */
    public synchronized void setCustomConferenceOption(String optionName, String optionValue) {
        confInfo.setCustomOption(optionName, optionValue);
    }

    /**
     * fetche the latest conference info from Jaltatia and update the cached conference info,
     * with only a select number of fields
     * @return true value to indicate the info was changed
     */
    protected synchronized boolean updateConferenceInfo(){
        boolean isChanged = false;
        // Keeps confInfo's id in step with conferenceId, even when confInfo was replaced through
        // setConfInfo.
        confInfo.setConferenceId(this.conferenceId);
        String isMusicOn = confObj.getParameter("IS_MUSIC_ON").toString();
        // If the cached option is still null, equalsIgnoreCase returns false, so the first refresh
        // always reports a change.
        if (! isMusicOn.equalsIgnoreCase(confInfo.getConferenceOption(ConferenceOption.MUSIC))){
            isChanged = true;
            confInfo.setConferenceOption(ConferenceOption.MUSIC, isMusicOn);
        }

        String isMuted = confObj.getParameter("IS_MUTEALL_ON").toString();
        if (! isMuted.equalsIgnoreCase(confInfo.getConferenceOption(ConferenceOption.MUTE))){
            isChanged = true;
            confInfo.setConferenceOption(ConferenceOption.MUTE, isMuted);
        }

        return isChanged;
    }

    /**
     * get the active users in the conference
     * This method copies the map so that the internal map cannot be modified outside this class
     * @return a Map of userId, TelephonyUserInfo items.
     */
    public synchronized Map<String, TelephonyUserInfo> getPhoneUsers() {
        // The map is new, but its values are the same TelephonyUserInfo instances that each
        // PhoneUserInfo holds.
        HashMap<String,TelephonyUserInfo> teleUserInfo = new HashMap<String,TelephonyUserInfo>();

        for (Map.Entry<String, PhoneUserInfo> element : phoneUsers.entrySet()) {
            teleUserInfo.put(element.getKey(), element.getValue().getCachedUserInfo());
        }
        return teleUserInfo;
    }

    /**
     * get the active users in the conference
     * This method copies the values into a new list so that the internal map cannot be modified outside this class
     * @return a List of TelephonyUserInfo items.
     */
    public synchronized List<TelephonyUserInfo> getPhoneUsersInfoList() {
        List<TelephonyUserInfo> userInfoList = new ArrayList<TelephonyUserInfo>();

        // The list order follows ConcurrentHashMap iteration order, which is unspecified.
        for (Map.Entry<String, PhoneUserInfo> element : phoneUsers.entrySet()) {
            userInfoList.add(element.getValue().getCachedUserInfo());
        }
        return userInfoList;
    }

    /**
     * get the Ids of the users in the conference
     * This method copies the values so that the data cannot be modified outside this class
     * @return
     */
    public synchronized String[] getPhoneUserIds() {
        // keySet is a live view of the map. toArray takes a snapshot of it.
        Set<String> phoneUserIds = phoneUsers.keySet();
        String[] userIds = phoneUserIds.toArray(new String[phoneUserIds.size()]);
        // avoid changes to the internal array:
        return userIds;
    }

    /**
     * gets the SubConferenceId from the cached PhoneUserInfo
     * @return subConferneceId
     */
    public synchronized String getSubConferenceIdForUser(String userId){
        if (userId == null){
            logger.warn("Unexpected, user Id null");
            return null;
        }

        // Precondition: userId must be present in phoneUsers.
        return phoneUsers.get(userId).getCachedUserInfo().getSubconferenceId();
    }

    /**
     * sets the subconference id in the PhoneUserInfo
     * @param userId ID of the phoneUser
     * @param subConfId sub conference id
     */
    public synchronized void setSubConferenceIdForUser(String userId, String subConfId){
        if (userId == null){
            logger.warn("Unexpected, user Id null");
            return;
        }

        // Precondition: userId must be present in phoneUsers.
        phoneUsers.get(userId).getCachedUserInfo().setSubconferenceId(subConfId);
    }

    /**
     * Checks to see if a PhoneUser exists in the array or not
     * @param userId userId of the phoneUser to check for
     * @return a boolean value as to whether the user exists in the internal array.
     */
    public synchronized boolean containsUser(String userId){
        if (userId == null){
            logger.warn("Unexpected, user Id null");
            return false;
        }

        if (phoneUsers.containsKey(userId)){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the UserOption in the cached phoneUserInfo
     * @param telephonyUserId ID of the phoneUser
     * @param optionName Option Name
     * @param optionValue Option Value
     */
    public synchronized void setUserOption(String telephonyUserId, UserOption optionName, String optionValue){
        if (telephonyUserId == null){
            logger.warn("Unexpected, user Id null");
            return;
        }

        // An unknown user is ignored without logging.
        if (! phoneUsers.containsKey(telephonyUserId)) {
            return;
        }

        phoneUsers.get(telephonyUserId).getCachedUserInfo().setOption(optionName, optionValue);
    }

    /**
     * gets the UserOption from the cached phoneUserInfo
     * @param telephonyUserId
     * @param optionName
     * @return
     */
    public synchronized String getUserOption(String telephonyUserId, UserOption optionName){
        if (telephonyUserId == null){
            logger.warn("Unexpected, user Id null");
            return null;
        }

        if (! phoneUsers.containsKey(telephonyUserId)) {
            return null;
        }

        return phoneUsers.get(telephonyUserId).getCachedUserInfo().getOption(optionName);
    }

    /**
     * sets a custom option in the cached phoneUserInfo
     * @param telephonyUserId Id of the phoneUser
     * @param optionName the custom option name
     * @param optionValue the customoption value
     */
    public synchronized void setCustomUserOption(String telephonyUserId, String optionName, String optionValue){
        if (telephonyUserId == null){
            logger.warn("Unexpected, user Id null");
            return;
        }

        if (!phoneUsers.containsKey(telephonyUserId)) return;
        phoneUsers.get(telephonyUserId).getCachedUserInfo().setCustomOption(optionName, optionValue);
    }

    /**
     * refresh the user info, by updating the cached info of the phoneUserInfo
     * The user info is based on the specified event, and can include the following events:
     * Bridge.STATE_CHANGE: updates hold, mute and the web token
     * Bridge.PROPERTY_CHANGE: updates user type and phone number
     * Bridge.DTMF_EVENT: updates the telephony token with the given token
     * Bridge.TALKER_EVENT: updates the talking state of the phone user
     * ConferenceSession.UPDATE_ALL_EVENT: updates all of the above and the sub conference id
     * @param userId			ID of the phoneUser who initiates the refresh event
     * @param eventType		event type
     * @param token			optional DTMF token
     * @return				true to indicate user info has actually changed based on the event
     */
    public synchronized boolean refreshPhoneUserInfo(String userId, Integer eventType, String token){
        // A null id and an id not in the map both end here and return false.
        if ((userId == null) || (! phoneUsers.containsKey(userId))){
            logger.warn("Unexpected, user Id null");
            return false;
        }

        return phoneUsers.get(userId).updateTelephonyUserInfo(eventType, token);
    }

    /**
     * Returns whether the session is currently reconnecting with the conference.
     * @return isReconnecting
     */
    public synchronized boolean isReconnecting() {
        return isReconnecting;
    }

    public synchronized void setReconnecting(boolean isReconnecting) {
        this.isReconnecting = isReconnecting;
    }

    /**
     * Removes all cached phone users of this conference.
     */
    public synchronized void clearUserList() {
        // Only active users are cleared. recentlyRemovedUsers is kept, and the cleared users are
        // not added to it.
        phoneUsers.clear();
    }

    /**
     * Determine whether this speaking user should be allowed to enter a list or should be ignored.
     * This is only for users that have not been registered in the list yet.
     *
     * @param userId
     * @return
     */
    public synchronized boolean shouldAllowUnknownSpeakingUserToEnter(String userId){
        // userId must not be null, because ConcurrentHashMap.containsKey throws
        // NullPointerException for a null key.
        long currentTime = (new Date()).getTime();

        // Entries older than the timeout can still be in the map, since cleanup is lazy. The age
        // check keeps them from blocking.
        if (recentlyRemovedUsers.containsKey(userId) &&
                (currentTime - recentlyRemovedUsers.get(userId)) < recentRemovedUserTimeout){
            return false;
        }

        return true;
    }

    /**
     * Remove the recently removed users older than the recentRemovedUserTimeout,
     * only checks a max of once per timeout period.
     */
    private void cleanupRecentlyRemovedUsersMap(){
        long currentTime = (new Date()).getTime();

        // Return if: (a) map is empty, or (b) the last clean up was within timeout period.
        if (recentlyRemovedUsers.size() == 0 ||
                (currentTime - lastCleanupTimeForRemovedUsersMap) < recentRemovedUserTimeout ){
            return;
        }

        // ConcurrentHashMap lets entries be removed while iterating, without
        // ConcurrentModificationException.
        synchronized(recentlyRemovedUsers){
            for (Map.Entry<String, Long> removedUser : recentlyRemovedUsers.entrySet()) {
                if (currentTime - removedUser.getValue() >= recentRemovedUserTimeout){
                    recentlyRemovedUsers.remove(removedUser.getKey());
                }
            }
        }
        // Set only after a full pass. The early return leaves it unchanged.
        lastCleanupTimeForRemovedUsersMap = currentTime;
    }
}
