/*
 * Keeps a connection's end points that have a help-queue join time in a queue ordered by that
 * time, and lets an operator take the next one. init seeds the queue and registers a listener that
 * adds or removes an end point as its join time is set or cleared. The one ACCESS_NEXT_ENTRY
 * performer is registered with ConnectionImpl when the class loads and runs on the connection's
 * executor. It detaches the operator, sends an AccessChannel request for the next help channel and
 * waits for that end point to reach the operator conference.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.ConferencingObjectContainer;
import com.jaltatia.conferencing.api.acp.control.ConferencingObjectQueue;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.EndPointQueue;
import com.jaltatia.conferencing.api.acp.control.Filter;
import com.jaltatia.conferencing.api.acp.control.PropertyType;
import com.jaltatia.conferencing.api.acp.control.Reference;
import com.jaltatia.conferencing.api.acp.control.events.DTMFListener;
import com.jaltatia.conferencing.api.acp.control.events.PropertiesChangeEvent;
import com.jaltatia.conferencing.api.acp.control.exceptions.UnknownChildObjectException;
import com.jaltatia.conferencing.api.acp.control.operations.AccessNextEntry;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;
import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.messages.AccessChannel;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelAccessed;
import com.jaltatia.conferencing.api.modapi.protocol.messages.CommandError;
import com.jaltatia.conferencing.api.modapi.protocol.types.AccessChannelMode;
import com.jaltatia.conferencing.impl.acp.common.ActiveObject;
import com.jaltatia.conferencing.impl.acp.common.DefaultEndPointQueueImpl;
import com.jaltatia.conferencing.impl.acp.common.DefaultPerformer;
import com.jaltatia.conferencing.impl.acp.common.InnerConferencingObject;
import com.jaltatia.conferencing.impl.acp.common.Performer;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of MODAPI Endpoint Queue
 */
