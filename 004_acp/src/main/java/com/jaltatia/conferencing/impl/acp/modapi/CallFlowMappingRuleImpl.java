/*
 * Builds a call flow mapping rule from a connection's status primitives and keeps it current as
 * more status arrives. The constructor derives the rule's id from the match-string tag, declares
 * its descriptor properties, and then feeds the same status through statusUpdate. statusUpdate
 * turns each tagged primitive into a property change, applies the changes in one batch, refreshes
 * the dynamic verbs, and moves the rule from its old reservation group to its new one. The three
 * destination lookup methods throw instead of answering.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.ConferencingProvider;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.EndPointContainer;
import com.jaltatia.conferencing.api.acp.control.InboundCallFlow;
import com.jaltatia.conferencing.api.acp.control.Message;
import com.jaltatia.conferencing.api.acp.control.MessageSet;
import com.jaltatia.conferencing.api.acp.control.PropertyType;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;
import com.jaltatia.conferencing.api.asn1.stream.events.ASN1Event;
import com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag;
import com.jaltatia.conferencing.impl.acp.common.DefaultCallFlowMappingRuleImpl;
import com.jaltatia.conferencing.impl.acp.common.DefaultPerformer;
import com.jaltatia.conferencing.impl.acp.common.InnerConferencingObject;
import com.jaltatia.conferencing.impl.acp.common.Performer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Implementation of call flow mapping rules, which maps a call (based on its destination URI) to a specific
 * {@link InboundCallFlow} and {@link MessageSet}.
 */
