package com.jaltatia.conferencing.api.acp.control;

import com.jaltatia.conferencing.api.acp.control.events.ConferenceListener;
import com.jaltatia.conferencing.api.acp.control.exceptions.UnknownChildObjectException;
import com.jaltatia.conferencing.api.acp.control.operations.Operation;
import com.jaltatia.conferencing.api.acp.control.operations.OperationFactory;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * A connection to a conferencing stack. The connection class should be used to interact with the
 * conferencing platform, since it stores the connection credentials and the base objects of the
 * conferencing platform are all accessible using the connection.
 * 
 * The {@link #getConnection()} on all objects returns this interface to access the respective
 * component of the API.
 * 
 */

public abstract class Connection extends AbstractConferencingObject<Connection> implements
    EndPointContainer<Connection>, ConferencingObjectContainer<Connection>,
    CPAuthentication
{
	/**
     *
     * Static constant for the {@code name} property.
     *
     */
    public static final String NAME =
        ConferencingProvider.constant("name");
    /**
     *
     * Static constant for the {@code open} property.
     *
     */
	public static final String OPEN =
		ConferencingProvider.constant("open");
	
	/**
	 * Static constant for the {@code active} property.
	 */
	public static final String ACTIVE =
		ConferencingProvider.constant("active");

    /**
     *
     * Static constant for the {@code description} property.
     *
     */
	public static final String DESCRIPTION =
		ConferencingProvider.constant("description");
    /**
     *
     * Static constant for the {@code disconnectReasons} property.
     *
     */
	public static final String DISCONNECT_REASONS =
		ConferencingProvider.constant("disconnectReasons");
    /**
     *
     * Static constant for the {@code conferenceCallFlows} property.
     *
     */
	public static final String CONFERENCE_CALL_FLOWS =
		ConferencingProvider.constant("conferenceCallFlows");
    /**
     *
     * Static constant for the {@code inboundCallFlows} property.
     *
     */
	public static final String INBOUND_CALL_FLOWS =
		ConferencingProvider.constant("inboundCallFlows");
    /**
     *
     * Static constant for the {@code rooms} property.
     *
     */
	public static final String ROOMS =
		ConferencingProvider.constant("rooms");
	/**
     *
     * Static constant for the {@code mediaResourcePools} property.
     *
     */
	public static final String MEDIA_RESOURCE_POOLS =
		ConferencingProvider.constant("mediaResourcePools");

	/**
     *
     * Static constant for the {@code messageSets} property.
     *
     */
	public static final String MESSAGE_SETS =
		ConferencingProvider.constant("messageSets");

	/** 
     *
     * Static constant for the {@code supportedURISchemes} property.
     *
     */
	public static final String SUPPORTED_URI_SCHEMES =
		ConferencingProvider.constant("supportedURISchemes");

	/** 
     *
     * Static constant for the {@code participantAnnouncers} property.
     *
     */
	public static final String PARTICIPANT_ANNOUNCERS =
		ConferencingProvider.constant("participantAnnouncers");

	/** 
     *
     * Static constant for the {@code qaPriorities} property.
     *
     */
	public static final String QA_PRIORITIES =
		ConferencingProvider.constant("qaPriorities");

	/** 
     *
     * Static constant for the {@code recordParticipantNameModes} property.
     *
     */
	public static final String RECORD_PARTICIPANT_NAME_MODES =
		ConferencingProvider.constant("recordParticipantNameModes");

	/**
	 * The operation factory.
	 */
	private OperationFactory operationFactory;
	
	/**
     * Add a new {@link ConferenceListener}, this will register a {@link #addChildListener} for all child 
     * {@link Conference conferences}.
     * 
	 * @param conferenceListener the {@link ConferenceListener conference listener} to add
	 */
	public final void addConferenceListener(ConferenceListener conferenceListener) {
		// The listener is registered only for Conference children. Remove it with
		// removeConferenceListener, which uses the same class, or it stays registered.
		addChildListener(Conference.class, conferenceListener);
	}
	

	



	/**
     * Apply a set of defaults such as resources to the operation. If the operation includes a
     * resource, it will not be replaced.
     * 
	 * @param operation the operation to apply the defaults to
	 */
	public abstract <T extends Operation> void applyDefaults(T operation);
	
	/**
	 * Close the connection to the remote server, any pending operations are not guaranteed to be
	 * sent and any asynchronous listeners will be shutdown.
	 */
	public abstract void close();
	
	/**
     * This method will return an
     * {@link Iterator iterator} that will allow iteration across all Conferences.
     * Unlike the similar {@link #getConferences()} operation, the iterator will potentially contain asynchronous
     * server queries to update the collection as the {@link Iterator iterator} moves forward, via
     * the {@link Iterator#hasNext()} method.
     * 
	 * @return an {@link Iterator iterator} of the child conferences of this connection
	 */
	public final Iterator<Conference> conferenceIterator() {
		// The iterator may query the server as hasNext() advances, unlike getConferences(), which
		// returns the current children.
		return childIterator(Conference.class);
	}
	
	/**
     * This method will return a filtered {@link Iterator iterator} that will allow iteration across conferences based on the filter
     * For a description of the iterator behavior, see {@link #conferenceIterator()}.
     * 
	 * @param filter the filter to apply to the conferences in the iterator
	 * @return an {@link Iterator iterator} of the child conferences of this connection
	 */
	public final Iterator<Conference> conferenceIterator(final Filter<? super Conference> filter) {
		// With a single filter this overload is chosen over the varargs one. Both end in the same
		// filtered childIterator call.
		return childIterator(Conference.class, filter);
	}
	
	/**
    * This method will return a filtered {@link Iterator iterator} that will allow iteration across conferences based on the filters
    * For a description of the iterator behavior, see {@link #conferenceIterator()}.
    * 
	* @param filters the filters to apply to the conferences in the iterator
	* @return an {@link Iterator iterator} of the child conferences of this connection
	*/
	public final Iterator<Conference> conferenceIterator(Filter<? super Conference>... filters) {
		// An empty filters array goes to the filtered childIterator rather than the unfiltered
		// overload.
		return childIterator(Conference.class, filters);
	}
	

	
	/**
     * Find a conference.
     * 
	 * @param id the id of the conference to find
	 * @return a {@link Conference conference} instance
	 * @throws UnknownChildObjectException if the conference reference is unknown
	 */
	public final Conference findConference(final Reference<Conference> id) throws UnknownChildObjectException {
		// This may contact the server and throws UnknownChildObjectException for an unknown
		// reference. lookupConference never contacts the server and returns null instead.
		return findChild(Conference.class, id);
	}
	
	/**
     * These are the resources located on this server (CP stack) only.
     * A resource type needs to be supplied when invoking this operation. The type of resource is a subclass of {@link ConnectionSpecificResource}. 
     * 
	 * @param <T> the type of resource
	 * @param resourceClass a resource class {@link Class} object
	 * @return the array of resources that are available on this connection
	 */
	public abstract <T extends ConnectionSpecificResource> T[] getAvailableResources(Class<T> resourceClass);
	
	/**
     * Get the conferences currently located on this connection. If all the
     * conferences are required then the {@link #conferenceIterator()} is recommended.
     * 
	 * 
	 * @return a (possible empty) {@link Collection collection} of conferences
	 */
	public final Collection<Conference> getConferences() {
		// The result can be empty. For the full set, conferenceIterator() is the recommended
		// route.
		return getChildren(Conference.class);
	}
	
	/**
     * Get a {@link Collection} of conferences according to the specified filter.
     * 
	 * @param filter the conference filter to apply
	 * @return a (possible empty) {@link Collection collection} of conferences
	 */
	public final Collection<Conference> getConferences(Filter<? super Conference> filter) {
		return getChildren(Conference.class, filter);
	}
	
	/**
	 * Return the friendly name property of this connection
	 * 
	 * @return this connection's name
	 */
	public final String getName() {
		// These getters return null when the property has no value. A value of a different type
		// fails with ClassCastException at the cast.
		return (String)getPropertyValue(NAME);
	}

	/**
	 * @return the description of the connection
	 */	
	public final String getDescription() {
		return (String)getPropertyValue(DESCRIPTION);
	}

	/**
	 * @return the set of the disconnect reasons supported by this connection
	 */
	public final EndPoint.DisconnectReason[] getDisconnectReasons() {
		// The array cast requires the stored value to be exactly a DisconnectReason array, not an
		// Object[] holding such elements.
		return (EndPoint.DisconnectReason[])getPropertyValue(DISCONNECT_REASONS);
	}
	
	/**
	 * @return the Q&A priorities supported by this connection
	 */	
	public final EndPoint.QAPriority[] getQAPriorities() {
		return (EndPoint.QAPriority[])getPropertyValue(QA_PRIORITIES);
	}

	/**
	 * @return the participant announcer types supported by this connection
	 */
	public final Conference.ParticipantAnnouncer[] getParticipantAnnouncers() {
		return (Conference.ParticipantAnnouncer[])getPropertyValue(PARTICIPANT_ANNOUNCERS);
	}


	/**
	 * @return the conference call flows supported by this connection
	 */
	public final ConferenceCallFlow[] getConferenceCallFlows() {
		return (ConferenceCallFlow[])getPropertyValue(CONFERENCE_CALL_FLOWS);
	}
	
	/**
	 * @return the inbound call flows supported by this connection
	 */
	public final InboundCallFlow[] getInboundCallFlows() {
		return (InboundCallFlow[])getPropertyValue(INBOUND_CALL_FLOWS);
	}

	/**
	 * Return an operation factory, created lazily on first use.
	 *
	 * @return an {@link OperationFactory} instance used to create operation of types.
	 */
	public synchronized OperationFactory getOperationFactory() {
		// The factory is created on first use and reused afterwards. Synchronization ensures
		// concurrent callers get the same instance, bound to this connection.
		if (operationFactory == null) {
			operationFactory = new OperationFactory(this);
		}
		
		return operationFactory;
	}
	
	/**
	 * @return the message sets supported by this connection
	 */
	public final MessageSet[] getMessageSets() {
		return (MessageSet[])getPropertyValue(MESSAGE_SETS);
	}

	/**
	 * @return the media resource pools supported by this connection
	 */
	public final MediaResourcePool[] getMediaResourcePools() {
		return (MediaResourcePool[])getPropertyValue(MEDIA_RESOURCE_POOLS);
	}

	/**
	 * @return the rooms supported by this connection
	 */
	public final Room[] getRooms() {
		return (Room[])getPropertyValue(ROOMS);
	}

	/**
	 * @return the record participant name modes supported by this connection
	 */
	public final RecordParticipantNameMode[] getRecordParticipantNameModes() {
		return (RecordParticipantNameMode[])getPropertyValue(RECORD_PARTICIPANT_NAME_MODES);
	}

	/**
     * Return a set of properties that are supported by all instances of that object type. This list is typically a super set of
     * the actual properties supported by the object.
     * 
	 * @param cls the type of object we are interested in
	 * @return the set of supported properties defined for the class
	 */
	public abstract <T extends ConferencingObject<T>> Set<String> getSupportedProperties(Class<T> cls);
	
	/*
	 * Return the set of supported URI schemes.
	 * 
	 * @return the set of schemes supported by this connection
	 */
	public final String[] getSupportedURISchemes() {
		// The stored value must be a String[] for the cast to succeed. A missing property returns
		// null rather than an empty array.
		return (String[])getPropertyValue(SUPPORTED_URI_SCHEMES);
	}
	
	/**
	 * @return <code>true</code> iff the socket or connectionless protocol is open
	 */
	public final boolean isOpen() {
		// Boolean.TRUE.equals treats a missing or null property as not open, instead of throwing
		// on unboxing.
		return Boolean.TRUE.equals(getPropertyValue(OPEN));
	}

	/**
	 * @return <code>true</code> iff the socket or connectionless protocol is active
	 */
	public final boolean isActive() {
		// As with isOpen, a missing or null property reads as not active.
		return Boolean.TRUE.equals(getPropertyValue(ACTIVE));
	}
	
	/**
     * The method takes a reference and will not attempt to refresh or create an object from the server
     * If the object was not previously retrieved then <code>null</code> is returned
     * 
	 * @param id the id of the object to lookup
	 * @return the object on this connection
	 */
	public final Conference lookupConference(final Reference<Conference> id) {
		// This is a local lookup only. It returns null for a conference not previously retrieved,
		// even if one exists on the server.
		return lookupChild(Conference.class, id);
	}
	
	/**
	 * Removes a conference listener that was previously added to the connection.
     * 
	 * @param conferenceListener the listener to remove
	 */
	public final void removeConferenceListener(ConferenceListener conferenceListener) {
		// Removal matches the Conference class used in addConferenceListener. A listener added
		// through another child class is not affected.
		removeChildListener(Conference.class, conferenceListener);
	}




	
	/**
	 * Get the authentication classes supported by this connection. Each class corresponds to a different
	 * form of authentication.
	 * 
	 * @return the authentication classes supported by the provider
	 */
	public abstract Set<Class<? extends CPAuthentication>> getAuthentications();

	
	/**
     * Return the default states that an {@link EndPoint EndPoint} starts in.
     * 
     * @param authClass the authentication that the {@link EndPoint} is bound to
     * @return a {@link Set} of possible default {@link EndPoint} states
     */
	 public abstract Set<State> getDefaultEndPointStates(final Class<? extends CPAuthentication> authClass);
	
	
	/**
     * Get all the specified verbs that the instance supports.
     * The operation will return all possible matching {@link Verb Verbs} that are supported by this type & authentication
     * 
    * @param clz the target object we are finding the possible verbs for
    * @param authClass the authentication type
    * @return a set of all the matching {@link Verb Verbs}
    * 
    */
   public abstract Set<Verb> getAllVerbsAs(final Class<? extends ConferencingObject<?>> clz,
       final Class<? extends CPAuthentication> authClass);
   
   

	/**
     * This method will return an
     * {@link Iterator iterator} that will allow iteration across all end points.
     * Unlike the similar {@link #getEndPoints()} operation, the iterator will potentially contain asynchronous
     * server queries to update the collection as the {@link Iterator iterator} moves forward, via
     * the {@link Iterator#hasNext()} method.
     * 
     * @return an {@link Iterator iterator} of the child {@link EndPoint EndPoints} of this {@link Connection}
     */	
	public final Iterator<EndPoint> endPointIterator() {
		// As with conferenceIterator, the server may be queried as iteration proceeds. This avoids
		// loading a potentially very large end point set at once.
		return childIterator(EndPoint.class);
	}
	
	/**
     * This method will return a filtered {@link Iterator iterator} that will allow iteration across end points based on the filters.
     * For a description of the iterator behavior, see {@link #endPointIterator()}.
     * 
	 * @param filters the filters to apply to the end points in the iterator
     * @return a filtered {@link Iterator iterator} of the child {@link EndPoint EndPoints} of this {@link Connection}
     */		
	public final Iterator<EndPoint> endPointIterator(final Filter<? super EndPoint>... filters) {
		// With no filters this behaves like iterating every end point, which can be large. Passing
		// filters narrows the server-side set.
		return childIterator(EndPoint.class, filters);
	}
	
	/**
     * Find an end point.
     * 
	 * @param id the id of the end point to find
	 * @return a {@link EndPoint} instance
	 * @throws UnknownChildObjectException if the end point reference is unknown
	 */
	public final EndPoint findEndPoint(final Reference<EndPoint> id) throws UnknownChildObjectException {
		// This may contact the server and throws for an unknown reference. Use lookupEndPoint for
		// a cache-only check that returns null.
		return findChild(EndPoint.class, id);
	}
	
	/**
     * Returns the {@link EndPoint endpoints} that are currently registered on this server, returns an {@link Collection} with
   * these {@link EndPoint endpoints}. In many cases, the end point set can be very large, and this approach is not
   * recommended. Instead, a targeted set of filters should be used to operate on the collection.
   * 
	 * @return a (possible empty) set of end points currently registered
	 */	
	public final Collection<EndPoint> getEndPoints() {
		// This returns every end point currently registered. For large deployments, prefer the
		// filtered overload or endPointIterator().
		return getChildren(EndPoint.class);
	}
	
	/**
	 * Returns the end points matching the input filters.
	 * <p>
	 * Recommendations for interacting with end points :
	 * <p>
	 * <i>Don't retrieve all end points unless it is explicitly required</i>
	 * <p>
	 * Always retrieve end points that match a specific set of conditions
	 * 
	 * @param filters the filter [s] to be used
	 * @return the end points matching the conditions
	 */
	public final Collection<EndPoint> getEndPoints(Filter<? super EndPoint>... filters) {
		return getChildren(EndPoint.class, filters);
	}
	
	/**
	 * Lookup an end point given a reference. The method takes a reference and will not attempt to refresh or create an object
	 * from the server If the object was not previously retrieved then <code>null</code> is returned
	 * 
	 * @param id the id of the object to lookup
	 * @return the end point on this connection
	 */
	public final EndPoint lookupEndPoint(final Reference<EndPoint> id) {
		// This never contacts the server. A reference not previously retrieved yields null.
		return lookupChild(EndPoint.class, id);
	}
	

	/**
	 * Add a {@link PropertyChangeListener} to the child end point objects.
	 * 
	 * @param pl the listener to add
	 */
	public final void addEndPointPropertyChangeListener(PropertyChangeListener pl) {
		// The listener is attached to the EndPoint child class and receives changes to any
		// property of any child end point.
		addChildPropertyChangeListener(EndPoint.class, pl);
	}
	
	/**
	 * Add a {@link PropertyChangeListener} to the child end point objects.
	 * 
	 * @param property the property to listen for
	 * @param pl the listener to add
	 */
	public final void addEndPointPropertyChangeListener(String property,
		PropertyChangeListener pl) {
		// Only changes to the named property on child end points reach the listener. Removal must
		// pass the same property name.
		addChildPropertyChangeListener(EndPoint.class, property, pl);
	}
	

	/**
	 * Remove a previously added property change listener.
	 * 
	 * @param propertyChangeListener the listener to remove
	 */
	public final void removeEndPointPropertyChangeListener(PropertyChangeListener propertyChangeListener) 
	{
		// This removes only a listener registered without a property name. One added for a
		// specific property needs the two-argument overload.
		removeChildPropertyChangeListener(EndPoint.class, propertyChangeListener);
	}
	
	/**
	 * Remove a previously added property change listener.
	 * 
	 * @param property the property the listener was added for
	 * @param listener the listener to remove
	 */
	public final void removeEndPointPropertyChangeListener(String property, PropertyChangeListener listener) {
		// The property must match the name used when the listener was added, or nothing is
		// removed.
		removeChildPropertyChangeListener(EndPoint.class, property, listener);
	}
}
