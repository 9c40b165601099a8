/*
 * Carries a reservation group and a participant passcode as a ModApi message. The body is a 16-bit
 * group, 13 rfu bytes, a 17-byte passcode field and 20 rfu bytes, in that order for both read and
 * write. The group is stored as a short and handed out as an unsigned int in 0..65535. toString
 * masks the passcode, and equality and hash use the extracted passcode text rather than the raw
 * bytes.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

public class OpenConference
    extends AbstractCommand
{
    public static final short MESSAGE = 0x01b3;

    private short reservationGroup = 0;
    /**
     * Widths of the two rfu blocks around the passcode; RFU_B also enters hashCode.
     */
    private static final int RFU_A = 13;
    private static final int RFU_B = 20;
    private byte[] rfu_a = new byte[RFU_A];
    /**
     * Its length sets how many bytes readModApi and writeModApi move for the passcode.
     */
    private byte[] participantPasscode = new byte[17];
    private byte[] rfu_b = new byte[RFU_B];



    public OpenConference()
    {
    }

    public OpenConference(String participantPasscode)
    {
        injectString(this.participantPasscode, participantPasscode);
    }

    /***************************************************************************
     * Object overrides
     **************************************************************************/
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OpenConference that = (OpenConference) o;

        if (reservationGroup != that.reservationGroup) return false;
        // Compares extracted text, so bytes after the terminator do not affect equality.
        if (!extractString(participantPasscode).equals(extractString(that.participantPasscode))) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Example: group 1 and a passcode hash h give (1 + 20) * 31 * h, that is 651 * h.
        int result = reservationGroup + RFU_B;
        result = 31 * result;
        result *= extractString(participantPasscode).hashCode();

        return result;
    }

    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer(OpenConference.class.getSimpleName());
        buf.append('[');
        buf.append("reservationGroup = ");
        buf.append(reservationGroup);
        buf.append(", ");
        buf.append("participantPasscode = ");
        // Four asterisks are printed in place of the passcode whatever its length.
        buf.append("****");
        buf.append(']');

        return (buf.toString());
    }

    public int getReservationGroup()
    {
        // A stored short of -2 comes back as 65534.
        return (reservationGroup & 0xffff);
    }

    public void setReservationGroup(int reservationGroup)
    {
        this.reservationGroup = (short) (reservationGroup & 0xffff);
    }

    public String getParticipantPasscode()
    {
        return (extractString(participantPasscode));
    }

    public void setParticipantPasscode(String participantPasscode)
    {
        injectString(this.participantPasscode, participantPasscode);
    }

    /***************************************************************************
     * ModApi data
     **************************************************************************/
    public int getModApiType()
    {
        return (MESSAGE);
    }

    public void readModApi(ModApiInput in, ProtocolVersion version)
        throws IOException
    {
        // This order and the one in writeModApi give a 52-byte body: 2 + 13 + 17 + 20.
        reservationGroup = in.readShort();
        in.readArray(rfu_a);
        in.readArray(participantPasscode);
        in.readArray(rfu_b);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version)
        throws IOException
    {
        out.writeShort(reservationGroup);
        out.writeArray(rfu_a);
        out.writeArray(participantPasscode);
        out.writeArray(rfu_b);
    }
}
