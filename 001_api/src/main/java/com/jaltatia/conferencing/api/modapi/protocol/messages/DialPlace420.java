package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.api.modapi.protocol.types.ChannelGroup;
import com.jaltatia.conferencing.api.modapi.protocol.types.DialOutHoldState;

import java.io.IOException;

/**
 * Class: DialPlace420
 */
public class DialPlace420 extends AbstractCommand {

    /** Message id */
    public static final short MESSAGE = 0x51;

    private static final int RFU           = 17;

    /**
     * In this message the dial string has only the 41-byte field at offset 2. There is no 256-byte
     * field.
     */
    private byte[] dialString = new byte[41];                   // (offset 2)  - 40 bytes
    private byte[] portGroup = new byte[17];                        // (offset 43) - 16 bytes
    private ChannelGroup chooseChannelBy = ChannelGroup.PORTGROUP; // (offset 60) - 2 bytes
    private int channelIsModerator = 0;                   // (offset 62) - 1 byte
    private int channelSelfMute = 0;                      // (offset 63) - Not used
    private int chanOperMute = 0;                         // (offset 64) - Not used
    private byte[] channelName = new byte[21];                  // (offset 65) - 20 bytes
    private byte[] channelCompany = new byte[21];               // (offset 86) - 20 bytes
    /**
     * The value is kept as an int with no masking, but it travels in the 2-byte field at offset
     * 107.
     */
    private int conferenceNumber = 0;                     // (offset 107) - 2 bytes
    private int overrideSecurity = 0;                     // (offset 109) - not used
    private int playFirstPersonMessage = 0;               // (offset 110) - 1 byte
    private DialOutHoldState chanOnHold = DialOutHoldState.DP_NO_HOLD; //(offset 111) - 1 byte
    private byte[] rfu = new byte[17];

    public DialPlace420() {
        // New commands start with the port group "default", as in DialPlace.
        injectString(portGroup, "default");
    }

    /**
     * @return the string to post to the conference script which will be something in the form TEL: or SIP: and the
     *         actual phone number in E-.164 notation or 11 digits
     */
    public String getDialString() {
        return extractString(dialString);
    }

    public void setDialString(String dialString) {
        injectString(this.dialString, dialString);
    }

    /** Return the port group */
    public String getPortGroup() {
        return extractString(portGroup);
    }

    /**
     * Set the destination port group
     *
     * @param portGroup
     */
    public void setPortGroup(String portGroup) {
        injectString(this.portGroup, portGroup);
    }

    /**
     * @return the type of selection the ModApi Server will use to specify the bridge subsystem that will run the Join
     */
    public ChannelGroup getChooseChannelBy() {
        return chooseChannelBy;
    }

    public void setChooseChannelBy(ChannelGroup chooseChannelBy) {
        this.chooseChannelBy = chooseChannelBy;
    }

    /**
     * @return a boolean value. A value of zero(0) means that the party is a guest. A non-zero value means that the
     *         party is a moderator.
     */
    public boolean isChannelIsModerator() {
        return channelIsModerator != 0;
    }

    public void setChannelIsModerator(boolean channelIsModerator) {
        // Flags are stored as 0 or 1, because each one is written as a single byte.
        if( channelIsModerator )
            this.channelIsModerator = 1;
        else
            this.channelIsModerator = 0;
    }

    /**
     * @return this holds a boolean value indicating if the party as self muted himself or is unmuted. A value of one
     *         (1) means muted.
     */
    public boolean isChannelMute() {
        return channelSelfMute != 0;
    }

    public void setChannelMute( boolean channelMute ) {
        if( channelMute )
            this.channelSelfMute = 1;
        else
            this.channelSelfMute = 0;
    }

    /**
     * @return a boolean value that indicates is chanSIlenced, one (1) means that the party has been silenced by the
     *         moderator
     */
    public boolean isChanSilenced() {
        return chanOperMute != 0;
    }

    public void setChanSilenced( boolean silenced ) {
        if( silenced )
            this.chanOperMute = 1;
        else
            this.chanOperMute = 0;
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
     * @return a String name for the company that has created this session
     */
    public String getChannelCompany() {
        return extractString(channelCompany);
    }

    public void setChannelCompany(String channelCompany) {
        injectString(this.channelCompany, channelCompany);
    }

    public int getConferenceNumber() {
        return conferenceNumber;
    }

    public void setConferenceNumber(int conferenceNumber) {
        this.conferenceNumber = conferenceNumber;
    }

    /**
    * @return a boolean value indicating if the auto attended will play a first person nopuncemnet message
    */
    public boolean isPlayFirstPersonMessage() {
        return this.playFirstPersonMessage != 0;
    }

    public void setPlayFirstPersonMessage( boolean playFirstPersonMessage ) {
        if( playFirstPersonMessage )
            this.playFirstPersonMessage = 1;
        else
            this.playFirstPersonMessage = 0;
    }

    /** Reserved for Future Use  */
    public DialOutHoldState getChanOnHold( ) {
        return chanOnHold;
    }

    public void setChanOnHold( DialOutHoldState chanOnHold ) {
        this.chanOnHold = chanOnHold;
    }

    /* (non-Javadoc)
    * @see java.lang.Object#equals(java.lang.Object)
    */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Classes are compared exactly, so subclasses and other DialPlace variants never compare
        // equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DialPlace420 that = (DialPlace420) o;

        // Strings and the conference number are compared. Moderator, mute, first-person and hold
        // state do not take part.
        if (!extractString(dialString).equals(extractString(that.dialString))) {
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
        // The hash uses only fields that equals also compares. A conference number of 0 gives a
        // hash of 0.
        int result = conferenceNumber;
        result = (31 * result);
        result *= extractString(dialString).hashCode();
        return result;
    }

    /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
    public String toString() {
        StringBuffer buf = new StringBuffer("DialPlace");

        buf.append('[');
        buf.append("dialString = ");
        buf.append(extractString(dialString));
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
     * @see ModApiObject#readModApi(com.jaltatia.conferencing.api.modapi.protocol.ModApiInput,
     * com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion)
     */
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        // The read order must mirror writeModApi. Each array's length decides how many bytes it
        // consumes.
        in.readArray(dialString);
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
        // The hold state takes one byte at offset 111 and is converted through DialOutHoldState.
        chanOnHold = DialOutHoldState.valueOf( in.readByte() );
        // The trailing 17 reserved bytes are read so the stream ends at the end of the message.
        in.readArray( rfu );
    }

    /**
     * Writes to the ModAPI stream
     *
     * @see ModApiObject#writeModApi(com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput,
     * com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion)
     */
    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeArray(dialString);
        out.writeArray(portGroup);

        out.writeShort(chooseChannelBy.toInt());

        out.writeByte(channelIsModerator);
        out.writeByte(channelSelfMute);
        out.writeByte(chanOperMute);

        out.writeArray(channelName);
        out.writeArray(channelCompany);

        // Only two bytes are sent for the conference number, even though the field is an int.
        out.writeShort(conferenceNumber);

        out.writeByte(overrideSecurity);
        out.writeByte(playFirstPersonMessage);
        out.writeByte(chanOnHold.toInt());
        out.writeArray(rfu);
    }
}
