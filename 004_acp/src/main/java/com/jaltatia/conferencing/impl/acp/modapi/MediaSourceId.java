/*
 * Identifies a media source by its connection and channel number, and maps the channel onto slots
 * of media-source and hold-source tables relative to the connection's configured music channel
 * start. Equality and hashing use exactly those two values. The connection is resolved through the
 * stored ConnectionId on each call.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.MediaSource;
import com.jaltatia.conferencing.impl.acp.common.AbstractReference;

/**
 * Immutable reference key for a media source.
 */
@SuppressWarnings({"NullableProblems"})
class MediaSourceId extends AbstractReference<MediaSource, MediaSourceId> {
    private static final long serialVersionUID = 1L;
    private final ConnectionId connectionId;
    private final int channelNumber;

    MediaSourceId(ConnectionImpl connection, int channelNumber) {
        // Keeps only the connection's id; getConnection turns it back into the connection when
        // needed.
        this.connectionId = connection.getId();
        this.channelNumber = channelNumber;
    }

    /**
     * @return the media source table slot for this channel
     */
    int getMediaSourceIndex() {
        // channels below the music channel range share slot 0
        int start = getConnection().getConfig().getMusicChannelStart();
        // Channels from the start upward get slots from 1: with start 200, channel 200 maps to 1
        // and 203 to 4, while 150 maps to 0.
        return (channelNumber < start) ? 0 : (channelNumber - start + 1);
    }

    /**
     * @return the hold source table slot for this channel
     */
    int getHoldSourceIndex() {
        // channels below the music channel range share slot 5
        int start = getConnection().getConfig().getMusicChannelStart();
        // Same mapping as getMediaSourceIndex above the start, so start 200 and channel 203 give
        // 4; only the shared slot differs.
        return (channelNumber < start) ? 5 : (channelNumber - start + 1);
    }

    int getChannelNumber() {
        return channelNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MediaSourceId that = (MediaSourceId) o;

        if (channelNumber != that.channelNumber) {
            return false;
        }
        if (!connectionId.equals(that.connectionId)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = connectionId.hashCode();
        result = 31 * result + channelNumber;
        return result;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(this.connectionId);
        buf.append("/ms/");
        // Moves the channel into the upper 16 bits before hex formatting, so channel 3 prints as
        // 30000 after the connection id and "/ms/".
        buf.append(Integer.toHexString(channelNumber * 0x10000));
        return buf.toString();
    }

    @Override
    public ConnectionImpl getConnection() {
        return this.connectionId.getConnection();
    }

    @Override
    public Class<MediaSource> getReferencedClass() {
        return MediaSource.class;
    }

    @Override
    public boolean isValid() {
        // Invalid when the connection id is missing or reports itself invalid.
        return connectionId != null && connectionId.isValid();
    }
}
