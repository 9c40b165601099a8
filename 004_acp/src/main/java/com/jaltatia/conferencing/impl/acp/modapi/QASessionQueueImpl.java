/*
 * Keeps a per-conference queue of endpoints that hold a Q&A question and are not moderators,
 * sorted by the channel order the bridge reports, and exposes five Q&A verbs on it. The factory
 * builds the queue, attaches listeners to the conference, fetches the channel list and loads the
 * matching endpoints; after that EndPointPCL adds and removes endpoints as their state or
 * membership changes. QASessionEndListener copies the conference's QA_MODE into the queue's ACTIVE
 * property and detaches the listeners once the queue is inactive. The channel order lives in one
 * AtomicReference shared with the sorter; orderUpdate and removeChild replace it, and it is
 * refetched from the bridge whenever an endpoint with an unlisted channel is added. The next,
 * finished, postpone and previous verbs each send a ManageQASession command on the connection's
 * worker, wait up to SHORT_TIME seconds and refresh the dynamic verbs, while the stop verb is
 * handed to the conference.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.ConferencingObjectQueue;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.EndPointQueue;
import com.jaltatia.conferencing.api.acp.control.Filter;
import com.jaltatia.conferencing.api.acp.control.Filters;
import com.jaltatia.conferencing.api.acp.control.PropertyType;
import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.States;
import com.jaltatia.conferencing.api.acp.control.events.ChildEvent;
import com.jaltatia.conferencing.api.acp.control.events.ConferenceEndPointListener;
import com.jaltatia.conferencing.api.acp.control.events.DTMFListener;
import com.jaltatia.conferencing.api.acp.control.events.StateChangeEvent;
import com.jaltatia.conferencing.api.acp.control.events.StateChangeListener;
import com.jaltatia.conferencing.api.acp.control.operations.Operation;
import com.jaltatia.conferencing.api.acp.control.operations.QAFinishedQuestion;
import com.jaltatia.conferencing.api.acp.control.operations.QAModeStop;
import com.jaltatia.conferencing.api.acp.control.operations.QANextQuestion;
import com.jaltatia.conferencing.api.acp.control.operations.QAPostponeQuestion;
import com.jaltatia.conferencing.api.acp.control.operations.QAPreviousQuestion;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;
import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.messages.CommandAck;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ConferenceList;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetChannelList;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ManageQASession;
import com.jaltatia.conferencing.api.modapi.protocol.types.BridgeFeature;
import com.jaltatia.conferencing.impl.acp.common.ActiveObject;
import com.jaltatia.conferencing.impl.acp.common.DefaultEndPointQueueImpl;
import com.jaltatia.conferencing.impl.acp.common.DefaultPerformer;
import com.jaltatia.conferencing.impl.acp.common.InnerConferencingObject;
import com.jaltatia.conferencing.impl.acp.common.Performer;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

class QASessionQueueImpl
        extends DefaultEndPointQueueImpl<QASessionQueueImpl, QASessionQueueId, ConnectionImpl>
        implements ActiveObject, EndPointContainerImpl<EndPointQueue> {
    private static final Logger LOGGER = Logger.getLogger(QASessionQueueImpl.class);

    /**
     * Seconds each performer waits for the bridge's reply; a slower reply makes get throw
     * TimeoutException out of call().
     */
    private static final long SHORT_TIME = 10L;

    /**
     * Verb-to-performer table shared by every queue; the static block hands it to ConnectionImpl
     * and the constructor passes it to the superclass. Each of the first four performers is
     * available only when the connection reports BridgeFeature.Q_AND_A, and each decides whether
     * it is enabled from the queue's current endpoints, where an endpoint without OBSERVE_ONLY
     * counts as the one now talking.
     */
    private static final Map<Verb, Performer<QASessionQueueImpl, ?>> PERFORMERS = DefaultPerformer.buildPerformerMap(new ActiveSecPerformer<QASessionQueueImpl, QANextQuestion>(Verb.QA_NEXT_QUESTION) {
                                                                                                        @Override
                                                                                                        protected boolean checkAvailable(ConnectionImpl connection) {
                                                                                                            return super.checkAvailable(connection) &&
                                                                                                                   connection.getBridgeFeatures().contains(BridgeFeature.Q_AND_A);
                                                                                                        }

                                                                                                        @Override
                                                                                                        protected boolean checkEnabled(final QASessionQueueImpl instance) {
                                                                                                            // Enabled only when someone is waiting and nobody
                                                                                                            // talks: with queue {12 observe-only, 15
                                                                                                            // observe-only} the filtered set is empty and the
                                                                                                            // verb is enabled; once 12 loses OBSERVE_ONLY it is
                                                                                                            // disabled.
                                                                                                            return super.checkEnabled(instance) &&
                                                                                                                   // there is a requestor available
                                                                                                                   !instance.getEndPoints().isEmpty() &&
                                                                                                                   // there is no current talker
                                                                                                                   instance.getEndPoints(new Filter[]{ Filters.stateExcludesAny(new State[]{ States.OBSERVE_ONLY }) }).isEmpty();
                                                                                                        }

                                                                                                        @Override
                                                                                                        public void perform(QANextQuestion operation, final CPAuthentication authentication, final QASessionQueueImpl instance) {
                                                                                                            // The work runs on the connection's executor and its
                                                                                                            // result is handed to the operation; the endpoint is
                                                                                                            // chosen inside call(), so it reflects the queue
                                                                                                            // when the task runs, not when the verb was
                                                                                                            // requested.
                                                                                                            operation.set(instance.getConnection().submit(new Callable<EndPoint>() {
                                                                                                                @Override
                                                                                                                public EndPoint call()
                                                                                                                        throws Exception {
                                                                                                                    final ManageQASession cmd = new ManageQASession();
                                                                                                                    cmd.setFlags(Collections.singleton(ManageQASession.Flags.OPAPI_QAFLGS_CHAN_TALK_EX));
                                                                                                                    // Takes the first endpoint the queue yields; if the
                                                                                                                    // queue emptied after the enabled check, next()
                                                                                                                    // throws NoSuchElementException, which leaves call()
                                                                                                                    // like any other failure.
                                                                                                                    EndPointImpl ep = (EndPointImpl) instance.getEndPoints().iterator().next();
                                                                                                                    cmd.setConferenceNumber(instance.conference.getId().getConferenceNumber());
                                                                                                                    cmd.setChannelNumber(ep.getId().getChannelNumber());
                                                                                                                    // Blocks the worker up to SHORT_TIME seconds; a
                                                                                                                    // timeout, interrupt or failed send throws out of
                                                                                                                    // call() and skips the verb refresh below.
                                                                                                                    List<Message> resp = instance.getConnection().send(authentication, cmd).get(SHORT_TIME, TimeUnit.SECONDS);
                                                                                                                    // Refreshes verb states before the reply is
                                                                                                                    // inspected, whatever the reply says.
                                                                                                                    instance.updateDynamicVerbs();
                                                                                                                    // Only the first reply message is checked; a
                                                                                                                    // CommandAck yields the endpoint, anything else is
                                                                                                                    // logged with the command and yields null.
                                                                                                                    if (resp.iterator().next() instanceof CommandAck) {
                                                                                                                        LOGGER.log(Level.FINE, LogMessages.QASQI0001, ep);
                                                                                                                        return ep;
                                                                                                                    } else {
                                                                                                                        LOGGER.log(Level.WARNING, LogMessages.QASQI0002, new Object[]{ cmd, resp });
                                                                                                                        return null;
                                                                                                                    }
                                                                                                                }
                                                                                                            }));
                                                                                                        }
                                                                                                    },
                                                                                                    new ActiveSecPerformer<QASessionQueueImpl, QAFinishedQuestion>(Verb.QA_FINISHED_QUESTION) {
                                                                                                        @Override
                                                                                                        protected boolean checkAvailable(ConnectionImpl connection) {
                                                                                                            return super.checkAvailable(connection) &&
                                                                                                                   connection.getBridgeFeatures().contains(BridgeFeature.Q_AND_A);
                                                                                                        }

                                                                                                        @Override
                                                                                                        protected boolean checkEnabled(final QASessionQueueImpl instance) {
                                                                                                            // Enabled only while some queued endpoint is
                                                                                                            // talking, that is, lacks OBSERVE_ONLY.
                                                                                                            return super.checkEnabled(instance) && !instance.getEndPoints(new Filter[]{ Filters.stateExcludesAny(new State[]{ States.OBSERVE_ONLY }) }).isEmpty();
                                                                                                        }

                                                                                                        @Override
                                                                                                        public void perform(QAFinishedQuestion operation, final CPAuthentication authentication, final QASessionQueueImpl instance) {
                                                                                                            operation.set(instance.getConnection().submit(new Callable<Boolean>() {
                                                                                                                @Override
                                                                                                                public Boolean call()
                                                                                                                        throws Exception {
                                                                                                                    final ManageQASession cmd = new ManageQASession();
                                                                                                                    // Same flag as the next-question performer, but the
                                                                                                                    // channel named below is the current talker's rather
                                                                                                                    // than the first queued endpoint's.
                                                                                                                    cmd.setFlags(Collections.singleton(ManageQASession.Flags.OPAPI_QAFLGS_CHAN_TALK_EX));
                                                                                                                    // Targets the first endpoint lacking OBSERVE_ONLY;
                                                                                                                    // if several lack it, iteration order decides which
                                                                                                                    // one.
                                                                                                                    EndPointImpl ep = (EndPointImpl) instance.getEndPoints(new Filter[]{ Filters.stateExcludesAny(new State[]{ States.OBSERVE_ONLY }) }).iterator().next();
                                                                                                                    cmd.setChannelNumber(ep.getId().getChannelNumber());
                                                                                                                    cmd.setConferenceNumber(instance.conference.getId().getConferenceNumber());
                                                                                                                    List<Message> resp = instance.getConnection().send(authentication, cmd).get(SHORT_TIME, TimeUnit.SECONDS);
                                                                                                                    instance.updateDynamicVerbs();
                                                                                                                    LOGGER.log(Level.FINE, LogMessages.QASQI0003, ep);
                                                                                                                    // Reports success as a Boolean taken from the first
                                                                                                                    // reply message alone; the log line above is written
                                                                                                                    // even when the reply is not an acknowledgement.
                                                                                                                    return resp.iterator().next() instanceof CommandAck;
                                                                                                                }
                                                                                                            }));
                                                                                                        }
                                                                                                    },
                                                                                                    new ActiveSecPerformer<QASessionQueueImpl, QAPostponeQuestion>(Verb.QA_POSTPONE_QUESTION) {
                                                                                                        @Override
                                                                                                        protected boolean checkAvailable(ConnectionImpl connection) {
                                                                                                            return super.checkAvailable(connection) && connection.getBridgeFeatures().contains(BridgeFeature.Q_AND_A);
                                                                                                        }

                                                                                                        @Override
                                                                                                        protected boolean checkEnabled(final QASessionQueueImpl instance) {
                                                                                                            return super.checkEnabled(instance) && !instance.getEndPoints(new Filter[]{ Filters.stateExcludesAny(new State[]{ States.OBSERVE_ONLY }) }).isEmpty();
                                                                                                        }

                                                                                                        @Override
                                                                                                        public void perform(QAPostponeQuestion operation, final CPAuthentication authentication, final QASessionQueueImpl instance) {
                                                                                                            operation.set(instance.getConnection().submit(new Callable<Boolean>() {
                                                                                                                @Override
                                                                                                                public Boolean call()
                                                                                                                        throws Exception {
                                                                                                                    final ManageQASession cmd = new ManageQASession();
                                                                                                                    // Unlike the other channel commands this one uses
                                                                                                                    // the CHAN_CMD_EX flag together with the
                                                                                                                    // OPAPI_QACMDEX_CHAN_RESUME channel command, applied
                                                                                                                    // to the talker's channel.
                                                                                                                    cmd.setFlags(Collections.singleton(ManageQASession.Flags.OPAPI_QAFLGS_CHAN_CMD_EX));
                                                                                                                    EndPointImpl ep = (EndPointImpl) instance.getEndPoints(new Filter[]{ Filters.stateExcludesAny(new State[]{ States.OBSERVE_ONLY }) }).iterator().next();
                                                                                                                    cmd.setChannelCommand(ManageQASession.ChanCommand.OPAPI_QACMDEX_CHAN_RESUME);
                                                                                                                    cmd.setConferenceNumber(instance.conference.getId().getConferenceNumber());
                                                                                                                    cmd.setChannelNumber(ep.getId().getChannelNumber());
                                                                                                                    List<Message> resp = instance.getConnection().send(authentication, cmd).get(SHORT_TIME, TimeUnit.SECONDS);
                                                                                                                    instance.updateDynamicVerbs();
                                                                                                                    LOGGER.log(Level.FINE, LogMessages.QASQI0004, ep);
                                                                                                                    return resp.iterator().next() instanceof CommandAck;
                                                                                                                }
                                                                                                            }));
                                                                                                        }
                                                                                                    },
                                                                                                    new ActiveSecPerformer<QASessionQueueImpl, QAPreviousQuestion>(Verb.QA_PREVIOUS_QUESTION) {
                                                                                                        @Override
                                                                                                        protected boolean checkAvailable(ConnectionImpl connection) {
                                                                                                            return super.checkAvailable(connection) && connection.getBridgeFeatures().contains(BridgeFeature.Q_AND_A);
                                                                                                        }

                                                                                                        @Override
                                                                                                        protected boolean checkEnabled(final QASessionQueueImpl instance) {
                                                                                                            // Enabled only when nobody is talking and
                                                                                                            // EndPointPCL has recorded a former talker;
                                                                                                            // previousQuestioner becomes non-null only when a
                                                                                                            // queued endpoint is seen without OBSERVE_ONLY.
                                                                                                            return super.checkEnabled(instance) && (instance.getEndPoints(new Filter[]{ Filters.stateExcludesAny(new State[]{ States.OBSERVE_ONLY }) }).isEmpty()) &&
                                                                                                                   instance.previousQuestioner != null;
                                                                                                        }

                                                                                                        @Override
                                                                                                        public void perform(QAPreviousQuestion operation, final CPAuthentication authentication, final QASessionQueueImpl instance) {
                                                                                                            operation.set(instance.getConnection().submit(new Callable<EndPoint>() {
                                                                                                                @Override
                                                                                                                public EndPoint call()
                                                                                                                        throws Exception {
                                                                                                                    // Reads and clears the recorded talker before
                                                                                                                    // sending, so the refresh below can disable the verb
                                                                                                                    // and a repeated request finds nothing to recall.
                                                                                                                    final EndPoint ep = instance.previousQuestioner;
                                                                                                                    instance.previousQuestioner = null;
                                                                                                                    final ManageQASession cmd = new ManageQASession();
                                                                                                                    // No channel number is set for CONF_RECALL, so the
                                                                                                                    // endpoint returned on success is the one recorded
                                                                                                                    // locally, not one taken from the reply.
                                                                                                                    cmd.setFlags(Collections.singleton(ManageQASession.Flags.OPAPI_QAFLGS_CONF_RECALL));
                                                                                                                    cmd.setConferenceNumber(instance.conference.getId().getConferenceNumber());
                                                                                                                    List<Message> resp = instance.getConnection().send(authentication, cmd).get(SHORT_TIME, TimeUnit.SECONDS);
                                                                                                                    instance.updateDynamicVerbs();
                                                                                                                    // The whole reply is logged at INFO before its first
                                                                                                                    // message is checked.
                                                                                                                    LOGGER.log(Level.INFO, LogMessages.QASQI0005, resp);
                                                                                                                    if (resp.iterator().next() instanceof CommandAck) {
                                                                                                                        LOGGER.log(Level.FINE, LogMessages.QASQI0006, ep);
                                                                                                                        return ep;
                                                                                                                    } else {
                                                                                                                        LOGGER.log(Level.WARNING, LogMessages.QASQI0007, new Object[]{ cmd, resp });
                                                                                                                        return null;
                                                                                                                    }
                                                                                                                }
                                                                                                            }));
                                                                                                        }
                                                                                                    },
                                                                                                    new StdSecPerformer<QASessionQueueImpl, QAModeStop>(Verb.QA_MODE_STOP) {
                                                                                                        // QA_MODE_STOP uses the plain performer and
                                                                                                        // overrides no enabled check; only the Q_AND_A
                                                                                                        // feature is added to the base availability test.
                                                                                                        @Override
                                                                                                        protected boolean checkAvailable(ConnectionImpl connection) {
                                                                                                            return super.checkAvailable(connection) && connection.getBridgeFeatures().contains(BridgeFeature.Q_AND_A);
                                                                                                        }

                                                                                                        @Override
                                                                                                        public void perform(QAModeStop operation, CPAuthentication authentication, final QASessionQueueImpl instance) {
                                                                                                            // Runs the operation against the conference with the
                                                                                                            // caller's authentication, so the queue itself sends
                                                                                                            // no command for this verb.
                                                                                                            instance.conference.executeAs(authentication, (Operation) operation);
                                                                                                        }
                                                                                                    }
    );

    /**
     * Owning conference: source of the conference number for every command and target of the
     * listeners attached in newInstance.
     */
    private final BaseConferenceImpl conference;
    /**
     * Kept in a field so the same instance can later be removed from the conference.
     */
    private final StateChangeListener qaSessionEndListener = new QASessionEndListener();
    //  used to monitor state changes on the endpoints of the conference
    private final EndPointPCL queueManager = new EndPointPCL();
    /**
     * Last queued endpoint seen talking; set by EndPointPCL and read and cleared by the
     * previous-question performer on a worker thread, hence volatile. Null means there is nothing
     * to recall.
     */
    private volatile EndPointImpl previousQuestioner = null;

    /**
     * The sorter's own reference, so swapping the list here changes how the queue sorts; field
     * initializers run after the super constructor, so getQueueSortComparator already returns the
     * QASessionQueueSorter passed there. Each update installs a new list rather than mutating the
     * current one, so compare always reads one consistent snapshot.
     */
    private final AtomicReference<List<Integer>> order = ((QASessionQueueSorter) getQueueSortComparator()).getOrder();
    /**
     * Checks membership at each DTMF event, so listeners hear only endpoints that are in this
     * queue at that moment, even as membership changes.
     */
    private final Filter<EndPoint> dtmfFilter = new Filter<EndPoint>() {
        @Override
        public boolean matches(EndPoint instance) {
            return getChildren(EndPoint.class).contains(instance);
        }
    };

    static {
        // Registers the verb table with ConnectionImpl when the class is first initialized.
        ConnectionImpl.registerChildClassPerformers(QASessionQueueImpl.class, PERFORMERS);
    }

    /**
     * Creates the queue and wires it to the conference. Listeners are attached before the current
     * endpoints are read, and the channel order is fetched before the loop so addChild finds each
     * listed channel instead of querying the bridge per endpoint.
     */
    static QASessionQueueImpl newInstance(BaseConferenceImpl conference) {
        final QASessionQueueImpl instance = new QASessionQueueImpl(conference);

        // QA_MODE changes drive the ACTIVE property and the final detachment in
        // QASessionEndListener.
        conference.addStateChangeListener(States.QA_MODE, instance.qaSessionEndListener);
        // STATE changes on any conference endpoint move it into or out of the queue.
        conference.addChildPropertyChangeListener(EndPoint.class, STATE, instance.queueManager);
        conference.addChildListener(EndPoint.class, instance.queueManager);

        instance.updateOrder();

        // The listener doubles as the filter, so only endpoints with QA_HAS_QUESTION and without
        // MODERATOR are loaded.
        for (EndPoint ep : conference.getEndPoints(instance.queueManager)) {
            //noinspection unchecked
            instance.addChild(EndPoint.class, ep);
        }

        return instance;
    }

    /**
     * Fetches the conference's channel list from the bridge and applies it through orderUpdate. It
     * passes the connection itself where the performers pass the caller's authentication, and
     * waits with no time limit, blocking the caller; on interrupt or a failed send the exception
     * is logged and the order stays as it was.
     */
    private void updateOrder() {
        try {
            orderUpdate(getConnection().send(getConnection(), new GetChannelList(conference.getId().getConferenceNumber())).get());
        } catch (InterruptedException e) {
            LOGGER.log(Level.WARNING, e);
        } catch (ExecutionException e) {
            LOGGER.log(Level.WARNING, e);
        }
    }

    /**
     * Rebuilds the order from the channel numbers of every ConferenceList message in the reply, in
     * reply order, ignoring other message types; an empty reply yields an empty order. Example:
     * messages listing 4, 9 then 2 give [4, 9, 2]. Synchronized so two refreshes cannot interleave
     * their swap and resort.
     */
    synchronized void orderUpdate(List<Message> resp) {
        LOGGER.log(Level.FINER, LogMessages.QASQI0008);
        List<Integer> newOrder = new ArrayList<Integer>();
        for (Message message : resp) {
            if (message instanceof ConferenceList) {
                ConferenceList conferenceList = (ConferenceList) message;
                for (int channelNumber : conferenceList.getChannelNumbers()) {
                    newOrder.add(channelNumber);
                }
            }
        }
        List<Integer> oldOrder = order.get();
        order.set(newOrder);
        // List.equals compares element by element, so the same channels in a different order still
        // trigger a resort.
        if (oldOrder.equals(newOrder)) {
            LOGGER.log(Level.FINE, LogMessages.QASQI0009);
        } else {
            resort();
        }
    }

    /**
     * Adds the child, then refetches the order if the endpoint's channel is not yet listed, so a
     * newcomer gets its bridge position instead of sorting last; this can block on a bridge round
     * trip.
     */
    @Override
    public <S extends ConferencingObject<S>> void addChild(Class<S> clazz, S instance) {
        super.addChild(clazz, instance);
        // Children that are not EndPointImpl skip the order check.
        if (EndPointImpl.class.isInstance(instance) &&
            !order.get().contains(EndPointImpl.class.cast(instance).getId().getChannelNumber())) {
            updateOrder();
        }
    }

    /**
     * Shared filter matching any object that is a QASessionQueueImpl.
     */
    static Filter<ConferencingObject> filter() {
        return QASessionQueueImplFilter.INSTANCE;
    }

    /**
     * Private; newInstance is the way in from outside, since it also attaches the listeners. The
     * queue starts ACTIVE, is named after the conference with a " Q&A Queue" suffix, and declares
     * the single purpose QA_QUESTIONS.
     */
    private QASessionQueueImpl(BaseConferenceImpl conference) {
        super(conference.getConnection().getWorkerExecutorService(),
              conference.getConnection().getNotificationExecutorService(),
              new QASessionQueueId(conference),
              new QASessionQueueSorter(),
              PERFORMERS,
              InnerConferencingObject.def(PropertyType.DESCRIPTOR, ConferencingObjectQueue.NAME, String.class, conference.getName() + " Q&A Queue"),
              InnerConferencingObject.def(PropertyType.STATE, ConferencingObjectQueue.ACTIVE, Boolean.class, Boolean.TRUE),
              InnerConferencingObject.def(PropertyType.STATE, PURPOSES, Set.class, Collections.singleton(ConferencingObjectQueue.Purposes.QA_QUESTIONS)));
        this.conference = conference;
    }

    @Override
    public void addDTMFListener(DTMFListener listener) {
        // Listeners are registered with the connection's DTMF processor through dtmfFilter, so
        // they receive digits only from endpoints currently in this queue.
        getConnection().getDTMFProcessor().addDTMFListener(dtmfFilter, listener);
    }

    @Override
    public void removeDTMFListener(DTMFListener listener) {
        // Passes the same filter instance that addDTMFListener used.
        getConnection().getDTMFProcessor().removeDTMFListener(dtmfFilter, listener);
    }

    /**
     * Goes through the overridden addChild, so the channel order is refetched when needed.
     */
    public void addEndPoint(EndPoint endPoint) {
        //noinspection unchecked
        addChild(EndPoint.class, endPoint);
    }

    /**
     * Goes through the overridden removeChild, which also drops the channel from the order.
     */
    public void removeEndPoint(EndPoint endPoint) {
        //noinspection unchecked
        removeChild(EndPoint.class, endPoint);
    }

    /**
     * Removes the child, then drops its channel from the shared order. Each pass of the loop
     * copies the current list, removes the channel and installs the copy only if the reference was
     * not swapped in the meantime, otherwise it retries, so a concurrent replacement is not
     * overwritten.
     */
    @Override
    public <S extends ConferencingObject<S>> void removeChild(Class<S> clazz, S instance) {
        super.removeChild(clazz, instance);
        if (EndPointImpl.class.isInstance(instance) &&
            order.get().contains(EndPointImpl.class.cast(instance).getId().getChannelNumber())) {
            // Held as Integer so List.remove(Object) removes by value; an int would select
            // remove(int) and drop by index, e.g. channel 3 from [7, 3, 5, 8] would remove 8.
            Integer channelNumber = EndPointImpl.class.cast(instance).getId().getChannelNumber();
            List<Integer> oldOrder;
            List<Integer> newOrder;
            do {
                oldOrder = order.get();
                newOrder = new ArrayList<>(oldOrder);
                newOrder.remove(channelNumber);
            } while (!order.compareAndSet(oldOrder, newOrder));
        }
    }

    /**
     * Reacts to the conference's QA_MODE state: copies its new value into ACTIVE and, once the
     * queue is inactive, detaches all three conference listeners, this one included.
     */
    private class QASessionEndListener implements StateChangeListener {
        @Override
        public void stateChanged(StateChangeEvent evt) {
            // Checked only when assertions are enabled; the listener is registered on a single
            // conference.
            assert conference.equals(evt.getSource());
            QASessionQueueImpl.this.setProperty(ConferencingObjectQueue.ACTIVE, evt.isNewValue());
            // Once Q&A mode ends, this stops following endpoint joins, leaves, state changes and
            // QA_MODE changes.
            if (!isActive()) {
                conference.removeChildPropertyChangeListener(EndPoint.class, STATE, queueManager);
                conference.removeChildListener(EndPoint.class, queueManager);
                conference.removeStateChangeListener(States.QA_MODE, qaSessionEndListener);
            }
        }
    }

    /**
     * Orders endpoints by the index of their channel in the bridge's list; unlisted channels sort
     * after all listed ones and tie with each other. Example: with order [7, 3, 5], channel 3
     * versus 5 gives 1 - 2 = -1, channel 9 versus 3 gives 1, and 9 versus 11 gives 0. Both indexes
     * are non-negative when subtracted, so the difference cannot overflow.
     */
    private static class QASessionQueueSorter implements Comparator<EndPoint>, Serializable {
        /**
         * Starts empty, so until the first channel list arrives every pair compares equal.
         */
        private final AtomicReference<List<Integer>> order = new AtomicReference<List<Integer>>(Collections.<Integer>emptyList());

        public AtomicReference<List<Integer>> getOrder() {
            return order;
        }

        @Override
        public int compare(EndPoint o1, EndPoint o2) {
            // Reads the list once so both lookups use the same snapshot.
            List<Integer> seq = order.get();
            int i1 = seq.indexOf(((EndPointImpl) o1).getId().getChannelNumber());
            int i2 = seq.indexOf(((EndPointImpl) o2).getId().getChannelNumber());
            if (i1 >= 0 && i2 >= 0) {
                return i1 - i2;
            } else if (i1 == i2) {
                return 0;
            } else if (i1 >= 0) {
                return -1;
            }
            return 1;
        }
    }

    /**
     * Conference-wide listener that keeps queue membership in step with endpoint state, joins and
     * leaves, and records the last talker; its matches method is the membership rule.
     */
    private class EndPointPCL implements PropertyChangeListener, ConferenceEndPointListener, Filter<EndPoint> {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Only endpoint sources are handled; other property-change sources are ignored.
            if (evt.getSource() instanceof EndPointImpl) {
                EndPointImpl ep = (EndPointImpl) evt.getSource();
                if (matches(ep)) {
                    // Captures emptiness and whether a talker was recorded before the add, so
                    // verbs are refreshed only on these transitions: empty to non-empty, or no
                    // recorded talker to one.
                    boolean wasEmpty = QASessionQueueImpl.this.getEndPoints().isEmpty();
                    boolean hasPrev = QASessionQueueImpl.this.previousQuestioner != null;
                    //noinspection unchecked
                    QASessionQueueImpl.this.addChild(EndPoint.class, ep);
                    // An endpoint without OBSERVE_ONLY is talking and becomes the candidate for a
                    // later recall. Example: queue empty, channel 12 gains QA_HAS_QUESTION while
                    // observe-only; wasEmpty is true, so verbs refresh and QA_NEXT_QUESTION can
                    // become enabled. When 12 later loses OBSERVE_ONLY it is re-added and recorded
                    // as previousQuestioner.
                    if (!ep.getState().contains(States.OBSERVE_ONLY)) {
                        QASessionQueueImpl.this.previousQuestioner = ep;
                    }
                    if (wasEmpty || ((!hasPrev) && (QASessionQueueImpl.this.previousQuestioner != null))) {
                        QASessionQueueImpl.this.updateDynamicVerbs();
                    }
                } else {
                    // The endpoint no longer qualifies, having lost its question or become a
                    // moderator; verbs refresh only when this removal empties the queue.
                    boolean wasEmpty = QASessionQueueImpl.this.getEndPoints().isEmpty();
                    //noinspection unchecked
                    QASessionQueueImpl.this.removeChild(EndPoint.class, ep);
                    if (!wasEmpty && QASessionQueueImpl.this.getEndPoints().isEmpty()) {
                        QASessionQueueImpl.this.updateDynamicVerbs();
                    }
                }
            }
        }

        @Override
        public void childAdded(ChildEvent<Conference, EndPoint> evt) {
            // Joining endpoints enter the queue only if they already qualify; others can enter
            // later through propertyChange.
            if (matches(evt.getChild())) {
                //noinspection unchecked
                QASessionQueueImpl.this.addChild(EndPoint.class, evt.getChild());
            }
        }

        /**
         * Leaving endpoints are removed unconditionally; removeChild touches the order only if the
         * channel is listed.
         */
        @Override
        public void childRemoved(ChildEvent<Conference, EndPoint> evt) {
            //noinspection unchecked
            QASessionQueueImpl.this.removeChild(EndPoint.class, evt.getChild());
        }

        @Override
        public boolean matches(EndPoint ep) {
            // Membership rule: the endpoint has QA_HAS_QUESTION and is not a MODERATOR.
            return ep.getState().contains(States.QA_HAS_QUESTION) && !ep.getState().contains(States.MODERATOR);
        }
    }

    /**
     * Stateless, so one shared instance serves every caller of filter().
     */
    private static class QASessionQueueImplFilter implements Filter<ConferencingObject> {
        private static final QASessionQueueImplFilter INSTANCE = new QASessionQueueImplFilter();

        @Override
        public boolean matches(ConferencingObject instance) {
            return instance instanceof QASessionQueueImpl;
        }
    }
}