public class EndPointHelpQueueImpl
	extends DefaultEndPointQueueImpl<EndPointHelpQueueImpl, EndPointHelpQueueId, ConnectionImpl>
	implements ActiveObject, EndPointContainerImpl<EndPointQueue> {
	private static final Logger LOGGER = Logger.getLogger(EndPointHelpQueueImpl.class);

	/**
	 * Upper bound, in seconds, on waiting for an accessed end point to arrive in the operator
	 * conference.
	 */
	private static final int LONG_TIME = 300;
	/**
	 * Seconds allowed for leaving a conference or end point, and the length of each wait slice
	 * while polling for arrival.
	 */
	private static final long SHORT_TIME = 10;

	/**
	 * Only ACCESS_NEXT_ENTRY is mapped. The arguments follow EndPointImplSecPerformer's order:
	 * self level OPERATOR, other level ANYONE, no connection-only access, operator access allowed,
	 * audio path required.
	 */
	private static final Map<Verb, Performer<EndPointHelpQueueImpl, ?>> PERFORMERS = DefaultPerformer.buildPerformerMap(
		new ActiveSecPerformer<EndPointHelpQueueImpl, AccessNextEntry>(Verb.ACCESS_NEXT_ENTRY, StdSecPerformer.SecLevel.OPERATOR,
																	   StdSecPerformer.SecLevel.ANYONE, false, true, true) {
			@Override
			protected boolean checkEnabled(final EndPointHelpQueueImpl instance) {
				// Beyond the inherited checks, the verb is disabled while the queue is empty.
				return super.checkEnabled(instance) && !instance.isEmpty();
			}

			@Override
			public void perform(final AccessNextEntry operation, final CPAuthentication authentication,
				final EndPointHelpQueueImpl instance) {
				// The work runs asynchronously on the connection; the future set on the operation
				// yields the accessed end point or null.
				operation.set(instance.getConnection().submit(new Callable<ConferencingObject>() {
					@Override
					public ConferencingObject call() throws Exception {
						// Leave the conference and endpoint we're observing, to be ready to go hunt down the channels.
						final OperatorImpl operator = (OperatorImpl) authentication;
						// The cast above requires authentication to be an OperatorImpl. Each
						// detach step gets SHORT_TIME seconds, and failing either one throws
						// IOException before any AccessChannel is sent.
						if (operator.isInUserConference() &&
							!operator.unaccessConference(SHORT_TIME, TimeUnit.SECONDS)) {
							throw new IOException(LOGGER.format(LogMessages.UCI0134, operator));
						}
						if (operator.isObservingEndPoint() &&
							!operator.unobserveEndPoint(SHORT_TIME, TimeUnit.SECONDS)) {
							throw new IOException(LOGGER.format(LogMessages.UCI0133, operator));
						}

						final AccessChannel cmd = new AccessChannel(AccessChannelMode.NEXT_HELP_CHANNEL);
						// get() blocks this worker until the reply arrives. Only the first message
						// is inspected; an empty list makes next() throw NoSuchElementException.
						final List<Message> rsp = instance.getConnection().send(authentication, cmd)
							.get();
						final Message rtrn = rsp.iterator()
							.next();
						final int rtrnType = rtrn.getModApiType();
						// Only type 381 produces an end point; type 2 and every other type are
						// logged and resolve the future to null rather than failing it.
						switch (rtrnType) {
							case 2: // command error
								LOGGER.log(Level.WARNING, LogMessages.EPHQI0001,
										   new Object[] {(((CommandError) rtrn).getErrorType()).toString(), cmd});
								return null;
							case 381: // channel accessed
								// Joy the channel was found!
								final EndPointImpl endPoint =
									instance.getConnection().lookupEndPoint(((ChannelAccessed) rtrn).getChannelNumber());
								LOGGER.log(Level.INFO, LogMessages.EPHQI0003, new Object[] {endPoint, cmd, rtrn});
								// The lock must be held to await its change condition; finally
								// releases it even if await is interrupted.
								endPoint.getParentConferenceLock()
									.lock();
								try {
									// Wait for the end point to arrive in the operator conference, for at most LONG_TIME seconds.
									final long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(LONG_TIME);
									// The loop stops when the end point goes inactive, reaches the
									// operator conference, or the deadline passes. Subtracting
									// nanoTime values keeps the deadline test correct across
									// counter wrap. Each await lasts at most SHORT_TIME, so the
									// state is rechecked at least every 10 s.
									while (endPoint.isActive() && !endPoint.isInOperatorConference()
										&& System.nanoTime() - deadline < 0) {
										endPoint.getParentConferenceChanged()
											.await(SHORT_TIME, TimeUnit.SECONDS);
									}
								} finally {
									endPoint.getParentConferenceLock()
										.unlock();
								}
								// Returned even when the wait timed out or the end point went
								// inactive, so callers cannot assume it reached the operator
								// conference.
								return endPoint;
							default:
								LOGGER.log(Level.WARNING, LogMessages.EPHQI0002, new Object[] {rsp, cmd});
								return null;
						}
					}
				}));
			}
		});

	/**
	 * Matches only end points that are children of this queue when checked, so DTMF listeners
	 * follow membership as it changes.
	 */
	private final Filter<EndPoint> dtmfFilter = new Filter<EndPoint>() {

		@Override
		public boolean matches(final EndPoint instance) {
			return EndPointHelpQueueImpl.this.getChildren(EndPoint.class)
				.contains(instance);
		}
	};
	private final EndPointHelpPropertyChangeListener propertyChangeListener = new EndPointHelpPropertyChangeListener();

	/**
	 * Register child-class performers for all connection creation
	 */
	static {
		// Hands this class's performer map to ConnectionImpl when the class is first initialized.
		ConnectionImpl.registerChildClassPerformers(EndPointHelpQueueImpl.class, PERFORMERS);
	}

	/**
	 * Construct the object for the given id.
	 * 
	 * @param id
	 */
	EndPointHelpQueueImpl(final EndPointHelpQueueId id) {
		// Executors come from the id's connection. The initial properties name the queue "EndPoint
		// Help Queue", mark it active and give HELP_REQUESTS as its sole purpose.
		super(id.getConnection()
			.getWorkerExecutorService(), id.getConnection()
			.getNotificationExecutorService(), id, new EndPointQueueSorter(), PERFORMERS,
			  InnerConferencingObject.def(PropertyType.DESCRIPTOR, ConferencingObjectQueue.NAME, String.class, "EndPoint Help Queue"),
			  InnerConferencingObject.def(PropertyType.STATE, ConferencingObjectQueue.ACTIVE, Boolean.class, Boolean.TRUE),
			  InnerConferencingObject.def(PropertyType.DESCRIPTOR, ConferencingObjectQueue.PURPOSES, Set.class,
				  Collections.singleton(ConferencingObjectQueue.Purposes.HELP_REQUESTS)));
	}

	@Override
	public <S extends ConferencingObjectContainer<S>, T extends ConferencingObject<T>> Collection<S> findParents(final Class<S> clazz, final Reference<T> grandChildRef) throws UnknownChildObjectException {
		// Arguments are null-checked first, then the call always throws.
		if ((clazz == null)) {
			throw new NullPointerException();
		}
		if ((grandChildRef == null)) {
			throw new NullPointerException();
		}
		throw new UnknownChildObjectException();
	}

	@Override
	public <S extends ConferencingObject<S>> Collection<S> getAllChildren(final Class<S> clazz) {
		return this.getChildren(clazz);
	}

	@Override
	public <S extends ConferencingObjectContainer<S>, T extends ConferencingObject<T>> Collection<S> lookupParents(final Class<S> clazz, final Reference<T> grandChildRef) {
		// Internal queue HAS no parents
		return Collections.emptySet();
	}

	@Override
	public void addDTMFListener(final DTMFListener listener) {
		// Registration goes to the connection-wide DTMF processor with dtmfFilter attached, and
		// removal passes the same filter.
		getConnection().getDTMFProcessor()
			.addDTMFListener(dtmfFilter, listener);
	}

	@Override
	public void removeDTMFListener(final DTMFListener listener) {
		getConnection().getDTMFProcessor()
			.removeDTMFListener(dtmfFilter, listener);
	}

	@Override
	public void removeEndPoint(final EndPoint endPoint) {
		removeChild(EndPoint.class, endPoint);
	}

	/**
	 * Second phase initialize method: called after the queue has been constructed and registered with its connection!
	 */
	void init()
	{
		// The listener is registered before the scan, so join-time changes from this point on
		// reach the queue.
		getConnection().addEndPointPropertyChangeListener(EndPoint.HELP_QUEUE_JOIN_TIME, propertyChangeListener);
		for (final EndPoint ep : getConnection().getEndPoints(new EndPointHelpQueueEntryFilter())) {
			LOGGER.log(Level.FINE, LogMessages.CHQI0004, new Object[] {ep, this});
			addEndPoint(ep);
		}
	}

	@Override
	public void addEndPoint(final EndPoint endPoint) {
		addChild(EndPoint.class, endPoint);
	}

	/**
	 * Comparison class for sorting an endpoint queue
	 */
	private static class EndPointQueueSorter implements Comparator<EndPoint>, Serializable {
		@Override
		public int compare(final EndPoint o1, final EndPoint o2) {
			// Null join times sort first, e.g. (null, t) gives -1 and (t, null) gives 1; two set
			// times compare chronologically, earliest at the head.
			final Date t1 = o1.getHelpQueueJoinTime();
			final Date t2 = o2.getHelpQueueJoinTime();
			return (t1 == null) ? (t2 == null) ? 0 : -1 : (t2 == null) ? 1 : t1.compareTo(t2);
		}
	}

	private class EndPointHelpPropertyChangeListener implements PropertyChangeListener {
		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			// On a closing connection, do nothing.
			if (!getConnection().isOpen()) {
				return;
			}

			// The assert runs only with assertions enabled; otherwise a source that is not an
			// EndPointImpl fails at the cast below.
			assert (evt.getSource() instanceof EndPointImpl);
			final EndPointImpl helpRequestor = (EndPointImpl) evt.getSource();

			// A single join-time change uses its new value, a batched PropertiesChangeEvent uses
			// its join-time entry, and any other event rereads the current join time. In each case
			// null removes the end point and non-null adds it.
			if (EndPoint.HELP_QUEUE_JOIN_TIME.equals(evt.getPropertyName())) {
				if (evt.getNewValue() == null) {
					LOGGER.log(Level.FINE, LogMessages.CHQI0005, new Object[] {helpRequestor, this});
					removeEndPoint(helpRequestor);
				} else {
					LOGGER.log(Level.FINE, LogMessages.CHQI0004, new Object[] {helpRequestor, this});
					addEndPoint(helpRequestor);
				}
			} else if (evt instanceof PropertiesChangeEvent) {
				final PropertiesChangeEvent event = (PropertiesChangeEvent) evt;
				// Batched events without a join-time entry leave the queue unchanged.
				if (event.getPropertyNames()
					.contains(EndPoint.HELP_QUEUE_JOIN_TIME)) {
					if (event.getNewValues()
						.get(EndPoint.HELP_QUEUE_JOIN_TIME) == null) {
						LOGGER.log(Level.FINE, LogMessages.CHQI0005, new Object[] {helpRequestor, this});
						removeEndPoint(helpRequestor);
					} else {
						LOGGER.log(Level.FINE, LogMessages.CHQI0004, new Object[] {helpRequestor, this});
						addEndPoint(helpRequestor);
					}
				}
			} else // Rough-shot: send the ADD if the property is set, the SUBTRACT if un-set.
			{
				if (((EndPoint) evt.getSource()).getHelpQueueJoinTime() == null) {
					LOGGER.log(Level.FINE, LogMessages.CHQI0005, new Object[] {helpRequestor, this});
					removeEndPoint(helpRequestor);
				} else {
					LOGGER.log(Level.FINE, LogMessages.CHQI0004, new Object[] {helpRequestor, this});
					addEndPoint(helpRequestor);
				}
			}
		}
	}

	/**
	 * Predicate to determine inclusion in queue
	 */
	private static class EndPointHelpQueueEntryFilter implements Filter<EndPoint> {
		@Override
		public boolean matches(final EndPoint instance) {
			// The rule init uses to seed the queue: a non-null help-queue join time.
			return instance.getHelpQueueJoinTime() != null;
		}
	}
}
