/*
 * Presents a conferencing control Connection through the Bridge interface, wrapping its
 * conferences and end points as ACPConference and ACPParticipant objects known by short string
 * ids. Paired maps translate connection References to those ids. The conference pair is
 * concurrent, the participant pair is guarded by participantLock, and departed end points are kept
 * in a recent-exit list so a returning one regains its id. getInstance reuses a cached bridge
 * while its connection is open. The constructor starts three event dispatchers, attaches
 * conference, end-point and open-state listeners, then loads current conferences. Client calls
 * resolve conferences by id or codes and run connection operations, awaiting each with get().
 */
package com.jaltatia.conferencing.bcapi.impl.acpi;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.CallListContents;
import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.ConferencingObjectQueue;
import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.EndPointQueue;
import com.jaltatia.conferencing.api.acp.control.MediaResourcePool;
import com.jaltatia.conferencing.api.acp.control.MediaSource;
import com.jaltatia.conferencing.api.acp.control.Message;
import com.jaltatia.conferencing.api.acp.control.MessageSet;
import com.jaltatia.conferencing.api.acp.control.ParticipantCodeGroup;
import com.jaltatia.conferencing.api.acp.control.RecordPlaybackServer;
import com.jaltatia.conferencing.api.acp.control.Reference;
import com.jaltatia.conferencing.api.acp.control.Room;
import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.States;
import com.jaltatia.conferencing.api.acp.control.events.ChildEvent;
import com.jaltatia.conferencing.api.acp.control.events.ChildListener;
import com.jaltatia.conferencing.api.acp.control.events.ConferenceListener;
import com.jaltatia.conferencing.api.acp.control.events.DTMFEvent;
import com.jaltatia.conferencing.api.acp.control.events.DTMFListener;
import com.jaltatia.conferencing.api.acp.control.events.SourceSequentialEventListener;
import com.jaltatia.conferencing.api.acp.control.exceptions.OperationExecutionException;
import com.jaltatia.conferencing.api.acp.control.operations.CallListGet;
import com.jaltatia.conferencing.api.acp.control.operations.CallListsGet;
import com.jaltatia.conferencing.api.acp.control.operations.GetCurrentTime;
import com.jaltatia.conferencing.api.acp.control.operations.GetRecordingURIs;
import com.jaltatia.conferencing.api.acp.control.operations.Open;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;
import com.spectel.bcapi.AuthenticationFailedException;
import com.spectel.bcapi.Bridge;
import com.spectel.bcapi.BridgeException;
import com.spectel.bcapi.BridgeListener;
import com.spectel.bcapi.CallBrandingTable;
import com.spectel.bcapi.DisconnectException;
import com.spectel.bcapi.EnterQueue;
import com.spectel.bcapi.Participant;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ACPBridge
implements Bridge
{
    private final static String bridgeVersion = "Jaltatia Meeting Exchange 5.1";

    /**
     * Keys are held weakly and each value is a WeakReference, so this map alone never keeps a
     * connection or a bridge reachable. It is only touched inside the synchronized getInstance,
     * because WeakHashMap itself is not thread-safe.
     */
    private static WeakHashMap<Connection, WeakReference<ACPBridge>> bridgeMap = new WeakHashMap<Connection, WeakReference<ACPBridge>>();
    
    private final static Logger LOGGER = Logger.getLogger(ACPBridge.class);
    
    private final Connection connection;
    
    private final String bridgeName;

    private final String userName;

    /**
     * Parsed from OPER_NUM. Short.parseShort throws NumberFormatException for a missing or
     * malformed value, and the field then falls back to NEXT_AVAILABLE_OPER_NUM (0), which
     * getParameter reports as "1".
     */
    private short operNum;

    private final static short NEXT_AVAILABLE_OPER_NUM = 0;

    private String implementation;

    /**
     * Id-to-wrapper half of the conference two-way map; referencesToConferenceIdsMapping is the
     * other half. addConference writes both and removeConference clears both. Concurrent maps let
     * lookups and iteration run without a lock while listener threads change them.
     */
    private final ConcurrentHashMap<String, ACPConference> idsToConferencesMapping =
        new ConcurrentHashMap<String, ACPConference>();

    private final ConcurrentHashMap<Reference, String> referencesToConferenceIdsMapping =
        new ConcurrentHashMap<Reference, String>();

    /**
     * Guards both participant HashMaps and listOfRecentEndPointsExits. Every access to those three
     * in this class happens inside a synchronized block on this object, so the id and reference
     * maps change together.
     */
    private final Object participantLock = new Object();

    /**
     * Same two-way id and Reference pattern as the conference maps, but plain HashMaps, so they
     * are correct only while every access holds participantLock.
     */
    private final Map<String, ACPParticipant> idsToParticipantsMapping =
        new HashMap<String, ACPParticipant>();
    
     private final Map<Reference, String> referencesToParticipantIdsMapping =
        new HashMap<Reference, String>();
    
        /**
         * End points that have left, keyed by their Reference, with the wrapper they had.
         * addParticipant reuses an entry to give a returning end point its old id and wrapper, and
         * getParticipant searches it when an id is no longer current.
         */
        private final ListOfRecentEndPointsExits<Reference, ACPParticipant> listOfRecentEndPointsExits =
            new ListOfRecentEndPointsExits<Reference, ACPParticipant>();

    /**
     * Random replacement ids on a clash are nextInt(max) + 1, so conference ids fall in 1..32766
     * and participant ids in 1..32767.
     */
    private final int maxConfId = 32766;

    private final int maxPartId = 32767;

    /**
     * Wrapper over the first end-point queue found at construction whose purposes include
     * CONNECTIONS_ASSIST_REQUIRED. It stays null when no such queue exists and is not refreshed
     * later.
     */
    private EnterQueue enterConference;

    /**
     * Three separate event queues: one for bridge-level listeners added through register, one for
     * conference wrappers and one for participant wrappers. Each is submitted to executorService
     * in the constructor, and a disconnect event is placed on all three.
     */
    private final EventDispatcher bridgeEventDispatcher;
    
    private final EventDispatcher conferenceEventDispatcher;
    
    private final EventDispatcher participantEventDispatcher;

    private String cmdPortNum;

    /**
     * Records whether bridgeDtmfListener is currently attached, so requestDTMFEvents adds or
     * removes it only when the requested state changes.
     */
    private boolean requestDTMFEvents = false;

    /**
     * Cached pool whose threads come from NamedThreadFactory, so they are non-daemon and carry a
     * "bcapi-event" name prefix. disconnect shuts it down with shutdownNow.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool(new NamedThreadFactory("event"));

    private final MyDTMFListener bridgeDtmfListener = new MyDTMFListener();

    /**
     * Built lazily by the getCallBrandingTable methods and reused until a forced refresh replaces
     * it.
     */
    private ACPCallBrandingTable callBrandingTable;
        
    /**
     * Holds the constructor's parameter table itself rather than a copy. getParameter reads
     * PING_TIMEOUT from it on each call, so later changes by the caller to that entry show
     * through.
     */
    private Hashtable connectionParameters;

    private static final String EMPTY_STRING = ""; 
    /**
     * Only getInstance calls this. Dispatchers are created and submitted before any listener is
     * attached, so events queued by listener callbacks already have running consumers. Existing
     * conferences are loaded last, after the conference listener is in place. A conference
     * reported both ways is mapped once, because addConference returns the existing wrapper for a
     * Reference that is already mapped.
     */
    private ACPBridge(
        final Connection connection,
        final Hashtable<String,String> parameters)
    throws BridgeException
    {
        this.connection = connection;
        
        bridgeEventDispatcher = new EventDispatcher(connection);
        conferenceEventDispatcher = new EventDispatcher(connection);
        participantEventDispatcher = new EventDispatcher(connection);
        
        // These three values are stored exactly as given, may be null, and are returned unchanged
        // by getParameter.
        bridgeName = parameters.get("BRIDGE_NAME");
        userName = parameters.get("USER_NAME");
        
        cmdPortNum = parameters.get("CMD_PORT_NUM");
        
        try
        {
            // Example: "7" gives 7, while "abc", null or "40000" (outside the short range) all
            // throw NumberFormatException and leave 0.
            operNum = Short.parseShort(parameters.get("OPER_NUM"));
        }
        catch (final NumberFormatException nfe)
        {
            operNum = NEXT_AVAILABLE_OPER_NUM;
        }

        connectionParameters = parameters; // used when getParameter is called

        executorService.submit(bridgeEventDispatcher);
        executorService.submit(conferenceEventDispatcher);
        executorService.submit(participantEventDispatcher);

        // Conference additions and removals from the connection arrive here and keep the
        // conference maps in step.
        connection.addConferenceListener(new MyConferenceListener());
        // End points are followed at the connection level rather than per conference, so
        // participants are mapped even outside any conference; ParticipantListener passes a null
        // conference to addParticipant.
        connection.addChildListener(EndPoint.class, new ParticipantListener());

        // Fires on every change of the connection's OPEN property; DisconnectListener does not
        // look at the new value.
        connection.addPropertyChangeListener(Connection.OPEN, new DisconnectListener());        

        implementation = parameters.get("IMPL_TYPE");
        
        setupListOfConferences();
    }//end ACPBridge()


    /**
     * Fills the conference maps from the connection's current conferences, then finds the enter
     * queue. Conferences named exactly "HOLD", or whose state contains OPERATOR, are left out and
     * get no id here. The listener path in MyConferenceListener adds conferences without this
     * filter.
     */
    private void setupListOfConferences()
    {
        //Query the connection for a list of the current conferences
        final Collection<Conference> conferences = connection.getConferences();

        //Add the conferences to our existing list
        for (final Conference conference : conferences)
        {
            //Filter out any system conferences
            if(! "HOLD".equals(conference.getName() ) &&
                !conference.getState().contains(States.OPERATOR))
            {
                addConference(conference);
            }
        }

        // the enter conference is not included in the "regular" conference collection
        // so we must look for it separately
        for (final EndPointQueue endPointQueue : connection.getAllChildren(EndPointQueue.class))
        {
            // Only the first queue with this purpose is wrapped; break ends the search, so later
            // matching queues are ignored.
            if(endPointQueue.getPurposes().contains(ConferencingObjectQueue.Purposes.CONNECTIONS_ASSIST_REQUIRED))
            {
                enterConference = new ACPConference(
                    this,
                    endPointQueue,
                    conferenceEventDispatcher,
                    participantEventDispatcher,
                    executorService);
                
                break;
            }
        }
    }//end setupListOfConferences()


    /**
     * Gives a conference a bridge id and wrapper, or returns the wrapper already mapped to its
     * Reference. The first candidate id is the text after the last "/" of the Reference string,
     * e.g. ".../conference/42" gives "42". A string with no "/" is used whole, because lastIndexOf
     * returns -1. When "42" is taken, a random id in 1..32766 is tried, and the loop repeats until
     * putIfAbsent claims an unused id.
     */
    ACPConference addConference(final Conference conference)
    {
        boolean added = false;
        ACPConference addedConference = null;
        final Random random = new Random();
        final String underlyingId = conference.getId().toString();
        String conferenceId = underlyingId.substring(underlyingId.lastIndexOf("/") + 1);
        
        while (!added)
        {
            // Rechecked on each pass, so that if another thread mapped the same Reference between
            // attempts, its wrapper is returned instead of a second one being created.
            final String knownId = referencesToConferenceIdsMapping.get(conference.getId());
            if (knownId != null)
            {
                return idsToConferencesMapping.get(knownId);
            }
            
            addedConference =
                new ACPConference(this, conference, conferenceId, conferenceEventDispatcher, participantEventDispatcher, executorService);
                
            // putIfAbsent makes claiming the id atomic: two threads offering the same id cannot
            // both win, and the loser sees a non-null result.
            final Object conferenceAlreadyExistingWithId =
                idsToConferencesMapping.putIfAbsent(conferenceId, addedConference);
                
            if (conferenceAlreadyExistingWithId == null)
            {
                referencesToConferenceIdsMapping.putIfAbsent(conference.getId(), conferenceId);
                
                added = true;
                
                LOGGER.log(Level.FINE, LogMessages.ACPB0001, new Object[]{conferenceId, conference.getId()});
            }
            else
            {
                // The rejected wrapper is thrown away, so its listeners are removed before the
                // next pass builds a fresh one.
                addedConference.removeListeners();
                conferenceId = String.valueOf(random.nextInt(maxConfId) + 1);
            }
        }
        
        return addedConference;
    }//end addConference()

    private ACPConference removeConference(final Conference conference)
    {
        // The Reference mapping is removed first. A Reference that was never mapped, such as a
        // HOLD conference skipped at start-up, yields null and nothing else changes.
        final String conferenceId = referencesToConferenceIdsMapping.remove(conference.getId());
        LOGGER.log(Level.FINE, LogMessages.ACPB0001, new Object[]{conferenceId, conference.getId()});
        if (conferenceId!=null && idsToConferencesMapping.containsKey(conferenceId))
        {
            return idsToConferencesMapping.remove(conferenceId);
        }
        return null;
    }//end removeConference

    
    boolean isConferenceIdInUse(final String conferenceId)
    {
        return idsToConferencesMapping.containsKey(conferenceId);
    }//end isConferenceIdInUse
    
    /**
     * Maps an end point to a participant wrapper and returns null for an inactive end point or one
     * whose state contains OPERATOR. Under participantLock it first returns the wrapper already
     * mapped to the Reference. Failing that, it revives a recently exited wrapper under its old
     * id. Otherwise it creates one under the text after the last "/" of the Reference, trying
     * random ids 1..32767 while that id is taken. The lock is released between attempts, and the
     * conference argument reaches only a newly created wrapper.
     */
    ACPParticipant addParticipant(final EndPoint participant, final ACPConference conference)
    {
         
        if (!participant.isActive() || participant.getState().contains(States.OPERATOR))
        {
            return null;
        }
        final Reference<EndPoint> endPointId = participant.getId();
        
        // get a random object to use
        final Random random = new Random();
        
        boolean added = false;
        ACPParticipant addedParticipant = null;
        final String underlyingId = endPointId.toString();
        String participantId = underlyingId.substring(underlyingId.lastIndexOf("/") + 1);
        
        while (!added)
        {
            synchronized (participantLock)
            {
                final String refId = referencesToParticipantIdsMapping.get(endPointId);
                if(refId != null)
                {
                    return idsToParticipantsMapping.get(refId);
                }
                // Wake up call, who wants to rejoin the party?
                final ACPParticipant acpParticipant = listOfRecentEndPointsExits.get(endPointId);
                // A revived wrapper is put back under the id it had before it left. Its
                // recent-exit entry is read with get and so stays in the list, and its conference
                // is not changed here.
                if(acpParticipant == null)
                {
                    if (!idsToParticipantsMapping.containsKey(participantId))
                    {
                        addedParticipant =
                            new ACPParticipant(this, participant, participantId, conference, participantEventDispatcher, executorService);
                        
                        idsToParticipantsMapping.put(participantId, addedParticipant);
                        referencesToParticipantIdsMapping.put(endPointId, participantId);
                        
                        added = true;
                        
                        LOGGER.log(Level.FINE, LogMessages.ACPB0002, new Object[]{participantId, endPointId});
                    }
                    else
                    {
                        // Example: if "17" is held by another end point, the next pass tries a
                        // random id such as "2048". Each pass rechecks the Reference mappings
                        // before trying again.
                        participantId = String.valueOf(random.nextInt(maxPartId) + 1);
                    }
                }
                else
                {
                    final String rejoinId = acpParticipant.getParticipantID();
                    idsToParticipantsMapping.put(rejoinId, acpParticipant);
                    referencesToParticipantIdsMapping.put(endPointId, rejoinId);
                    return acpParticipant;
                }
            }
        }
        return addedParticipant;
    }//end addParticipant()

    /**
     * Moves a departing end point's wrapper out of the two current maps and into the recent-exit
     * list under the same Reference, so a later addParticipant for that end point restores it.
     * Returns null and changes nothing when the end point was never mapped.
     */
    private ACPParticipant removeParticipant(final EndPoint endPoint)
    {
        synchronized (participantLock)
        {
            final String participantId = referencesToParticipantIdsMapping.remove(endPoint.getId());
            if (participantId != null)
            {
                LOGGER.log(Level.FINE, LogMessages.ACPB0003, new Object[]{participantId, endPoint.getId()});
                final ACPParticipant removedParticipant = idsToParticipantsMapping.remove(participantId);
                listOfRecentEndPointsExits.put(endPoint.getId(), removedParticipant);
                return removedParticipant;
            }
        }
        
        return null;
    }//end removeParticipant()

    /**
     * Returns the bridge cached for this connection when it is still reachable and its connection
     * is open. Otherwise it builds a new bridge and replaces the map entry. The class lock stops
     * two callers for one connection from both building a bridge. When a cached bridge is
     * returned, the parameters argument is not consulted.
     */
    public static synchronized Bridge getInstance(
        final Connection connection,
        final Hashtable<String,String> parameters)
    throws BridgeException
    {
        // first see if we have a parameter set that has been used already to set up a bridge instance for them
        // if so, and that bridge is still connected, return it
        if( bridgeMap.containsKey(connection)
            &&  bridgeMap.get(connection) != null
            && bridgeMap.get(connection).get() != null )
        {
            final ACPBridge acpBridge = bridgeMap.get(connection).get();
            if(acpBridge.isConnected())
            {
                return acpBridge;
            }
        }
        
        // either no record of connection, or the bridge is no longer holding onto a connection
        // so make a new bridge instance
        final ACPBridge acpBridge = new ACPBridge(connection, parameters);
        bridgeMap.put(connection, new WeakReference<ACPBridge>(acpBridge));
        
        return acpBridge;
    }//end getInstance()

    /**
     * Returns null when the connection is closed. Hashtable refuses null values, so a key whose
     * value from getParameter is null is left out.
     */
    public Hashtable getParameters()
    {
        if (!connection.isOpen())
        {
            return null;
        }
        
        final Hashtable<String,Object> bridgePatameters = new Hashtable<String,Object>();

        putParameter(bridgePatameters, "BRIDGE_NAME", getParameter("BRIDGE_NAME"));

        putParameter(bridgePatameters, "USER_NAME", getParameter("USER_NAME"));

        putParameter(bridgePatameters, "BRIDGE_VERSION", getParameter("BRIDGE_VERSION"));
    
        putParameter(bridgePatameters, "OPER_NUM", getParameter("OPER_NUM"));

        putParameter(bridgePatameters, "CMD_PORT_NUM", getParameter("CMD_PORT_NUM"));

        putParameter(bridgePatameters, "PING_TIMEOUT", getParameter("PING_TIMEOUT"));

        putParameter(bridgePatameters, "IMPL_TYPE", getParameter("IMPL_TYPE"));

        putParameter(bridgePatameters, "NUM_CHANNELS", getParameter("NUM_CHANNELS"));

        putParameter(bridgePatameters, "NUM_AVAILABLE_CHANNELS", getParameter("NUM_AVAILABLE_CHANNELS"));

        putParameter(bridgePatameters, "NUM_FAULTED_CHANNELS", getParameter("NUM_FAULTED_CHANNELS"));

        putParameter(bridgePatameters, "NUM_OOS_CHANNELS", getParameter("NUM_OOS_CHANNELS"));

        putParameter(bridgePatameters, "SYSTEM_NAME", getParameter("SYSTEM_NAME"));

        putParameter(bridgePatameters, "OPERATOR_ASSISTANCE", getParameter("OPERATOR_ASSISTANCE"));

        putParameter(bridgePatameters, "CONF_GAIN", getParameter("CONF_GAIN"));

        putParameter(bridgePatameters, "IS_MOD_LECTURE_ALLOWED", getParameter("IS_MOD_LECTURE_ALLOWED"));

        putParameter(bridgePatameters, "SELF_MUTE", getParameter("SELF_MUTE"));

        putParameter(bridgePatameters, "AUTO_EXTEND_PORTS", getParameter("AUTO_EXTEND_PORTS"));

        LOGGER.log(Level.FINE, LogMessages.ACPB0005, bridgePatameters);

        return bridgePatameters;
    }//end getparameters()

    private static void putParameter(final Hashtable<String,Object> table, final String key, final Object value)
    {
        if (value != null)
        {
            table.put(key, value);
        }
    }//end putParameter()
    
    /**
     * Returns null for a null or empty key, a closed connection, or a key not listed below. Value
     * types differ by key: the stored strings, an Integer for PING_TIMEOUT, Booleans for the verb
     * checks and AUTO_EXTEND_PORTS, and whatever the connection reports for the description and
     * channel counts.
     */
    public Object getParameter(final String key)
    {
        if (key != null && !key.equals(EMPTY_STRING) && connection.isOpen())
        {
            if (key.equals("BRIDGE_NAME"))
            {
                return bridgeName;
            }
            else if (key.equals("USER_NAME"))
            {
                return userName;
            }
            else if (key.equals("BRIDGE_VERSION"))
            {
                return connection.getDescription();
            }
            else if (key.equals("OPER_NUM"))
            {
                // An operator number of 0, meaning none was parsed, is reported as "1"; any other
                // value is returned as its decimal string.
                if(operNum == NEXT_AVAILABLE_OPER_NUM)
                {
                    return  "1";
                }else
                {
                    return String.valueOf(operNum);
                }
            }
            else if (key.equals("CMD_PORT_NUM"))
            {
                return cmdPortNum;
            }
            else if (key.equals("PING_TIMEOUT"))
            {
                // Only a String entry is parsed; anything else gives the default of 10. Example:
                // "30" gives 30, "thirty" is logged and gives 10, and an Integer 30 or a missing
                // entry also gives 10.
                final Object pingTimeout = connectionParameters.get("PING_TIMEOUT");
                int pingTimeoutValue = 10;
                if(pingTimeout != null && pingTimeout instanceof String)
                {
                    try
                    {
                        pingTimeoutValue = Integer.parseInt(((String)pingTimeout));
                    }
                    catch(final NumberFormatException nfe)
                    {
                        LOGGER.log(Level.FINE, LogMessages.ACPB0006);
                    }
                }
                    
                return pingTimeoutValue;
            }
            else if (key.equals("IMPL_TYPE"))
            {
                return implementation;
            }
            else if (key.equals("NUM_CHANNELS"))
            {
                return connection.getPropertyValue("modapi.userEndpointsAllowed");
            }
            else if (key.equals("NUM_AVAILABLE_CHANNELS"))
            {
                return connection.getPropertyValue("modapi.availableEndpoints");
            }
            else if (key.equals("NUM_FAULTED_CHANNELS"))
            {
                return connection.getPropertyValue("modapi.faultedEndpoints");
            }
            else if (key.equals("NUM_OOS_CHANNELS"))
            {
                return connection.getPropertyValue("modapi.outOfServiceEndpoints");
            }
            else if (key.equals("SYSTEM_NAME"))
            {
                return connection.getName();
            }
            else if (key.equals("OPERATOR_ASSISTANCE"))
            {
                // Conference-wide assistance is reported when a caller who is not a moderator may
                // request help on a conference; otherwise individual assistance.
                if (isVerbAllowed(Conference.class, Verb.REQUEST_HELP, false))
                {
                    return OPERATOR_ASSISTANCE_CONFERENCE;
                }
                return OPERATOR_ASSISTANCE_INDIVIDUAL;
            }
            else if (key.equals("CONF_GAIN"))
            {
                // Checked from widest to narrowest. If a non-moderator may set the gain mode, the
                // answer is CONF_GAIN_ANYONE. Failing that, CONF_GAIN_MODERATOR if a moderator
                // may, and otherwise CONF_GAIN_OFF. Swapping the two checks would report the
                // moderator value whenever both are allowed.
                if (isVerbAllowed(Conference.class, Verb.AUTOMATIC_GAIN_CONTROL_MODE, false))
                {
                    return CONF_GAIN_ANYONE;
                }
                if (isVerbAllowed(Conference.class, Verb.AUTOMATIC_GAIN_CONTROL_MODE, true))
                {
                    return CONF_GAIN_MODERATOR;
                }
                return CONF_GAIN_OFF;
            }
            else if (key.equals("IS_MOD_LECTURE_ALLOWED"))
            {
                return isVerbAllowed(Conference.class, Verb.LECTURE_MODE, true);
            }
            else if (key.equals("SELF_MUTE"))
            {
                return isVerbAllowed(EndPoint.class, Verb.SILENCE, false);
            }
            else if (key.equals("AUTO_EXTEND_PORTS"))
            {
                return connection.getState().contains(States.ENFORCE_PARTICIPANT_LIMITS);
            }
        }
        else {
            LOGGER.log(Level.FINE, LogMessages.ACPB0004, key);
            return null;
        }
        return null;
    }//end getParameter

    /**
     * The first authentication whose default states fit the role decides the answer; later
     * authentications are not consulted. "Not moderator" means the states hold neither MODERATOR,
     * OPERATOR nor AUTHENTICATING (a caller not yet let in). Authentications without default
     * states are skipped. With no fit at all the verb is treated as not allowed. The verb is
     * looked up on objects of the given type.
     */
    boolean isVerbAllowed(final Class<? extends ConferencingObject<?>> type, final Verb verb, final boolean isModerator)
    {
        for (final Class<? extends CPAuthentication> auth : connection.getAuthentications())
        {
            final Set<State> states = connection.getDefaultEndPointStates(auth);
            if (states != null)
            {

                if (isModerator)
                {
                    if (states.contains(States.MODERATOR))
                    {
                        return connection.getAllVerbsAs(type, auth).contains(verb);
                    }
                }else{
                    if (!(states.contains(States.MODERATOR)) && !(states.contains(States.OPERATOR))
                            && !states.contains(States.AUTHENTICATING))
                    {
                       return connection.getAllVerbsAs(type, auth).contains(verb);
                    }
                }//end if isModerator = true
            }
        }//end for
        return false;
    }//end isVerbAllowed
    
    Connection getConnection()
    {
        return connection;
    }//end getConnection
    
    /**
     * Throws BridgeException when the connection is already closed. The connection is closed
     * first, then shutdownNow interrupts the pool threads and discards tasks not yet started.
     * Because isConnected is then false, a later getInstance for this connection builds a new
     * bridge.
     */
    public void disconnect()
    throws BridgeException
    {
        checkConnection();
        
        LOGGER.log(Level.FINE, LogMessages.ACPB0007);
            
        connection.close();
        
        executorService.shutdownNow();
    }//end disconnect()

    /**
     * Guards the public operations: logs at SEVERE and throws BridgeException whenever the
     * connection is not open.
     */
    private void checkConnection()
    throws BridgeException
    {
        if(!isConnected())
        {
            LOGGER.log(Level.SEVERE, LogMessages.ACPB0008); //++fixme fail fast?
            throw new BridgeException(LOGGER.format(LogMessages.ACPB0008));            
        }
    }//end checkConnection()
    
    public boolean isConnected()
    {
        return connection.isOpen();
    }//end isConnected()

    /**
     * Both mode setters return at once without changing any state.
     */
    public void setAsynchronous()
    {
        return;
    }//end setAsynchronous()

    public void setSynchronous(final long timeout)
    {
        return;
    }//end setSynchronous()

    /**
     * These overloads all lead to getConferenceIdSet. The getConferenceIds forms keep only normal
     * conferences, while the getAllConferenceIds forms include the others. A group of -1 means
     * every reservation group, and passing false for all groups narrows the result to group 0.
     */
    public Vector getConferenceIds()
    {
        return getConferenceIdSet(true, -1);
    }//end getConferenceIds()

  public Vector getConferenceIds(final int argReservationGroup)
  {
      return getConferenceIdSet(true, argReservationGroup);
  }//end getConferenceIds

  public Vector getConferenceIds(final boolean argIsForAllReservationGroups)
  {
      if (argIsForAllReservationGroups)
      {
          return getConferenceIdSet(true, -1);
      }

      return getConferenceIdSet(true, 0);
  }//end getConferenceIds()

  public Vector getAllConferenceIds()
  {
      return getConferenceIdSet(false, -1);
  }//end getAllConferenceIds
  
  public Vector getAllConferenceIds(final int argReservationGroup)
  {
      return getConferenceIdSet(false, argReservationGroup);
  }//end getAllConferenceIds
  
  public Vector getAllConferenceIds(final boolean argIsForAllReservationGroups)
  {
      if (argIsForAllReservationGroups)
      {
          return getConferenceIdSet(false, -1);
      }
      
      return getConferenceIdSet(false, 0);
  }//end getAllConferenceIds()
  
  /**
   * Collects the ids of wrappers that are in service, pass the normal-conference test when asked,
   * and belong to the requested reservation group. A closed connection gives an empty Vector
   * rather than null. Iteration over a ConcurrentHashMap key set is weakly consistent, so ids
   * added or removed during the loop may or may not appear.
   */
  private Vector getConferenceIdSet(final boolean argIsExcludingChildren,
                                    final int argReservationGroup)
  {
      LOGGER.log(Level.FINE, LogMessages.ACPB0009, new Object[]{argIsExcludingChildren, argReservationGroup});

      if (idsToConferencesMapping != null && connection.isOpen())
      {
          final Vector<String> conferenceIds = new Vector<String>();
          
          for (final String conferenceId : idsToConferencesMapping.keySet())
          {
              // A conference removed by a listener thread after its key was read makes get return
              // null, hence the null test.
              final ACPConference conference = idsToConferencesMapping.get(conferenceId);
              
              if (conference != null && conference.inService() && (!argIsExcludingChildren || conference.isNormalConf()))
              {
                 // The group is narrowed to short to compare with getResGroupId. A negative value
                 // skips the comparison and matches every group. Example: 3 keeps only group-3
                 // conferences, while -1 keeps all.
                 final short rResGroup = (short)argReservationGroup;
                 
                  // a negative reservation group means all groups
                  if (argReservationGroup < 0 || conference.getResGroupId() == rResGroup)
                  {
                      conferenceIds.add(conferenceId);
                  }
              }
          }

          LOGGER.log(Level.FINE, LogMessages.ACPB0010, conferenceIds);
          return conferenceIds;
      }

      return new Vector<String>();
  }//end getConferenceIdSet

  /**
   * Plain lookup by bridge id with no code check. Returns null for a null or empty id, a closed
   * connection or an unknown id.
   */
  public com.spectel.bcapi.Conference getConference(final String conferenceId)
  {
      if (conferenceId == null || conferenceId.length() == 0 || !connection.isOpen())
      {
          return null;
      }
      
      final com.spectel.bcapi.Conference conference = idsToConferencesMapping.get(conferenceId);
      
      if (conference == null)
      {
          LOGGER.log(Level.FINE, LogMessages.ACPB0011, conferenceId);
          //++ todo throw exception?
          return null;
      }

      LOGGER.log(Level.FINE, LogMessages.ACPB0012, new Object[]{conferenceId, conference});
      return conference;
  }//end getConference

  public EnterQueue getEnterConference()
  {
      return enterConference;
  }//end getEnterConference

   
  /**
   * Looks up by id and entry code with reservation group 0.
   */
  public com.spectel.bcapi.Conference getConference(final String conferenceId, final String entryCode)
  throws BridgeException
  {
      return getConference(conferenceId, entryCode, 0);
  }//end getConference
  
  /**
   * A null id makes the direct lookup return null, so the search goes straight to matching the
   * entry code across all wrappers.
   */
  public com.spectel.bcapi.Conference getConference(
      final String argConfEntryCode,
                       final int argReservationGroup)
  throws BridgeException
  {
      return getConference(null, argConfEntryCode, argReservationGroup);
  }//end getConference


  /**
   * Resolves a conference from an id, an entry code that may be the participant code or a
   * moderator passcode, and a reservation group. A known id is final: the code and group must
   * match that conference or AuthenticationFailedException is thrown, with no fallback search. A
   * known id with a null code returns the conference unchecked. An unknown id falls back to
   * scanning every wrapper for a matching code and group, and throws when none matches or the code
   * is null. It never returns null.
   */
  private com.spectel.bcapi.Conference getConference(final String conferenceId,
                                                     final String entryCode,
                               final int reservationGroup)
  throws BridgeException
  {
      checkConnection();
      LOGGER.log(Level.FINE, LogMessages.ACPB0013, new Object[]{conferenceId, entryCode, reservationGroup});
      
      // Boxed so equals can compare it with the parameter object. Integer.equals is false for any
      // value that is not an Integer, so RESERVATION_GROUP must be reported as an Integer to
      // match.
      final Integer resGroup = reservationGroup; 
      
      com.spectel.bcapi.Conference conference = null;

      // try essentially what was passed in
      conference = getConference(conferenceId);
      if (conference != null)
      {
          if(entryCode != null)
          {
              // Example: for conference "42" with participant code "1111" and moderator passcode
              // "2222" in group 0, either code with group 0 succeeds, while "1111" with group 5
              // throws.
              if ((entryCode.equals(conference.getParameter("PARTICIPANT_CODE")) ||
                      ((ACPConference)conference).getModeratorPasscodes().contains(entryCode)) &&
                      resGroup.equals(conference.getParameter("RESERVATION_GROUP")))
              {
                  LOGGER.log(Level.FINE, LogMessages.ACPB0014, conference);
                  return conference;
              }
              else
              {
                  LOGGER.log(Level.SEVERE, LogMessages.ACPB0015, new Object[]{conferenceId, entryCode, resGroup}); //++ fail fast?
                  throw new AuthenticationFailedException(LOGGER.format(LogMessages.ACPB0015, new Object[]{conferenceId, entryCode, resGroup}));
              }
          }
          else
          {
              // entryCode is null...still return the conference
              LOGGER.log(Level.FINE, LogMessages.ACPB0014, conference);
              return conference;
          }
      }

      // if we get here, the conference id didn't match a conference,
      // so try finding a match with the given entry code

      final Iterator conferenceIterator = idsToConferencesMapping.values().iterator();
      
      // The map's iteration order is not defined, so when two wrappers share a code and group,
      // which of them is returned is not fixed.
      while (conferenceIterator.hasNext())
      {
          final com.spectel.bcapi.Conference tmpConference = (ACPConference)conferenceIterator.next();
          if (entryCode != null &&
                 (entryCode.equals(tmpConference.getParameter("PARTICIPANT_CODE")) ||
                     ((ACPConference)tmpConference).getModeratorPasscodes().contains(entryCode)) &&
                     resGroup.equals(tmpConference.getParameter("RESERVATION_GROUP")))
          {
              LOGGER.log(Level.FINE, LogMessages.ACPB0014, tmpConference);
              return tmpConference;
          }
      }

      // ugh guess we failed after all
      LOGGER.log(Level.SEVERE, LogMessages.ACPB0016, new Object[]{conferenceId, entryCode, resGroup});
      throw new AuthenticationFailedException(LOGGER.format(LogMessages.ACPB0016, new Object[]{conferenceId, entryCode, resGroup}));
  }//end getConference

  /**
   * Finds one conference from a table of criteria, which must hold at least one of CONFERENCE_ID,
   * PARTICIPANT_CODE, MODERATOR_CODE, CONFIRM_NUM or BILLING_CONFID. Values are cast to String and
   * RESERVATION_GROUP to Integer, so other types throw ClassCastException. With CONFERENCE_ID,
   * that one wrapper is checked against every other supplied value. Without it, the connection's
   * conferences are scanned. Failures throw BridgeException.
   */
  public com.spectel.bcapi.Conference getConference(final Hashtable params)
  throws BridgeException
  {
      if(params == null)
      {
          LOGGER.log(Level.SEVERE, LogMessages.ACPB0017);
          throw new BridgeException("getConference(argParams=null)");
      }
      LOGGER.log(Level.FINE, LogMessages.ACPB0018, params);
      
      if(!params.containsKey("PARTICIPANT_CODE") &&
          !params.containsKey("CONFERENCE_ID") &&
          !params.containsKey("MODERATOR_CODE") &&
          !params.containsKey("CONFIRM_NUM") &&
          !params.containsKey("BILLING_CONFID"))
      {
          LOGGER.log(Level.SEVERE, LogMessages.ACPB0019, new Object[]{"CONFERENCE_ID", "PARTICIPANT_CODE", "MODERATOR_CODE", "CONFIRM_NUM", "BILLING_CONFID"});
          throw new BridgeException(LOGGER.format(LogMessages.ACPB0019, new Object[]{"CONFERENCE_ID", "PARTICIPANT_CODE", "MODERATOR_CODE", "CONFIRM_NUM", "BILLING_CONFID"}));
      }

      // A missing or null RESERVATION_GROUP means group 0, so a caller who leaves it out only
      // matches group-0 conferences.
      Integer reservationGroup = 0;
      
      if(params.containsKey("RESERVATION_GROUP"))
      {
          reservationGroup = (Integer) params.get("RESERVATION_GROUP");
          
          if(reservationGroup == null)
          {
              reservationGroup = 0;
          }
      }

      com.spectel.bcapi.Conference conference = null;

    final String CONFERENCE_ID = "CONFERENCE_ID";
      final String conferenceId = (String) params.get(CONFERENCE_ID);

    final String MODERATOR_CODE = "MODERATOR_CODE";
      final String moderatorCode = (String) params.get(MODERATOR_CODE);
      
    final String CONFIRM_NUM = "CONFIRM_NUM";
      final String confirmNum = (String) params.get(CONFIRM_NUM);
      
      final String BILLING_CONFID = "BILLING_CONFID";
      final String billingConfid = (String) params.get(BILLING_CONFID);
      
    final String PARTICIPANT_CODE = "PARTICIPANT_CODE";
      final String participantCode = (String) params.get(PARTICIPANT_CODE);
      
      // With an id, each supplied criterion must equal the wrapper's value, and the first mismatch
      // throws an error naming that criterion. Criteria that were not supplied are not checked.
      // Unlike the scan below, confirmation and billing numbers are compared only as given,
      // without zero padding.
      if(conferenceId != null)
      {
          conference = getConference(conferenceId);

          if(conference == null)
          {
              LOGGER.log(Level.SEVERE, LogMessages.ACPB0020, new Object[]{CONFERENCE_ID, conferenceId});
            throw new BridgeException(LOGGER.format(LogMessages.ACPB0020, new Object[]{CONFERENCE_ID, conferenceId}));
          }

          if(!reservationGroup.equals(conference.getParameter("RESERVATION_GROUP")))
          {
              throw new BridgeException("Incorrect RESERVATION_GROUP value");
          }
          
          if(participantCode != null && !participantCode.equals(conference.getParameter(PARTICIPANT_CODE)))
          {
              LOGGER.log(Level.SEVERE, LogMessages.ACPB0021, PARTICIPANT_CODE);
            throw new BridgeException(LOGGER.format(LogMessages.ACPB0021, PARTICIPANT_CODE));
          }

          if(moderatorCode != null && !((ACPConference)conference).getModeratorPasscodes().contains(moderatorCode))
          {
              LOGGER.log(Level.SEVERE, LogMessages.ACPB0021, MODERATOR_CODE);
            throw new BridgeException(LOGGER.format(LogMessages.ACPB0021, MODERATOR_CODE));
          }
          
          if(confirmNum != null && !confirmNum.equals(conference.getParameter(CONFIRM_NUM)))
          {
              LOGGER.log(Level.SEVERE, LogMessages.ACPB0021, CONFIRM_NUM);
            throw new BridgeException(LOGGER.format(LogMessages.ACPB0021, CONFIRM_NUM));
          }
          
          if(billingConfid != null && !billingConfid.equals(conference.getParameter(BILLING_CONFID)))
          {
              LOGGER.log(Level.SEVERE, LogMessages.ACPB0021, BILLING_CONFID);
            throw new BridgeException(LOGGER.format(LogMessages.ACPB0021, BILLING_CONFID));
          }
          return conference;
      }//end if conferenceId is not null.

      // Values shorter than 12 characters are padded with leading zeros to 12, so either form can
      // match. Example: "12345" takes "000000000000".substring(5), which is seven zeros, giving
      // "000000012345". A value of 12 or more characters is kept as is.
      final String billingConfidWithZeros;
      if(null == billingConfid)
      {
          billingConfidWithZeros = billingConfid;
      }
      else if(billingConfid.length() < 12)
      {
          billingConfidWithZeros = "000000000000".substring(billingConfid.length()) + billingConfid;
      }
      else
      {
          billingConfidWithZeros = billingConfid;
      }
      
      final String confirmNumWithZeros;
      if(null == confirmNum)
      {
          confirmNumWithZeros = confirmNum;
      }
      else if(confirmNum.length() < 12)
      {
          confirmNumWithZeros = "000000000000".substring(confirmNum.length()) + confirmNum;
      }
      else
      {
        confirmNumWithZeros = confirmNum;
    }
    
      // Set when some conference matched the codes but not the group, so the final error can name
      // RESERVATION_GROUP instead of the generic failure.
      boolean notMatchingReservationGroup = false;

      // Scans the connection's own conferences rather than the wrapper map, skipping any that lack
      // a supplied participant or moderator code. For the rest, the group comes from the
      // participant code group's external id, and is 0 when there is no group or the id is not a
      // number. The first conference to pass the group, confirmation and billing checks is
      // returned as its mapped wrapper, or as null when its Reference has no wrapper.
      for (final Conference tmpConference : connection.getConferences())
      {
          if(tmpConference == null ||
             (participantCode != null && !tmpConference.getConfereeCodes().contains(participantCode)) ||
             (moderatorCode != null && !tmpConference.getModeratorCodes().contains(moderatorCode)))
          {
              continue;
          }
          
          int resGroup;
          try
          {
              final ParticipantCodeGroup pcg = tmpConference.getParticipantCodeGroup();
              
              resGroup = pcg == null ?
                      0 :
                      Integer.parseInt(pcg.getExternalId());
          }catch(final NumberFormatException nfe)
          {
              resGroup = 0;
          }
        // Check this res group
        if(reservationGroup != null && !reservationGroup.equals(resGroup))
        {
            // Example: with PARTICIPANT_CODE "5555" and no RESERVATION_GROUP, a conference holding
            // "5555" in group 3 is skipped. If nothing else matches, the RESERVATION_GROUP error
            // is thrown.
            notMatchingReservationGroup = true;
            continue;
        }
        
        // A wrong confirmation number only moves the scan on when no code narrowed the search.
        // When a participant or moderator code matched this conference, the mismatch throws at
        // once without trying later conferences.
        if(confirmNum != null
           && !confirmNum.equals(tmpConference.getConfirmationCode())
           && !confirmNumWithZeros.equals(tmpConference.getConfirmationCode()))
        {
            if(participantCode == null && moderatorCode == null)
            {
                continue;
            }
            
            LOGGER.log(Level.SEVERE, LogMessages.ACPB0021, CONFIRM_NUM);
            //++ fail fast?
            throw new BridgeException(LOGGER.format(LogMessages.ACPB0021, CONFIRM_NUM));
        }
          
          if(billingConfid != null && !billingConfid.equals(tmpConference.getBillingConferenceId()) &&
                !billingConfidWithZeros.equals(tmpConference.getBillingConferenceId()))
          {
              // The same rule applies to the billing id, where a supplied confirmation number also
              // counts as narrowing. The mismatch is skipped only when neither code nor a
              // confirmation number was given.
              if(participantCode == null && moderatorCode == null && null == confirmNum)
              {
                  continue;
              }
              
              LOGGER.log(Level.SEVERE, LogMessages.ACPB0021, BILLING_CONFID);
              //++ fail fast?
            throw new BridgeException(LOGGER.format(LogMessages.ACPB0021, BILLING_CONFID));
        }

          final String foundConferenceId = referencesToConferenceIdsMapping.get(tmpConference.getId());
          return foundConferenceId == null ? null : idsToConferencesMapping.get(foundConferenceId);
      }
      
      // we did not have any luck finding the conference
      // either due to incorrect parameters, or they did match but the conference didn't exist
      
      if(notMatchingReservationGroup)
      {
        LOGGER.log(Level.SEVERE, LogMessages.ACPB0022, "RESERVATION_GROUP");
        throw new BridgeException(LOGGER.format(LogMessages.ACPB0022, "RESERVATION_GROUP"));
      }
      
      // Reached when no conference matched and none was skipped for its group alone; the message
      // carries the whole parameter table.
      LOGGER.log(Level.SEVERE, LogMessages.ACPB0023, params);
      throw new BridgeException(LOGGER.format(LogMessages.ACPB0023, params));
  }//end getConference

  /**
   * Finds a participant by bridge id, first among current participants and then by a linear search
   * of recently exited ones, so an id stays resolvable after its end point leaves. Returns null
   * for a null or empty id, a closed connection or no match. The whole search holds
   * participantLock.
   */
  public Participant getParticipant(final String key)
  {
      if (key == null || key.equals(EMPTY_STRING) || !isConnected())
      {
          LOGGER.log(Level.FINE, LogMessages.ACPB0024);
          // ++fail fast?
          return null;
      }
      
      ACPParticipant participant = null;
      
      synchronized (participantLock)
      {
          if (idsToParticipantsMapping.containsKey(key))
          {
              participant = idsToParticipantsMapping.get(key);
          }
          
          if (participant == null)
          {
              final Iterator recentEndPointsIterator = listOfRecentEndPointsExits.keySet().iterator();
              while (recentEndPointsIterator.hasNext())
              {
                  final Reference ref = (Reference)recentEndPointsIterator.next();
                  final ACPParticipant tmpParticipant = listOfRecentEndPointsExits.get(ref);
                  if(key.equals(tmpParticipant.getParticipantID()))
                  {
                      participant = tmpParticipant;
                      break;
                  }
              }//end while
          }//end participant == null
      }//end synchronized (participantLock)
      
      return participant;
  }//end getParticipant

    /**
     * Gives other classes a recent-exit entry by Reference under participantLock; null when the
     * list has no entry for it.
     */
    ACPParticipant getRecentlyLeftParticipant(final Reference id)
    {
        synchronized (participantLock)
        {
            return listOfRecentEndPointsExits.get(id);
        }
    }//end getRecentlyLeftParticipant()

    /**
     * Opens a conference by participant code and waits until its wrapper can be found. Throws
     * DisconnectException when the connection is closed, and BridgeException for a null or empty
     * code or a failed operation. After the operation's result arrives, it polls for up to 1000
     * ms, because the wrapper is created by the conference listener and not by this call. The poll
     * uses group 0 and the given id, which may be null.
     */
    public void openConference(final String conferenceId, final String code)
    throws BridgeException
    {
        LOGGER.log(Level.FINE, LogMessages.ACPB0025, new Object[]{conferenceId, code});
        if (!isConnected())
        {
            LOGGER.log(Level.SEVERE, LogMessages.ACPB0026);
            throw new DisconnectException(LOGGER.format(LogMessages.ACPB0026));
        }
        
        if (code == null || code.equals(EMPTY_STRING))
        {
            LOGGER.log(Level.SEVERE, LogMessages.ACPB0027);
            throw new BridgeException(LOGGER.format(LogMessages.ACPB0027));
        }
        
        // No participant code group is set on this operation, unlike in the reservation-group
        // overload.
        final Open openConference =
            connection.getOperationFactory().newOpen();
        
        openConference.setParticipantCode(code);
         
        try
        {
            connection.execute(openConference);
        }
        catch (final OperationExecutionException oee)
        {
            //++fixme what happens with bcapi?
            throw new BridgeException("Error performing openConference: " + oee.getMessage());
        }
        
        try
        {
            // The execution result is awaited before polling. An interrupt or execution failure is
            // logged and thrown as a BridgeException.
            openConference.get();

            if(!checkIfConferenceOpenInBCAPI(conferenceId, code, 0, 1000L)) //ACP should be indicate if not successful.
            {
                throw new BridgeException("Error performing openConference: " +
                                          "BCAPI never informed of the conference opening ");
            }
            
        }catch (final InterruptedException ie)
        {
            //++fixme what happens with bcapi? should management ports method have a checked exception?
            LOGGER.log(Level.SEVERE, ie, LogMessages.ACPB0028);
            // Restores the interrupt flag that catching InterruptedException cleared, so code
            // further up still sees the interrupt.
            Thread.currentThread().interrupt();
            throw new BridgeException(LOGGER.format(LogMessages.ACPB0028), ie);
        } catch (final ExecutionException ie)
        {
            //++fixme what happens with bcapi?  management ports should we throw exception
            LOGGER.log(Level.SEVERE, ie, LogMessages.ACPB0028);
            throw new BridgeException(LOGGER.format(LogMessages.ACPB0028), ie);
        }
    }//end openConference
    
  /**
   * Retries getConference every 10 ms until it succeeds or maxTime milliseconds have passed, and
   * returns whether a conference was found. getConference either returns a conference or throws,
   * so any BridgeException means not found yet. That includes a known id whose code does not
   * match, which keeps failing until time runs out. Example: maxTime 1000 allows at most about 100
   * sleeps. An interrupt during sleep propagates as InterruptedException.
   */
  private boolean checkIfConferenceOpenInBCAPI(final String conferenceId, final String argConfEntryCode, final int argReservationGroup, final long maxTime)
  throws InterruptedException
  {
      final long startTime = System.currentTimeMillis();

      com.spectel.bcapi.Conference conference = null;
      
      while(conference == null &&
            System.currentTimeMillis() < startTime + maxTime)
      {
          try
          {
              conference = getConference(conferenceId, argConfEntryCode, argReservationGroup);
          }catch(final BridgeException e)
          {
              Thread.sleep(10);
          }
      }//end loop
      
      return conference != null;
  }// end checkIfConferenceOpenInBCAPI
  
  /**
   * Opens a conference by entry code within a reservation group, then polls for up to 1000 ms for
   * a wrapper with that code and group. Only a null code is rejected here.
   */
  public void openConference(final String argConfEntryCode, final int argReservationGroup)
  throws BridgeException
  {
      if (argConfEntryCode == null)
      {
          throw new BridgeException("null or empty PassCode");
      }
      
      LOGGER.log(Level.FINE, LogMessages.ACPB0029, new Object[]{argConfEntryCode, argReservationGroup});
      
      final Open openConference =
          connection.getOperationFactory().newOpen();
      
      openConference.setParticipantCode(   argConfEntryCode);
      
      // ++fixme
      // this is dangerous; requires customer to put their res group entity in openConference as external id
      // there is no way to get the corresponding entity for the corresponding res group from a number
      // but this is the best we can do for the moment
      // assuming they configure it properly, all should go well
      final Collection<ParticipantCodeGroup> participantCodeGroups = connection.getChildren(ParticipantCodeGroup.class);
      
      // The group number comes from each participant code group's external id. Ids that are not
      // numbers are skipped, the first exact match is attached to the operation, and with no match
      // the operation is sent without a group. Example: external ids "x", "2" and "7" with group 7
      // select the third.
      for (final ParticipantCodeGroup participantCodeGroup : participantCodeGroups)
      {
          int resGroupNumber;
          try
          {
              resGroupNumber = Integer.parseInt(participantCodeGroup.getExternalId());
          } catch (final NumberFormatException nfe)
          {
              continue;
          }
          
          if(resGroupNumber == argReservationGroup)
          {
              openConference.setParticipantCodeGroup(participantCodeGroup);
              break;
          }
      }// end loop
      
      try
      {
          connection.execute(openConference);
      }
      catch (final OperationExecutionException oee)
      {
          //++fixme what happens with bcapi?
          throw new BridgeException("Error performing openConference: " + oee.getMessage());
      }
      
      try
      {
          openConference.get();

          // The id is null, so the poll matches by code and group across all wrappers.
          if(!checkIfConferenceOpenInBCAPI(null, argConfEntryCode, argReservationGroup, 1000L)) //ACP should be indicate if not successful.
          {
              throw new BridgeException("Error performing openConference: " +
                      "BCAPI never informed of the conference opening ");
          }
      
      }catch (final InterruptedException ie)
      {
          //++fixme what happens with bcapi? if we are outside the .get in a lil bit, we can call check if connection.isOpen
          LOGGER.log(Level.SEVERE, ie, LogMessages.ACPB0028);
          Thread.currentThread().interrupt();
          throw new BridgeException(LOGGER.format(LogMessages.ACPB0028), ie);
      } catch (final ExecutionException ie)
      {
          //++fixme what happens with bcapi? if we are outside the .get in a lil bit, we can call check if connection.isOpen
          LOGGER.log(Level.SEVERE, ie, LogMessages.ACPB0028);
          throw new BridgeException(LOGGER.format(LogMessages.ACPB0028), ie);
      }
  }//end openConference

  /**
   * Returns the bridge's clock in milliseconds from a GetCurrentTime operation. If waiting for the
   * result is interrupted or the operation fails, the failure is logged and this machine's
   * System.currentTimeMillis is returned instead.
   */
  public long currentTimeMillis()
  throws BridgeException
  {
      checkConnection();
      
      final GetCurrentTime getCurrentTime =
          connection.getOperationFactory().newGetCurrentTime();
      
      connection.execute(getCurrentTime);
      
      try
      {
          return getCurrentTime.get().getTime();
      }
      catch (final InterruptedException ie)
      {
          LOGGER.log(Level.SEVERE, ie, LogMessages.ACPB0030); //++ fail fast? bridge won't connect and then client is guessing whats wrong
      }
      catch (final ExecutionException ie)
      {
          LOGGER.log(Level.SEVERE, ie, LogMessages.ACPB0030);
      }
      
      //++ fail fast?
      return System.currentTimeMillis();
  }//end currentTimeMillis

    /**
     * A null listener is ignored. Otherwise it is wrapped in an ACPListener with no filters and
     * handed to the bridge dispatcher.
     */
    public void register(final BridgeListener listener)
    {
        if (listener == null)
        {
            return;
        }
        LOGGER.log(Level.FINE, LogMessages.ACPB0031);
        bridgeEventDispatcher.registerListener(new ACPListener(listener));
    }//end register()

    /**
     * Like the plain register, but the ACPListener carries the event type, conference id,
     * participant id and phone number as filters.
     */
    public void register(
        final BridgeListener listener,
        final Integer eventType,
        final String conferenceId,
        final String participantId,
        final String phoneNumber,
        final Hashtable parameters)
    {
        if (listener == null)
        {
            return;
        }
        
        LOGGER.log(Level.FINE, LogMessages.ACPB0032, new Object[]{eventType, conferenceId, participantId, phoneNumber});

        bridgeEventDispatcher.registerListener(new ACPListener(listener, eventType, conferenceId, participantId, phoneNumber));
    }//end register()

    /**
     * Builds a filterless ACPListener around the same listener and asks the bridge dispatcher to
     * remove it; a null listener is ignored.
     */
    public void deRegister(final BridgeListener listener)
    {
        if (listener == null)
        {
            return;
        }
        
        LOGGER.log(Level.FINE, LogMessages.ACPB0033, listener);
        bridgeEventDispatcher.deRegisterListener(new ACPListener(listener));
    }//end deRegister()

    /**
     * Returns the last path segment of every dial-list URI on the bridge, sorted in natural string
     * order, with duplicates kept. Example: ".../lists/sales" and ".../lists/acme" give ["acme",
     * "sales"].
     */
    public Vector getDialListFileNames()
    throws BridgeException
    {
        checkConnection();
        
        final List<String> dialListFileNames = new ArrayList<String>();
        
        final List<String> dialListURIs = getDialListURIs();
        for (final String uri : dialListURIs)
        {
            dialListFileNames.add(uri.substring(uri.lastIndexOf("/") + 1));
        }//end for

        Collections.sort(dialListFileNames);
        
        return new Vector<String>(dialListFileNames); //++ investigate need to return vector
    }//end getDialListFileNames

    /**
     * Runs a CallListsGet operation and waits for it. A failure to start, an interrupt or a failed
     * result all come back as BridgeException.
     */
    private List<String> getDialListURIs()
    throws BridgeException
    {
        final CallListsGet getDialListURIs =
            connection.getOperationFactory().newCallListsGet();
        
        try
        {
            connection.execute(getDialListURIs);
        }
        catch (final OperationExecutionException oee)
        {
            
            //++fixme what happens with bcapi?
            throw new BridgeException("Error performing getDialListFileNames: " + oee.getMessage());
        }
        
        try
        {
            return getDialListURIs.get();
        }
        catch (final InterruptedException ie)
        {
            throw new BridgeException("Problem retrieving dial List filenames", ie);
        }
        catch (final ExecutionException ee)
        {
            throw new BridgeException("Problem retrieving dial List filenames", ee);
        }
    }//end getDialListURIs()
    
    public Vector getDialList(final String dialListFileName)
    throws BridgeException
    {
        return getDialList(dialListFileName, null);
    }//end getDialList()

    /**
     * Fetches one dial list by file name, with an optional access code. A null name throws, and an
     * empty name returns null. Each entry becomes a Hashtable with NAME, COMPANY, PHONE_NUM,
     * IS_MODERATOR and QA_PRIORITY. A name with no matching URI, or an empty list, throws
     * BridgeException.
     */
    public Vector getDialList(final String dialListFileName, final String accessCode)
    throws BridgeException
    {
        checkConnection();
        
        if (dialListFileName == null)
        {
            LOGGER.log(Level.SEVERE, LogMessages.ACPB0034);
            throw new BridgeException(LOGGER.format(LogMessages.ACPB0034));
        }
        
        else if (dialListFileName.equals(EMPTY_STRING))
        {
            return null;
        }
        
        String dialListURI = null;
        for (final String uri : getDialListURIs())
        {
            // A URI matches when it equals the name or ends with "/" followed by the name. The last
            // match in the list is the one used.
            if (uri.equals(dialListFileName) || uri.endsWith("/" + dialListFileName))
            {
                // Example: the name "sales" matches ".../lists/sales" but not ".../lists/mysales",
                // because a "/" must come right before it.
                dialListURI = uri;
            }
        }
        
        if (dialListURI == null)
        {
            //++fixme what happens with bcapi?
            throw new BridgeException("Unable to retrieve the file" );
        }
        
        final CallListGet getDialListContents =
            connection.getOperationFactory().newCallListGet();
        
        // The security code is set only when one is given; a null access code leaves the operation
        // without one.
        if (accessCode != null)
        {
            getDialListContents.setSecurityCode(accessCode);
        }           
        getDialListContents.setCallListURI(dialListURI);
        
        try
        {
            connection.execute(getDialListContents);
        }
        catch (final OperationExecutionException oee)
        {
            //++fixme what happens with bcapi?
            throw new BridgeException("Error performing getDialList: " + oee.getMessage());
        }
        
        try
        {
            final List<CallListContents> dialListContents =
                getDialListContents.get();

            if (dialListContents.isEmpty())
            {
                //++fixme what happens with bcapi?
                throw new BridgeException("Unable to retrieve the file");
            }

            final Vector<Hashtable> dialList = new Vector<Hashtable>(); //++ investigate need to return vector
            
            for (final CallListContents confereeDetails : dialListContents)
            {
                final Hashtable<String,Object> entry = new Hashtable<String,Object>();
                entry.put("NAME", confereeDetails.getCalleeName());
                entry.put("COMPANY", confereeDetails.getCalleeOrganisation());
                entry.put("PHONE_NUM", confereeDetails.getCallDestination());
                entry.put("IS_MODERATOR", confereeDetails.isModerator());
                entry.put("QA_PRIORITY", confereeDetails.getQAPriority());
                dialList.add(entry);
            }//end for confereeDetails : dialListContents
            
            return dialList;
        }//end try
        catch (final InterruptedException ie)
        {
            throw new BridgeException("Problem getting dial List", ie);
        }
        catch (final ExecutionException ee)
        {
            throw new BridgeException("Problem getting dial List", ee);
        }
    }//end getDialList()

    /**
     * Runs a ForceConnectionUpdate operation without calling get on it; throws BridgeException
     * when the connection is closed.
     */
    public void refreshSystemParameters()
    throws BridgeException
    {
        checkConnection();
        
        connection.execute(connection.getOperationFactory().newForceConnectionUpdate());
    }//end refreshSystemParameters()

    /**
     * Attaches or detaches the bridge-wide DTMF listener only when the flag changes, so calling
     * with true twice registers it once.
     */
    public void requestDTMFEvents(boolean sendDTMF)
    throws BridgeException
    {
        if (sendDTMF)
        {
            if (!requestDTMFEvents)
            {
                connection.addDTMFListener(bridgeDtmfListener);
            }
        }
        else
        {
            if (requestDTMFEvents)
            {
                connection.removeDTMFListener(bridgeDtmfListener);
            }
        }

        requestDTMFEvents = sendDTMF;
    }//end requestDTMFEvents()

    /**
     * The first call builds the table with a forced refresh; later calls return the cached one.
     */
    public CallBrandingTable getCallBrandingTable()
    throws BridgeException
    {
        if (callBrandingTable == null)
        {
            callBrandingTable = (ACPCallBrandingTable) getCallBrandingTable(true);
        }
        return callBrandingTable;
    }//end getCallBrandingTable()


    /**
     * Builds a new table from the connection when forced or when none is cached, and otherwise
     * returns the cached one. Throws when the connection is closed.
     */
    public CallBrandingTable getCallBrandingTable(final boolean argForceRefresh)
    throws BridgeException
    {
        checkConnection();

        if (argForceRefresh || callBrandingTable == null)
        {
            callBrandingTable = new ACPCallBrandingTable(connection);
        }

        return callBrandingTable;
    }//end getCallBrandingTable

    /**
     * Makes sure a table is cached, then asks it for the reservation group of the dialled number.
     */
    public int getReservationGroupFromDNIS(final String argDNIS)
    throws BridgeException
    {
        checkConnection();

        if(this.callBrandingTable == null)
        {
            this.getCallBrandingTable(true);
        }

        return this.callBrandingTable.getReservationGroupFromDNIS(argDNIS);
    }//end getReservationGroupFromDNIS

    /**
     * Reverse lookup used by the wrappers: the bridge id of a conference Reference, or null when
     * it is not mapped.
     */
    String getConferenceId(final Reference ref)
    {
        return referencesToConferenceIdsMapping.get(ref);
    }//end getConferenceId()


    /**
     * The same for participants, under participantLock. It covers only current participants, not
     * recently exited ones.
     */
    String getParticipantId(final Reference ref)
    {
        synchronized (participantLock)
        {
            return referencesToParticipantIdsMapping.get(ref);
        }
    }//end getParticipantID
    
    Collection<MediaSource> getMusicSources()
    {
        return connection.getChildren(MediaSource.class);
    }//end getMusicSources()

    Collection<RecordPlaybackServer> getRecordPlaybackServer()
    {
        return connection.getChildren(RecordPlaybackServer.class);
    }//end getRecordPlaybackServer()
    
    Room[] getSubConferenceRooms()
    {
        return connection.getRooms();
    }//end getSubConferenceRooms()
    
    MessageSet[] getMessageSets()
    {
        return connection.getMessageSets();
    }//end getMessageSets()
    

    Collection<Message> getMessages()
    {
        return connection.getChildren(Message.class);
    }
    
    /**
     * Runs GetRecordingURIs and waits for the list of recording URIs; any failure is logged and
     * thrown as BridgeException.
     */
    List<String> getRecordingsList()
    throws BridgeException
    {
        try
        {
            final GetRecordingURIs getRecordingURIs =
                connection.getOperationFactory().newGetRecordingURIs();
            connection.execute(getRecordingURIs);
            return getRecordingURIs.get();
        }catch(final OperationExecutionException oee)
        {
            LOGGER.log(Level.SEVERE, oee, LogMessages.ACPB0035);
            throw new BridgeException(LOGGER.format(LogMessages.ACPB0035) + ": " + oee.getMessage());
        }catch(final ExecutionException ie)
        {
            LOGGER.log(Level.SEVERE, ie, LogMessages.ACPB0036);
            throw new BridgeException(LOGGER.format(LogMessages.ACPB0036), ie);
        }catch(final InterruptedException ee)
        {
            LOGGER.log(Level.SEVERE, ee, LogMessages.ACPB0036);
            throw new BridgeException(LOGGER.format(LogMessages.ACPB0036), ee);
        }
    }//end getRecordingsList

    /**
     * Finds the recording URI whose last path segment is the upper-cased file name, optionally
     * preceded by exactly 15 digits. Matching covers the whole segment and is case-sensitive, so
     * the segment itself must be upper case. Example: "greet.wav" matches ".../GREET.WAV" and
     * ".../123456789012345GREET.WAV" but not ".../greet.wav" or ".../12GREET.WAV". With several
     * matches the last wins and an error is logged; with none the result is the empty string.
     * fileName must not be null.
     */
    String getRecordingUrl(final String fileName) throws BridgeException
    {
        String requestedRecordingUrl = EMPTY_STRING;
        // Does not need to match the prefix of the filename
        final Pattern uriPattern =
            Pattern.compile("([0-9]{15}|)("+Pattern.quote(fileName.toUpperCase())+")");
        
        int numOfMatchs = 0;
        
        // You need a list of recordings to play
        final List<String> recordingUrls = getRecordingsList();
        for(final String url : recordingUrls)
        {
            // Just check the filename part
            final Matcher matcher = uriPattern.matcher(url.substring(url.lastIndexOf("/")+1));
                
            if(matcher.matches())
            {
                requestedRecordingUrl = url;
                numOfMatchs++;
            }
        }//end for loop
        if (numOfMatchs > 1)
        {
            LOGGER.log(Level.SEVERE, LogMessages.ACPB0037, fileName);
        }//end if numMatch > 1

        return requestedRecordingUrl;
    }//end getRecordingUrl()
    
    /**
     * Finds the prompt set whose name ends in "_" plus the requested number. Example: "english_2"
     * parses to 2 and matches promptSet 2. A name with no "_" is parsed whole, and a suffix that
     * is not a number throws NumberFormatException out of this method. Returns null when nothing
     * matches.
     */
    MessageSet getPromptSet(final Integer promptSet)
    {

        final MessageSet[] promptSets = getMessageSets();
        for(final MessageSet tmpPromptSet : promptSets)
        {
            // Try to find a prompt set that matches against the specified prompt set id
            // Expects tmpPromptSet.getName() to return something like [name]_[number].
            final Integer tmpPromptSetAsNum = new Integer(tmpPromptSet.getName().substring(tmpPromptSet.getName().lastIndexOf("_") + 1));
            if(promptSet.equals(tmpPromptSetAsNum))
            {
                return tmpPromptSet;
            }
        }//end for tmpPromptSet in promptSets
        
        return null;
    }//end getPromptSet

    /**
     * Exact, case-sensitive name match over the connection's media resource pools. The first match
     * wins, and no match throws BridgeException naming the group.
     */
    MediaResourcePool getPortGroup(
        final String portGroup)
    throws BridgeException
    {
        for (final MediaResourcePool mediaResourcePool : connection.getMediaResourcePools())
        {
            if(portGroup.equals(mediaResourcePool.getName()))
            {
                return mediaResourcePool;
            }
        }//end for mediaResourcePool in connection.getMediaResourcePools()
        throw new BridgeException("Invalid port group specified: " + portGroup);
    }//end getPortGroup()

    /**
     * Same pattern for QA priorities, matched on their description; no match throws
     * BridgeException.
     */
    EndPoint.QAPriority getQAPriorities(
            final String priority)
    throws BridgeException
    {
        for(final EndPoint.QAPriority qaPriority : connection.getQAPriorities())
        {
            if (priority.equals(qaPriority.getDescription()))
            {
                return qaPriority;
            }
        }//end for qaPriority in connection.getQAPriorities()
        throw new BridgeException("Invalid QA priority specified");
    }//end getQAPriorities

    /**
     * Queues an INTERNAL_EVENT with sub-type STATE_CHANGE on the bridge dispatcher only.
     * ParticipantListener calls it after every removal of a non-operator end point.
     */
    void createStateChangeEvent()
    {
        final Hashtable<String, Object> bridgeEventParameters = new Hashtable<String, Object>();
        bridgeEventParameters.put("EVENT_TYPE", INTERNAL_EVENT);
        bridgeEventParameters.put("SUB_EVENT_TYPE", STATE_CHANGE);

        final ACPEvent bridgeEvent = new ACPEvent(bridgeEventParameters, null);
        bridgeEventDispatcher.addEvent(bridgeEvent);
    }

    private class MyConferenceListener implements ConferenceListener
    {
        /**
         * Maps the new conference, then points any end points already in it that have participant
         * wrappers to the new wrapper and queues their enter events. It then queues the conference
         * start event. An end point with no mapping gives a null id, getParticipant(null) returns
         * null, and that end point is skipped. Any Throwable is logged and swallowed, so the
         * connection's event delivery carries on.
         */
        public void childAdded(ChildEvent<Connection, Conference> evt)
        {
            try
            {
                //set up conference
                final Conference conference = evt.getChild();
    
                final ACPConference addedConference = addConference(conference);
                
                if (!conference.getEndPoints().isEmpty())
                {
                    for (final EndPoint endpoint : conference.getEndPoints())
                    {
                        final ACPParticipant participant = (ACPParticipant)(ACPBridge.this.getParticipant(getParticipantId(endpoint.getId())));
                        if (participant != null)
                        {
                            participant.setConference(addedConference);
                            participant.createParticipantConferenceEnterEvent();
                            participant.createParticipantUserConferenceEnterEvent();
                        }
                    }//end loop over endpoints
                }
                addedConference.createConferenceStartEvent();
            }// end trying to handle conference added
            catch(final Throwable t)
            {
                LOGGER.log(Level.SEVERE, t, LogMessages.ACPB0038);
                // keep going unless this thread goes to sleep
            }
        }//end childAdded()

        /**
         * Removes the mapping, and queues a conference end event only for a conference that had a
         * wrapper.
         */
        public void childRemoved(final ChildEvent<Connection, Conference> evt)
        {
            try
            {
                final Conference conference = evt.getChild();
     
                final ACPConference removedConference = removeConference(conference);
                
                if(removedConference != null)
                {
                    removedConference.createConferenceEndEvent();
                }
            }// end trying to handle conference removed
            catch(final Throwable t)
            {
                LOGGER.log(Level.SEVERE, t, LogMessages.ACPB0039);
                // keep going unless this thread goes to sleep
            }
        }//end childRemoved()
    }//end class MyConferenceListener

    /**
     * Receives end point additions and removals from the connection; operator end points are
     * ignored both ways.
     */
    private class ParticipantListener implements ChildListener
    {
        /**
         * Wraps the end point with no conference and queues a bridge enter event. addParticipant
         * also returns a wrapper for an end point that is already mapped or recently exited, so
         * those get the enter event too. Only inactive end points yield null and no event.
         */
        public void childAdded(final ChildEvent evt)
        {
            try
            {
                final EndPoint endPoint = (EndPoint)evt.getChild();
                if(endPoint.getState().contains(States.OPERATOR))
                {
                    return;//end processing for this enter event
                }
                                                                                 
                // create the participant object
                final ACPParticipant addedParticipant = addParticipant(endPoint, null);
                if (addedParticipant != null)
                {
                    addedParticipant.createParticipantBridgeEnterEvent();
                }
            }// end try handling a participantListener childAdded
            catch(final Throwable t)
            {
                LOGGER.log(Level.SEVERE, t, LogMessages.ACPB0040);
                // keep going unless this thread goes to sleep
            }
        }//end childAdded()

        /**
         * Moves the wrapper to the recent-exit list and detaches its listeners. It then always
         * queues a bridge state-change event, even when the end point was not mapped.
         */
        public void childRemoved(final ChildEvent evt)
        {
            try
            {
                final EndPoint endPoint = (EndPoint)evt.getChild();
                if(endPoint.getState().contains(States.OPERATOR))
                {
                    return;
                }
                final ACPParticipant removedParticipant = removeParticipant(endPoint);
                if (removedParticipant != null)
                {
                    removedParticipant.removeListeners();
                }
                createStateChangeEvent();
            }// end try handling a participantListener childRemoved
            catch(final Throwable t)
            {
                LOGGER.log(Level.SEVERE, t, LogMessages.ACPB0041);
                // keep going unless this thread goes to sleep
            }
        }//end childRemoved()
    }//end class ParticipantListener

    // a caller's digits are delivered one at a time, in the order they were keyed
    private class MyDTMFListener
    implements DTMFListener, SourceSequentialEventListener
    {
        /**
         * Turns a connection DTMF event into a participant event. The source end point's Reference
         * gives the bridge id, the id gives the wrapper, and the digit and its sequence number are
         * handed on. Digits from end points with no current mapping are dropped, and any Throwable
         * is swallowed without logging.
         */
        public void dtmfReceived(final DTMFEvent dtmfEvent)
        {
            try
            {
                final ACPParticipant participant =
                    (ACPParticipant)(ACPBridge.this.getParticipant(getParticipantId(dtmfEvent.getSource().getId())));
                
                if (participant != null)
                {
                    participant.createDTMFEvent(dtmfEvent.getDtmf(), dtmfEvent.getSequenceNumber());
                }
                
            }//end try
            catch(final Throwable t)
            {
                // keep going unless this thread goes to sleep
            }
        }//end dtmfReceived

        /**
         * Backlog settings for sequential delivery: the limit is the largest int, every backlog
         * warning returns true, and purge notices are ignored.
         */
        public int getEventBacklogLimit()
        {
            return Integer.MAX_VALUE;
        }

        public boolean eventBacklogWarning(final Object source, final int backlog)
        {
            return true;
        }

        public void eventBacklogPurged(final Object source, final int backlog)
        {
        }
    }// end class MyDTMFListener

    /**
     * Entry point for other classes to queue an event for bridge-level listeners.
     */
    public void dispatchEvents(final ACPEvent event)
    {
        bridgeEventDispatcher.addEvent(event);
    }//end dispatchEvents


    private class DisconnectListener
    implements PropertyChangeListener
    {
        /**
         * Runs on every change of the OPEN property, whatever its new value. The same
         * DISCONNECT_EVENT object is queued on the bridge, conference and participant dispatchers,
         * so wrappers hear of it as well as bridge listeners.
         */
        public void propertyChange(final PropertyChangeEvent evt)
        {
            // sends events to all participants and conferences AND to self!!!
            final Hashtable<String, Object> shutdownEventParameters = new Hashtable<String, Object>();
            shutdownEventParameters.put("EVENT_TYPE", DISCONNECT_EVENT);
            shutdownEventParameters.put("SUB_EVENT_TYPE", STATE_CHANGE);

            final ACPEvent acpEvent = new ACPEvent(shutdownEventParameters, null);
            dispatchEvents(acpEvent);

            conferenceEventDispatcher.addEvent(acpEvent);
            participantEventDispatcher.addEvent(acpEvent);
        }//end propertyChange
    }//end class DisconnectListener

    /**
     * Thread factory for the event pool. poolNumber is static, so each bridge's factory takes the
     * next pool number. Threads are named "bcapi-event-pool-P-thread-T"; for example, the first
     * thread of the second factory created is "bcapi-event-pool-2-thread-1".
     */
    private static final class NamedThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        NamedThreadFactory( final String name )
        {
            final SecurityManager securityManager = System.getSecurityManager();
            // Uses the security manager's thread group when one is installed, and otherwise the
            // group of the thread building the factory.
            group = ( securityManager != null ) ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
            namePrefix = "bcapi-" + name + "-pool-" + poolNumber.getAndIncrement() + "-thread-";
        }

        /**
         * A stack size of 0 leaves the choice to the JVM. Threads are forced to non-daemon and
         * normal priority whatever the creating thread had, so running pool threads keep the JVM
         * alive until the pool is shut down.
         */
        public Thread newThread(final Runnable r) {
            final Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            if ( t.isDaemon() )
            {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY)
            {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }//end newThread()
    }
}//end class ACPBridge
