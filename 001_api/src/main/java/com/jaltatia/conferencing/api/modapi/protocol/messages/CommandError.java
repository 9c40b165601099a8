/*
 * Models an error reply with three short codes: an error type, the attribute in error and a
 * reason. The two nested enums map the type and attribute codes to readable labels. getErrorType
 * and getAttributeCode find the stored codes by linear scan and return null when nothing matches.
 * Only readModApi sets the fields, so a new instance holds zeros, which map to the NULL constants,
 * until a message is read.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * A message about an invalid or unexecutable command. 
 * The error message is composed of three fields:
 * <ul>
 * <li>The first specifies the type of command error </li>
 * <li>The second indicates which portion of the message (if any) is in error </li>
 * <li>The third is an error code with information specific to the error type. </li>
 * </ul>
 */
@SuppressWarnings({"unused"})
public class CommandError extends AbstractResponse {
    public static final short MESSAGE = (short) 0x0002;

    // Each constant's code is the value matched against the type field. toString returns the
    // label, so code 7 prints as "Disk full".
    public enum ErrorTypes {
        NULL(0, "Null"),
        BAD_ATTRIBUTE(1, "Bad attribute"),
        LINEAVAIL(2, "Line availability"),
        CONFMODE(3, "Conference mode"),
        RESOURCE(4, "Resource"),
        FILEEXISTS(5, "File exists"),
        FILENOTFOUND(6, "File not found"),
        DISKFULL(7, "Disk full"),
        SYSCONFIG(8, "System configuration"),
        SYSTEM(9, "System"),
        CONFNOTFOUND(10, "Conference not found"),
        CONFFULL(11, "Conference full"),
        RECFAIL(12, "Recording failed"),
        NOTCONFIGURED(13, "Not configured"),
        BAD_PORTGROUP(14, "Bad portgroup");

        private final short code;
        private final String message;

        ErrorTypes(int code, String message) {
            this.code = (short) code;
            this.message = message;
        }

        public short getCode() {
            return code;
        }

        public String toString() {
            return message;
        }
    }

    // Codes here are matched against the attribute field in the same way; for example, code 3
    // prints as "DRP Channel".
    public enum AttributeCodes {
        NULL(0, "Null"),
        LINENUM(1, "Channel"),
        CONFID(2, "Conference"),
        DRPCHAN(3, "DRP Channel"),
        SKIPTIME(4, "Skip time"),
        DRPFILE(5, "DRP File"),
        LINENAME(6, "Line name"),
        COMPANY(7, "Company"),
        TELNUM(8, "Phone number"),
        ANNUN(9, "Annunciator"),
        ATTR_SIGNINNAME(10, "Signin name"),
        ATTR_SIGNINPASSWORD(11, "Signin password"),
        ATTR_TYPE(12, "Attribute type"),
        ATTR_SUBINDEX(13, "Attribute subindex");

        private final short code;
        private final String message;

        AttributeCodes(int code, String message) {
            this.code = (short) code;
            this.message = message;
        }

        public short getCode() {
            return code;
        }

        public String toString() {
            return message;
        }
    }

    // Wire layout: type, two reserved bytes, attribute, reason, then four reserved bytes.
    // readModApi and writeModApi must keep this order.
    private short type;   /*Error type*/
    private final byte[] rfu1 = new byte[2]; /*Reserved*/
    private short attribute; /*Attribute code*/
    private short reason;   /*Reason code*/
    private final byte[] rfu2 = new byte[4]; /*Reserved*/

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        CommandError that = (CommandError) o;

        if (attribute != that.attribute)
            return false;
        if (reason != that.reason)
            return false;
        return type == that.type;

    }

    // Uses the same three fields as equals, so equal errors hash alike.
    public int hashCode() {
        int result = type;
        result = 31 * result + (int) attribute;
        result = 31 * result + (int) reason;
        return result;
    }

    // Type and attribute print through their enum labels, or as null for an unknown code. The
    // reason prints as a raw signed number because it has no lookup table.
    public String toString() {
        StringBuffer buf = new StringBuffer("CommandError");
        buf.append('[');

        buf.append("type = ");
        buf.append(getErrorType());
        buf.append(", ");

        buf.append("attribute = ");
        buf.append(getAttributeCode());
        buf.append(", ");

        buf.append("reason = ");
        buf.append(reason);

        buf.append(']');
        return buf.toString();
    }

    // An unknown code such as 15 returns null, so callers must check the result before using it.
    public ErrorTypes getErrorType() {
        for (ErrorTypes t : ErrorTypes.values()) {
            if (t.getCode() == type)
                return t;
        }
        return null;
    }

    // Follows the same null-on-miss rule as getErrorType; any code of 14 or above is not in the
    // table.
    public AttributeCodes getAttributeCode() {
        for (AttributeCodes t : AttributeCodes.values()) {
            if (t.getCode() == attribute)
                return t;
        }
        return null;
    }

    public int getModApiType() {
        return MESSAGE;
    }

    // The reserved bytes are read and kept, so writeModApi reproduces them.
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        type = in.readShort();
        in.readArray(rfu1);
        attribute = in.readShort();
        reason = in.readShort();
        in.readArray(rfu2);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(type);
        out.writeArray(rfu1);
        out.writeShort(attribute);
        out.writeShort(reason);
        out.writeArray(rfu2);
    }
}
