package com.lanvadex.breeze_ext.telephony.Jaltatia;

import com.spectel.bcapi.Bridge;
import com.spectel.bcapi.Conference;
import com.spectel.bcapi.Participant;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * This class stores the context and info object (eventInfo) for queued events
 */
public class QueuedEvent {
	
	private static Logger logger= Logger.getLogger(JaltatiaAdaptor.class.getName());

	/**
	 * Public and mutable. toString reads its EVENT_TYPE and SUB_EVENT_TYPE entries.
	 */
	public Hashtable eventInfo=null;
	public Object eventContext=null;
	/**
	 * Stays -1 until setStartTime is called.
	 */
	private long startTime=-1;
	
	/**
	 * Constructor
	 */
	public QueuedEvent(Hashtable event,Object context) {
		eventInfo = event; 
		
		// only bridge, conference and participant contexts are accepted
		if(!(context instanceof Bridge) && !(context instanceof Conference) && !(context instanceof Participant)) {
			logger.info("QueuedEvent.Constructor Invalid Instance Type: "+context.getClass().getName());
			throw new IllegalArgumentException("QueuedEvent.Constructor Invalid Instance Type: "+context.getClass().getName());
		}
		eventContext=context;
	}
	
	/**
	 * Returns relevant debugging info from this object
	 * @return
	 */
	public String toString(){
		  return eventContext.getClass().getName() + "-event " + eventInfo.get("EVENT_TYPE") + " " + eventInfo.get("SUB_EVENT_TYPE");
	}
	
	/**
	 * Gets the startTime of when the event was queued
	 * @return
	 */
	public long getStartTime(){
		return startTime;
	}

	/**
	 * Sets the starttime of an event when its queued
	 * @param strtTime
	 */
	public void setStartTime(long strtTime){
		this.startTime = strtTime;
	}

}
