/*
 * Hands events from producers to listeners: addEvent puts them on a bounded queue, and the run
 * loop takes them off and gives each one to every registered ACPListener, which applies its own
 * filters. The loop polls with a timeout so it rechecks connection.isOpen and returns once the
 * connection is found closed.
 */
package com.jaltatia.conferencing.bcapi.impl.acpi;

import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;
import com.spectel.bcapi.BridgeListener;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class EventDispatcher implements Runnable {
    private static final Logger LOGGER = Logger.getLogger(EventDispatcher.class);
    private static final int EVENT_QUEUE_CAPACITY = 1000;

    /**
     * addEvent blocks while 1000 events are waiting.
     */
    private ArrayBlockingQueue<ACPEvent> events = new ArrayBlockingQueue<ACPEvent>(EVENT_QUEUE_CAPACITY);
    /**
     * Keyed by the wrapped BridgeListener, so a second ACPListener for the same BridgeListener
     * replaces the first, and deRegisterListener needs only a wrapper around the same
     * BridgeListener.
     */
    private ConcurrentHashMap<BridgeListener, ACPListener> bridgeListeners = new ConcurrentHashMap<BridgeListener, ACPListener>();
    private long timeOut = 100L;
    private Connection connection;
    
    /**
     * Takes ACP events from a queue and releases them onto interested listeners.
     */
    EventDispatcher(Connection connection)
    {
        this.connection = connection; 
    }
    
    void addEvent(ACPEvent event) {
        try {
            events.put(event);
        } catch (InterruptedException ie) {
            // If interrupted while the queue is full, the event is dropped and the interrupt flag
            // is restored for the caller.
            Thread.currentThread().interrupt();
            LOGGER.log(Level.INFO, ie);
        }
    }
    
    void registerListener(ACPListener listener) {
        bridgeListeners.put(listener.getBridgeListener(), listener);
    } 
    
    void deRegisterListener(ACPListener listener) {
        bridgeListeners.remove(listener.getBridgeListener());
    }    
    
    public void run() {
    	while (connection.isOpen()) {
	        try {
	            ACPEvent event = events.poll(timeOut, TimeUnit.MILLISECONDS);
	            if (event != null) {
	                for (ACPListener listener : bridgeListeners.values()) {
	                    try {
	                        listener.onEvent(event);
	                    } catch (Throwable t) {
	                        LOGGER.CORE.log(Level.WARNING, t, LogMessages.ED0001);
	                    }
	                }
	            }
	        } catch (InterruptedException e) {
	        	// While the connection is open an interrupt is logged as a warning and polling
	        	// resumes; once it is closed, the interrupt is logged at FINEST and the loop
	        	// condition ends run.
	        	if (connection.isOpen()) {
	        		LOGGER.CORE.log(Level.WARNING, e, LogMessages.ED0001);
	        	} else {
	        		LOGGER.CORE.log(Level.FINEST, e, LogMessages.ED0002);
	        		continue;
	        	}
			} catch(Throwable t) {
				// A listener's exception does not stop the remaining listeners, and any other
				// failure keeps the loop running.
				LOGGER.CORE.log(Level.WARNING, t, LogMessages.ED0001);
			}
        }
    }
}
