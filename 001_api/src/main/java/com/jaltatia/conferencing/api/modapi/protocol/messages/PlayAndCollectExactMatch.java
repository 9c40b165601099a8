/*
 * Represents the play-and-collect command whose collected digits are compared for an exact match
 * with a stored DTMF string. Four shorts (channel, message number, prompt set, application id) are
 * followed by a 41-byte digit buffer and a 1-byte rfu block. readModApi and writeModApi walk that
 * layout in the same order. The digit string passes through injectString and extractString to and
 * from the fixed buffer, and applicationId is set only by readModApi.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;
import java.util.Arrays;

/**
 * This command is used to play a message of a prompt set on a channel
 * and then collect DTMF digits, which are compared to the DTMF string to match
 * (using exact match).
 */
public class PlayAndCollectExactMatch extends AbstractCommand
{ //$JSCOVERAGE-IGNORE$
    public static final short MESSAGE = 79;

    /**
     * This is the digit capacity, and the buffer below gets one extra byte for the terminating
     * null, 41 in all.
     */
    private static final int MAX_DTMF_LEN = 40;

    //
    // Parameters.
    //
    private short channelId = 0; // Enums.ChannelNum
    private short messageNumber = 0; // #xxx where xxx is the prompt number
    private short promptSet = 0; // #xxx where xxx is the prompt set number
    private short applicationId =0;
    /**
     * Final and fixed in size, so setDtmfToMatch overwrites its contents rather than replacing it.
     */
    private final byte[] dtmfToMatch = new byte[MAX_DTMF_LEN+1]; // MAX_DTMF_LEN DTMF digits + null character

    private final byte[] rfu = new byte[1];

    public PlayAndCollectExactMatch() { }

    public PlayAndCollectExactMatch(short channelId)
    {
        this.channelId = channelId;
    }

    /**
     * Takes the digits as a String and stores them into the existing buffer.
     */
    public PlayAndCollectExactMatch(short channelId, short messageNumber, short promptSet, String dtmfToMatch)
    {
        this.channelId = channelId;
        this.messageNumber = messageNumber;
        this.promptSet = promptSet;
        injectString(this.dtmfToMatch, dtmfToMatch);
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

    public String getDtmfToMatch()
    {
        return extractString(dtmfToMatch);
    }

    public void setDtmfToMatch(String dtmfToMatch)
    {
        injectString(this.dtmfToMatch, dtmfToMatch);
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof PlayAndCollectExactMatch)) return false;
        if (o == this) return true;
        PlayAndCollectExactMatch obj = (PlayAndCollectExactMatch)o;
        // Digits are compared byte by byte over the whole buffer, and applicationId takes no part.
        return obj.channelId == channelId && obj.messageNumber == messageNumber && obj.promptSet == promptSet &&
                Arrays.equals(obj.dtmfToMatch,dtmfToMatch);
    } //end equals method

    @Override
    public int hashCode()
    {
        // promptSet is left out: channel 1 and message 2 give 1023 before the buffer's content
        // hash is added.
        return (channelId * 31 + messageNumber) * 31 +
               Arrays.hashCode(dtmfToMatch);
    } //end hashCode method

    @Override
    public String toString()
    {

        return new StringBuilder()
            .append("<").append(PlayAndCollectExactMatch.class.getSimpleName())
            .append(" (channelId-").append(channelId)
            .append("): [messageNumber:").append(messageNumber).append(", promptSet:").append(promptSet)
            .append("]")
            .append(" [dtmfToMatch:\"").append(extractString(dtmfToMatch))
            .append("\"]> [Modapi message - ").append(MESSAGE).append("]").toString();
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
      // The whole digit buffer and the rfu byte follow the four shorts, mirroring writeModApi.
      in.readArray(dtmfToMatch);
      in.readArray(rfu);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException
    {
      out.writeShort(channelId);
      out.writeShort(messageNumber);
      out.writeShort(promptSet);
      out.writeShort(applicationId);
      out.writeArray(dtmfToMatch);
      out.writeArray(rfu);
    }

}
