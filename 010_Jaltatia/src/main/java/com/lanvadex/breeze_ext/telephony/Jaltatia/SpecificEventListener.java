package com.lanvadex.breeze_ext.telephony.Jaltatia;

import com.spectel.bcapi.Bridge;
import com.spectel.bcapi.BridgeListener;
import com.spectel.bcapi.Conference;
import com.spectel.bcapi.Participant;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * This class implements a Bridge listener for specific events
 */
public class SpecificEventListener  implements BridgeListener {

	private static Logger logger= Logger.getLogger(JaltatiaAdaptor.class.getName());

    private final  Integer eventSubType;
    private final  Integer eventType;
    /**
     * Checked once in the constructor, so start and stop only ever see a Bridge, a Conference or a
     * Participant.
     */
    private final  Object  object;      // Instance ( bridge | conference | user )
    private boolean eventFound;         // Event found flag
    private boolean registered=false;   // Indicates whether an event listener has been registered
    
    /**
     * Checks whether specific event listener can listen to this type of object. Return true if so, othrerwise false
     */
    private synchronized boolean validObject(Object o) {
    	if( o instanceof Bridge) {
    		return true;
    	}
    	if( o instanceof Conference) {
    		return true;
    	}
    	if( o instanceof Participant) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Gets whether event is found
     */
    public synchronized boolean isEventFound() { 
    	// Synchronized on the same monitor as onEvent, so a polling thread sees the flag that
    	// onEvent sets.
    	return eventFound; 
    }
    
    /**
     * Constructor
     */
    public SpecificEventListener(Object obj, Integer type, Integer subType) {
       if(!validObject(obj)) {
         logger.info("Invalid object obj="+obj);
         throw new IllegalArgumentException("Cannot use this type of object");
       }
       this.eventType    = type;
       this.eventSubType = subType;
       this.object=obj;
       // Only clears the flags. Nothing is registered until start is called.
       reset();
       logger.debug("EVENTLISTENER SpecificEventListener.Constructor Type = " + type + ", Subtype = " + subType);
    }
    
    /**
     * Starts the listener
     */
    public synchronized void start() {
      // Makes start idempotent, so a second call does not register the listener twice.
      if(registered) return;	
      reset();
      if((object) instanceof Bridge)      { ((Bridge)object).register(this);    }
      else if((object) instanceof Conference)  { ((Conference)object).register(this); }
      else if((object) instanceof Participant) { ((Participant)object).register(this);}
      else { throw new IllegalArgumentException("SpecificEventListener.Start Invalid Instance Type"); }
      registered=true;
    }
    
    /**
     * Stops the listener
     */
    public synchronized void stop() {
    	if(!registered) return;
    	if((object) instanceof Bridge)      { ((Bridge)object).deRegister(this); }
        else if((object) instanceof Conference)  { ((Conference)object).deRegister(this); }
        else if((object) instanceof Participant) { ((Participant)object).deRegister(this); }
        else { throw new IllegalArgumentException("SpecificEventListener.Stop: Invalid Instance Type"); }
    	registered=false;
    }
    
    /**
     * Gets called when event is thrown. Checks whether correct event and updates eventfound value 
     */
    public synchronized void onEvent(Hashtable event) {
      if(event==null) { logger.info("spcecifiedEventListener.onEvent:unexpected, event is null"); return; }
      Integer type = (Integer) event.get("EVENT_TYPE");
      Integer subType = (Integer) event.get("SUB_EVENT_TYPE");
      logger.debug("EVENTLISTENER SpecificEventListener.OnEvent: unexpected, Type = " + type + ", subType = " + subType);
      if(type==null || subType==null) {
        logger.info("spcecifiedEventListener.event: unexpected, type="+type+" subType="+subType);
        return;
      }     
      // eventType and eventSubType must be non-null, because Integer.compareTo dereferences its
      // argument.
      if(type.compareTo(eventType)!=0) {
        logger.info("spcecifiedEventListener.event: unexpected, eventType is 0");
        return;
      }
      if(subType.compareTo(eventSubType)!=0) {
        logger.info("spcecifiedEventListener.event: unexpected, eventSubType is 0");
        return;
      }
      
      // The listener is one-shot: it deregisters on the first matching event. Call start again to
      // wait for another.
      this.eventFound = true;
      this.stop();
    }
    
    /**
     * Resets the event found and registered flag
     * NOTE that this does not stop the listener
     */
    public synchronized void reset() {
      this.eventFound = false;
      // Once registered is cleared, a following stop does nothing and a following start registers
      // again.
      this.registered=false;
    }
    
    /**
     * Finalizes the object by stopping the listener (i.e. deregistration from *)
     */
    protected void finalize() throws Throwable {
      try {
        // stop does nothing when the listener is not registered, so finalizing a stopped listener
        // has no effect.
        this.stop();
      } finally {
        super.finalize();
      }
    }
  }
