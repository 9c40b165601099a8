/*
 * Identifies the single QA queue of a conference, so its identity is just the conference's ID.
 * Equality, hashing, validity and the connection all come from that ID.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.EndPointQueue;
import com.jaltatia.conferencing.impl.acp.common.AbstractReference;

class QASessionQueueId extends AbstractReference<EndPointQueue,QASessionQueueId> {
    private static final long serialVersionUID = 1L;

    private final ConferenceId conferenceId;

    QASessionQueueId(BaseConferenceImpl conference) {
        super();
        // Fails fast with NullPointerException on a null conference. Only the conference's ID is
        // kept.
        conference.getClass();

        this.conferenceId = conference.getId();
    }

    public ConferenceId getConferenceId() {
        return conferenceId;
    }

    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final QASessionQueueId that = (QASessionQueueId) o;

        // Two queue IDs are equal exactly when their conference IDs are equal, since there is no
        // other field.
        if (!conferenceId.equals(that.conferenceId)) return false;

        return true;
    }

    public int hashCode() {
        return conferenceId.hashCode();
    }

    public String toString() {
        // The text is the conference ID followed by /eq/qa, so each conference yields one distinct
        // queue string.
        final StringBuilder buf = new StringBuilder();
        buf.append(conferenceId);
        buf.append("/eq/qa");
        return buf.toString();
    }

    @Override
    public ConnectionImpl getConnection() {
        return conferenceId.getConnection();
    }

    public Class<EndPointQueue> getReferencedClass() {
        return EndPointQueue.class;
    }

    @Override
    public boolean isValid() {
        return conferenceId != null && conferenceId.isValid();
    }
}
