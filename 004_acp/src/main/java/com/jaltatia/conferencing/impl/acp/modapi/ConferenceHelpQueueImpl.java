package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.ConferencingObjectQueue;
import com.jaltatia.conferencing.api.acp.control.Filter;
import com.jaltatia.conferencing.api.acp.control.PropertyType;
import com.jaltatia.conferencing.api.acp.control.operations.AccessNextEntry;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;
import com.jaltatia.conferencing.api.asn1.stream.events.ASN1Event;
import com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag;
import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.messages.AccessChannel;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelAccessed;
import com.jaltatia.conferencing.api.modapi.protocol.messages.CommandError;
import com.jaltatia.conferencing.api.modapi.protocol.types.AccessChannelMode;
import com.jaltatia.conferencing.impl.acp.common.ActiveObject;
import com.jaltatia.conferencing.impl.acp.common.DefaultConferenceQueueImpl;
import com.jaltatia.conferencing.impl.acp.common.DefaultPerformer;
import com.jaltatia.conferencing.impl.acp.common.InnerConferencingObject;
import com.jaltatia.conferencing.impl.acp.common.Performer;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * <p>
 * Represents a collection of {@link Conference}s that currently request help.
 */
public class ConferenceHelpQueueImpl
		extends
			DefaultConferenceQueueImpl<ConferenceHelpQueueImpl, ConferenceHelpQueueId, ConnectionImpl>
		implements
			ActiveObject
{

	// --------------------------------------------------------------------------------------------
	// Constants
	// --------------------------------------------------------------------------------------------

	/**
	 * A {@link Logger} to use for all {@code ConferenceHelpQueueImpl}s.
	 */
	private static final Logger LOGGER = Logger.getLogger(ConferenceHelpQueueImpl.class);

	// --------------------------------------------------------------------------------------------
	// Static fields
	// --------------------------------------------------------------------------------------------

	/**
	 * The table of static {@link Verb}s supported by the {@link ConferenceHelpQueueImpl} class.
	 */
	private static final Map<Verb, Performer<ConferenceHelpQueueImpl, ?>> PERFORMERS = DefaultPerformer.buildPerformerMap(new ActiveSecPerformer<ConferenceHelpQueueImpl, AccessNextEntry>(
			Verb.ACCESS_NEXT_ENTRY, StdSecPerformer.SecLevel.OPERATOR)
	{
		@Override
		protected boolean checkEnabled(ConferenceHelpQueueImpl instance)
		{
			// The verb is enabled only when the base check passes and at least one conference is
			// on the queue.
			return super.checkEnabled(instance) && !instance.isEmpty();
		}

		@Override
		public void perform(final AccessNextEntry operation, final CPAuthentication authentication,
				final ConferenceHelpQueueImpl instance)
		{
			// Sending the command and waiting for its reply happen inside the submitted Callable,
			// not in perform itself.
			operation.set(instance.getConnection().submit(new Callable<ConferencingObject>()
			{
				@Override
				public ConferencingObject call() throws Exception
				{
					AccessChannel cmd = new AccessChannel(AccessChannelMode.NEXT_HELP_CONFERENCE);
					List<Message> rsp = instance.getConnection().send(authentication, cmd).get();
					// Only the first response in the list is inspected.
					Message rtrn = rsp.iterator().next(); // only one response sent for cmd
					int rtrnType = rtrn.getModApiType();
					/*
					 * if we received a CommandError, log it and return no conference
					 */
					if (rtrnType == 2)
					{
						CommandError error = (CommandError)rtrn;
						LOGGER.log(Level.WARNING, LogMessages.CHQI0001,
								new Object[] { error.getErrorType().toString(), cmd });
						return null;
					}
					/*
					 * if we received something other than ChannelAccessed, log a warning
					 */
					else if (rtrnType != 381)
					{
						LOGGER.log(Level.WARNING, LogMessages.CHQI0002, new Object[] { rsp, cmd });
						return null;
					}
					ChannelAccessed channelAccessed = (ChannelAccessed)rtrn;

					// The conference is found by the number carried in the ChannelAccessed reply.
					BaseConferenceImpl conference = instance.getConnection().lookupConference(
							channelAccessed.getConferenceNumber());
					LOGGER.log(Level.FINE, LogMessages.CHQI0003, new Object[] { conference, cmd, rtrn });
					return conference;
				}
			}));
		}
	});

	/**
	 * static block associates this class with its static verb performers
	 */
	static
	{
		ConnectionImpl.registerChildClassPerformers(ConferenceHelpQueueImpl.class, PERFORMERS);
	}

	// --------------------------------------------------------------------------------------------
	// Instance Fields
	// --------------------------------------------------------------------------------------------

	/**
	 * listens for changes to help requests in {@link Conference}s of the {@link ConferenceQueue}s parent
	 * {@link Connection}
	 */
	private final ConferenceHelpPropertyChangeListener propertyChangeListener;

	/**
	 * Creates a new {@code ConferenceHelpQueueImpl} resource.
	 *
	 * @param id
	 *            the reference identifying this {@code ConferenceHelpQueueImpl} and its connection
	 */
	ConferenceHelpQueueImpl(ConferenceHelpQueueId id)
	{
		// The queue starts active, named "Conference Help Queue" with the HELP_REQUESTS purpose,
		// and keeps its conferences sorted by help queue join time.
		super(id.getConnection().getWorkerExecutorService(), id.getConnection().getNotificationExecutorService(), id, new ConferenceHelpQueueSorter(), PERFORMERS,
				InnerConferencingObject.def(PropertyType.DESCRIPTOR, ConferencingObjectQueue.NAME, String.class,
						"Conference Help Queue"), InnerConferencingObject.def(PropertyType.STATE,
						ConferencingObjectQueue.ACTIVE, Boolean.class, Boolean.TRUE),
				InnerConferencingObject.def(PropertyType.DESCRIPTOR, ConferencingObjectQueue.PURPOSES, Set.class,
						Collections.singleton(ConferencingObjectQueue.Purposes.HELP_REQUESTS)));
		// The listener is only created here; it starts receiving events when init registers it.
		this.propertyChangeListener = new ConferenceHelpPropertyChangeListener();
	}

	public void removeConference(Conference conference)
	{
		this.removeChild(Conference.class, conference);
	}

	void init()
	{
		// The listener is registered before existing conferences are scanned, so a join during the
		// scan is still seen.
		getConnection().addChildPropertyChangeListener(Conference.class, Conference.HELP_QUEUE_JOIN_TIME,
				this.propertyChangeListener);
		for (Conference conf : getConnection().getConferences(new ConferenceHelpQueueEntryFilter()))
		{
			LOGGER.log(Level.FINEST, LogMessages.CHQI0004, new Object[] { conf, this });
			addConference(conf);
		}
	}

	/**
	 * Called by the {@link ConferenceHelpQueueImpl.ConferenceHelpPropertyChangeListener} to add a Conference to this
	 * ConferenceHelpQueue
	 *
	 * @param conference
	 *            the Conference to be added to this ConferenceHelpQueue
	 */
	public void addConference(Conference conference)
	{
		this.addChild(Conference.class, conference);
	}

	void statusUpdate(List<ASN1Event> modapiStatus)
	{
		Map<String, Object> changes = new HashMap<String, Object>();

		// Only tags 358 and 523 are used; all other tags are ignored.
		Iterator<ASN1Event> iter = modapiStatus.iterator();
		while (iter.hasNext())
		{
			@SuppressWarnings("unchecked")
			PrimitiveTag primitive = (PrimitiveTag)iter.next();
			switch (primitive.getTagNumber())
			{
			case 358:
				// Any nonzero value means active.
				changes.put(ConferencingObjectQueue.ACTIVE, primitive.asLong() != 0);
				break;
			case 523:
				changes.put(ConferencingObjectQueue.NAME, primitive.asString().intern());
				break;
			};
		}

		// when the queue is being deactivated, only the active flag is updated
		boolean active = (Boolean) this.getPropertyValue(ConferencingObjectQueue.ACTIVE);
		// The current ACTIVE value is unboxed above; the constructor defaults it to TRUE so it is
		// never null.
		Object newActive =  changes.get(ConferencingObjectQueue.ACTIVE);
		boolean activeChanging = newActive != null && !Boolean.valueOf(active).equals(newActive);
		// On deactivation the name change and updateDynamicVerbs are skipped; activation and every
		// other update apply all changes.
		if (activeChanging && active) {
			this.setProperty(ConferencingObjectQueue.ACTIVE, !active );
		} else {
			this.setProperties(changes);
			updateDynamicVerbs();
		}
		
	}

	/**
	 * A {@link Comparator} which sorts the {@link ConferenceHelpQueueImpl}'s {@link Conference}s in order of ascending
	 * help queue join time
	 */
	private static class ConferenceHelpQueueSorter implements Comparator<Conference>, Serializable
	{

		public int compare(Conference o1, Conference o2)
		{
			// Conferences with a null join time sort first, and two nulls compare equal. Otherwise
			// ascending join time puts the conference that asked for help earliest first.
			Date t1 = o1.getHelpQueueJoinTime();
			Date t2 = o2.getHelpQueueJoinTime();
			return (t1 == null) ? (t2 == null) ? 0 : -1 : (t2 == null) ? 1 : t1.compareTo(t2);
		}
	}

	/**
	 * A {@link PropertyChangeListener} which listens for changes of the help queue join time of {@link Conference}s
	 * on the queue's parent {@link Connection}
	 */
	private class ConferenceHelpPropertyChangeListener implements PropertyChangeListener
	{

		public void propertyChange(PropertyChangeEvent evt)
		{
			assert evt.getSource() instanceof UserConferenceImpl;
			// The assert only runs with assertions enabled; the cast to BaseConferenceImpl applies
			// regardless.
			BaseConferenceImpl helpConference = (BaseConferenceImpl)evt.getSource();
			// A null join time means the conference left the help queue; any non-null value means
			// it joined or joined again.
			if (evt.getNewValue() == null)
			{
				LOGGER.log(Level.FINEST, LogMessages.CHQI0005, new Object[] { helpConference, this });
				removeConference(helpConference);
			} else
			{
			LOGGER.log(Level.FINEST, LogMessages.CHQI0004, new Object[] { helpConference, this });
				addConference(helpConference);
			}
		}
	}

	/**
	 * A {@link Filter} that matches {@link Conference}s for placement on the {@link ConferenceHelpQueueImpl}
	 */
	private static class ConferenceHelpQueueEntryFilter implements Filter<Conference>
	{

		public boolean matches(Conference instance)
		{
			// Same membership rule the listener applies: a conference is queued only while its
			// join time is set.
			return 	(instance.getHelpQueueJoinTime() != null);
		}
	}
}
