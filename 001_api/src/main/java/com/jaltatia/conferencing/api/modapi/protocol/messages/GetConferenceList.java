/*
 * Conference-list request, message type 20, selected by a 16-bit conference number, a 13-byte
 * confirmation number buffer, or both. The payload is those two fields followed by 5 reserved
 * bytes. The conference number is stored as a signed short and exposed as unsigned. The
 * confirmation number exists only as its byte buffer, written by injectString and read by
 * extractString.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;
import java.util.Arrays;

public class GetConferenceList extends AbstractCommand {
    public static final short MESSAGE = 20;

    private short conferenceNumber;
    private final byte[] confirmationNumber = new byte[13];
    private final byte[] rfu = new byte[5];

    public GetConferenceList() {
    }

    public GetConferenceList(int conferenceNumber) {
        // The confirmation buffer stays all zero bytes, as it was created.
        setConferenceNumber(conferenceNumber);
    }

    public void setConferenceNumber(int conferenceNumber) {
        // Keeps the low 16 bits; for example 70000 becomes 4464.
        this.conferenceNumber = (short) (conferenceNumber & 0xFFFF);
    }

    public GetConferenceList(String confirmationNumber) {
        // The conference number stays 0.
        setConfirmationNumber(confirmationNumber);
    }

    public void setConfirmationNumber(String confirmationNumber) {
        // Fills the existing final 13-byte buffer rather than replacing it, so the size on the
        // wire does not change.
        injectString(this.confirmationNumber, confirmationNumber);
    }

    public GetConferenceList(int conferenceNumber, String confirmationNumber) {
        setConferenceNumber(conferenceNumber);
        setConfirmationNumber(confirmationNumber);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GetConferenceList that = (GetConferenceList) o;

        if (conferenceNumber != that.conferenceNumber) {
            return false;
        }
        // Compares the raw buffers, so trailing bytes count as well as the text.
        if (!Arrays.equals(confirmationNumber, that.confirmationNumber)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses only the conference number, which equal objects always share, so the hash agrees
        // with equals.
        return conferenceNumber;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer("GetConferenceList");
        buf.append('[');
        buf.append("conferenceNumber = ");
        // Uses the unsigned getter, so numbers above 32767 print as positive, unlike the raw
        // short.
        buf.append(getConferenceNumber());
        buf.append(", ");
        buf.append("confirmationNumber = ");
        buf.append(extractString(confirmationNumber));
        buf.append(']');
        return buf.toString();
    }

    public int getConferenceNumber() {
        return conferenceNumber & 0xFFFF;
    }

    @Override
    public int getModApiType() {
        return MESSAGE;
    }

    @Override
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        // Reads the 2-byte number, the 13-byte confirmation buffer and 5 reserved bytes, in the
        // same order writeModApi writes them.
        conferenceNumber = in.readShort();
        in.readArray(confirmationNumber);
        in.readArray(rfu);
    }

    @Override
    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(conferenceNumber);
        out.writeArray(confirmationNumber);
        out.writeArray(rfu);
    }

    public String getConfirmationNumber() {
        return extractString(confirmationNumber);
    }
}
