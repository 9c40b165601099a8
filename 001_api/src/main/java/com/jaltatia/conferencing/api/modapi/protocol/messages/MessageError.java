/*
 * Error reply carrying a single 16-bit error code, mapped to the Types enum, followed by six
 * reserved bytes. readModApi converts the code through Types.valueOf, and writeModApi writes back
 * the code of the constant held. As a result only codes that have a constant survive a read and
 * write round trip unchanged.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

public class MessageError extends AbstractResponse {

    final static public short MESSAGE = 0x0011;

    /**
     * Defaults to NULL, so a fresh instance writes code 0.
     */
    private Types code = Types.NULL;
    private byte[] rfu = new byte[6];    

    public enum Types {
        NULL(0x0000),
        PERMISSION(0x0001),
        UNKNOWN_MESSAGE(0x0002),
        FORMAT(0x0003),
        TIMER_A_EXPIRED(0x0004),
        TIMER_B_EXPIRED(0x0005),
        TIMER_C_EXPIRED(0x0006),
        UNSUPPORTED_COMMAND(0x0007),
        INVALID(0x0008),
        NAK(0x0009),
        MEMORY(0x000A),
        FAIL(0x000B),
        MAX_API_LOGINS(0x000C),
        MAX_OPERATOR_LOGINS(0x000D),
        ALREADY_LOGGED_IN(0x000E),
        ALREADY_LOGGED_IN_MODAPI(0x000F),
        OPERATOR_NUMBER_IN_USE(0x0010),
        ACCESS_IS_NOT_LOCAL_LAN(0x0011),
        SIGNIN_NOT_FOUND(0x0012),
        FILE_IN_USE(0x0013),
        BRIDGE_CONFIGURATION_ERROR(0x0014),
        UNKNOWN_ERROR(0x1F4);
        

        private short code;

        Types(int code) {
            this.code = (short)code;
        }

        private short getCode() {
            return code;
        }

        /**
         * Searches all constants in turn; any code without a constant becomes UNKNOWN_ERROR, so
         * reading 0x0015 and writing it back sends 0x01F4 instead. This overload takes a short,
         * unlike the enum's built-in valueOf(String).
         */
        private static Types valueOf(short code) {
            for (Types type : Types.values()) {
                if (type.code == code)
                    return type;
            }
            return UNKNOWN_ERROR;
        }

    }

    public MessageError() {}

    public MessageError(Types code) { this.code = code; }

    // ======================= Required methods =============================

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        MessageError that = (MessageError) o;

        // Enum constants are singletons, so != is an identity check on the decoded code; the
        // reserved bytes take no part in equality.
        if (code != that.code)
            return false;

        return true;
    }

    public int hashCode() {
        return code.hashCode();
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("MessageError");
        buf.append('[');
        buf.append(code);
        buf.append(']');
        return buf.toString();
    }

    public int getModApiType() {
        return MESSAGE;
    }

    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        code = Types.valueOf(in.readShort());
        in.readArray(rfu);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(code.getCode());
        out.writeArray(rfu);
    }

}