public class CallFlowMappingRuleImpl
		extends
		DefaultCallFlowMappingRuleImpl<CallFlowMappingRuleImpl, CallFlowMappingRuleId, ConnectionImpl>
{
	/**
	 * A value below zero means the rule belongs to no reservation group, which is why removal from
	 * the old group is skipped until a group number of zero or more has been stored.
	 */
	private int reservationGroup = -1;

	// --------------------------------------------------------------------------------------------------------------
	// Constants
	// --------------------------------------------------------------------------------------------------------------
	private static final String CB_MATCH_STRING = ConferencingProvider.constant("modapi.callBrandingMatchString");

	// --------------------------------------------------------------------------------------------------------------
	// Static fields
	// --------------------------------------------------------------------------------------------------------------

	/** the table of {@link Verb}s supported by {@link CallFlowMappingRuleImpl}s */
	private static final Map<Verb, Performer<CallFlowMappingRuleImpl, ?>> PERFORMERS = DefaultPerformer
			.buildPerformerMap();

	static {
		// Runs once when the class loads, so the connection knows this class's verb table before
		// any rule is built.
		ConnectionImpl.registerChildClassPerformers(CallFlowMappingRuleImpl.class, PERFORMERS);
	}

	/**
	 * Allocates a new {@code CallBrandingRule} instance, representing the specified callBrandingEntry.
	 *
	 * @param connection
	 *            the connection on which this {@code CallBrandingImpl} will be contained
	 * @param modapiCBEntryNumber
	 *            the modapi ID of the Call Branding entry is being represented by this object
	 * @param status
	 *            the initial status notification for the Call Branding Entry
	 */
	@SuppressWarnings("unchecked")
	CallFlowMappingRuleImpl(ConnectionImpl connection, int modapiCBEntryNumber, Collection<ASN1Event> status) {
		// newId runs before the superclass constructor, so the id comes only from the status
		// passed in; every property listed here is a descriptor.
		super(connection.getWorkerExecutorService(), connection.getNotificationExecutorService(), newId(connection,
				modapiCBEntryNumber, status), PERFORMERS, InnerConferencingObject.def(PropertyType.DESCRIPTOR, NAME,
				String.class), InnerConferencingObject.def(PropertyType.DESCRIPTOR, WELCOME_MESSAGE, Message.class),
				InnerConferencingObject.def(PropertyType.DESCRIPTOR, MESSAGE_SET, MessageSet.class),
				InnerConferencingObject.def(PropertyType.DESCRIPTOR, CONFERENCE_MESSAGE_SET_APPLIED, Boolean.class),
				InnerConferencingObject.def(PropertyType.DESCRIPTOR, INBOUND_CALL_FLOW, InboundCallFlow.class),
				InnerConferencingObject.def(PropertyType.DESCRIPTOR, ON_ERROR_CALL_FLOW, InboundCallFlow.class),
				InnerConferencingObject.def(PropertyType.DESCRIPTOR, END_POINT_PROPERTIES, Map.class),
				InnerConferencingObject.def(PropertyType.DESCRIPTOR, DESTINATION_URI_REGEX, Pattern.class),
				InnerConferencingObject.def(PropertyType.DESCRIPTOR, RULE_PRIORITY, Integer.class),
				InnerConferencingObject.def(PropertyType.DESCRIPTOR, CB_MATCH_STRING, String.class),
				InnerConferencingObject.def(PropertyType.DESCRIPTOR, CONFERENCE_PASSCODE, String.class));

		// Reuses the normal update path, so the initial status fills the properties and joins the
		// rule to its reservation group just as a later update would.
		statusUpdate(status, null);
	}

	/**
	 * Gets the rule's match string from modapiStatus and constructs a new {@code CallFlowMappingRuleId}
	 * @param connection we're using
	 * @param modapiCBEntryNumber the callbranding rule number
	 * @param modapiStatus the modapi status for the rule
	 *
	 * @return a new {@code CallFlowMappingRuleId}, or {@code null} if the status holds no match string
	 */
	private static CallFlowMappingRuleId newId(ConnectionImpl connection, int modapiCBEntryNumber,
			Collection<ASN1Event> modapiStatus) {
		// Every event is cast to PrimitiveTag, so any other event type raises ClassCastException.
		for (ASN1Event evt : modapiStatus) {
			@SuppressWarnings("unchecked")
			PrimitiveTag tag = (PrimitiveTag) evt;
			// The first tag with this number wins; it is the same tag that statusUpdate stores as
			// the match string.
			if (tag.getTagNumber() == 1296) {
				return new CallFlowMappingRuleId(connection, tag.asString().intern());
			}
		}
		return null;
	}

	void statusUpdate(Collection<ASN1Event> modapiStatus, Collection<ASN1Event> modapiFullStatus) {
		// Changes are gathered first and applied in a single setProperties call after the loop.
		Map<String, Object> changes = new HashMap<String, Object>();

		// Stays null when the status carries no group number; in that case the group membership is
		// left untouched.
		Integer reservationGroup = null;
		for (ASN1Event event : modapiStatus) {
			@SuppressWarnings("unchecked")
			PrimitiveTag primitive = (PrimitiveTag) event;
			switch (primitive.getTagNumber()) {
			case 1296:
				// The match string is turned into a DNIS regex by the connection's URL factory and
				// then compiled, so an invalid result throws PatternSyntaxException.
				changes.put(DESTINATION_URI_REGEX, Pattern.compile(getConnection().getUrlFactory().newDNISRegex(
						primitive.asString().intern())));
				changes.put(CB_MATCH_STRING, primitive.asString().intern());
				break;
			case 1297:
				// Starts from the endpoint map already pending in this batch, or else from the
				// current property. This way a name and an organization name in one status end up
				// in the same new map, and earlier keys carry over without changing the current
				// map in place.
				Map<String, Object> newProps = new HashMap<String, Object>();
				@SuppressWarnings("unchecked")
				Map<String, Object> oldProps = (Map<String, Object>) changes.get(END_POINT_PROPERTIES);
				if (oldProps == null) {
					oldProps = getEndPointProperties();
				}
				if (oldProps != null) {
					newProps.putAll(oldProps);
				}
				newProps.put(EndPoint.NAME, primitive.asString().intern());
				changes.put(END_POINT_PROPERTIES, newProps);
				break;
			case 1298:
				newProps = new HashMap<String, Object>();
				oldProps = (Map<String, Object>) changes.get(END_POINT_PROPERTIES);
				if (oldProps == null) {
					oldProps = getEndPointProperties();
				}
				if (oldProps != null) {
					newProps.putAll(oldProps);
				}
				newProps.put(EndPoint.ORGANIZATION_NAME, primitive.asString().intern());
				changes.put(END_POINT_PROPERTIES, newProps);
				break;
			case 1301:
				changes.put(CONFERENCE_PASSCODE, primitive.asString());
				break;
			case 1552:
				// One integer feeds both properties: for example, 7 gives the name "Entry #7" and
				// a priority of 7.
				changes.put(NAME, "Entry #" + primitive.asInteger());
				changes.put(RULE_PRIORITY, primitive.asInteger());
				break;
			case 1553:
				reservationGroup = primitive.asInteger();
				break;
			case 1554:
				changes.put(MESSAGE_SET, MessageSetImpl.valueOf(primitive.asInteger()));
				break;
			case 1555:
				AnnunciatorMessageId id = new AnnunciatorMessageId(getConnection(), primitive.asInteger());
				changes.put(WELCOME_MESSAGE, getConnection().lookupChild(Message.class, id));
				break;
			case 1556:
				// The integer is treated as a code point and upper-cased, so 'y' (121) becomes 'Y'
				// (89) and yields true. Any other character yields false.
				changes.put(CONFERENCE_MESSAGE_SET_APPLIED,
						(Character.toChars(Character.toUpperCase(primitive.asInteger())))[0] == 'Y');
				break;
			case 1557:
				changes.put(INBOUND_CALL_FLOW, InboundCallFlowImpl.parseModapiType(primitive.asInteger()));
				break;
			case 1558:
				changes.put(ON_ERROR_CALL_FLOW, InboundCallFlowImpl.parseModapiFailType(primitive.asInteger()));
				break;
			}
		}

		// The rule leaves its old group only when a different group number arrived and the old
		// number was zero or more.
		if (reservationGroup != null && reservationGroup != this.reservationGroup) {
			if (this.reservationGroup >= 0) {
				ParticipantCodeGroupImpl group = getConnection().lookupReservationGroup(this.reservationGroup);
				if (group != null) {
					group.removeRule(this);
				}
			}
		}

		// Properties and verbs are updated before the rule joins its new group, so that group
		// receives the rule with its new values.
		setProperties(changes);
		updateDynamicVerbs();

		if (reservationGroup != null && reservationGroup != this.reservationGroup) {
			// The field is updated even when no group is found for the number, so a later status
			// with the same number makes no further group change.
			this.reservationGroup = reservationGroup;
			ParticipantCodeGroupImpl group = getConnection().lookupReservationGroup(this.reservationGroup);
			if (group != null) {
				group.addRule(this);
			}
		}
	}

	/**
	 * None of the three destination lookups is supported on this rule; each one throws
	 * UnsupportedOperationException.
	 */
	@Override
	public Class<? extends EndPointContainer<?>> lookupDestinationContainerClass(String destinationUri) {
		throw new UnsupportedOperationException("unimplemented");
	}

	@Override
	public <T extends EndPointContainer<T>> T lookupDestinationContainer(Class<T> containerClass, String destinationUri) {
		throw new UnsupportedOperationException("unimplemented");
	}

	@Override
	public String lookupDestinationParticipantCode(String destinationUri) {
		throw new UnsupportedOperationException("unimplemented");
	}

}
