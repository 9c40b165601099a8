package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.api.modapi.protocol.types.ChannelGroup;

import java.io.IOException;

/**
 * Class: DialPlace
 */
public class DialPlace extends AbstractCommand {

    /** Message id */
    public static final short MESSAGE = 0x55;

    private static final int RFU1_LENGTH = 17;
    private static final int RFU2_LENGTH = 3;

    /**
     * This 41-byte field at offset 2 is filled with the same dial string as dialString256 by
     * setDialString.
     */
    private byte[] dialString40 = new byte[41];                          // (offset 2)  - 40 bytes
    private byte[] portGroup = new byte[17];                        // (offset 43) - 16 bytes
    private ChannelGroup chooseChannelBy = ChannelGroup.PORTGROUP; // (offset 60) - 2 bytes
    private int channelIsModerator = 0;                   // (offset 62) - 1 byte
    private int channelSelfMute = 0;                      // (offset 63) - Not used
    private int chanOperMute = 0;                         // (offset 64) - Not used
    private byte[] channelName = new byte[21];                  // (offset 65) - 20 bytes
    private byte[] channelCompany = new byte[21];               // (offset 86) - 20 bytes
    private short conferenceNumber = 0;                   // (offset 107) - 2 bytes
    private int overrideSecurity = 0;                     // (offset 109) - Not used
    private int playFirstPersonMessage = 0;               // (offset 110) - Not used
    private boolean held = false;
    private int holdMusicSource = 1;                      // (offset 111) - Not used
    private byte[] rfu1 = new byte[17];                         // (offset 112) - 16 bytes
    private byte pad = 0;                                 // (offset 129)
    private byte[] dialString256 = new byte[257];               // (offset 130) - 256 bytes
    private byte[] rfu2 = new byte[3];

    /** Create a new DialPlace command */
    public DialPlace() {
        // Every new command starts with the port group "default". Callers only need setPortGroup
        // to choose another group.
        injectString(portGroup, "default");
    }

    /**
     * Create DialPlace command for the given conference number
     *
     * @param conferenceNumber Conference to join
     * @param dialString       String to post to conference script without the TEL or SIP prefix
     */
    public DialPlace(int conferenceNumber, String dialString) {
        // This must run first so that the default port group is set before the other fields.
        this();
        setConferenceNumber(conferenceNumber);
        setDialString(dialString);
    }

    /**
     * Returns the Dial String for this command
     *
     * @return A String without the TEL: or SIP: prefix
     */
    public String getDialString() {
        return extractString(dialString256);
    }

    /**
     * Set the Dial String for this command
     *
     * @param dialString String without the TEL: or SIP: prefix
     */
    public void setDialString(String dialString) {
        injectString(dialString256, dialString);
        // The dial string is written to both wire fields. A reader of either field sees the same
        // value.
        injectString(dialString40, dialString);
    }

    /**
     * Return the port group specified
     *
     * @return String value for the port group
     */
    public String getPortGroup() {
        return extractString(portGroup);
    }

    /**
     * Set the port group
     *
     * @param portGroup Destination port group
     */
    public void setPortGroup(String portGroup) {
        injectString(this.portGroup, portGroup);
    }

    /**
     * The type of selection the ModApi Server will use to specify the bridge subsystem that will run the Join
     *
     * @return Type of channel group
     */
    public ChannelGroup getChooseChannelBy() {
        return chooseChannelBy;
    }

    public void setChooseChannelBy(ChannelGroup chooseChannelBy) {
        this.chooseChannelBy = chooseChannelBy;
    }

    /**
     * A boolean value. A value of zero (0) means that the party is a guest. A non-zero value means that the party is a
     * moderator.
     *
     * @return boolean flag to indicate of the channel is moderator or not
     */
    public boolean isChannelModerator() {
        return channelIsModerator != 0;
    }

    public void setChannelModerator(boolean channelIsModerator) {
        if (channelIsModerator) {
            this.channelIsModerator = 1;
        } else {
            this.channelIsModerator = 0;
        }
    }

    /*
     * Reserved for Future Use
     */
    public boolean isChannelMuted() {
        return channelSelfMute != 0;
    }

    public void setChannelMuted(boolean channelMute) {
        if (channelMute) {
            this.channelSelfMute = 1;
        } else {
            this.channelSelfMute = 0;
        }
    }

    /** Reserved for Future Use */
    public boolean isChannelSilenced() {
        return chanOperMute != 0;
    }

    public void setChannelSilenced(boolean silenced) {
        if (silenced) {
            this.chanOperMute = 1;
        } else {
            this.chanOperMute = 0;
        }
    }

    /**
     * @return the name of the channel or it leaves it blank
     */
    public String getChannelName() {
        return extractString(channelName);
    }

    public void setChannelName(String channelName) {
        injectString(this.channelName, channelName);
    }

    /**
     * Company of the channel creating the session or it leaves it blank
     *
     * @return a String name for the company that has created this session
     */
    public String getChannelCompany() {
        return extractString(channelCompany);
    }

    public void setChannelCompany(String channelCompany) {
        injectString(this.channelCompany, channelCompany);
    }

