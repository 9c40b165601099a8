/*
 * Represents the command that plays a recorded line for an operator channel. It holds the operator
 * channel number, the line to play, the seconds to skip, an action code and a 3-byte rfu block.
 * The action is exchanged with callers as a LinePlayActionType but stored as the byte returned by
 * its getCode, and turned back with LinePlayActionType.valueOf. Numeric fields are stored as
 * signed shorts and returned as unsigned ints, and writeModApi and readModApi use one fixed field
 * order.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.api.modapi.protocol.types.LinePlayActionType;

import java.io.IOException;

public class PlayLineInfo extends AbstractCommand
{ //$JSCOVERAGE-IGNORE$
    public static final short MESSAGE =398;
    public static final int REC_FILENAME_LEN =8;

    private short operatorChannelNumber =0;
    private short lineToPlay =0;                   // number of line to play
    private short skipTime =0;                     // seconds to skip

    /**
     * Holds the code of a LinePlayActionType rather than the enum itself, so it can be written as
     * a single byte.
     */
    private byte action =0;

    private byte rfu[] = new byte[3];

    public PlayLineInfo(){}

    public PlayLineInfo(int operatorChannelNumber)
    {
        this.operatorChannelNumber = (short) operatorChannelNumber;
    }

    public PlayLineInfo(int operatorChannelNumber, int lineToPlay, int skipTime, LinePlayActionType action)
    {
        this.operatorChannelNumber = (short) operatorChannelNumber;
        this.lineToPlay = (short) lineToPlay;
        this.skipTime = (short) skipTime;
        // A null action throws a NullPointerException here, as it does in setAction.
        this.action = action.getCode();
    }

    public int getOperatorChannelNumber()
    {
        // Returns the unsigned value, so a stored -25536 comes back as 40000.
        return operatorChannelNumber & 0xFFFF;
    }

    public void setOperatorChannelNumber(int operatorChannelNumber)
    {
        // Keeps only the low 16 bits, so 70000 is stored as 4464.
        this.operatorChannelNumber = (short) operatorChannelNumber;
    }

    public int getLineToPlay()
    {
        return lineToPlay & 0xFFFF;
    }

    public void setLineToPlay(int lineToPlay)
    {
        this.lineToPlay = (short) lineToPlay;
    }

    public int getSkipTime()
    {
        return skipTime & 0xFFFF;
    }

    public void setSkipTime(int skipTime)
    {
        this.skipTime = (short) skipTime;
    }

    public LinePlayActionType getAction()
    {
        return LinePlayActionType.valueOf(action);
    }

    public void setAction(LinePlayActionType action)
    {
        this.action = action.getCode();
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this) return true;
        if(!(o instanceof PlayLineInfo)) return false;

        PlayLineInfo obj = (PlayLineInfo) o;
        // All four fields take part, but the rfu block does not.
        return obj.operatorChannelNumber == this.operatorChannelNumber &&
               obj.lineToPlay == this.lineToPlay &&
               obj.skipTime == this.skipTime &&
               obj.action == this.action;
    }

    @Override
    public int hashCode()
    {
        return (this.operatorChannelNumber + this.lineToPlay) * 31 + (int)skipTime;
    }

    @Override
    public String toString()
    {
        // Prints the signed stored shorts, so a line number of 40000 appears as -25536 here while
        // getLineToPlay returns 40000.
        return new StringBuilder()
                .append("<").append(PlayLineInfo.class.getSimpleName())
                .append(" (operatorChannelNum:").append(this.operatorChannelNumber).append(")")
                .append(" - [Line to play:").append(this.lineToPlay)
                .append("] [skip time:").append(this.skipTime)
                .append("] [Action:").append(LinePlayActionType.valueOf(this.action))
                .append("]> [Modapi message - ").append(MESSAGE).append("]").toString();
    }

    public int getModApiType()
    {
        return MESSAGE;
    }

    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException
    {
        this.operatorChannelNumber = in.readShort();
        this.lineToPlay = in.readShort();
        this.skipTime = in.readShort();
        // The action code comes between skipTime and the rfu block, in the same order writeModApi
        // writes it.
        this.action = in.readByte();
        in.readArray(this.rfu);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException
    {
        out.writeShort(this.operatorChannelNumber);
        out.writeShort(this.lineToPlay);
        out.writeShort(this.skipTime);
        out.writeByte(this.action);
        out.writeArray(this.rfu);
    }
}
