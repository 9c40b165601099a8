/*
 * Builds and parses an operator-information request of type 272. The body has one fixed order: the
 * operator number as a 16-bit value, a pin code in a zero-terminated field of 0x11 bytes, then
 * five reserved bytes. readModApi and writeModApi must keep this order matched. The operator
 * number is held as a signed short and returned as unsigned by the getter.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * Request for information about an operator.
 *
 * <p>
 * <table border="1">
 * <tr><th>Type</th></tr>
 * <tr><td>272</td></tr>
 * </table>
 * </p>
 *
 * @see #setOperatorNumber(int)
 * @see #getOperatorNumber()
 */
public class GetOperatorInfo extends AbstractCommand {
    public final static short MESSAGE = 0x0110;

    private short operatorNumber = 0;
    /**
     * The pin code has no setter, so it changes only when a message is read.
     */
    private String pinCode = "";
    /**
     * The reserved bytes stay zero unless a message is read, and equals and hashCode ignore them.
     */
    private byte[] rfu = new byte[5];

    public GetOperatorInfo() {
    }

    public GetOperatorInfo(int operatorNumber) {
        // Only the low 16 bits are kept, so 0x10005 becomes 5.
        this.operatorNumber = (short) (operatorNumber & 0xFFFF);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GetOperatorInfo that = (GetOperatorInfo) o;

        if (operatorNumber != that.operatorNumber) return false;
        if (!pinCode.equals(that.pinCode)) return false;

        return true;
    }

    public int hashCode() {
        int result = operatorNumber;
        result = 31 * result + pinCode.hashCode();
        return result;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("GetOperatorInfo");
        buf.append('[');

        buf.append("operatorNumber = ");
        buf.append(operatorNumber);

        buf.append(']');
        return buf.toString();
    }

    @Override
    public int getModApiType() {
        return MESSAGE;
    }

    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        operatorNumber = in.readShort();
        pinCode = in.readFixedStringZ(0x11);
        in.readArray(rfu);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(operatorNumber);
        out.writeFixedStringZ(0x11, pinCode);
        out.writeArray(rfu);
    }

    /**
     * Masking undoes sign extension, so a stored -25536 returns 40000.
     */
    public int getOperatorNumber() {
        return 0xFFFF & operatorNumber;
    }

    public void setOperatorNumber(int operatorNumber) {
        this.operatorNumber = (short) (operatorNumber & 0xFFFF);
    }

}
