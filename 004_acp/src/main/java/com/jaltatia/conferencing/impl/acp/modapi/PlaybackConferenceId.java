/*
 * Conference ID for a playback conference. Its equality compares the connection, conference number
 * and sequence, and it requires exactly the same class.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

class PlaybackConferenceId extends ConferenceId {
    PlaybackConferenceId(final ConnectionImpl connectionId, int conferenceNumber, int sequence) {
        super(connectionId, conferenceNumber, sequence);
    }

    public boolean equals(final Object o) {
        if (this == o) return true;
        // Because of the exact-class check, a PlaybackConferenceId never equals a plain
        // ConferenceId that holds the same numbers.
        if (o == null || getClass() != o.getClass()) return false;

        final PlaybackConferenceId that = (PlaybackConferenceId) o;

        if (conferenceNumber != that.conferenceNumber) return false;
        if (sequence != that.sequence) return false;
        if (!connectionId.equals(that.connectionId)) return false;

        return true;
    }
}
