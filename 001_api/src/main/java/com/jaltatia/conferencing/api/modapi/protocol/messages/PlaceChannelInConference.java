/*
 * Represents one command message that places a channel into a conference. It carries a channel
 * number, a conference number, a 17-byte userCode buffer, a knock byte and an 18-byte rfu block.
 * The constructors and setters fill the fields, writeModApi emits them in a fixed order, and
 * readModApi fills them back in that same order. Channel and conference numbers are kept as signed
 * shorts but exposed as unsigned ints through the getters.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

public class PlaceChannelInConference extends AbstractCommand
{ //$JSCOVERAGE-IGNORE$
  public static final short MESSAGE = 46;

  private static int rfu_length = 18;

  private short channelNumber = 0;
  private short conferenceNumber = 0;
  /**
   * Fixed-size buffer: setUserCode writes text into this same array, so its length, and its share
   * of the written layout, never changes.
   */
  private byte[] userCode = new byte[17];
  /**
   * Only readModApi sets knock, so messages built in code carry 0.
   */
  private int knock = 0;
  private byte[] rfu = new byte[rfu_length];

  public PlaceChannelInConference()
  {
  }

  public PlaceChannelInConference(int channelNumber, int conferenceNumber)
  {
    this(channelNumber, conferenceNumber, "");
  }

  public PlaceChannelInConference(int channelNumber, int conferenceNumber, String userCode)
  {
    setChannelNumber(channelNumber);
    setConferenceNumber(conferenceNumber);
    setUserCode(userCode);
  } //end constructor

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PlaceChannelInConference that = (PlaceChannelInConference)o;

    // Only channel and conference numbers are compared, so two commands that differ just in
    // userCode or knock are equal.
    if (channelNumber != that.channelNumber) return false;
    if (conferenceNumber != that.conferenceNumber) return false;

    return true;
  } //end equals method

  @Override
  public int hashCode()
  {
    int result;
    // Uses the signed stored values: channel 3 and conference 5 give 15, then 465 after the
    // multiply below.
    result = (int)channelNumber * (int)conferenceNumber;
    result = 31 * result ;
    return result;
  } //end hashCode method

   @Override
  public String toString()
  {
    StringBuffer buf = new StringBuffer(PlaceChannelInConference.class.getSimpleName());
    buf.append('[');
    buf.append("channelNumber = ");
    buf.append(this.channelNumber);
    buf.append(", conferenceNumber = ");
    buf.append(this.conferenceNumber);
    buf.append(", userCode = ");
    buf.append(extractString(userCode));
    buf.append(", knock = ");
    buf.append(this.knock);
    buf.append(']');
    return buf.toString();
  }

  public int getModApiType()
  {
    return MESSAGE;
  }

  public void readModApi(ModApiInput  in, ProtocolVersion version) throws IOException
  {
    // Fields are read by position alone, so this order must match writeModApi exactly.
    channelNumber = in.readShort();
    conferenceNumber = in.readShort();
    in.readArray(userCode);
    knock = in.readByte();
    in.readArray(rfu);
  }

  public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException
  {
    out.writeShort(channelNumber);
    out.writeShort(conferenceNumber);
    out.writeArray(userCode);
    out.writeByte(knock);
    out.writeArray(rfu);
  }

  public int getChannelNumber()
  {
    // The mask undoes sign extension, so a stored -1 is returned as 65535.
    return channelNumber & 0xFFFF;
  }

  public int getConferenceNumber()
  {
    return conferenceNumber & 0xFFFF;
  }

  public String getUserCode()
  {
    return extractString(userCode);
  }

  public void setChannelNumber(int channelNumber)
  {
    // Keeps the low 16 bits, so 70000 becomes 4464 and 65535 is stored as -1.
    this.channelNumber = (short) (channelNumber & 0xFFFF);
  }

  public void setConferenceNumber(int conferenceNumber)
  {
    this.conferenceNumber = (short) (conferenceNumber & 0xFFFF);
  }

  public void setUserCode(String userCode)
  {
    injectString(this.userCode, userCode);

  }
}
