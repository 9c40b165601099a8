/*
 * Gives callers a latch that opens once the connection has a conference with a given modapi
 * conference number. The static factory registers a one-shot listener and then checks whether the
 * conference already exists. When a matching conference is added, childAdded releases the latch
 * and unregisters the listener.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.api.acp.control.events.ChildEvent;
import com.jaltatia.conferencing.api.acp.control.events.ConferenceListener;

import java.util.concurrent.CountDownLatch;

public final class OneShotConferenceAddedListener implements ConferenceListener
   {
   private final ConnectionImpl source;
   private final int modapiConferenceNumber;
   private final CountDownLatch latch = new CountDownLatch(1);

   public static CountDownLatch newOneShotConferenceAdded(final ConnectionImpl connection,
         final int modapiConferenceNumber)
      {
      final OneShotConferenceAddedListener cal = new OneShotConferenceAddedListener(connection,
            modapiConferenceNumber);
      // Registering before the lookup leaves no gap in which the conference could be added without
      // being seen.
      connection.addConferenceListener(cal);
      // in case we missed it
      if (connection.lookupConference(modapiConferenceNumber) != null)
         {
         // The conference is already present, so the listener is dropped and an already-released
         // latch is returned; await on it returns at once.
         connection.removeConferenceListener(cal);
         final CountDownLatch arrived = new CountDownLatch(1);
         arrived.countDown();
         return arrived;
         }
      else
         {
         return cal.getLatch();
         }
      }

   private OneShotConferenceAddedListener(final ConnectionImpl source, final int modapiConferenceNumber)
      {
      this.source = source;
      this.modapiConferenceNumber = modapiConferenceNumber;
      }

   public CountDownLatch getLatch()
      {
      return latch;
      }

   @Override
   public void childAdded(final ChildEvent<Connection, Conference> evt)
      {
      // determine that this is really ours
      final Conference child = evt.getChild();
      // Only BaseConferenceImpl children carry the conference number to compare; other conferences
      // are ignored and the listener stays registered.
      if (child instanceof BaseConferenceImpl)
         {
         final BaseConferenceImpl conf = (BaseConferenceImpl) child;
         if (conf.getId().getConferenceNumber() == modapiConferenceNumber)
            {
            source.removeConferenceListener(this);
            latch.countDown();
            }
         }
      }

   @Override
   public void childRemoved(final ChildEvent<Connection, Conference> evt)
      {
      // nothing of interest
      }
   }
