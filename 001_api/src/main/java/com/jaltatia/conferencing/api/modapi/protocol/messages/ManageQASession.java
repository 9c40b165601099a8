/*
 * Builds and parses the command that manages a question-and-answer session on a conference
 * channel. The 16-bit flags word is exposed as a Set of Flags constants, the channel sub-command
 * as a ChanCommand constant, and the other numbers as plain ints. Each conversion happens in the
 * accessors, while readModApi and writeModApi move the raw fields. Both follow one fixed layout
 * that includes 2 padding bytes and a 112-byte reserved block carried through unchanged.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ManageQASession extends AbstractCommand {

    final static public short MESSAGE = 340;

    private short conferenceNumber;
    private short channelNumber;

    /**
     * Each constant is a single bit in the 16-bit flags word; the upper byte holds the
     * conference-level bits and the lower byte the channel-level bits.
     */
    public static enum Flags {
        OPERATOR_ENTER_AND_START(0x0100),
        CLEAR_QUEUE(0x0200),
        OPERATOR_EXIT(0x0400),
        STOP(0x0800),
        START(0x1000),
        OPAPI_QAFLGS_CONF_RECALL(0x2000),
        OPAPI_QAFLGS_CONF_CMD_EX(0x8000),
        OPAPI_QAFLGS_CHAN_TALK(0x0001),
        OPAPI_QAFLGS_CHAN_RESUME(0x0002),
        OPAPI_QAFLGS_CHAN_RECALL(0x0004),
        OPAPI_QAFLGS_CHAN_RELMOVE(0x0008),
        OPAPI_QAFLGS_CHAN_DELETE(0x0010),
        OPAPI_QAFLGS_CHAN_ABSMOVE(0x0020),
        OPAPI_QAFLGS_CHAN_TALK_EX(0x0040),
        OPAPI_QAFLGS_CHAN_CMD_EX(0x0080),
        ;

        private short value;

        /**
         * Decodes a flags word into the set of constants whose bit is present; for example 0x1001
         * gives START and OPAPI_QAFLGS_CHAN_TALK. Bits that have no constant, such as 0x4000, are
         * dropped.
         */
        static Set<Flags> getFlags(Short flags) {
            Set<Flags> result = new HashSet<Flags>();
            for (Flags flag : Flags.values()) {
                if(flag.isSet(flags)) {
                    result.add(flag);
                }
            }
            return result;
        }

        boolean isSet(short flags) {
            return (flags & value) == value;
        }

        /**
         * Inverse of the decoder: ORs together the bits of every constant in the set, so an empty
         * set yields 0.
         */
        static short getFlags(Set<Flags> flags) {
            short result = 0;
            for (Flags flag : flags) {
                result |= flag.value;
            }

            return result;
        }

        /**
         * Narrowing 0x8000 gives the negative short -32768; isSet still works because both
         * operands of the AND are sign-extended the same way.
         */
        Flags(int value) {
            this.value = (short)(value&0xFFFF);
        }

        public short getValue() {
            return value;
        }
    };

    public enum ChanCommand {
        OPAPI_QACMDEX_CHAN_RESUME(0x0001),
        OPAPI_QACMDEX_CHAN_ADD(0x0002)
        ;

        private short value;

        /**
         * Returns the constant whose code equals the given value, or null when none matches, for
         * example for 0, which is what setChannelCommand(null) stores.
         */
        static ChanCommand valueOf(Short command) {
            Set<ChanCommand> result = new HashSet<ChanCommand>();
            for (ChanCommand cmd : ChanCommand.values()) {
                if(cmd.getValue() == command) {
                    return cmd;
                }
            }
            return null;
        }

        ChanCommand(int value) {
            this.value = (short)(value&0xFFFF);
        }

        public short getValue() {
            return value;
        }
    }

    private static final short OPAPI_QAFLGS_CONF_MASK = (short) 0xFF00;
    private static final short OPAPI_QAFLGS_CHAN_MASK = (short) 0x00FF;

    private short flags;
    /**
     * padding and rfu are filled in place by readModApi and written back as they are, so a parsed
     * message re-serializes with the same bytes; a new instance sends zeros.
     */
    private byte[] padding = new byte[2];
    private int position;
    private short confCommand;
    private short chanCommand;
    private byte[] rfu = new byte[112];

    @Override
    public int getModApiType() {
        return MESSAGE;
    }

    @Override
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        // Layout is conference, channel, flags, 2 padding bytes, a 32-bit position, conference
        // command, channel command, then 112 reserved bytes; writeModApi must keep the same order.
        conferenceNumber = in.readShort();
        channelNumber = in.readShort();
        flags = in.readShort();
        in.readArray(padding);
        position = in.readInt();
        confCommand = in.readShort();
        chanCommand = in.readShort();
        in.readArray(rfu);
    }

    @Override
    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(conferenceNumber);
        out.writeShort(channelNumber);
        out.writeShort(flags);
        out.writeArray(padding);
        out.writeInt(position);
        out.writeShort(confCommand);
        out.writeShort(chanCommand);
        out.writeArray(rfu);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ManageQASession that = (ManageQASession) o;

        if (channelNumber != that.channelNumber)
            return false;
        if (conferenceNumber != that.conferenceNumber)
            return false;
        if (flags != that.flags)
            return false;
        if (position != that.position)
            return false;
        if (confCommand != that.confCommand)
            return false;
        if (chanCommand != that.chanCommand)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Uses a subset of the fields that equals compares, so objects that are equal still hash
        // alike.
        int result;
        result = (int) conferenceNumber;
        result = 31 * result + (int) channelNumber;
        result = 31 * result + (int) flags;
        result = 31 * result + position;
        return result;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer("ManageQASession");
        buf.append('[');
        buf.append("conferenceNumber = ");
        buf.append(conferenceNumber);
        buf.append(", ");
        buf.append("channelNumber = ");
        buf.append(channelNumber);
        buf.append(", ");
        buf.append("flags = ");
        buf.append(ManageQASession.Flags.getFlags(flags));
        buf.append(", ");
        buf.append("position = ");
        buf.append(position);
        // The channel sub-command is shown only when the CHAN_CMD_EX bit marks it as in use.
        if(ManageQASession.Flags.OPAPI_QAFLGS_CHAN_CMD_EX.isSet(flags)) {
            buf.append(", ");
            buf.append("channelCommandEx = ");
            buf.append(ManageQASession.ChanCommand.valueOf(chanCommand));
        }
        buf.append(']');
        return buf.toString();
    }

    public int getConferenceNumber() {
        return conferenceNumber & 0xFFFF;
    }

    public void setConferenceNumber(int conferenceNumber) {
        // Keeps the low 16 bits; getConferenceNumber reads them back as 0..65535.
        this.conferenceNumber = (short)(conferenceNumber & 0xFFFF);
    }

    public int getChannelNumber() {
        return channelNumber & 0xFFFF;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = (short)(channelNumber & 0xFFFF);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Set<Flags> getFlags() {
        // Returns a read-only view of a freshly decoded set; to change the flags, pass a new set
        // to setFlags.
        return Collections.unmodifiableSet(Flags.getFlags(flags));
    }

    public void setFlags(Set<Flags> flags) {
        this.flags = Flags.getFlags(flags);
    }

    public ChanCommand getChannelCommand() {
        return ChanCommand.valueOf(chanCommand);
    }

    public void setChannelCommand(ChanCommand chanCommand) {
        this.chanCommand = (chanCommand == null ? (short)0 : chanCommand.getValue());
    }
}
