package com.lanvadex.breeze_ext.telephony.Jaltatia;

import com.adobe.connectpro.telephony.adaptor.ConferenceInfo;
import com.adobe.connectpro.telephony.adaptor.ConferenceOption;
import com.adobe.connectpro.telephony.adaptor.TelephonyUserInfo;
import com.adobe.connectpro.telephony.adaptor.UserOption;
import com.spectel.bcapi.Bridge;
import com.spectel.bcapi.BridgeException;
import com.spectel.bcapi.BridgeFactory;
import com.spectel.bcapi.BridgeListener;
import com.spectel.bcapi.Conference;
import com.spectel.bcapi.Participant;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import org.apache.log4j.Logger;

/**
 * The class the host calls: starts the bridge from a settings file, keeps a ConferenceSession per
 * host conference id and carries the host's requests out on the bridge objects. The other classes
 * of this package call its static members while they process bridge events.
 */
public class JaltatiaAdaptor {
	private static Logger logger = Logger.getLogger(JaltatiaAdaptor.class.getName());

	/** ConferenceSession per host conference id */
	static Map<String, ConferenceSession> activeConferenceSessions = new ConcurrentHashMap<String, ConferenceSession>();
	/** host conference id per bridge conference id; read without locks while a phone user is added */
	private static Map<String, String> conferenceIds = new ConcurrentHashMap<String, String>();

	/** bridge parameters and DTMF capture settings, loaded before EventProcessor and PhoneUserInfo read them */
	private static Properties settings = new Properties();
	private static Bridge jaltatiaBridge = null;
	private static BridgeListener bridgeListener = null;
	private static ConnectionTester connectionTester = null;
	/** the host's receiver of reports: the host conference id and a TelephonyUserInfo, ConferenceInfo, AdaptorException or text */
	private static BiConsumer<String, Object> host = null;

	/**
	 * Reads the settings file, connects to the bridge and starts the event processing.
	 * @param settingsFile java.util.Properties file with the bridge parameters and DTMF settings
	 * @param hostReceiver receives what the adaptor reports to the host, may be null
	 */
	public static synchronized void start(String settingsFile, BiConsumer<String, Object> hostReceiver) throws IOException, BridgeException {
		Properties loaded = new Properties();
		InputStream in = new FileInputStream(settingsFile);
		try {
			loaded.load(in);
		} finally {
			in.close();
		}
		settings = loaded;
		host = hostReceiver;
		jaltatiaBridge = BridgeFactory.createBridge(new Hashtable<Object, Object>(settings));
		jaltatiaBridge.requestDTMFEvents(true);
		EventProcessor.createInstance(jaltatiaBridge);
		bridgeListener = new BridgeListener() {
			public void onEvent(Hashtable event) {
				EventProcessor.getInstance().addEvent(new QueuedEvent(event, jaltatiaBridge));
			}
		};
		jaltatiaBridge.register(bridgeListener);
		connectionTester = new ConnectionTester(jaltatiaBridge);
		connectionTester.start();
		logger.info("JaltatiaAdaptor started on bridge " + settings.getProperty("BRIDGE_NAME"));
	}

	/**
	 * Stops the event processing and the connection tests and disconnects from the bridge.
	 */
	public static synchronized void stop() throws BridgeException {
		connectionTester.isStopped = true;
		connectionTester.interrupt();
		EventProcessor.stopProcessing();
		jaltatiaBridge.deRegister(bridgeListener);
		if (jaltatiaBridge.isConnected()) {
			jaltatiaBridge.disconnect();
		}
	}

	static String getDTMFPrefixToken() {
		return settings.getProperty("DTMF_PREFIX_TOKEN", "");
	}

	static String getDTMFPostfixToken() {
		return settings.getProperty("DTMF_POSTFIX_TOKEN", "");
	}

	/** milliseconds allowed between two keys of a token */
	static long getDTMFCaptureMaxTimeout() {
		return Long.parseLong(settings.getProperty("DTMF_CAPTURE_MAX_TIMEOUT", "10000"));
	}

	/** the most keys of a token, the prefix included */
	static int getDTMFCaptureMaxLength() {
		return Integer.parseInt(settings.getProperty("DTMF_CAPTURE_MAX_LENGTH", "20"));
	}

	/** annunciator message played when a token is dropped, null for none */
	static Integer getDTMFCaptureAnnunciatorNum() {
		String num = settings.getProperty("DTMF_CAPTURE_ANNUNCIATOR_NUM");
		return num == null ? null : Integer.valueOf(num);
	}

	static String getConferenceIdForsessionId(String sessionId) {
		return sessionId == null ? null : conferenceIds.get(sessionId);
	}

	static Conference getConferenceFromBridge(String sessionId) {
		return sessionId == null ? null : jaltatiaBridge.getConference(sessionId);
	}

