/*
 * Keeps a conference's real name in place for a bounded guard time after it is set, by watching
 * the conference's NAME property. run registers a property-change listener and then blocks on a
 * one-count latch. The listener counts the latch down on the first name change whose new value is
 * not the real name. If that new value is the temporary name, it first sends a Status carrying the
 * real name, using the stored authentication. The listener is removed in finally whether the wait
 * ends by latch, timeout or interrupt.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.asn1.stream.ASN1EventFactory;
import com.jaltatia.conferencing.api.asn1.stream.events.ASN1Event;
import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.messages.CommandAck;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Status;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AdhocConferenceSentinal implements Runnable {

    private final static Logger LOGGER = Logger.getLogger(AdhocConferenceSentinal.class);
    private final static ASN1EventFactory ASN_EVNT_FACTORY = ASN1EventFactory.newInstance();
    
    private final String tmpName;
    private final String realName;
    private final UserConferenceImpl conf;
    /**
     * Upper bound, in seconds, on how long run blocks waiting for a qualifying name change.
     */
    private final long gaurdTimeInSeconds;
    private final CPAuthentication authentication;

    public AdhocConferenceSentinal(UserConferenceImpl conf, String tmpName, String realName, long gaurdTimeInSeconds, CPAuthentication authentication) {
        this.conf = conf;
        this.tmpName = tmpName;
        this.realName = realName;
        this.gaurdTimeInSeconds = gaurdTimeInSeconds;
        this.authentication = authentication;
    }

    /**
     * Add a listener and wait, up to the guard time, until the conference
     * name changes to something other than the real name. If it changes back
     * to the temporary name, the real name is sent again.
     */
    public void run() {
        // One count, so the first name change away from the real name releases run. Later events
        // reach the listener only until finally removes it and leave the latch at zero.
        final CountDownLatch sentinalLatch = new CountDownLatch(1);

        PropertyChangeListener sentinalListener = new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                /* Check if this is real name */
                if (!realName.equals(evt.getNewValue())) {
                    /* Name went back to the tmp name - reset it to the real name */
                    if (tmpName.equals(evt.getNewValue())) {
                        LOGGER.log(Level.INFO, LogMessages.ACS0001, new Object[]{conf.getId(), realName});
                        final List<ASN1Event> events = new ArrayList<ASN1Event>();
                        // The Status payload is two primitive tags, the conference number and the
                        // real name, built in this order.
                        events.add(ASN_EVNT_FACTORY.createPrimitiveTag(0, 273, conf.getId().getConferenceNumber()));
                        events.add(ASN_EVNT_FACTORY.createPrimitiveTag(0, 523, realName));
                        try {
                            // Blocks the notifying thread on the send future until the reply
                            // arrives. Only the first reply message is checked, and anything but a
                            // CommandAck is logged as a warning.
                            final List<Message> resp = conf.send(authentication, new Status(events)).get();
                            if(!(resp.get(0) instanceof CommandAck)) {
                                LOGGER.log(Level.WARNING, LogMessages.ACS0002, new Object[]{conf.getId(), realName, resp.get(0)});
                            }
                        } catch (Exception e) {
                            // Any failure from send, the future or reading the reply (including an
                            // empty reply list) is logged here rather than thrown, so the latch is
                            // still counted down.
                            LOGGER.log(Level.WARNING, e, LogMessages.ACS0003, new Object[]{e.getMessage(), conf.getId(), realName});
                        }
                    }
                    // Runs for every new name other than the real name, whether or not a resend
                    // happened or succeeded.
                    sentinalLatch.countDown();
                }
            }
        };
        /* Add listener */
        conf.addPropertyChangeListener(Conference.NAME, sentinalListener);
        try {
            // A true result means a qualifying change arrived within the guard time; false means
            // the full guard time passed without one.
            if (sentinalLatch.await(this.gaurdTimeInSeconds, TimeUnit.SECONDS)) {
                LOGGER.log(Level.FINE, LogMessages.ACS0004, new Object[]{conf.getId(), gaurdTimeInSeconds});
            } else {
                LOGGER.log(Level.FINE, LogMessages.ACS0005, conf.getId());
            }
        } catch (InterruptedException ex) {
            // An interrupt ends the wait early, and the listener is still removed in finally.
            LOGGER.log(Level.FINE, LogMessages.ACS0006, conf.getId());
        } finally {
            /* Remove listener and get rid of it */
            conf.removePropertyChangeListener(Conference.NAME, sentinalListener);
        }
    }
}
