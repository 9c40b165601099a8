package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.ConferencingObjectQueue;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.EndPointQueue;
import com.jaltatia.conferencing.api.acp.control.Filter;
import com.jaltatia.conferencing.api.acp.control.PropertyType;
import com.jaltatia.conferencing.api.acp.control.events.DTMFListener;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;
import com.jaltatia.conferencing.api.asn1.stream.events.ASN1Event;
import com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag;
import com.jaltatia.conferencing.impl.acp.common.ActiveObject;
import com.jaltatia.conferencing.impl.acp.common.DefaultEndPointQueueImpl;
import com.jaltatia.conferencing.impl.acp.common.DefaultPerformer;
import com.jaltatia.conferencing.impl.acp.common.InnerConferencingObject;
import com.jaltatia.conferencing.impl.acp.common.Performer;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * MODAPI implementation of the endpoint queue class
 *
 */
public class EndPointQueueImpl extends DefaultEndPointQueueImpl<EndPointQueueImpl, EndPointQueueId, ConnectionImpl> implements ActiveObject, EndPointContainerImpl<EndPointQueue> {

    /**
     * The performer map is shared by every queue instance and is registered with ConnectionImpl
     * once for this class, when the class loads.
     */
    private static final Map<Verb, Performer<EndPointQueueImpl, ?>> PERFORMERS = DefaultPerformer.buildPerformerMap();
    static {
        ConnectionImpl.registerChildClassPerformers(EndPointQueueImpl.class, PERFORMERS);
    }

    /**
     * User declared queues constructor
     *
     * @param id Id of this queue
     */
    EndPointQueueImpl(final EndPointQueueId id) {
        // NAME has no default, ACTIVE starts as TRUE and PURPOSES starts as an empty set. Both
        // constructors declare the same three properties, so keep them in step.
        super(id.getConnection().getWorkerExecutorService(), id.getConnection().getNotificationExecutorService(), id, new EndPointQueueSorter(), PERFORMERS,
                InnerConferencingObject.<String>def(PropertyType.DESCRIPTOR, ConferencingObjectQueue.NAME, String.class),
                InnerConferencingObject.<Boolean>def(PropertyType.STATE, ConferencingObjectQueue.ACTIVE, Boolean.class, Boolean.TRUE),
                InnerConferencingObject.<Set>def(PropertyType.DESCRIPTOR, ConferencingObjectQueue.PURPOSES, Set.class, Collections.<Purposes>emptySet())
        );
    }

