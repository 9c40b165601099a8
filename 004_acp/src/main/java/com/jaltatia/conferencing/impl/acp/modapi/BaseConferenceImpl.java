/*
 * Serves as the abstract base for conferences reached over a MODAPI connection, taking its
 * executors from that connection and building its id from the conference number plus the cross
 * reference found in the status. Subclasses feed status primitives through handleStatusUpdate,
 * which turns known tags into entries of a change map and sets a few fields directly. The static
 * helpers submit commands on the connection and return futures whose result comes from
 * SuccessOnCmdAckCallable. DTMF listeners are registered with the connection's DTMF processor
 * behind a filter that admits only endpoints currently held as children.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.Filter;
import com.jaltatia.conferencing.api.acp.control.States;
import com.jaltatia.conferencing.api.acp.control.events.DTMFListener;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;
import com.jaltatia.conferencing.api.asn1.stream.ASN1EventFactory;
import com.jaltatia.conferencing.api.asn1.stream.events.ASN1Event;
import com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag;
import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Status;
import com.jaltatia.conferencing.impl.acp.common.ActiveObject;
import com.jaltatia.conferencing.impl.acp.common.DefaultConferenceImpl;
import com.jaltatia.conferencing.impl.acp.common.DefaultPerformer;
import com.jaltatia.conferencing.impl.acp.common.InnerConferencingObject;
import com.jaltatia.conferencing.impl.acp.common.Performer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public abstract class BaseConferenceImpl
   extends DefaultConferenceImpl<BaseConferenceImpl,ConferenceId,ConnectionImpl>
   implements EndPointContainerImpl<Conference>, ActiveObject
{
   /**
    * Shared by all instances; successOnStatusCmdAck uses it to build the primitive tags of its
    * Status message.
    */
   protected static final ASN1EventFactory ASN_1_EVENT_FACTORY = ASN1EventFactory.newInstance();
   protected static Map<Verb,Performer<BaseConferenceImpl,?>> BASE_PERFORMERS = DefaultPerformer.buildPerformerMap();

   /** flag to tell if this is a normal user configured conference (true), or a created conference (false) */
   protected boolean isUserConf = true;

   /**
    * Membership is checked each time an event is matched, not when the filter is created, so
    * endpoints added later through addEndPoint also pass.
    */
   private final Filter<EndPoint> dtmfFilter = new Filter<EndPoint>() {
      @Override
      public boolean matches(EndPoint instance) {
         return getChildren(EndPoint.class).contains(instance);
      }
   };


   /**
    * Holds the value last read from status tag 274 and stays 0 until such a status arrives.
    */
   protected int commandSequenceNumber = 0;

   /** set upon status update, updated base on a possible conference property */
   private boolean allowHelpOnThisConference = true;


   /**
    * Creates a conference with a given MODAPI conference number.
    */
   public BaseConferenceImpl(ConnectionImpl connection,
                             int modapiConferenceNumber,
                             Collection<ASN1Event> status,
                             @SuppressWarnings("rawtypes") java.lang.Class[] childClasses,
                             Map<Verb,Performer<BaseConferenceImpl,?>> performerMap,
                             InnerConferencingObject.PropertyDefinition... properties)

   {
      //the conference id is derived from the modapi conference number and cross reference found in status
      super( connection.getWorkerExecutorService(),
            connection.getNotificationExecutorService(),
            newConferenceId(connection,modapiConferenceNumber,status),
            childClasses,
            performerMap,
            properties);

      // Whether the conference counts as user configured depends on the connection config entry
      // for this conference number.
      isUserConf = connection.getConfig().isUserConference( modapiConferenceNumber );
   }


   /**
    * Creates a conference for a given ID.
    */
   public BaseConferenceImpl(ConnectionImpl connection,
                             ConferenceId conferenceId,
                             @SuppressWarnings("rawtypes") java.lang.Class[] childClasses,
                             Map<Verb,Performer<BaseConferenceImpl,?>> performerMap,
                             InnerConferencingObject.PropertyDefinition... properties )
   {
      super( connection.getWorkerExecutorService(),
            connection.getNotificationExecutorService(),
            conferenceId,
            childClasses,
            performerMap,
            properties);
      
      // A conference built from an existing id is never treated as user configured.
      isUserConf = false;
   }

   protected static Future<Boolean> successOnCmdAck(BaseConferenceImpl instance, CPAuthentication authentication, Message command)
   {
      ConnectionImpl connection = instance.getConnection();
      // The Future's Boolean is whatever SuccessOnCmdAckCallable computes for the acknowledgement
      // of this command.
      return connection.submit( new SuccessOnCmdAckCallable( connection,authentication, command ));
   }

   /**
    * Sends a Status with two tags, 273 holding this conference's number and the given tag and
    * value. For example, tagNumber 366 and value 1 give [273 = number, 366 = 1], and
    * handleStatusUpdate reads 366 as MUTED.
    */
   protected static Future<Boolean> successOnStatusCmdAck(BaseConferenceImpl instance, CPAuthentication authentication, int tagNumber, int value)
   {
      ConnectionImpl connection = instance.getConnection();
      return connection.submit(
            new SuccessOnCmdAckCallable(
                  connection,authentication,
                  new Status( new ASN1Event[] {
                        ASN_1_EVENT_FACTORY.createPrimitiveTag(0, 273, instance.getId().getConferenceNumber()),
                        ASN_1_EVENT_FACTORY.createPrimitiveTag(0, tagNumber, value ) })));
   }



   /**
    * Takes the integer of the first tag 544 in the status as the cross reference, or 0 if the
    * status has none. Every event is cast to PrimitiveTag, so any other event type throws
    * ClassCastException.
    */
   private static ConferenceId newConferenceId(ConnectionImpl connection, int modapiConferenceNumber, Collection<ASN1Event> status)
   {
      for (ASN1Event event : status)
      {
         PrimitiveTag tag = (PrimitiveTag) event;

         switch (tag.getTagNumber())
         {
            case 544:
               return new ConferenceId(connection, modapiConferenceNumber, tag.asInteger());
         }
      }
      return new ConferenceId(connection, modapiConferenceNumber, 0);
   }

   abstract void statusUpdate(Collection<ASN1Event> oldStatus, Collection<ASN1Event> newStatus);

   /**
    * Creates the list in the change map the first time and reuses it after that, so tags 515 and
    * 516 in one update write to the same list. Because it starts as a copy of the current custom
    * fields, a slot with no new tag keeps its old value. The slot writes need the list to hold at
    * least two entries.
    */
   private List<String> getCustomFieldChanges( Map<String,Object> changes )
   {
      List<String> customFields = (List<String>) changes.get( CUSTOM_FIELDS );
      if ( changes.get(CUSTOM_FIELDS ) == null )
      {
         customFields = new ArrayList<String>(getCustomFields());
         changes.put( CUSTOM_FIELDS, customFields );
      }
      return customFields;
   }

   /**
    * Tags with no case here are ignored. Most cases record into the change map, but 274 and 369
    * set fields on this object directly, so those take effect even if the map is never applied.
    */
   void handleStatusUpdate( Map<String,Object> changes, PrimitiveTag primitive )
   {
      switch (primitive.getTagNumber())
      {
         case 261:
            setState(changes, States.LECTURE_MODE,primitive.asInteger()!=0);
            break;
         case 274:
            // The sequence listener is only notified for positive numbers, so a 0 or a negative
            // value is stored without notification.
            commandSequenceNumber = primitive.asInteger();
            if ( commandSequenceNumber > 0 )
            {
               getConnection().notifySequenceListener(BaseConferenceImpl.class,commandSequenceNumber,this);
            }
            break;
         case 284:
            changes.put(PARTICIPANT_ENTRY_ANNOUNCER, ParticipantAnnouncerImpl.decode(primitive.asInteger()));
            break;
         case 286:
            changes.put(PARTICIPANT_EXIT_ANNOUNCER, ParticipantAnnouncerImpl.decode(primitive.asInteger()));
            break;
         case 365:
            changes.put(MESSAGE_SET,MessageSetImpl.valueOf(primitive.asInteger()));
            break;
         case 515:
            // Strings are interned before being stored in the change map.
            getCustomFieldChanges(changes).set(0, primitive.asString().intern());
            break;
         case 516:
            getCustomFieldChanges(changes).set(1, primitive.asString().intern());
            break;
         case 544:
            // Unlike newConferenceId, which reads this tag as an integer, this case stores it as
            // an interned string.
            changes.put( CROSS_REFERENCE, primitive.asString().intern());
            break;
         case 520:
            changes.put( NOTES, primitive.asString().intern());
            break;
         case 369:
            // A value of 0 allows help; any nonzero value disables it.
            allowHelpOnThisConference = primitive.asInteger() == 0;
            break;
         case 366:
            setState(changes,States.MUTED,primitive.asInteger()!=0);
            break;
         case 312:
            // The integer is turned into a media source object by the connection's lookup before
            // it is stored.
            changes.put(MEDIA_SOURCE,getConnection().lookupMediaSource(primitive.asInteger()));
            break;
         case 380:
            setState(changes,States.REGENERATE_DTMF,primitive.asInteger()!=0);
            break;
         case 381:
            setState(changes,States.PASSTHROUGH_DTMF,primitive.asInteger()!=0);
            break;
      }
   }

   abstract boolean isSubconference();

   boolean isHelpAllowed() {
      return allowHelpOnThisConference;
   }

   boolean isMainConference() {
      // A conference with no parent is a main conference.
      return getParentConference()==null;
   }


   /** access conferences have a parent conference but no room. */
   boolean isAccessConference() {  return getParentConference()!=null && getRoom()==null; }

   @Override
   public final void addDTMFListener( DTMFListener listener )
   {
      // removeDTMFListener passes this same filter instance, so the processor receives the same
      // filter with the listener on registration and removal.
      getConnection().getDTMFProcessor().addDTMFListener( dtmfFilter, listener );
   }

   @Override
   public final void removeDTMFListener( DTMFListener listener )
   {
      getConnection().getDTMFProcessor().removeDTMFListener( dtmfFilter, listener );
   }

   @Override
   public void addEndPoint(EndPoint endPoint) {
      addChild(EndPoint.class,endPoint);
   }

   @Override
   public void removeEndPoint(EndPoint endPoint) {
      removeChild(EndPoint.class,endPoint);
   }

   Future<List<Message>> send( CPAuthentication authentication, Message modapiCommand )
   {
      // Forwards to the connection's send; the replies come back as a future list of messages.
      return getConnection().send(authentication, modapiCommand);
   }
}
