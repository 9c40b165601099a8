/*
 * Carries the login reply as four 16-bit fields: a login level code, a session number and the
 * operator's conference and channel numbers. Values are kept as raw shorts so readModApi and
 * writeModApi can copy them to and from the stream in one fixed order. The int getters widen them
 * as unsigned values, and the int setters and constructor cut them to the low 16 bits. equals and
 * hashCode cover the same four fields, so two replies decoded from identical bytes compare equal
 * and hash alike.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.api.modapi.protocol.types.ApiLoginLevel;

import java.io.IOException;

public class LoginSuccessful extends AbstractResponse {

    /**
     * Type code returned by getModApiType, which identifies this reply on the wire.
     */
    final static public short MESSAGE = 27;

    private short level;
    private short session;
    private short operatorConferenceNumber;
    private short operatorChannelNumber;

    public LoginSuccessful() {}

    /**
     * Each int argument is cut to its low 16 bits; for example a session of 70000 keeps 70000 -
     * 65536 = 4464, and getSession later returns 4464.
     */
    public LoginSuccessful(ApiLoginLevel level, int session, int operatorConferenceNumber, int operatorChannelNumber) {
        this.level = (short) level.toInt();
        this.session = (short) session;
        this.operatorConferenceNumber = (short) operatorConferenceNumber;
        this.operatorChannelNumber = (short) operatorChannelNumber;
    }

    // ======================= Required methods =============================

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        LoginSuccessful that = (LoginSuccessful) o;

        if (level != that.level)
            return false;
        if (operatorConferenceNumber != that.operatorConferenceNumber)
            return false;
        if (operatorChannelNumber != that.operatorChannelNumber)
            return false;
        if (session != that.session)
            return false;

        return true;
    }

    public int hashCode() {
        int result;

        // Folds the fields in the order level, session, conference, channel with the multiplier
        // 31; the shorts are sign-extended, which still agrees with equals because equal objects
        // hold equal raw values.
        result = (int) level;
        result = 31 * result + (int) session;
        result = 31 * result + (int) operatorConferenceNumber;
        result = 31 * result + (int) operatorChannelNumber;
        return result;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("LoginSuccessful");
        buf.append('[');
        buf.append("level = ");
        // The other numbers below are appended as signed shorts, so a session of 40000 prints as
        // -25536 while getSession returns 40000.
        buf.append(ApiLoginLevel.valueOf(level));
        buf.append(", ");
        buf.append("session = ");
        buf.append(session);
        buf.append(", ");
        buf.append("operatorConferenceNumber = ");
        buf.append(operatorConferenceNumber);
        buf.append(", ");
        buf.append("operatorChannelNumber = ");
        buf.append(operatorChannelNumber);
        buf.append(']');
        return buf.toString();
    }

    public int getModApiType() {
        return MESSAGE;
    }

    /**
     * Field order here must match writeModApi exactly: level, session, conference number, channel
     * number; swapping two reads would silently mix the values up.
     */
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        level = in.readShort();
        session = in.readShort();
        operatorConferenceNumber = in.readShort();
        operatorChannelNumber = in.readShort();
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(level);
        out.writeShort(session);
        out.writeShort(operatorConferenceNumber);
        out.writeShort(operatorChannelNumber);
    }

    // ============================= Accessor methods =============================

    public ApiLoginLevel getLevel() {
        // Masking with 0xFFFF turns the stored signed short back into the range 0..65535 before
        // the lookup; for example raw -1 becomes 65535.
        return ApiLoginLevel.valueOf(level & 0xFFFF);
    }

    public int getOperatorConferenceNumber() {
        return operatorConferenceNumber & 0xFFFF;
    }

    public int getOperatorChannelNumber() {
        return operatorChannelNumber & 0xFFFF;
    }

    public int getSession() {
        return session & 0xFFFF;
    }

    public void setLevel(ApiLoginLevel level) {
        this.level = (short) level.toInt();
    }

    public void setOperatorConferenceNumber(int operatorConferenceNumber) {
        this.operatorConferenceNumber = (short) operatorConferenceNumber;
    }

    public void setOperatorChannelNumber(int operatorChannelNumber) {
        this.operatorChannelNumber = (short) operatorChannelNumber;
    }

    public void setSession(int session) {
        this.session = (short) session;
    }

}
