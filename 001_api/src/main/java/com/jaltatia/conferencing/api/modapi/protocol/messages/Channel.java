/*
 * Holds one conference channel's status record and converts it to and from the ModApi wire format.
 * readModApi fills the fields in a fixed order and writeModApi emits them in the same order, so
 * the two methods must always change together. Fields are stored as raw wire values. Accessors
 * convert them: 16-bit numbers are read as unsigned, 0/1 bytes as booleans, fixed-size byte
 * buffers as strings, and the split chanType word as two enums. getModApiType returns MESSAGE as
 * this record's type code.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.api.modapi.protocol.types.ChannelState;
import com.jaltatia.conferencing.api.modapi.protocol.types.ChannelSubState;
import com.jaltatia.conferencing.api.modapi.protocol.types.ChannelType;
import com.jaltatia.conferencing.api.modapi.protocol.types.NetworkTransport;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.io.IOException;

public class Channel extends AbstractResponse
{
    /**
     * Returned by getModApiType, so the protocol layer can tell this record from other messages;
     * it is declared short although the getter widens it to int.
     */
    public final static short MESSAGE = 0x10f;

    public final static int STOPPED_DIG = 0;
    public final static int ACTIVE_DIG = 1;
    public final static int PAUSED_DIG = -1;

    /**
     * Sizes three reserved blocks of different element widths: 15 ints, 15 shorts and 15 bytes, so
     * the reserved space differs for each block.
     */
    private static final short RFU1 = 15;
    private final static short RFU4 = 128;
    /**
     * Each string buffer below is allocated one byte longer than its maximum (name is 20 + 1 = 21
     * bytes), except pollDigits, which is exactly MODAPI_MAX_POLLDIGS bytes.
     */
    private final static short MODAPI_MAX_LINENAME = 20;
    private final static short MODAPI_MAX_COMPANY = 20;
    private final static short MODAPI_MAX_TELNUM = 40;
    private final static short MODAPI_MAX_DNIS = 16;
    private final static short MODAPI_MAX_PIN = 16;
    private final static short MODAPI_MAX_CALLTYPE = 10;
    private final static short MODAPI_MAX_DOS_LEN = 8;
    private final static short MODAPI_MAX_POLLDIGS = 4;
    private final static short MODAPI_MAX_LINEAUX = 60;
    private final static short MODAPI_MAX_AUXCODE = 40;
    /**
     * 2 * 8 = 16, so the passcode buffer is 17 bytes.
     */
    private final static short MODAPI_MAX_SECCODE = (2 * MODAPI_MAX_DOS_LEN);

    /**
     * Encoding for the flag fields: the boolean setters write exactly these values, and most
     * is-getters treat only a value equal to INT_TRUE as set.
     */
    private static int INT_TRUE = 1;
    private static int INT_FALSE = 0;

    private final static Logger LOGGER = Logger.getLogger(Channel.class);

    /**
     * Sole input to hashCode and one of the five fields equals compares.
     */
    private int channelNumber;
    /**
     * Low 16 bits hold the ChannelType code and high 16 bits the NetworkTransport code;
     * getType/getTransport and setType/setTransport each touch only their own half.
     */
    private int chanType;                //Bitmapped channel type
    private int state;                    //Channel state from modapiciw.h
    private int subState;                    //0=NONE, 1=IBBSCRIPTON, 2=IVRSCRIPTON
    private int dlistItem;                //item number in the dlist array

    private int startTimeInQueue; /* Time in seconds. Format:
                                                             If time <0 Then this is the
                                                             time the caller was in
                                                             the queue else this is the
                                                             time the caller was in the
                                                             queue up to now. Note:
                                                             The first callers startTimeInQueue
                                                             starts at 1. This way we
                                                             know that a time of zero is
                                                             not valid. To determine
                                                             the actual time you subtract 1
                                                             from the startTimeInQueue.

                                                             0 = Not in queue
                                                             0-MAXINT = Caller who has been
                                                             in queue only if the sign bit
                                                             of the lower 4 bytes is set
                                                             on
                                                             MAXINT-0xFFFFFFFF = Callers who
                                                             left the queue
                                                             */
    private int commandSequence;        //Command sequence number
    private int confTime;                //Total time in conference: Accumulated time in second

    private int conferenceTimeInMinutes;  /*     Duration of this conference as
                                                    reported in the CIC record in the
                                                    billing file.  In minutes
                                                    */
    private int seizeTime;                //Time when line was last seized in seconds
    private int onlineTimeCnt;            //Total time line was seized in seconds
    private int lineUsage;                //Line usage auxiliary data
    private int callCnt;                //Number of calls serviced
    private int rfu1[] = new int[RFU1];    //Reserved
    private short conferenceNumber;                    //Conference number assigned to channel or NULL_CONF
    private short previousConferenceNumber;                    //Previous Conference number assigned to channel or NULL_CONF
    private short discConfID;            //Conference Number of talk that lasted the longest
    private short annMsgListen;            //bit mapped annunicator enable/disable bits
    private short linkNum;                //Used for building clusters-triggered
    private short annunciatorMessageID;                    //ID of Actual message being played
    private short autoConfSel;            //Auto Conference selection
    private short promptSet;            //Prompt Set
    private short int2_rfu[] = new short[RFU1];    //Reserved

    /**
     * These flags travel as one byte each on the wire but are kept in int fields; the setters
     * below store INT_TRUE or INT_FALSE.
     */
    private int seizedIn;            //Is the user comming in socket?
    private int seizedOut;            //Is the user being dialed out by IPNetMAN?
    private int listenOnly;            //User can only listen whispers
    private int selfMute;            //Self Mute
    private int silenced;            //Silence Mode
    private int openForQA;            /* Is channel in QandA queue waiting on
                                                     a moderator?
                                                     */
    private int reconnect;            //Set to reconnect the user whenever he is logged in a conference
    private int virtualLL;            //Virtual line load value (easier sort)
    private byte discReason;            //Disconnect Reason
    private int moderator;            // Caller is a Moderator
    private int inHelpQueue;        //Caller is in queue for help
    private int inQAQueue;            //Caller is in queue for QandA
    private int nameValid;            // Caller Name is verified
    private int ignoreSeize;        // Ignore the phone seize until an IVR message completes
    private int remOper;            //Channel in remote operator mode

    private int held;                //This Channel is on Hold
    private byte recordLine;            /* User should be recorded (the record line
                                             indicator will occur)*/
    private byte inLineDetailCount;            /* Validation: In line detail count -
                                                     must be zero upon beginning of a call */
    private byte plybkstate;            //Playback state0: idle;1-5 playback;
    private byte int1_rfu[] = new byte[RFU1];

    /**
     * Fixed-size buffers filled in place by readAsciiZ and injectString; the array references are
     * never replaced, so their lengths stay as allocated here.
     */
    private byte name[] = new byte[MODAPI_MAX_LINENAME + 1];
    private byte companyName[] = new byte[MODAPI_MAX_COMPANY + 1];
    private byte toNumber[] = new byte[MODAPI_MAX_TELNUM + 1];
    private byte fromNumber[] = new byte[MODAPI_MAX_TELNUM + 1];
    private byte dnisNumber[] = new byte[MODAPI_MAX_DNIS + 1];
    private byte PINdigits[] = new byte[MODAPI_MAX_PIN + 1];
    private byte callType[] = new byte[MODAPI_MAX_CALLTYPE + 1];
    private byte dlistname[] = new byte[MODAPI_MAX_DOS_LEN + 1];
    private byte pollDigits[] = new byte[MODAPI_MAX_POLLDIGS];
    private byte aux1ChannelStrings[] = new byte[MODAPI_MAX_LINEAUX + 1];
    private byte aux2ChannelStrings[] = new byte[MODAPI_MAX_LINEAUX + 1];
    private byte aux3ChannelStrings[] = new byte[MODAPI_MAX_LINEAUX + 1];
    private byte passcode[] = new byte[MODAPI_MAX_SECCODE + 1];
    private byte auxCode[] = new byte[MODAPI_MAX_AUXCODE + 1];

    private byte rfu4[] = new byte[RFU4];

    public int getAnnunciatorMessageID()
    {
        // Masks the sign extension so the 16-bit value reads as unsigned: a stored (short) -1 is
        // returned as 65535.
        return annunciatorMessageID & 0xffff;
    }

    public void setAnnunciatorMessageID(int annunciatorMessageID)
    {
        // Keeps only the low 16 bits: 70000 & 0xffff = 4464, so larger numbers wrap silently.
        this.annunciatorMessageID = (short) (annunciatorMessageID & 0xffff);
    }

    public int getChannelNumber()
    {
        return channelNumber;
    }

    public void setChannelNumber(int channelNumber)
    {
        this.channelNumber = channelNumber;
    }

    public int getCommandSequence()
    {
        return commandSequence;
    }

    public void setCommandSequence(int commandSequence)
    {
        this.commandSequence = commandSequence;
    }

    public int getConferenceNumber()
    {
        // Same unsigned view as getAnnunciatorMessageID: a wire value of 0xFFFF reads as 65535,
        // not -1.
        return conferenceNumber & 0xffff;
    }

    public void setConferenceNumber(int conferenceNumber)
    {
        // Bits above 16 are dropped, so for example 65536 is stored as 0.
        this.conferenceNumber = (short) (conferenceNumber & 0xffff);
    }

    public int getPreviousConferenceNumber()
    {
        return previousConferenceNumber & 0xffff;
    }

    public void setPreviousConferenceNumber(int conferenceNumber)
    {
        this.previousConferenceNumber = (short) (conferenceNumber & 0xffff);
    }

    public int getPromptSet()
    {
        return promptSet & 0xffff;
    }

    public void setPromptSet(int promptSet)
    {
        this.promptSet = (short) (promptSet & 0xffff);
    }

    public void setConferenceTimeInMinutes(int elapsedMinutes)
    {
        this.conferenceTimeInMinutes = elapsedMinutes;
    }

    /**
     * Identity is judged only on channel number, conference time, queue start time, conference
     * number and chanType. Two records that differ only in state, flags or strings compare equal.
     */
    public boolean equals(Object o)
    {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        Channel that = (Channel) o;

        if (channelNumber != that.channelNumber) return false;
        if (confTime != that.confTime) return false;
        if (startTimeInQueue != that.startTimeInQueue) return false;
        if (conferenceNumber != that.conferenceNumber) return false;
        if (chanType != that.chanType) return false;

        return true;
    }

    public int hashCode()
    {
        // Uses channelNumber alone, which keeps it consistent with equals because equal records
        // share that field; channel 4 hashes to 124.
        int result = channelNumber;
        result = 31 * result;
        return result;
    }

    public String toString()
    {
        // PINdigits and passcode are replaced by "****". Short fields are appended raw, so a
        // conference number of 0xFFFF prints as -1 here while getConferenceNumber returns 65535.
        StringBuffer buf = new StringBuffer("Channel");
        buf.append('[');
        buf.append("chanNum = ").append(channelNumber).append(", ");
        buf.append("chanType = ").append(getType()).append(", transport = ").append(getTransport()).append(",\n    ");
        buf.append("state = ").append(getState()).append(",\n    ");
        buf.append("subState = ").append(subState)
                .append(",\n    ");
        buf.append("sudlistItem = ").append(dlistItem).append(",\n    ");
        buf.append("startTimeInQueue = ").append(startTimeInQueue).append(",\n    ");
        buf.append("commandSequence = ").append(commandSequence).append(",\n    ");
        buf.append("confTime = ").append(confTime).append(",\n    ");
        buf.append("conferenceTimeInMinutes = ").append(conferenceTimeInMinutes).append(",\n    ");
        buf.append("seizeTime = ").append(seizeTime).append(",\n    ");
        buf.append("onlineTimeCnt = ").append(onlineTimeCnt).append(",\n    ");
        buf.append("lineUsage = ").append(lineUsage).append(",\n    ");
        buf.append("callCnt = ").append(callCnt).append(",\n    ");
        buf.append("confID = ").append(conferenceNumber).append(",\n    ");
        buf.append("previousConferenceNumber = ").append(previousConferenceNumber).append(",\n    ");
        buf.append("discConfID = ").append(discConfID).append(",\n    ");
        buf.append("annMsgListen = ").append(annMsgListen).append(",\n    ");
        buf.append("annunciatorMessageID = ").append(annunciatorMessageID).append(",\n    ");
        buf.append("autoConfSel = ").append(autoConfSel).append(",\n    ");
        buf.append("promptSet = ").append(promptSet).append(",\n    ");
        buf.append("seizedIn = ").append(seizedIn).append(",\n    ");
        buf.append("seizedOut = ").append(seizedOut).append(",\n    ");
        buf.append("listenOnly = ").append(listenOnly).append(",\n    ");
        buf.append("selfMute = ").append(selfMute).append(",\n    ");
        buf.append("silenced = ").append(silenced).append(",\n    ");
        buf.append("openForQA = ").append(openForQA).append(",\n    ");
        buf.append("reconnect = ").append(reconnect).append(",\n    ");
        buf.append("virtualLL = ").append(virtualLL).append(",\n    ");
        buf.append("discReason = ").append(discReason).append(",\n    ");
        buf.append("moderator = ").append(moderator).append(",\n    ");
        buf.append("inHelpQueue = ").append(inHelpQueue).append(",\n    ");
        buf.append("nameValid = ").append(nameValid).append(",\n    ");
        buf.append("inQAQueue = ").append(inQAQueue).append(",\n    ");
        buf.append("ignoreSeize = ").append(ignoreSeize).append(",\n    ");
        buf.append("remOper = ").append(remOper).append(",\n    ");
        buf.append("held = ").append(held).append(",\n    ");
        buf.append("recordLine = ").append(recordLine).append(",\n    ");
        buf.append("inLineDetailCount = ").append(inLineDetailCount).append("plybkstate= ").append(plybkstate).append(",\n    ");
        buf.append("name = ").append(extractString(name)).append(",\n    ");
        buf.append("coName = ").append(extractString(companyName)).append(",\n    ");
        buf.append("telnum = ").append(extractString(toNumber)).append(",\n    ");
        buf.append("fromNum = ").append(extractString(fromNumber)).append(",\n    ");
        buf.append("DNISdigits = ").append(extractString(dnisNumber)).append(",\n    ");
        buf.append("PINdigits = ").append("****").append(",\n    ");
        buf.append("callType = ").append(extractString(callType)).append(",\n    ");
        buf.append("dlistname = ").append(extractString(dlistname)).append(",\n    ");
        buf.append("pollDigits = ").append(extractString(pollDigits)).append(",\n    ");
        buf.append("aux1ChannelStrings = ").append(extractString(aux1ChannelStrings)).append(",\n    ");
        buf.append("aux2ChannelStrings = ").append(extractString(aux2ChannelStrings)).append(",\n    ");
        buf.append("aux3ChannelStrings = ").append(extractString(aux3ChannelStrings)).append(",\n    ");
        buf.append("passcode = ").append("****").append(",\n    ");
        buf.append("auxCode = ").append(extractString(auxCode));
        buf.append(']');
        return buf.toString();
    }

    public ChannelType getType()
    {
        // Low half only: chanType 0x00020003 yields ChannelType.valueOf(3).
        return ChannelType.valueOf(chanType & 0xffff);
    }

    public NetworkTransport getTransport()
    {
        // The mask after the arithmetic shift removes copied sign bits: 0x00020003 gives 2, and
        // 0xFFFF0001 shifts to 0xFFFFFFFF, then masks to 65535.
        return NetworkTransport.valueOf((chanType >> 16) & 0xffff);
    }

    public ChannelState getState()
    {
        return ChannelState.valueOf(state);
    }

    public int getModApiType()
    {
        return MESSAGE;
    }

    /**
     * The field order must match writeModApi exactly: 13 ints, 15 reserved ints, 8 shorts, 15
     * reserved shorts, 19 single bytes, 15 reserved bytes, then 14 strings. The layout read does
     * not depend on version.
     */
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException
    {
        channelNumber = in.readInt();
        chanType = in.readInt();
        state = in.readInt();
        subState = in.readInt();
        dlistItem = in.readInt();
        startTimeInQueue = in.readInt();
        commandSequence = in.readInt();
        confTime = in.readInt();
        conferenceTimeInMinutes = in.readInt();
        seizeTime = in.readInt();
        onlineTimeCnt = in.readInt();
        lineUsage = in.readInt();
        callCnt = in.readInt();
        // Reserved blocks are kept in the instance rather than discarded, so a later writeModApi
        // sends back the values that were received.
        in.readArray(rfu1);
        conferenceNumber = in.readShort();
        previousConferenceNumber = in.readShort();
        discConfID = in.readShort();
        annMsgListen = in.readShort();
        linkNum = in.readShort();
        annunciatorMessageID = in.readShort();
        autoConfSel = in.readShort();
        promptSet = in.readShort();
        in.readArray(int2_rfu);
        // Each flag is one wire byte widened into an int field; later getters compare it against
        // INT_TRUE or INT_FALSE.
        seizedIn = in.readByte();
        seizedOut = in.readByte();
        listenOnly = in.readByte();
        selfMute = in.readByte();
        silenced = in.readByte();
        openForQA = in.readByte();
        reconnect = in.readByte();
        virtualLL = in.readByte();
        discReason = in.readByte();
        moderator = in.readByte();
        inHelpQueue = in.readByte();
        inQAQueue = in.readByte();
        nameValid = in.readByte();
        ignoreSeize = in.readByte();
        remOper = in.readByte();
        held = in.readByte();
        recordLine = in.readByte();
        inLineDetailCount = in.readByte();
        plybkstate = in.readByte();
        in.readArray(int1_rfu);
        // Strings are read into the preallocated buffers in the same order writeModApi writes
        // them; PINdigits and passcode are read like the rest, and only toString hides them.
        in.readAsciiZ(name);
        in.readAsciiZ(companyName);
        in.readAsciiZ(toNumber);
        in.readAsciiZ(fromNumber);
        in.readAsciiZ(dnisNumber);
        in.readAsciiZ(PINdigits);
        in.readAsciiZ(callType);
        in.readAsciiZ(dlistname);
        in.readAsciiZ(pollDigits);
        in.readAsciiZ(aux1ChannelStrings);
        in.readAsciiZ(aux2ChannelStrings);
        in.readAsciiZ(aux3ChannelStrings);
        in.readAsciiZ(passcode);
        in.readAsciiZ(auxCode);
    }

    /**
     * Mirrors readModApi field for field. Shorts are written from the raw fields, so a value set
     * through a masking setter goes out as the same 16 bits.
     */
    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException
    {
        out.writeInt(channelNumber);
        out.writeInt(chanType);
        out.writeInt(state);
        out.writeInt(subState);
        out.writeInt(dlistItem);
        out.writeInt(startTimeInQueue);
        out.writeInt(commandSequence);
        out.writeInt(confTime);
        out.writeInt(conferenceTimeInMinutes);
        out.writeInt(seizeTime);
        out.writeInt(onlineTimeCnt);
        out.writeInt(lineUsage);
        out.writeInt(callCnt);
        out.writeArray(rfu1);
        out.writeShort(conferenceNumber);
        out.writeShort(previousConferenceNumber);
        out.writeShort(discConfID);
        out.writeShort(annMsgListen);
        out.writeShort(linkNum);
        out.writeShort(annunciatorMessageID);
        out.writeShort(autoConfSel);
        out.writeShort(promptSet);
        out.writeArray(int2_rfu);
        out.writeByte(seizedIn);
        out.writeByte(seizedOut);
        out.writeByte(listenOnly);
        out.writeByte(selfMute);
        out.writeByte(silenced);
        out.writeByte(openForQA);
        out.writeByte(reconnect);
        out.writeByte(virtualLL);
        out.writeByte(discReason);
        out.writeByte(moderator);
        out.writeByte(inHelpQueue);
        out.writeByte(inQAQueue);
        out.writeByte(nameValid);
        out.writeByte(ignoreSeize);
        out.writeByte(remOper);
        out.writeByte(held);
        out.writeByte(recordLine);
        out.writeByte(inLineDetailCount);
        out.writeByte(plybkstate);
        out.writeArray(int1_rfu);
        out.writeAsciiZ(name);
        out.writeAsciiZ(companyName);
        out.writeAsciiZ(toNumber);
        out.writeAsciiZ(fromNumber);
        out.writeAsciiZ(dnisNumber);
        out.writeAsciiZ(PINdigits);
        out.writeAsciiZ(callType);
        out.writeAsciiZ(dlistname);
        out.writeAsciiZ(pollDigits);
        out.writeAsciiZ(aux1ChannelStrings);
        out.writeAsciiZ(aux2ChannelStrings);
        out.writeAsciiZ(aux3ChannelStrings);
        out.writeAsciiZ(passcode);
        out.writeAsciiZ(auxCode);
    }

    /**
     * The string getters all decode through extractString on the matching fixed buffer.
     */
    public String getCallType()
    {
        return extractString(callType);
    }

    public String getCompanyName()
    {
        return extractString(companyName);
    }

    public int getConferenceTimeInMinutes()
    {
        return conferenceTimeInMinutes;
    }

    public String getDnisNumber()
    {
        return extractString(dnisNumber);
    }

    public String getFromNumber()
    {
        return extractString(fromNumber);
    }

    public String getPollDigits()
    {
        return extractString(pollDigits);
    }

    public String getName()
    {
        return extractString(name);
    }


    public ChannelSubState getSubState()
    {
        return ChannelSubState.valueOf(subState);
    }


    public String getToNumber()
    {
        return extractString(toNumber);
    }

    /**
     * Only a value of exactly 1 counts as true; any other byte, for example 2, reads as false.
     */
    public boolean isSeizedIn()
    {
        return seizedIn == INT_TRUE;
    }

    public boolean isSeizedOut()
    {
        return seizedOut == INT_TRUE;
    }

    public boolean isSilenced()
    {
        return silenced == INT_TRUE;
    }

    public boolean isHeld()
    {
        return held == INT_TRUE;
    }

    public boolean isInHelpQueue()
    {
        return inHelpQueue == INT_TRUE;
    }

    public boolean isModerator()
    {
        // Unlike the other flag getters, any non-zero value counts: a moderator byte of 2 returns
        // true, while a held byte of 2 makes isHeld return false.
        return moderator != INT_FALSE;
    }

    public boolean isQAQueue()
    {
        return inQAQueue == INT_TRUE;
    }

    public boolean isSelfMute()
    {
        return selfMute == INT_TRUE;
    }

    public boolean isListenOnly()
    {
        return listenOnly == INT_TRUE;
    }

    public boolean isRecording()
    {
        // FINER logging identifies the channel by its number only.
        LOGGER.log(Level.FINER, LogMessages.C0001, new Object[]{recordLine, channelNumber});
        // recordLine is a byte compared with the int 1, so only that exact value reports
        // recording; each call also writes a log entry.
        return recordLine == INT_TRUE;
    }


    public void setCallType(String callType)
    {
        // Writes into the existing callType buffer instead of replacing it, so the buffer length
        // fixed at allocation is kept.
        injectString(this.callType, callType);
    }

    public void setCompanyName(String name)
    {
        injectString(this.companyName, name);
    }

    public void setDnisNumber(String dnisNumber)
    {
        injectString(this.dnisNumber, dnisNumber);
    }

    public void setFromNumber(String fromNumber)
    {
        injectString(this.fromNumber, fromNumber);
    }

    public void setSeizedIn(boolean bool)
    {
        // The boolean setters store only INT_TRUE or INT_FALSE, so a value set here reads back
        // unchanged through the matching is-getter.
        if (bool)
        {
            seizedIn = INT_TRUE;
        }
        else
        {
            seizedIn = INT_FALSE;
        }
    }

    public void setSeizedOut(boolean bool)
    {
        if (bool)
        {
            seizedOut = INT_TRUE;
        }
        else
        {
            seizedOut = INT_FALSE;
        }
    }

    public void setSilenced(boolean bool)
    {
        if (bool)
        {
            silenced = INT_TRUE;
        }
        else
        {
            silenced = INT_FALSE;
        }
    }

    public void setHeld(boolean bool)
    {
        if (bool)
        {
            held = INT_TRUE;
        }
        else
        {
            held = INT_FALSE;
        }
    }

    public void setInHelpQueue(boolean bool)
    {
        if (bool)
        {
            inHelpQueue = INT_TRUE;
        }
        else
        {
            inHelpQueue = INT_FALSE;
        }
    }

    public void setInQAQueue(boolean bool)
    {
        if (bool)
        {
            inQAQueue = INT_TRUE;
        }
        else
        {
            inQAQueue = INT_FALSE;
        }
    }

    public void setModerator(boolean bool)
    {
        if (bool)
        {
            moderator = INT_TRUE;
        }
        else
        {
            moderator = INT_FALSE;
        }
    }

    public void setName(String name)
    {
        injectString(this.name, name);
    }

    public void setSelfMute(boolean bool)
    {
        if (bool)
        {
            selfMute = INT_TRUE;
        }
        else
        {
            selfMute = INT_FALSE;
        }
    }

    public void setListenOnly(boolean bool)
    {
        if (bool)
        {
            listenOnly = INT_TRUE;
        }
        else
        {
            listenOnly = INT_FALSE;
        }
    }

    public void setState(ChannelState state)
    {
        // The enum is stored as its integer code; a null argument throws NullPointerException at
        // toInt.
        this.state = state.toInt();
    }

    public void setSubState(ChannelSubState subState)
    {
        this.subState = subState.toInt();
    }

    public void setToNumber(String toNumber)
    {
        injectString(this.toNumber, toNumber);
    }

    public void setTransport(NetworkTransport networkTransport)
    {
        // Replaces only the high half: with chanType 0x00020003 and transport code 5, the result
        // is 0x00050003, and the ChannelType half is kept.
        chanType = (chanType & 0xffff) | ((networkTransport.toInt() << 16) & 0xffff0000);
    }

    public void setType(ChannelType channelType)
    {
        // Replaces only the low half and leaves the transport bits: with chanType 0x00050003 and
        // type code 7, the result is 0x00050007.
        chanType = (chanType & 0xffff0000) | (channelType.toInt() & 0x0000ffff);
    }
}
