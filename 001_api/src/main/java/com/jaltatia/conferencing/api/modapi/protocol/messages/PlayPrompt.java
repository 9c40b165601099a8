package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * Command to play a voice prompt, identified by its prompt set and prompt number.
 */
 public class PlayPrompt extends AbstractCommand
 { //$JSCOVERAGE-IGNORE$
    public static final short MESSAGE = 205;

    //
    // Parameters.
    //
    private short messageSet = 0; // #xxx where xxx is the prompt set number
    private short messageNumber = 0; // #xxx where xxx is the prompt number
    /**
     * Four reserved bytes sent after the two shorts.
     */
    private final byte[] rfu = new byte[4];

    public PlayPrompt() { }

    /**
     * Set first, number second.
     */
    public PlayPrompt(short messageSet, short messageNumber)
    {
        this.messageSet = messageSet;
        this.messageNumber = messageNumber;
    }

    public short getMessageSet()
    {
        return messageSet;
    }

    public void setMessageSet(short messageSet)
    {
        this.messageSet = messageSet;
    }

    public short getMessageNumber()
    {
        return messageNumber;
    }

    public void setMessageNumber(short messageNumber)
    {
        this.messageNumber = messageNumber;
    }

    @Override
    public boolean equals(Object o)
    {
        // Both messageSet and messageNumber are compared, so the same number in different prompt
        // sets is not equal; hashCode uses messageNumber only.
        if (!(o instanceof PlayPrompt)) return false;
        if (o == this) return true;
        PlayPrompt obj = (PlayPrompt)o;
        return obj.messageNumber == messageNumber && obj.messageSet == messageSet;
    } //end equals method

    @Override
    public int hashCode()
    {
        return (int)messageNumber;
    } //end hashCode method

    @Override
    public String toString()
    {
        return new StringBuilder()
            .append("<").append(PlayPrompt.class.getSimpleName())
            .append(" (messageSet:").append(messageSet).append(",messageNumber:").append(messageNumber).append(")")
            .append("> [Modapi message - ").append(MESSAGE).append("]").toString();
    } //end toString method

    public int getModApiType()
    {
      return MESSAGE;
    }

    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException
    {
      // Number comes before set on the wire, the reverse of the constructor's argument order;
      // writeModApi must match.
      this.messageNumber = in.readShort();
      this.messageSet = in.readShort();
      in.readArray(rfu);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException
    {
      out.writeShort(messageNumber);
      out.writeShort(messageSet);
      out.writeArray(rfu);
    }
 }