    /**
     * Constructor for dynamic and queue-per-conference queues
     *
     * @param connection Connection this queue is associated with
     * @param modapiConferenceNumber Modapi conference number for queue-per-conference case. If this is a dynamic queue, this parameter must have value "0".
     * @param status initial info about queue
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    EndPointQueueImpl(final ConnectionImpl connection, final int modapiConferenceNumber, final Collection<ASN1Event> status) {
        super(connection.getWorkerExecutorService(), connection.getNotificationExecutorService(), new EndPointQueueId(connection, modapiConferenceNumber), new EndPointQueueSorter(), PERFORMERS,
                InnerConferencingObject.<String>def(PropertyType.DESCRIPTOR, ConferencingObjectQueue.NAME, String.class),
                InnerConferencingObject.<Boolean>def(PropertyType.STATE, ConferencingObjectQueue.ACTIVE, Boolean.class, Boolean.TRUE),
                InnerConferencingObject.<Set>def(PropertyType.DESCRIPTOR, ConferencingObjectQueue.PURPOSES, Set.class, Collections.<Purposes>emptySet())
        );
        // Conference number 0 marks the dynamic queue. Any other number is a queue-per-conference
        // queue, and its purposes depend on the configured conference type.
        if (modapiConferenceNumber == 0) {
            // this is the global (dynamic) queue
            setProperty(PURPOSES, Collections.singleton(ConferencingObjectQueue.Purposes.CONNECTIONS_PENDING));
        }
        else {
            // Only ENTER conferences get a purpose here. Every other type keeps the empty PURPOSES
            // default.
            switch (connection.getConfig().getConferenceType(modapiConferenceNumber)) {
                case ENTER:
                    setProperty(PURPOSES, Collections.singleton(ConferencingObjectQueue.Purposes.CONNECTIONS_ASSIST_REQUIRED));
                    break;
                default: break;
            }
        }
        // The initial status is applied as a delta with no current list. statusUpdate never reads
        // its second argument.
        statusUpdate(status, null);
    }

    /**
     * Applies the queue status changes received from the server
     *
     * @param delta changed status entries
     * @param current current status entries
     */
    @SuppressWarnings("unchecked")
    void statusUpdate(final Collection<ASN1Event> delta, final Collection<ASN1Event> current) {
        // Changes are collected first so they can be applied in one setProperties call. Every
        // delta entry is cast to PrimitiveTag, so a non-primitive event throws ClassCastException.
        // Unknown tag numbers are ignored.
        final Map<String, Object> changes = new HashMap<String, Object>();

        // process delta
        for (final ASN1Event event : delta) {
            final PrimitiveTag primitive = (PrimitiveTag)event;
            switch (primitive.getTagNumber()) {
                case 0x0166: { // MODAPI_QUEUE_ACTIVE
                    changes.put(ConferencingObjectQueue.ACTIVE, primitive.asLong() != 0);
                    break;
                }
                case 0x020B: { // MODAPI_QUEUE_NAME
                    changes.put(ConferencingObjectQueue.NAME, primitive.asString().intern());
                    break;
                }
            }
        }
        // ACTIVE is unboxed here and relies on its TRUE default never being replaced by null.
        final boolean active = (Boolean)getPropertyValue(ConferencingObjectQueue.ACTIVE);
        final Object newActive = changes.get(ConferencingObjectQueue.ACTIVE);
        // This is true only when the delta carries ACTIVE and its value differs from the current
        // one.
        final boolean activeChanging = newActive != null && !(Boolean.valueOf(active).equals(newActive));

        // On a true-to-false change only ACTIVE is written. The rest of the delta is dropped and
        // updateDynamicVerbs is skipped. For example, delta {ACTIVE=false, NAME="x"} on an active
        // queue leaves NAME unchanged.
        if (activeChanging && active) { // we won't do active-to-!active transitions until server indicate removal of the queue
            setProperty(ConferencingObjectQueue.ACTIVE, !active);
        }
        else {
            setProperties(changes);
            updateDynamicVerbs();
        }
    }

    /**
     * Filter used to check whether dtmf was received from any of current queue's endpoints
     */
    private final Filter<EndPoint> dtmfFilter = new Filter<EndPoint>() {
        // Membership is checked against the queue's children each time a DTMF arrives, so
        // endpoints added after registration are covered without re-registering.
        @Override public boolean matches(final EndPoint instance) {
            return getChildren(EndPoint.class).contains(instance);
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override public void addDTMFListener(final DTMFListener listener) {
        // Add and remove both pass this same dtmfFilter instance.
        getConnection().getDTMFProcessor().addDTMFListener(dtmfFilter, listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override public void removeDTMFListener(final DTMFListener listener) {
        getConnection().getDTMFProcessor().removeDTMFListener(dtmfFilter, listener);
    }

    /**
     * Adds end point to the queue
     * @param endPoint end point
     */
    public void addEndPoint(EndPoint endPoint) {
        addChild(EndPoint.class, endPoint);
    }


    /**
     * Removes end point from the queue
     * @param endPoint end point
     */
    public void removeEndPoint(EndPoint endPoint) {
        removeChild(EndPoint.class, endPoint);
    }

    private static class EndPointQueueSorter implements Comparator<EndPoint>, Serializable {
        /**
         * Every pair compares equal, so the sorter imposes no order of its own.
         */
        @Override public int compare(EndPoint o1, EndPoint o2) {
            // we don't care about internal ordering - it is done by the server
            return 0;
        }
    }

}