	private static ConferenceSession getSession(String conferenceId) {
		return conferenceId == null ? null : activeConferenceSessions.get(conferenceId);
	}

	private static PhoneUserInfo getPhoneUser(String conferenceId, String userId) {
		ConferenceSession session = getSession(conferenceId);
		return session == null ? null : session.getPhoneUserObject(userId);
	}

	static boolean containsParticipant(String conferenceId, String userId) {
		return getPhoneUser(conferenceId, userId) != null;
	}

	static boolean shouldAllowUnknownSpeakingUserToEnter(String conferenceId, String userId) {
		ConferenceSession session = getSession(conferenceId);
		return session != null && userId != null && session.shouldAllowUnknownSpeakingUserToEnter(userId);
	}

	static boolean isDialedParticipant(String conferenceId, String userId) {
		PhoneUserInfo user = getPhoneUser(conferenceId, userId);
		return user != null && user.getUserState() == PhoneUserInfo.UserStateEnum.DIALING;
	}

	static boolean isActiveParticipant(String conferenceId, String userId) {
		PhoneUserInfo user = getPhoneUser(conferenceId, userId);
		return user != null && user.getUserState() == PhoneUserInfo.UserStateEnum.ACTIVE;
	}

	static void setParticipantState(String conferenceId, String userId, PhoneUserInfo.UserStateEnum state) {
		PhoneUserInfo user = getPhoneUser(conferenceId, userId);
		if (user != null) {
			user.setUserState(state);
		}
	}

	static void notifyHost(String conferenceId, Object report) {
		logger.debug("JaltatiaAdaptor report for conference " + conferenceId + ": " + report);
		if (host != null && report != null) {
			host.accept(conferenceId, report);
		}
	}

	static void participantEnteredConference(String conferenceId, Participant part) {
		ConferenceSession session = getSession(conferenceId);
		if (session == null || part == null) {
			return;
		}
		String userId = part.getParameter("PARTICIPANT_ID").toString();
		// a dialed user is already listed, with its state and pending move
		synchronized (session) {
			if (!session.containsUser(userId)) {
				session.addPhoneUser(part);
			}
		}
		session.setConferenceStarted(true);
		notifyHost(conferenceId, session.getPhoneUserInfo(userId));
	}

	static void participantLeftConference(String conferenceId, String userId) {
		ConferenceSession session = getSession(conferenceId);
		if (session != null && session.removePhoneUser(userId)) {
			notifyHost(conferenceId, "user " + userId + " left");
		}
	}

	static void refreshUserInfo(String conferenceId, String userId, Integer eventType) {
		ConferenceSession session = getSession(conferenceId);
		if (session != null && session.refreshPhoneUserInfo(userId, eventType, null)) {
			notifyHost(conferenceId, session.getPhoneUserInfo(userId));
		}
	}

	static void refreshConfInfo(String conferenceId) {
		ConferenceSession session = getSession(conferenceId);
		if (session != null && session.getConfernceObject() != null && session.updateConferenceInfo()) {
			notifyHost(conferenceId, session.getConfInfo());
		}
	}

	static void startConferenceEvent(String conferenceId, Conference conf) {
		ConferenceSession session = getSession(conferenceId);
		if (session != null && conf != null) {
			session.setConferenceObject(conf);
			notifyHost(conferenceId, session.getConfInfo());
		}
	}

	static void endConferenceEvent(String conferenceId) {
		if (conferenceId != null && activeConferenceSessions.remove(conferenceId) != null) {
			conferenceIds.values().remove(conferenceId);
			notifyHost(conferenceId, "conference ended");
		}
	}

	/**
	 * @param id host conference id, or the bridge conference id of the event
	 */
	static void sendBreezeDTMFToken(String id, String participantId, Participant part, String token) {
		String conferenceId = getSession(id) != null ? id : getConferenceIdForsessionId(id);
		ConferenceSession session = getSession(conferenceId);
		if (session != null && session.refreshPhoneUserInfo(participantId, Bridge.DTMF_EVENT, token)) {
			notifyHost(conferenceId, session.getPhoneUserInfo(participantId));
		}
	}

	static void participantMovedToSubConference(String subConferenceSessionId, String participantId, Participant part) {
		Conference subConf = getConferenceFromBridge(subConferenceSessionId);
		if (subConf == null) {
			return;
		}
		String conferenceId = getConferenceIdForsessionId(subConf.getParentConferenceId());
		ConferenceSession session = getSession(conferenceId);
		if (session != null && session.containsUser(participantId)) {
			session.setSubConferenceIdForUser(participantId, "breakout-" + subConf.getParameter("SUBCONF_INDEX"));
			notifyHost(conferenceId, session.getPhoneUserInfo(participantId));
		}
	}

