/*
 * Request for the channel list of a conference and queue type, message type 277. The payload is a
 * 16-bit conference number, a 16-bit queue type code and 28 reserved bytes. The constructors chain
 * into one two-argument form. The queue type is kept only as its numeric code and is turned back
 * into a QueueType when asked for.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.api.modapi.protocol.types.QueueType;

import java.io.IOException;

public class GetChannelList extends AbstractCommand {
    public static final short MESSAGE = 277;

    private short conferenceNumber;
    private short type = 0;
    private byte[] rfu = new byte[28];

    public GetChannelList() {
        // Null as the queue type gives code 0 through setQueueType.
        this(0, null);
    }

    public GetChannelList(int conferenceNumber) {
        // Giving only a conference number selects the Q_AND_A queue.
        this(conferenceNumber, QueueType.Q_AND_A);
    }

    public GetChannelList(QueueType queueType) {
        // Giving only a queue type leaves the conference number at 0.
        this(0, queueType);
    }

    public GetChannelList(int conferenceNumber, QueueType queueType) {
        setConferenceNumber(conferenceNumber);
        setQueueType(queueType);
    }

    public void setConferenceNumber(int conferenceNumber) {
        // Keeps the low 16 bits; getConferenceNumber reads them back as unsigned.
        this.conferenceNumber = (short) (conferenceNumber & 0xFFFF);
    }

    public void setQueueType(QueueType queueType) {
        // Null is stored as code 0, so clearing the queue type needs no QueueType constant.
        type = queueType == null ? 0 : (short) queueType.toInt();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GetChannelList that = (GetChannelList) o;
        if (conferenceNumber != that.conferenceNumber) {
            return false;
        }
        if (type != that.type) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = conferenceNumber;
        result = 31 * result + type;
        return result;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer("GetChannelList");
        buf.append('[');
        buf.append("conferenceNumber = ");
        buf.append(conferenceNumber);
        buf.append(", ");
        buf.append("queueType = ");
        buf.append(getQueueType());
        buf.append(']');
        return buf.toString();
    }

    public QueueType getQueueType() {
        try {
            // Any code that QueueType.valueOf rejects gives null instead of an exception, for
            // example a raw value received in readModApi.
            return QueueType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public int getModApiType() {
        return MESSAGE;
    }

    @Override
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        conferenceNumber = in.readShort();
        // The code is stored without checking it, so unknown values survive read and write
        // unchanged.
        type = in.readShort();
        in.readArray(rfu);
    }

    @Override
    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(conferenceNumber);
        out.writeShort(type);
        out.writeArray(rfu);
    }

    public int getConferenceNumber() {
        // Masked so that values above 32767 come back positive.
        return conferenceNumber & 0xFFFF;
    }
}
