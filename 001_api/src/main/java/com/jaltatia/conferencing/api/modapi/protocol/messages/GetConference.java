/*
 * Conference request, message type 19. The payload is a 16-bit conference number, then fixed byte
 * buffers for confirmation number (13), user code (17) and pin code (17), and 3 reserved bytes.
 * The string fields exist only as byte buffers: setters go through injectString and getters
 * through extractString. readModApi and writeModApi move every buffer whole and in the same order.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;
import java.util.Arrays;

public class GetConference extends AbstractCommand {

    public static final short MESSAGE = 19;

    private short conferenceNumber;
    private final byte[] confirmationNumber = new byte[13];
    private final byte[] userCode = new byte[17];
    private final byte[] pinCode = new byte[17];
    private final byte[] rfu = new byte[3];

    public GetConference() {
    }

    public GetConference(int conferenceNumber) {
        // The plain cast keeps the low 16 bits, the same as masking first; getConferenceNumber
        // reads them back as unsigned.
        this.conferenceNumber = (short) conferenceNumber;
    }

    public int getConferenceNumber() {
        return conferenceNumber & 0xFFFF;
    }

    public void setConferenceNumber(int conferenceNumber) {
        this.conferenceNumber = (short) conferenceNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GetConference that = (GetConference) o;
        // Compares the raw shorts, which match exactly when the unsigned values match.
        if ((conferenceNumber != that.conferenceNumber)) {
            return false;
        }
        // Compares whole buffers, including any bytes after the text, rather than the extracted
        // strings.
        if (!Arrays.equals(confirmationNumber, that.confirmationNumber)) {
            return false;
        }
        if (!Arrays.equals(pinCode, that.pinCode)) {
            return false;
        }
        if (!Arrays.equals(userCode, that.userCode)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only the conference number; equal objects always share it, so the hash agrees
        // with equals.
        return conferenceNumber;
    }

    @Override
    public String toString() {

        StringBuffer buf = new StringBuffer("GetConference");
        buf.append('[');
        buf.append("conferenceNumber = ");
        // Appends the raw short, so numbers above 32767 appear as negative.
        buf.append(conferenceNumber);
        buf.append(", ");
        buf.append("confirmationNumber = ");
        buf.append(extractString(confirmationNumber));
        buf.append(", ");
        buf.append("userCode = ");
        buf.append(extractString(userCode));
        buf.append(", ");
        buf.append("pinCode = ");
        buf.append(extractString(pinCode));
        buf.append(']');
        return buf.toString();
    }

    @Override
    public int getModApiType() {
        return MESSAGE;
    }

    @Override
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        // The wire order is number, confirmation, user code, then pin code. It differs from the
        // order of the equals checks and must match writeModApi.
        conferenceNumber = in.readShort();
        in.readArray(confirmationNumber);
        in.readArray(userCode);
        in.readArray(pinCode);
        in.readArray(rfu);
    }

    @Override
    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(conferenceNumber);
        out.writeArray(confirmationNumber);
        out.writeArray(userCode);
        out.writeArray(pinCode);
        out.writeArray(rfu);
    }

    public String getConfirmationNumber() {
        // Decodes the buffer on every call, so its value reflects the last setter call or
        // readModApi.
        return extractString(confirmationNumber);
    }

    public String getPinCode() {
        return extractString(pinCode);
    }

    public String getUserCode() {
        return extractString(userCode);
    }

    public void setConfirmationNumber(String confirmationNumber) {
        // Writes into the existing final buffer rather than replacing it, so its size stays 13.
        injectString(this.confirmationNumber, confirmationNumber);
    }

    public void setPinCode(String pinCode) {
        injectString(this.pinCode, pinCode);
    }

    public void setUserCode(String userCode) {
        injectString(this.userCode, userCode);
    }
}
