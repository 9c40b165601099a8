/*
 * Extends the place-in-conference command with a 17-byte unique participant identifier buffer, a
 * 17-byte secret PIN buffer and a further 54-byte rfu block, and reports its own message type.
 * Reading and writing first run the parent's layout, including the parent's own 18-byte rfu, and
 * then append the three new blocks. The parent's field order is therefore a prefix of this
 * message. equals and hashCode extend the parent's versions with the two new buffers.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;
import java.util.Arrays;

public class PlaceChannelInConference52 extends PlaceChannelInConference
{   //$JSCOVERAGE-IGNORE$
    public static final short MESSAGE = 91;

    private static int rfu_length = 54;

    private byte[] uniqueParticipantIdentifier = new byte[17];
    /**
     * Returns the live buffer, not a copy, so changes made by the caller alter what writeModApi
     * sends.
     */
    public byte[] getUniqueParticipantIdentifier()
    {
        return this.uniqueParticipantIdentifier;
    }
    public void setUniqueParticipantIdentifier(String uniqueParticipantIdentifier)
    {
        injectString(this.uniqueParticipantIdentifier, uniqueParticipantIdentifier);
    }

    private byte[] secretPIN = new byte[17];
    public byte[] getSecretPIN()
    {
        return this.secretPIN;
    }
    public void setSecretPIN(String secretPIN)
    {
      injectString(this.secretPIN, secretPIN);
    }


    /**
     * This is a separate field from the parent's private rfu, and both are read and written, the
     * parent's one first.
     */
    private byte[] rfu = new byte[rfu_length];

    public PlaceChannelInConference52() {
    }

    public PlaceChannelInConference52(int channelNumber, int conferenceNumber, String userCode)
    {
      super(channelNumber, conferenceNumber, userCode);
    } //end constructor

    public PlaceChannelInConference52(int channelNumber, int conferenceNumber, String userCode, String uniqueParticipantIdentifier)
       {
      super(channelNumber, conferenceNumber, userCode);

      setUniqueParticipantIdentifier(uniqueParticipantIdentifier);
    } //end constructor

    public PlaceChannelInConference52(int channelNumber, int conferenceNumber, String userCode, String uniqueParticipantIdentifier, String secretPIN)
       {
      super(channelNumber, conferenceNumber, userCode);

      setUniqueParticipantIdentifier(uniqueParticipantIdentifier);

      setSecretPIN(secretPIN);
    } //end constructor

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // The parent check covers channel and conference numbers, so userCode and knock still take no
    // part.
    if(!super.equals(o)) return false;

    PlaceChannelInConference52 that = (PlaceChannelInConference52)o;

    if (!Arrays.equals(that.uniqueParticipantIdentifier, this.uniqueParticipantIdentifier)) return false;
    if (!Arrays.equals(that.secretPIN, this.secretPIN)) return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    // Adds the content hashes of both buffers to the parent's hash, so objects that equals accepts
    // still get the same hash.
    result += Arrays.hashCode(uniqueParticipantIdentifier);
    result += Arrays.hashCode(secretPIN);
    return result;
  }

  @Override
  public String toString()
  {
    StringBuffer buf = new StringBuffer(super.toString() + "-->" + PlaceChannelInConference52.class.getSimpleName());
    buf.append('[');
    buf.append("uniqueParticipantIdentifier = ");
    buf.append(extractString(uniqueParticipantIdentifier));
    buf.append(", secretPIN = ");
    // The PIN is never printed: a fixed mask stands in for it.
    buf.append("****");
    buf.append(']');
    return buf.toString();
  }

  @Override
  public int getModApiType()
  {
    return MESSAGE;
  }

    @Override
  public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException
  {
    // The parent's fields, ending with its 18-byte rfu, come first, and the new blocks follow in
    // the same order writeModApi uses.
    super.readModApi(in, version);
    in.readArray(uniqueParticipantIdentifier);
    in.readArray(secretPIN);
    in.readArray(rfu);
  }

  @Override
  public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException
  {
    super.writeModApi(out, version);
    out.writeArray(uniqueParticipantIdentifier);
    out.writeArray(secretPIN);
    out.writeArray(rfu);
  }

}
