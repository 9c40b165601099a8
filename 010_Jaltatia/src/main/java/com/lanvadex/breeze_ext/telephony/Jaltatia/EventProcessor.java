package com.lanvadex.breeze_ext.telephony.Jaltatia;

import com.spectel.bcapi.Bridge;
import com.spectel.bcapi.BridgeException;
import com.spectel.bcapi.Conference;
import com.spectel.bcapi.Participant;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class EventProcessor extends Thread {
	private static Logger logger = Logger.getLogger(JaltatiaAdaptor.class.getName());

	private static EventProcessor processorInstance = null;
	/** Bridge reference - used to look up conferences and participants */
	private static Bridge jaltatiaBridge = null;

	private static Vector eventQueue = null; 
	private static boolean bEventLoop = true;
	/** stores queued breeze online event, indexed by queued participant ID **/
	private static Hashtable queuedOnlineEvents = null;

	/** DTMF **/
	private static Map<String, HashMap> DTMFCollection = new ConcurrentHashMap<String, HashMap>();
	/**
	 * These settings are read once, when the class loads. Later changes in JaltatiaAdaptor are not
	 * seen here.
	 */
	private static String tokenPrefix = JaltatiaAdaptor.getDTMFPrefixToken();
	private static String tokenPostfix = JaltatiaAdaptor.getDTMFPostfixToken();
	private static long DTMFCaptureTimeout = JaltatiaAdaptor.getDTMFCaptureMaxTimeout();
	private static int DTMFCaptureLength = JaltatiaAdaptor.getDTMFCaptureMaxLength();
	private static Integer DTMFCaptureAnnunciatorNum = JaltatiaAdaptor.getDTMFCaptureAnnunciatorNum();

	/** Queued Event timeout: 30 seconds **/
	private long QueuedEventTimeout = 30000 ;
	
	/**
	 * constructor which takes the bridge as an argument and starts the thread.
	 */
	private EventProcessor(Bridge bridge) {
		try {
			eventQueue = new Vector<Object>(250);
			queuedOnlineEvents=new Hashtable<String, Object>(25);
			jaltatiaBridge = bridge;
			setName("EventProcessorThread");
			start();
		} catch (Exception e) {
			logger.info("EVENTPROCESSOR EventThread has error is processing an event: ", e);
		}
	}
	
	/**
	 * An event received from dispatcher is added to the event queue.
	 * @param event, QueueEvent object.
	 */
	public void addEvent(QueuedEvent event) {
		try {
			logger.debug("EVENTPROCESSOR Thread addEvent(): " + event);
			assign(event);
		} catch (Exception e) {
			logger.info("EVENTPROCESSOR EventThread has error is processing an event: ", e);
		}

	}

	/**
	 * static method to Initialize the static processor instance (Singleton)
	 * @param bridge
	 * @return EventProcessor instance
	 */
	public static EventProcessor createInstance(Bridge bridge) {
		// Each call starts another processing thread and replaces the shared event queue and
		// queued-event table.
		processorInstance = new EventProcessor(bridge);
		return processorInstance;
	}

	/**
	 * static method to get the static processor instance (Singleton)
	 * 
	 * @return EventProcessor instance
	 */
	public static EventProcessor getInstance() {
		return processorInstance;
	}

	/**
	 * private helper method - adds the event to the queue and wakes the thread
	 * 
	 * @param event
	 * @throws Exception
	 */
	private synchronized void assign(QueuedEvent event) throws Exception {
		eventQueue.add(event);
		// Wakes the thread waiting in getAssignment. Both methods lock this instance, so the add
		// and the check cannot interleave.
		notify();
	}

	/**
	 * This returns the oldest event from the event queue. If there are
	 * no events, the thread waits indefinitely until the next event is added
	 * to the event queue.  If there is no events, this may also resume a 
	 * queued online event.
	 * 
	 * @return the oldest event in the event queue, or a queued online event.
	 */
	private synchronized QueuedEvent getAssignment() {
		try {
			// Waits only when both stores are empty. While any queued online event remains, this
			// returns at once, so the thread keeps sweeping about every 100 ms until those entries
			// are resolved or expire.
			while (eventQueue.size() == 0 && queuedOnlineEvents.size()==0) {
				wait();
			}
			if(eventQueue.size()>0){
				// Removing index 0 serves events oldest first. New bridge events are always taken
				// before any queued online event.
				return (QueuedEvent) eventQueue.remove(0);
			}else if(queuedOnlineEvents.size()>0){
				// The sleep runs while this object's monitor is held, so addEvent callers block
				// for its duration.
				Thread.sleep(100); // brief pause before resuming a queued online event
				// Hashtable key order is unspecified, so any queued entry may carry the marker.
				// That entry only triggers processQueuedEvent, which sweeps every queued entry, so
				// which key is picked does not matter.
				Set partIds = queuedOnlineEvents.keySet();
				Iterator iter = partIds.iterator();
				String participantId=(String) iter.next();
				QueuedEvent queuedEvent=(QueuedEvent)queuedOnlineEvents.get(participantId);
				// The marker stays in the stored eventInfo itself, so processEvent routes this
				// event to the sweep instead of treating it as a fresh bridge event.
				queuedEvent.eventInfo.put("isQueuedOnlineEvent", "true");
				return queuedEvent;
			}else{
				return null;
			}
		} catch (InterruptedException e) {
			logger.info("Exception :", e);
		}
		return null;
	}

	/**
	 * Here we set the priority for the thread as the lowest value and then
	 * run the loop until processing is stopped.
	 */
	@Override
	public void run() {
		setPriority(Thread.MIN_PRIORITY);

		// stopProcessing clears this flag and interrupts the thread. That ends a wait() in
		// getAssignment, and the loop then sees the flag.
		while (bEventLoop == true) {
			QueuedEvent event = getAssignment();
			// Catching per event keeps one failing event from ending the thread.
			try {
				if (null != event) {
					logger.debug("EVENTPROCESSOR Thread getEvent(): " + event);
					processEvent(event);
				}
			} catch (RuntimeException re) { logger.info("EVENTPROCESSOR RuntimeException: ", re); }
		}
		logger.debug("EVENTPROCESSOR Thread is STOPPED");
	}

	/**
	 * This is the main event processor, it identifies type of events received
	 * from the bridge, retrieve the applicable parameters from the event and takes
	 * actions accordingly.
	 *
         * Events: 1. conference 2. talker 3. participant 4. internal 5. dtmf 6.
         * queued event
	 * 
	 * @param event, QueuedEvent object, including eventInfo - a Hashtable, among others.
	 */
	private void processEvent(QueuedEvent event) {
		if(event==null)
			return;

        /** Process queued online events **/
        if(event.eventInfo.containsKey("isQueuedOnlineEvent")){
        	processQueuedEvent();
        	return;
        }
        String partId=(String)event.eventInfo.get("PARTICIPANT_ID");
		// Integer.decode accepts decimal, 0x hex and leading-zero octal text. The value is read
		// through toString, so any object the dispatcher stored works.
		Integer eventType = Integer.decode(event.eventInfo.get("EVENT_TYPE").toString());
		if (eventType.equals(Bridge.CONFERENCE_EVENT)) {

			String sessionId = (String)event.eventInfo.get("CONFERENCE_ID");
			Conference conf = jaltatiaBridge.getConference(sessionId);
			processConferenceEvent(conf, event.eventInfo);
		} else if (eventType.equals(Bridge.TALKER_EVENT)) {
			processTalkerEvent((Bridge) event.eventContext, event.eventInfo);
		} else if (eventType.equals(Bridge.PARTICIPANT_EVENT)) {
	      	Participant part=getParticipant(partId);
			processParticipantEvent(part, event.eventInfo);		
		} else if (eventType.equals(Bridge.INTERNAL_EVENT)) {
			logger.debug("EVENTPROCESSOR INTERNAL_EVENT context: " + event.eventContext);
		} else if (eventType.equals(Bridge.DTMF_EVENT)){
			Participant part=getParticipant(partId);
			processDTMFEvent(part, event.eventInfo);
		} else {
			logger.info("EVENTPROCESSOR unknown event context: " + event.eventContext);
		}
	}

	/**
	 * Sweep thru queued online events.
	 * 
	 * Removing Expired events
	 * once currentTime becomes later than start time + QueuedEventTimeout,
	 * the queued online event is removed.
	 */
	private void processQueuedEvent(){
		logger.debug("enter process queued events");
		Set partIds = queuedOnlineEvents.keySet();
		// iterate over a copy, entries may be removed while processing
		Iterator iter = new ArrayList(partIds).iterator();
		while(iter.hasNext()){
			String participantId=(String) iter.next();
			QueuedEvent queuedEvent=(QueuedEvent)queuedOnlineEvents.get(participantId);
			long currentTime = new Date().getTime();
			long qEventStartTime = queuedEvent.getStartTime(); 
			logger.debug("process queued event for participant: "+participantId+" qEventStartTime=" + qEventStartTime +" currentTime="+currentTime);
			// A start time of -1 is treated as never swept. The first sweep stamps it, so the 30 s
			// window starts then, not when the event was queued. Example: stamped at 1000 ms, it
			// is still replayed at 31000 and dropped on the first sweep after that.
			if(qEventStartTime == -1){
				queuedEvent.setStartTime(currentTime);
 			} else if(qEventStartTime+QueuedEventTimeout<currentTime) {
 				logger.info("### Removing Queued event; expired for participant: "+participantId+" expiryTime="+(qEventStartTime+QueuedEventTimeout));
				queuedOnlineEvents.remove(participantId);
				continue;
			}
			Integer eventType = Integer.decode(queuedEvent.eventInfo.get("EVENT_TYPE").toString());
			// Only participant events are replayed. An entry of any other type is never processed
			// here and leaves only when it expires.
			if(eventType.equals(Bridge.PARTICIPANT_EVENT)){
		      	Participant part=getParticipant(participantId);
		      	// This lower-case key marks a replay. processParticipantEvent uses it to avoid
		      	// queuing the event again and to drop the queued entry once the participant is
		      	// resolved.
		      	queuedEvent.eventInfo.put("participantId",participantId);
				processParticipantEvent(part, queuedEvent.eventInfo);
			}
		}	
	}
	
	/**
	 * Any event pertaining to Speaking / Mute state of a participant.
	 * @param bridge, the bridge.
	 * @param eventInfo, hashtable related to the event.
	 */
	private void processTalkerEvent(Bridge bridge, Hashtable eventInfo) {
		Integer subEventType = Integer.decode(eventInfo.get("SUB_EVENT_TYPE").toString());
		logger.debug("EVENTPROCESSOR EventThread is processing a talker event. eventInfo: " + eventInfo);
		if (subEventType.equals(Bridge.STATE_CHANGE)) {
			String sessionId = (String) eventInfo.get("CONFERENCE_ID");
			Conference conf = jaltatiaBridge.getConference(sessionId);
			// Speaking in a breakout is reported against the parent conference.
			if (conf!=null && Integer.parseInt(conf.getParameter("CONF_TYPE").toString())==Conference.CONFTYPE_SUBCONF.intValue()) {	
				// This is for breakout conference, use the parent conference
				sessionId = conf.getParentConferenceId();
				logger.debug("User in breakout room: " + conf + " Parent's sessionId="+sessionId);
				conf = jaltatiaBridge.getConference(sessionId);
			}
			String conferenceId = JaltatiaAdaptor.getConferenceIdForsessionId(sessionId);
			logger.debug("EVENTPROCESSOR EventThread is processing a talker event for conf# " + sessionId + ", partCode = "
					+ conferenceId);
			if (conf != null) {
				String speakingUserId = eventInfo.get("PARTICIPANT_ID").toString();
				logger.debug("##SpeakingUserID=" + speakingUserId);
				boolean shouldEnter = !JaltatiaAdaptor.containsParticipant(conferenceId, speakingUserId);
				// A speaker the adaptor does not list yet is added only if the adaptor allows it.
				// User info is refreshed either way.
				if (shouldEnter && JaltatiaAdaptor.shouldAllowUnknownSpeakingUserToEnter(conferenceId, speakingUserId)) {
					logger.info("#### Adding a user after speaking event: userId="+speakingUserId+" conferenceId="+conferenceId);
					JaltatiaAdaptor.participantEnteredConference(conferenceId,
							jaltatiaBridge.getParticipant(speakingUserId));
				}
				JaltatiaAdaptor.refreshUserInfo(conferenceId, speakingUserId, Bridge.TALKER_EVENT);
			} else {
				logger.info("EVENTPROCESSOR processTalkerEvent, conf is NULL");
			}			
		}
	}

	/**
	 * Process a conference related event
	 * @param conf, Conference for which event should be processed.
	 * @param eventInfo, Hashtable containing the event related info
	 */
	private void processConferenceEvent(Conference conf, Hashtable eventInfo) {
		Integer subEventType = Integer.decode(eventInfo.get("SUB_EVENT_TYPE").toString());
		// take the session id from eventInfo, conf may be null
		String sessionId = (String) eventInfo.get("CONFERENCE_ID");
		Boolean isSubConfEvent = false;
		Conference parentConf = null;
		String parentSessionId = null;
		String parentConferenceId= null;
		// Only user enter and exit events are moved to the parent conference. Start, end and
		// property events keep the breakout's own conference id.
		if (conf!=null && Integer.parseInt(conf.getParameter("CONF_TYPE").toString())==Conference.CONFTYPE_SUBCONF.intValue()) {
			isSubConfEvent = true;
			// this is for breakout conference
			parentSessionId = conf.getParentConferenceId();
			parentConf = jaltatiaBridge.getConference(parentSessionId);
			parentConferenceId = JaltatiaAdaptor.getConferenceIdForsessionId(parentSessionId);
			logger.debug("Breakout room event. Parent's parentConferenceId=" + parentConferenceId +" parentConf="+parentConf);
		}
		String conferenceId = JaltatiaAdaptor.getConferenceIdForsessionId(sessionId);
		String participantId = (String) eventInfo.get("PARTICIPANT_ID");
		logger.debug("EVENTPROCESSOR EventThread is processing a conference event, subeventType: " + subEventType);
		if (subEventType.equals(Bridge.PARTICIPANT_USER_ENTER)) {
			if (isSubConfEvent) {
				// breakout event
				conferenceId = parentConferenceId;
			}
			Participant part = getParticipant(participantId);
			String userId = part.getParameter("PARTICIPANT_ID").toString();
			String callType = (String) part.getParameter("CALL_TYPE");
			logger.debug("EVENTPROCESSOR CONFERENCE.PARTICIPANT_USER_ENTER, callType: " + callType
							+ ", eventInfo: " + eventInfo + ", part: " + part);
			boolean isDialedOrActiveParticipant = JaltatiaAdaptor.isDialedParticipant(conferenceId, userId)
					|| JaltatiaAdaptor.isActiveParticipant(conferenceId, userId);
			boolean isCallTypeDialIn = callType.equals("dial_in");
			// to handle already odo'd participants with state_full_duplex
			boolean isUserComingFromInterceptConference = callType.equals("odo")
					&& Participant.STATE_FULL_DUPLEX.equals(part.getParameter("STATE"));
			// Only dial-in callers, or odo callers already in full duplex, are entered here, and
			// only if not yet dialed or active. Dialed participants are entered from the
			// participant STATE_CHANGE handling instead.
			if (!isDialedOrActiveParticipant && (isCallTypeDialIn || isUserComingFromInterceptConference)) {
				try {
					if ((Boolean) part.getParameter("IS_OPER_MUTED")) {
						part.operatorUnMute();
					}
				} catch (BridgeException be) { logger.info("Exception ",be);}

				JaltatiaAdaptor.participantEnteredConference(conferenceId, part);

			}
		} else if (subEventType.equals(Bridge.PARTICIPANT_USER_EXIT)) {
			if (isSubConfEvent) {
				// breakout conf event
				conferenceId = parentConferenceId;
			}
			try {
				Participant part =getParticipant(participantId);
				logger.debug("EVENTPROCESSOR CONFERENCE.PARTICIPANT_EXIT. part: " + part);
				if(part == null){ 
					logger.info("EVENTPROCESSOR CONFERENCE.PARTICIPANT_EXIT. participant is null. ignore event.");
					return;
				}
				Integer disconnectReason = part.getDisconnectReason();
				logger.debug("Disconnect Reason:"+disconnectReason);
				// DR_NULL means the call has no disconnect reason and is still up, so the exit
				// comes from a move to a subconference. Only a real disconnect removes the user.
				if(!Participant.DR_NULL.equals(disconnectReason)) {
					String userId = part.getParameter("PARTICIPANT_ID").toString();
					JaltatiaAdaptor.participantLeftConference(conferenceId, userId);
				} else{
					logger.debug("Participant is still active in the conference, ignore the exit event. We are getting this event because participant is being moved to some other subConference");
				}
			} catch(Exception e) {
				logger.info("EVENTPROCESSOR Exception process PARTICIPANT_EXIT event: ",e);
				return;
			}
		} else if (subEventType.equals(Bridge.CONFERENCE_START)) {
			logger.debug("EVENTPROCESSOR CONFERENCE_START");
			// Gives registration 2 s. An id still null after this one retry is passed on to
			// startConferenceEvent as is.
			if (conferenceId == null){
				// not registered yet, wait and look it up again
				waitForConferenceStart();
				conferenceId = JaltatiaAdaptor.getConferenceIdForsessionId(sessionId);
			}
			JaltatiaAdaptor.startConferenceEvent(conferenceId,conf);
		} else if (subEventType.equals(Bridge.CONFERENCE_END)) {
			try
			{
				logger.debug("EVENTPROCESSOR CONFERENCE_END");
				JaltatiaAdaptor.endConferenceEvent(conferenceId);
			}catch(Exception e){
				logger.info("EVENTPROCESSOR Exception process CONFERENCE_END event: ",e);
			}
		} else if (subEventType.equals(Bridge.PROPERTY_CHANGE)) {
			logger.debug("EVENTPROCESSOR PROPERTY_CHANGE");
			JaltatiaAdaptor.refreshConfInfo(conferenceId);
		} else {
			logger.debug("EVENTPROCESSOR EventThread unhandle event, subeventType: " + subEventType);
		}
	}


	private void waitForConferenceStart(){
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			logger.info("InterruptedException: ",e);
		}
	}

	private static Vector getEventQueue() {
		return eventQueue;
	}

	/**
	 * Any DTMF related event ... is captured here
	 * @param part object
	 * @param Hashtable eventInfo
	 */
	private void processDTMFEvent(Participant part, Hashtable eventInfo){
		Integer subEventType = Integer.decode(eventInfo.get("SUB_EVENT_TYPE").toString());
		String participantId = (String)eventInfo.get("PARTICIPANT_ID");
		String conferenceId = (String)eventInfo.get("CONFERENCE_ID"); 
		if (subEventType.equals(Bridge.PROPERTY_CHANGE)) {
			String DTMFStr = (String)eventInfo.get("DTMF_STRING");
			Long timeStamp = (Long) eventInfo.get("DTMF_TIMESTAMP");
			logger.debug("EVENTPROCESSOR DTMF String: "+DTMFStr+" time: "+timeStamp);
			if(participantId == null) {
				logger.info("processDTMFEvent: Unexpected, participantId null");
				return;
			}
			// Holds, per participant, the digits collected so far under DTMF and the timestamp of
			// the last stored digits under TIME.
			HashMap storeDTMFData = DTMFCollection.get(participantId);
			if(storeDTMFData!=null){
				String curStr = (String)storeDTMFData.get("DTMF");
				Long lastUpdateTime = (Long) storeDTMFData.get("TIME");
				if(curStr!=null){
					// Capture rules: digits are kept only once they begin the prefix. After the
					// full prefix, digits accumulate until the postfix, the length limit or the
					// timeout.
					curStr = curStr + DTMFStr; 
					if(curStr.equals(tokenPrefix)){
						// The gap is measured between successive keypresses, because TIME is
						// overwritten on every store. Example with a timeout of 5000: digits at
						// 1000, 4000 and 8000 are all accepted, though 7000 passes in total.
						// DTMFCaptureTimeout must be in the units of DTMF_TIMESTAMP.
						if((timeStamp - lastUpdateTime) > DTMFCaptureTimeout){
							removeDTMFInQueue(participantId);
							playAnnunciator(part);
						}else{
							putDTMFInQueue(curStr, participantId, timeStamp);
							if((Boolean)part.getParameter("IS_OPER_MUTED")){
								try {
									part.operatorMute();
								} catch (BridgeException be){logger.info("EVENTPROCESSOR DTMF Capture Exception: "+be);}
							}
						}
					}else if(curStr.startsWith(tokenPrefix)){
						if(curStr.endsWith(tokenPostfix)){
							// The token keeps both prefix and postfix. lastIndexOf starts it at
							// the last prefix, so if the prefix is keyed again mid-entry, the
							// earlier digits are dropped.
							String token = curStr.substring(curStr.lastIndexOf(tokenPrefix));
							removeDTMFInQueue(participantId);
							if((Boolean)part.getParameter("IS_OPER_MUTED")){
								try {
									part.operatorUnMute();
								} catch (BridgeException be) {logger.info("EVENTPROCESSOR DTMF Capture Exception: "+be);} 
							}
							JaltatiaAdaptor.sendBreezeDTMFToken(conferenceId, participantId, part, token);
						}else{
							// The length counts the prefix as well as the digits entered after it.
							if(curStr.length()>DTMFCaptureLength){
								removeDTMFInQueue(participantId);
								if((Boolean)part.getParameter("IS_OPER_MUTED")){
									try {
										part.operatorUnMute();
									} catch (BridgeException be) {logger.info("EVENTPROCESSOR DTMF Capture Exception: "+be);} 
								}
								playAnnunciator(part);
							}else if((timeStamp - lastUpdateTime) > DTMFCaptureTimeout){
								removeDTMFInQueue(participantId);
								if((Boolean)part.getParameter("IS_OPER_MUTED")){
									try {
										part.operatorUnMute();
									} catch (BridgeException be) {logger.info("EVENTPROCESSOR DTMF Capture Exception: "+be);} 
								}
								playAnnunciator(part);
							}else{
								putDTMFInQueue(curStr, participantId, timeStamp);
							}
						}
					}else if(tokenPrefix.startsWith(curStr)){
						putDTMFInQueue(curStr, participantId, timeStamp);
					}else if(tokenPrefix.startsWith(DTMFStr)){
						putDTMFInQueue(DTMFStr, participantId, timeStamp);
					}else{
						removeDTMFInQueue(participantId);
					}
				}
			}else{
				// With nothing stored, capture starts only on digits that could begin the prefix.
				// Any other keypress is ignored.
				if(tokenPrefix.startsWith(DTMFStr)){
					putDTMFInQueue(DTMFStr, participantId, timeStamp);
				}
			}
		}
	}

	/**
	 * Any participant related event ... is processed here
	 * @param part object
	 * @param Hashtable eventInfo
	 */
	private void processParticipantEvent(Participant part, Hashtable eventInfo) {
		Integer subEventType = Integer.decode(eventInfo.get("SUB_EVENT_TYPE").toString());
		String sessionId = (String) eventInfo.get("CONFERENCE_ID");
		String conferenceId = JaltatiaAdaptor.getConferenceIdForsessionId(sessionId);
		String participantId = (String) eventInfo.get("PARTICIPANT_ID");
		// Handle case where user is being moved as part of BreakOut from Main Conf
		Conference conf = jaltatiaBridge.getConference(sessionId);
        // Events from a breakout are reported under the parent conference's id. The breakout
        // session id is still used for the move itself.
        if (conf!=null && Integer.parseInt(conf.getParameter("CONF_TYPE").toString())==Conference.CONFTYPE_SUBCONF.intValue()) {	
				// This is for breakout conference
				String parentSessionId = conf.getParentConferenceId();
				Conference parentConf = jaltatiaBridge.getConference(parentSessionId);
				String parentConferenceId = JaltatiaAdaptor.getConferenceIdForsessionId(parentSessionId);
				logger.debug("Breakout room event. Parent's parentConferenceId=" + parentConferenceId +" parentConf="+parentConf);
				conferenceId = parentConferenceId;
		}

		// This check comes after the breakout mapping, so a breakout whose parent has no
		// conference id is ignored too.
		if (conferenceId==null) {
			logger.info("processParticipantEvent. There is no conferenceSession currently associated with this event's sessionId. Ignoring participant event. eventInfo: "+eventInfo);
			return;
		}
		
		if (subEventType.equals(Bridge.PARTICIPANT_USER_ENTER)) {
			logger.debug("EVENTPROCESSOR PARTICIPANT.PARTICIPANT_USER_ENTER, partId = " + participantId);
			try {
				if(JaltatiaAdaptor.isDialedParticipant(conferenceId, participantId) && !(Boolean)part.getParameter("IS_OPER_MUTED"))
					part.operatorMute(); 
				} catch(BridgeException be) {logger.info("Exception:" + be);}
		} else if (subEventType.equals(Bridge.STATE_CHANGE) && 
			(Boolean)part.getParameter("IS_IN_SUBCONF") && 
			eventInfo.containsKey("CONF_START")) {
			// This branch is tested before the general STATE_CHANGE branch below. A move into a
			// breakout with CONF_START set therefore skips the dialed and queued handling.
			logger.debug("EventProcessor.processParticipantEvent(): Participnt moved to breakout."); 
			String subConferenceSessionId = (String)eventInfo.get("CONFERENCE_ID");
			JaltatiaAdaptor.participantMovedToSubConference(subConferenceSessionId, participantId, part);
			JaltatiaAdaptor.refreshUserInfo(conferenceId, participantId, Bridge.STATE_CHANGE);			
		} else if (subEventType.equals(Bridge.PROPERTY_CHANGE)
				|| subEventType.equals(Bridge.STATE_CHANGE)) {
			if (subEventType.equals(Bridge.PROPERTY_CHANGE)) {
				logger.debug("EVENTPROCESSOR PPROPERTY_CHANGE. eventInfo: " + eventInfo + part.getParameter("STATE"));
				logger.debug("In processParticipantEvent: participant.state = "+part.getParameter("STATE")+" = "+Participant.STATE_BEING_DIALED);
				JaltatiaAdaptor.refreshUserInfo(conferenceId, participantId, Bridge.PROPERTY_CHANGE);
			} else {
				logger.debug("EVENTPROCESSOR PARTICIPANT.STATE_CHANGE, newState = " + part.getParameter("STATE"));
				logger.debug("In processParticipantEvent: participant.state = "+ part.getParameter("STATE"));
			}
			if (subEventType.equals(Bridge.STATE_CHANGE)) {
				// A dialed participant counts as picked up in any state other than BEING_DIALED.
				// It is then marked active and entered into the conference.
				if (JaltatiaAdaptor.isDialedParticipant(conferenceId, participantId)
						&& !Participant.STATE_BEING_DIALED.equals(part.getParameter("STATE"))) {
					try {
						JaltatiaAdaptor.setParticipantState(conferenceId, participantId, PhoneUserInfo.UserStateEnum.ACTIVE);
						if ((Boolean) part.getParameter("IS_OPER_MUTED")) {
							part.operatorUnMute();
						}
					} catch (BridgeException be) {
						logger.info("Exception" + be);
					}
					logger.debug("EVENTPROCESSOR Bridge.STATE_CHANGE Pickup");
					JaltatiaAdaptor.participantEnteredConference(conferenceId, part);
					// Only a replayed event carries this key. A live event for the same
					// participant leaves any queued entry in place.
					if (eventInfo.containsKey("participantId")) {
						logger.debug("remove participant enter conference event 1: " + participantId);
						queuedOnlineEvents.remove(eventInfo.get("participantId"));
					}
				} else if (!JaltatiaAdaptor.isDialedParticipant(conferenceId, participantId) // participant not already online
						&& !JaltatiaAdaptor.isActiveParticipant(conferenceId, participantId)
						&& Participant.STATE_FULL_DUPLEX.equals(part.getParameter("STATE"))
						&& !eventInfo.containsKey("participantId")
						&& !queuedOnlineEvents.containsKey(participantId) // not have queued online event with same participant id 
						&& part.getParameter("CALL_TYPE").equals("odo")) {
					logger.debug("queue participant enter conference event: " + participantId);
					// Keyed by participant id, so each participant has at most one queued event.
					// The sweep retries it until a later branch removes it or its 30 s window
					// ends.
					queuedOnlineEvents.put(participantId, new QueuedEvent(eventInfo, part));
				} else if (((!JaltatiaAdaptor.isDialedParticipant(conferenceId, participantId) // participant already online
						&& JaltatiaAdaptor.isActiveParticipant(conferenceId, participantId))
						|| !Participant.STATE_FULL_DUPLEX.equals(part.getParameter("STATE")))
						&& eventInfo.containsKey("participantId")) { // participant not in a full duplex state
					// Drops the replay once the participant is active without being dialed, or is
					// no longer in full duplex.
					logger.debug("remove participant enter conference event 2: " + participantId);
					queuedOnlineEvents.remove(eventInfo.get("participantId"));
				}
				// handle participant state updates
				if (JaltatiaAdaptor.isActiveParticipant(conferenceId, participantId)) {
					JaltatiaAdaptor.refreshUserInfo(conferenceId, participantId, Bridge.STATE_CHANGE);
				}
			}

			if (subEventType.equals(Bridge.STATE_CHANGE)
					&& Participant.STATE_FULL_DUPLEX.equals(part.getParameter("STATE"))) {
				// participant is now in FULL_DUPLEX state, so a pending
				// move to a breakout room can be completed
				JaltatiaAdaptor.verifyPendingMoveToSubconference(conferenceId, participantId);
			}
			if (eventInfo.containsKey("WEB_ID")) {
				// handle the case when WEB_ID is in the event:
				// send it as a DTMF token for active participants
				String webID = (String) part.getParameter("WEB_ID");
				if (webID != null && webID.length() > 0) {
					if (JaltatiaAdaptor.isActiveParticipant(conferenceId, participantId)) {
						// Built in the same shape as a keyed-in token: prefix, then digits, then
						// postfix.
						JaltatiaAdaptor.sendBreezeDTMFToken(conferenceId, participantId, part, tokenPrefix + webID
								+ tokenPostfix);
					}
				}
			}
		}
	}
	public static void stopProcessing(){
		bEventLoop = false;
		getInstance().interrupt();
	}

	private void putDTMFInQueue(String str, String participantId, Long timeStamp){
		HashMap DTMFData = new HashMap(2);
		DTMFData.put("DTMF", str);
		DTMFData.put("TIME", timeStamp);
		
		// ConcurrentHashMap rejects null keys, which is why put and remove both check the id
		// first.
		if(participantId == null) {
			logger.info("putDTMFInQueue: Unexpected, participantId null");
			return;
		}
		DTMFCollection.put(participantId, DTMFData);
	}
	private void removeDTMFInQueue(String participantId){
		if(participantId == null) {
			logger.info("removeDTMFInQueue: Unexpected, participantId null");
			return;
		}
		DTMFCollection.remove(participantId);
	}
	private void playAnnunciator(Participant part){
		if(DTMFCaptureAnnunciatorNum!=null){
			try {
				part.playAnnunciator(DTMFCaptureAnnunciatorNum);
			} catch (Exception e) {
				logger.info("EVENTPROCESSOR DTMF Capture Exception.", e);
			}
		}
	}
	private Participant getParticipant(String partId){
          return jaltatiaBridge.getParticipant(partId);
	}
	
}