    public int getConferenceNumber() {
        // The two-byte field is read as unsigned, giving 0 to 65535. For example, a stored short
        // of -25536 reads back as 40000.
        return 0xffff & conferenceNumber;
    }

    public void setConferenceNumber(int conferenceNumber) {
        // Only the low 16 bits are kept. For example, 70000 is stored as 4464.
        this.conferenceNumber = (short) (0xffff & conferenceNumber);
    }

    /** Reserved for Future Use */
    public boolean isPlayFirstPersonMessage() {
        return this.playFirstPersonMessage != 0;
    }

    public void setPlayFirstPersonMessage(boolean playFirstPersonMessage) {
        if (playFirstPersonMessage) {
            this.playFirstPersonMessage = 1;
        } else {
            this.playFirstPersonMessage = 0;
        }
    }

    public boolean isChannelHeld() {
        return held;
    }

    public void setChannelHeld(boolean held) {
        this.held = held;

        /*
         * Set the Music source to 1 if the channel
         * is to be held.
         */
        if (held) {
            // Holding only sets the music source when none is chosen. An existing non-zero source
            // is kept.
            if (holdMusicSource == 0) {
                holdMusicSource = 1;
            }
        }
    }

    public int getChannelHoldMusicSource() {
        return holdMusicSource;
    }

    public void setChannelHoldMusicSource(int holdMusicSource) {
        this.holdMusicSource = holdMusicSource;
        // A music source of 0 means not held, and any other value means held.
        this.held = (holdMusicSource != 0);
    }


    /* (non-Javadoc)
      * @see java.lang.Object#equals(java.lang.Object)
      */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Classes are compared exactly, so a DialPlace52 never equals a plain DialPlace.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DialPlace that = (DialPlace) o;
        // Strings are compared after extraction. Moderator, mute, hold and reserved fields do not
        // take part.
        if (!extractString(dialString256).equals(extractString(that.dialString256))) {
            return false;
        }
        if (!extractString(portGroup).equals(extractString(that.portGroup))) {
            return false;
        }
        if (!extractString(channelName).equals(extractString(that.channelName))) {
            return false;
        }
        if (!extractString(channelCompany).equals(extractString(that.channelCompany))) {
            return false;
        }
        if (conferenceNumber != that.conferenceNumber) {
            return false;
        }

        return true;
    }

    /* (non-Javadoc)
      * @see java.lang.Object#hashCode()
      */
    public int hashCode() {
        // The hash uses only the conference number and the dial string, and equals compares both.
        // A conference number of 0 gives a hash of 0.
        int result = conferenceNumber;
        result = (31 * result);
        result *= extractString(dialString256).hashCode();
        return result;
    }

    /* (non-Javadoc)
      * @see java.lang.Object#toString()
      */
    public String toString() {
        StringBuffer buf = new StringBuffer("DialPlace");

        buf.append('[');
        buf.append("dialString = ");
        buf.append(extractString(dialString256));
        buf.append(", ");
        buf.append("portGroup = ");
        buf.append(extractString(portGroup));

        buf.append(']');
        return buf.toString();
    }

    @Override
    public int getModApiType() {
        return MESSAGE;
    }

    /**
     * Reads from the ModAPI stream
     *
     * @see com.jaltatia.conferencing.api.modapi.protocol.ModApiObject#readModApi(com.jaltatia.conferencing.api.modapi.protocol.ModApiInput,
     * com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion)
     */
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        // The read order must match writeModApi field for field, because the wire layout is fixed
        // by offset.
        in.readArray(dialString40);
        in.readArray(portGroup);

        chooseChannelBy = ChannelGroup.valueOf(in.readShort());

        channelIsModerator = in.readByte();
        channelSelfMute = in.readByte();
        chanOperMute = in.readByte();

        in.readArray(channelName);
        in.readArray(channelCompany);

        conferenceNumber = in.readShort();

        overrideSecurity = in.readByte();
        playFirstPersonMessage = in.readByte();
        holdMusicSource = in.readByte();
        // There is no separate held byte on the wire. Held is derived from the music source byte.
        held = (holdMusicSource != 0);

        in.readArray(rfu1);
        pad = in.readByte();

        in.readArray(dialString256);
        in.readArray(rfu2);
    }

    /**
     * Writes to the ModAPI stream
     *
     * @see com.jaltatia.conferencing.api.modapi.protocol.ModApiObject#writeModApi(com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput,
     * com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion)
     */

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeArray(dialString40);
        out.writeArray(portGroup);

        out.writeShort(chooseChannelBy.toInt());

        out.writeByte(channelIsModerator);
        out.writeByte(channelSelfMute);
        out.writeByte(chanOperMute);

        out.writeArray(channelName);
        out.writeArray(channelCompany);

        out.writeShort(conferenceNumber);

        out.writeByte(overrideSecurity);
        out.writeByte(playFirstPersonMessage);
        // When not held, 0 is written whatever the stored source is. After a round trip, held is
        // false and the source is 0.
        out.writeByte(held ? holdMusicSource : 0);

        out.writeArray(rfu1);
        out.writeByte(pad);
        out.writeArray(dialString256);
        out.writeArray(rfu2);
    }
}