	static void verifyPendingMoveToSubconference(String conferenceId, String participantId) {
		PhoneUserInfo user = getPhoneUser(conferenceId, participantId);
		if (user == null || user.getPendingMoveToSubConferenceId() == null) {
			return;
		}
		try {
			getSession(conferenceId).getConfernceObject().addToSubConf(participantId, Integer.valueOf(user.getPendingMoveToSubConferenceId()));
			user.setPendingMoveToSubConferenceId(null);
		} catch (BridgeException be) {
			logger.info("JaltatiaAdaptor pending move to breakout failed: ", be);
		}
	}

	/**
	 * Starts the phone conference of a host conference: opens the bridge conference of the
	 * participant code and lists the phone users already in it.
	 */
	public static void startConference(String conferenceId, String participantCode) throws BridgeException {
		ConferenceSession session = new ConferenceSession(conferenceId);
		activeConferenceSessions.put(conferenceId, session);
		jaltatiaBridge.openConference(participantCode, 0);
		Hashtable<String, Object> code = new Hashtable<String, Object>();
		code.put("PARTICIPANT_CODE", participantCode);
		Conference conf = jaltatiaBridge.getConference(code);
		conferenceIds.put(conf.getParameter("CONFERENCE_ID").toString(), conferenceId);
		session.setConferenceObject(conf);
		for (Object userId : conf.getParticipantIds()) {
			participantEnteredConference(conferenceId, jaltatiaBridge.getParticipant(userId.toString()));
		}
	}

	/**
	 * Dials a phone user out of the host conference's phone conference.
	 * @return the user id, "0" when no call was placed
	 */
	public static String dial(String conferenceId, String name, String phoneNumber) throws BridgeException {
		ConferenceSession session = getSession(conferenceId);
		Participant part = session.getConfernceObject().dial(name, "", phoneNumber, false);
		String userId = part.getParameter("PARTICIPANT_ID").toString();
		synchronized (session) {
			// the bridge may have reported the pickup already, and the user is then listed as active
			if (!"0".equals(userId) && !session.containsUser(userId)) {
				session.addPhoneUser(part);
				session.setPhoneUserState(userId, PhoneUserInfo.UserStateEnum.DIALING);
			}
		}
		return userId;
	}

	/**
	 * Mutes or holds a phone user ("true") or takes that back ("false").
	 */
	public static void setUserOption(String conferenceId, String userId, UserOption option, String value) throws BridgeException {
		Participant part = getPhoneUser(conferenceId, userId).getSessionUsrObj();
		boolean on = Boolean.parseBoolean(value);
		if (option == UserOption.MUTE) {
			if (on) part.mute(); else part.unMute();
		} else {
			if (on) part.hold(); else part.holdOff();
		}
		getSession(conferenceId).setUserOption(userId, option, value);
	}

	/**
	 * Mutes all or plays music in the phone conference ("true") or takes that back ("false").
	 */
	public static void setConferenceOption(String conferenceId, ConferenceOption option, String value) throws BridgeException {
		ConferenceSession session = getSession(conferenceId);
		Conference conf = session.getConfernceObject();
		boolean on = Boolean.parseBoolean(value);
		if (option == ConferenceOption.MUTE) {
			if (on) conf.startMuteAll(); else conf.stopMuteAll();
		} else {
			if (on) conf.enableMusic(); else conf.disableMusic();
		}
		session.setConferenceOption(option, value);
	}

	public static void hangUp(String conferenceId, String userId) throws BridgeException {
		getPhoneUser(conferenceId, userId).getSessionUsrObj().disconnect();
	}

	/**
	 * Moves a phone user to breakout room n, once the user is connected.
	 */
	public static void moveToBreakout(String conferenceId, String userId, int n) throws BridgeException {
		PhoneUserInfo user = getPhoneUser(conferenceId, userId);
		if (Participant.STATE_FULL_DUPLEX.equals(user.getSessionUsrObj().getParameter("STATE"))) {
			getSession(conferenceId).getConfernceObject().addToSubConf(userId, Integer.valueOf(n));
		} else {
			user.setPendingMoveToSubConferenceId(String.valueOf(n));
		}
	}

	public static void endConference(String conferenceId) throws BridgeException {
		getSession(conferenceId).getConfernceObject().closeConference();
	}

	/** phone users of a host conference by user id, empty for an unknown conference */
	public static Map<String, TelephonyUserInfo> getPhoneUsers(String conferenceId) {
		ConferenceSession session = getSession(conferenceId);
		return session == null ? new Hashtable<String, TelephonyUserInfo>() : session.getPhoneUsers();
	}

	public static ConferenceInfo getConferenceInfo(String conferenceId) {
		ConferenceSession session = getSession(conferenceId);
		return session == null ? null : session.getConfInfo();
	}
}
