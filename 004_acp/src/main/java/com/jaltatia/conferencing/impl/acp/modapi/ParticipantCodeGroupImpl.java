/*
 * Models one reservation group on a connection as a conferencing object whose children are
 * conferences and call-flow mapping rules. The constructor seeds the name, description and
 * external ID from the group number. It then applies the initial status events through
 * statusUpdate, the same method that handles later status deltas. The add and remove methods
 * attach and detach children under their API class keys.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.CallFlowMappingRule;
import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.PropertyType;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;
import com.jaltatia.conferencing.api.asn1.stream.events.ASN1Event;
import com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag;
import com.jaltatia.conferencing.impl.acp.common.DefaultParticipantCodeGroupImpl;
import com.jaltatia.conferencing.impl.acp.common.DefaultPerformer;
import com.jaltatia.conferencing.impl.acp.common.InnerConferencingObject;
import com.jaltatia.conferencing.impl.acp.common.Performer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ParticipantCodeGroupImpl extends DefaultParticipantCodeGroupImpl<ParticipantCodeGroupImpl, ParticipantCodeGroupId, ConnectionImpl> {
    private static final Map<Verb, Performer<ParticipantCodeGroupImpl, ?>> PERFORMERS = DefaultPerformer.buildPerformerMap();

    @SuppressWarnings("unchecked")
    private static final Class[] CHILD_CLASS_ARRAY = {Conference.class, CallFlowMappingRule.class};

    static {
        // Registers this class's verb performers with the connection once, when the class is
        // initialized.
        ConnectionImpl.registerChildClassPerformers(ParticipantCodeGroupImpl.class, PERFORMERS);
    }

    ParticipantCodeGroupImpl(ConnectionImpl connection, int reservationGroup, Collection<ASN1Event> status) {
        // Defaults derive from the group number: group 5 gives the name RESGROUP_5, the
        // description Reservation Group 5 and the external ID 5. The status events applied next
        // can replace the name and description.
        super(connection.getWorkerExecutorService(), connection.getNotificationExecutorService(),
                newParticipantCodeSpaceId(connection, reservationGroup, status), CHILD_CLASS_ARRAY, PERFORMERS,
                InnerConferencingObject.def(PropertyType.DESCRIPTOR, NAME, String.class, "RESGROUP_" + reservationGroup),
                InnerConferencingObject.def(PropertyType.DESCRIPTOR, DESCRIPTION, String.class, "Reservation Group " + reservationGroup),
                InnerConferencingObject.def(PropertyType.DESCRIPTOR, EXTERNAL_ID, String.class, Integer.toString(reservationGroup)));
        statusUpdate(status, null);
    }

    private static ParticipantCodeGroupId newParticipantCodeSpaceId(ConnectionImpl connection, int reservationGroup, final Collection<ASN1Event> status) {
        return new ParticipantCodeGroupId(connection, reservationGroup);
    }

    void statusUpdate(final Collection<ASN1Event> delta, final Collection<ASN1Event> current) {
        final Map<String, Object> changes = new HashMap<String, Object>();
        // delta must be non-null, and each event in it must be a PrimitiveTag or the cast throws.
        // Tag 1299 sets the name, tag 1300 sets the description, and other tags are ignored. If a
        // tag repeats, the last value stays in the map.
        for (final ASN1Event event : delta) {
            final PrimitiveTag primitive = (PrimitiveTag) event;
            switch (primitive.getTagNumber()) {
                case 1299: {
                    // Strings are interned, so equal names from repeated updates share one
                    // instance.
                    changes.put(NAME, primitive.asString().intern());
                    break;
                }
                case 1300: {
                    changes.put(DESCRIPTION, primitive.asString().intern());
                    break;
                }
            }
        }
        // All collected changes are applied in one call. Dynamic verbs are recomputed afterwards
        // so they reflect the new property values.
        setProperties(changes);
        updateDynamicVerbs();
    }

    public void addConference(final Conference conference) {
        addChild(Conference.class, conference);
    }

    public void removeConference(final Conference conference) {
        removeChild(Conference.class, conference);
    }

    void addRule(final CallFlowMappingRuleImpl instance) {
        addChild(CallFlowMappingRule.class, instance);
    }

    void removeRule(final CallFlowMappingRuleImpl instance) {
        removeChild(CallFlowMappingRule.class, instance);
    }
}
