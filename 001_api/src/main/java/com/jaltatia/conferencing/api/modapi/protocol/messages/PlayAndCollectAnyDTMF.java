/*
 * Represents the command that plays one prompt of a prompt set on a channel and then collects DTMF
 * digits. It holds channel, message number, prompt set and application id as four shorts.
 * readModApi and writeModApi move these four values in one fixed order, and getModApiType reports
 * the message type code. applicationId has no setter, so it gets a value other than 0 only through
 * readModApi.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * This command is used to play a message of a prompt set on a channel
 * and then collect DTMF digits with no verification.
 */
public class PlayAndCollectAnyDTMF extends AbstractCommand
{ //$JSCOVERAGE-IGNORE$
    public static final short MESSAGE = 82;

    //
    // Parameters.
    //
    private short channelId = 0; // Enums.ChannelNum
    private short messageNumber = 0; // #xxx where xxx is the prompt number
    private short promptSet = 0; // #xxx where xxx is the prompt set number
    private short applicationId = 0;

    /**
     * Creates an empty instance for readModApi to fill; all fields start at 0.
     */
    public PlayAndCollectAnyDTMF() { }

    public PlayAndCollectAnyDTMF(short channelId)
    {
        this.channelId = channelId;
    }

    public PlayAndCollectAnyDTMF(short channelId, short messageNumber, short promptSet)
    {
        this.channelId = channelId;
        this.messageNumber = messageNumber;
        this.promptSet = promptSet;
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

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof PlayAndCollectAnyDTMF)) return false;
        if (o == this) return true;
        PlayAndCollectAnyDTMF obj = (PlayAndCollectAnyDTMF)o;
        // applicationId is not compared, so a decoded command and one built in code with the same
        // three values are equal.
        return obj.channelId == channelId && obj.messageNumber == messageNumber && obj.promptSet == promptSet;
    } //end equals method

    @Override
    public int hashCode()
    {
        // promptSet is left out of the hash, which equals allows because equal objects share
        // channel and message: channel 2 and message 7 give 69.
        return ((int)channelId *31) + (int)messageNumber;
    } //end hashCode method

    @Override
    public String toString()
    {
        return new StringBuilder()
            .append("<").append(PlayAndCollectAnyDTMF.class.getSimpleName())
            .append(" (channelId-").append(channelId)
            .append("): [messageNumber:").append(messageNumber).append(", promptSet:").append(promptSet)
            .append("]")
            .append("> [Modapi message - ").append(MESSAGE).append("]").toString();
    } //end toString method

    public int getModApiType()
    {
      return MESSAGE;
    }

    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException
    {
      // Read order matches writeModApi field for field, and changing one without the other shifts
      // every later value.
      this.channelId = in.readShort();
      this.messageNumber = in.readShort();
      this.promptSet = in.readShort();
      this.applicationId = in.readShort();
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException
    {
      out.writeShort(channelId);
      out.writeShort(messageNumber);
      out.writeShort(promptSet);
      out.writeShort(applicationId);
    }
}
