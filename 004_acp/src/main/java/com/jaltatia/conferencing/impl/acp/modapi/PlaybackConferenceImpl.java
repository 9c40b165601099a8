/*
 * Represents a playback conference: a conference whose properties all start from fixed defaults
 * rather than from status events, marked with the PLAYBACK_MODE state. It can hold endpoints,
 * endpoint queues and other conferences, and it inherits the common conference behaviour of
 * BaseConferenceImpl. Its ACTIVE state follows whether any endpoint remains. Status updates only
 * recompute the dynamic verbs.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.ConferenceCallFlow;
import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.EndPointQueue;
import com.jaltatia.conferencing.api.acp.control.MediaSource;
import com.jaltatia.conferencing.api.acp.control.MessageSet;
import com.jaltatia.conferencing.api.acp.control.ParticipantCodeGroup;
import com.jaltatia.conferencing.api.acp.control.PropertyType;
import com.jaltatia.conferencing.api.acp.control.RecordParticipantNameMode;
import com.jaltatia.conferencing.api.acp.control.RecordPlaybackServer;
import com.jaltatia.conferencing.api.acp.control.Room;
import com.jaltatia.conferencing.api.acp.control.States;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;
import com.jaltatia.conferencing.api.asn1.stream.events.ASN1Event;
import com.jaltatia.conferencing.impl.acp.common.DefaultPerformer;
import com.jaltatia.conferencing.impl.acp.common.InnerConferencingObject;
import com.jaltatia.conferencing.impl.acp.common.Performer;
import com.jaltatia.conferencing.logging.Logger;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlaybackConferenceImpl extends BaseConferenceImpl {

    private static final Logger LOGGER = Logger.getLogger(PlaybackConferenceImpl.class);

    @SuppressWarnings({"unchecked"})
    private static final Class[] CHILD_CLASS_ARRAY = {EndPoint.class, EndPointQueue.class, Conference.class};

    private static final Map<Verb, Performer<BaseConferenceImpl, ?>> PERFORMERS = DefaultPerformer.buildPerformerMap();

    static {
        // Registers this class's verb performers with the connection once, when the class is
        // initialized.
        ConnectionImpl.registerChildClassPerformers(PlaybackConferenceImpl.class, PERFORMERS);
    }

    /**
     * Create a conference object based on its formal ID
     */
    PlaybackConferenceImpl(final ConnectionImpl connection, final int conferenceNumber, final int sequence) {
        // The ID is built from the connection, conference number and sequence. Every property gets
        // a fixed default here: empty strings and code sets, the SCAN call flow, five empty custom
        // fields, the connection's null media source, NONE for both announcers, prompt set 1, the
        // connection's reservation group 0, a maximum participant count of 0, and the name-record
        // mode OFF. ACTIVE starts as true, and the start time, parent conference and room start as
        // null.
        super(connection, new PlaybackConferenceId(connection, conferenceNumber, sequence), CHILD_CLASS_ARRAY,
                PERFORMERS,
                /* DESCRIPTORS */
                InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR, NAME, String.class, "Playback conference"),

                InnerConferencingObject.def(PropertyType.DESCRIPTOR, INTER_CONFERENCING_PROVIDER_ID, String.class, ""),

                InnerConferencingObject.def(PropertyType.DESCRIPTOR, CONFEREE_CODES, Set.class, Collections.emptySet()),
                InnerConferencingObject.def(PropertyType.DESCRIPTOR, MODERATOR_CODES, Set.class, Collections.emptySet()),
                InnerConferencingObject.def(PropertyType.DESCRIPTOR, PARTICIPANT_CODES, Set.class, Collections.emptySet()),

                InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR, BILLING_CODE, String.class, ""),
                InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR, BILLING_CONFERENCE_ID, String.class, ""),
                InnerConferencingObject.def(PropertyType.DESCRIPTOR, CONFIRMATION_CODE, String.class, ""),

                InnerConferencingObject.def(PropertyType.DESCRIPTOR, CALL_FLOW, ConferenceCallFlow.class, ConferenceCallFlowImpl.SCAN),

                InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR, CUSTOM_FIELDS, List.class, Arrays.asList("", "", "", "", "")),
                InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR, NOTES, String.class, ""),
                InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR, ACCOUNT_NUMBER, String.class, ""),
                InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR, CROSS_REFERENCE, String.class, ""),

                InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR, MEDIA_SOURCE, MediaSource.class, connection.getNullMediaSource()),

                /* STATES */
                InnerConferencingObject.def(PropertyType.STATE, Conference.ACTIVE, Boolean.class, Boolean.TRUE),

                InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR, PARTICIPANT_ENTRY_ANNOUNCER, Conference.ParticipantAnnouncer.class, ParticipantAnnouncerImpl.NONE),
                InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR, PARTICIPANT_EXIT_ANNOUNCER, Conference.ParticipantAnnouncer.class, ParticipantAnnouncerImpl.NONE),

                InnerConferencingObject.def(PropertyType.STATE, Conference.PARENT_CONFERENCE, Conference.class, null),
                InnerConferencingObject.def(PropertyType.STATE, START_TIME, Date.class, null),
                InnerConferencingObject.def(PropertyType.MUTABLE_STATE, HELP_QUEUE_JOIN_TIME, Date.class, null),

                InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR, MESSAGE_SET, MessageSet.class, MessageSetImpl.PROMPT_SET_1),

                InnerConferencingObject.def(PropertyType.DESCRIPTOR, PARTICIPANT_CODE_GROUP, ParticipantCodeGroup.class, connection.lookupReservationGroup(0)),
                InnerConferencingObject.def(PropertyType.DESCRIPTOR, INITIAL_CALL_LIST_URI, String.class, ""),
                InnerConferencingObject.def(PropertyType.DESCRIPTOR, SCHEDULED_START_DATETIME, Date.class, null),
                InnerConferencingObject.def(PropertyType.DESCRIPTOR, SCHEDULED_END_DATETIME, Date.class, null),
                InnerConferencingObject.def(PropertyType.DESCRIPTOR, MAX_NUMBER_OF_PARTICIPANTS, Integer.class, Integer.valueOf(0)),
                InnerConferencingObject.def(PropertyType.DESCRIPTOR, NAME_RECORD_PLAY_MODE, RecordParticipantNameMode.class, RecordParticipantNameModeImpl.OFF),
                InnerConferencingObject.def(PropertyType.STATE, ROOM, Room.class, null),
                InnerConferencingObject.def(PropertyType.STATE, RECORD_PLAYBACK_SERVER, RecordPlaybackServer.class)
        );
        // This must follow super(), because instance methods cannot run before the base object is
        // built. It marks the conference as playback.
        setState(States.PLAYBACK_MODE, true);

        // Passing null for both collections works because this class's statusUpdate ignores them.
        // The call comes last so the dynamic verbs are computed with PLAYBACK_MODE already set.
        statusUpdate(null, null);
    }

    void statusUpdate(final Collection<ASN1Event> delta, final Collection<ASN1Event> current) {
        // Both event collections are ignored, so null is accepted for either; only the verb set is
        // refreshed.
        updateDynamicVerbs();
    }

    boolean isSubconference() {
        // A playback conference never reports itself as a subconference.
        return false;
    }

    public <S extends ConferencingObject<S>> void afterRemoveChild(final Class<S> clazz, final S instance) {
        // Runs after removal of any kind of child, not only endpoints, and sets ACTIVE to whether
        // an endpoint is still present. Removing the last endpoint sets ACTIVE to false, while
        // removing a queue when endpoints remain keeps it true.
        setProperty(Conference.ACTIVE, endPointIterator().hasNext());
    }
}
