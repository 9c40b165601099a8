/*
 * Represents the play-and-collect command that accepts between a minimum and a maximum number of
 * DTMF digits. It holds four shorts (channel, message number, prompt set, application id) and two
 * single-byte digit limits. Constructors and setters fill the fields, writeModApi emits them in a
 * fixed order and readModApi reads them back in that order. No method checks that minDigits is at
 * most maxDigits, and applicationId is set only by readModApi.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * This command is used to play a message of a prompt set on a channel
 * and then collect between minDigits and maxDigits DTMF digits.
 */
public class PlayAndCollectLimitedMatch extends AbstractCommand
{ //$JSCOVERAGE-IGNORE$

    public static final short MESSAGE = 80;

    //
    // Parameters.
    //
    private short channelId = 0; // Enums.ChannelNum
    private short messageNumber = 0; // #xxx where xxx is the prompt number
    private short promptSet = 0; // #xxx where xxx is the prompt set number
    private short applicationId = 0; 
    private byte minDigits = 0;
    /**
     * This is the default upper limit, which the no-argument and channel-only constructors keep.
     */
    private byte maxDigits = 99;


    public PlayAndCollectLimitedMatch() { }

    public PlayAndCollectLimitedMatch(short channelId)
    {
        this.channelId = channelId;
    }

    public PlayAndCollectLimitedMatch(short channelId, short messageNumber, short promptSet, int minDigits, int maxDigits)
    {
        this.channelId = channelId;
        this.messageNumber = messageNumber;
        this.promptSet = promptSet;
        // The int limits are narrowed to a byte without a range check, so 200 becomes -56.
        this.minDigits = (byte)minDigits;
        this.maxDigits = (byte)maxDigits;
    }

    public short getChannelId()
    {
        return channelId;
    }

    public void setChannelId(short channelId)
    {
        this.channelId = channelId;
    }

    public short getMessageNumber()
    {
        return messageNumber;
    }

    public void setMessageNumber(short messageNumber)
    {
        this.messageNumber = messageNumber;
    }

    public short getPromptSet()
    {
        return promptSet;
    }

    public void setPromptSet(short promptSet)
    {
        this.promptSet = promptSet;
    }

    public short getApplicationId()
    {
        return applicationId;
    }

    public byte getMinDigits()
    {
        return minDigits;
    }

    public void setMinDigits(byte minDigits)
    {
        this.minDigits = minDigits;
    }

    public byte getMaxDigits()
    {
        return maxDigits;
    }

    public void setMaxDigits(byte maxDigits)
    {
        this.maxDigits = maxDigits;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof PlayAndCollectLimitedMatch)) return false;
        if (o == this) return true;
        PlayAndCollectLimitedMatch obj = (PlayAndCollectLimitedMatch)o;
        // Both limits are compared, but applicationId is not.
        return obj.channelId == channelId && obj.messageNumber == messageNumber && obj.promptSet == promptSet &&
                obj.minDigits == minDigits && obj.maxDigits == maxDigits;
    } //end equals method

    @Override
    public int hashCode()
    {
        // Uses the span of the limits rather than each one, so 4..8 and 5..9 hash alike: channel
        // 1, message 2 and limits 4..8 give 1023 + 4 = 1027.
        return (channelId * 31 + messageNumber) * 31 + (maxDigits - minDigits);
    } //end hashCode method

    @Override
    public String toString()
    {
        return new StringBuilder()
            .append("<").append(PlayAndCollectLimitedMatch.class.getSimpleName())
            .append(" (channelId-").append(channelId)
            .append("): [messageNumber:").append(messageNumber).append(", promptSet:").append(promptSet)
            .append("] [minDigits:").append(minDigits).append(", maxDigits:").append(maxDigits)
            .append("]> [Modapi message - ").append(MESSAGE).append("]").toString();
    } //end toString method

    public int getModApiType()
    {
      return MESSAGE;
    }

    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException
    {
      this.channelId = in.readShort();
      this.messageNumber = in.readShort();
      this.promptSet = in.readShort();
      this.applicationId = in.readShort();
      // The two limits are one byte each and come after the four shorts, in the same order
      // writeModApi uses.
      this.minDigits = in.readByte();
      this.maxDigits = in.readByte();
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException
    {
      out.writeShort(channelId);
      out.writeShort(messageNumber);
      out.writeShort(promptSet);
      out.writeShort(applicationId);
      out.writeByte(minDigits);
      out.writeByte(maxDigits);
    }
}
