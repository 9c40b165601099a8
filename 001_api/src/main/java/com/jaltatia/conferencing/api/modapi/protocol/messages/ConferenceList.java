package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;
import java.util.Arrays;

/**
 * This command, Conference List, carries status information about the parties in a
 * conference.
 *
 */
public class ConferenceList extends AbstractCommand {

  public static final short MESSAGE = 0x0006;

  private short conferenceNumber;
  /**
   * There are always 24 slots on the wire. Unused slots hold 0, and a 0xffff entry ends the list
   * when it is read back.
   */
  private final short[] channelNumbers = new short[24];
  private final byte[] confirmationNumber = new byte[13];
  /**
   * Five padding bytes, which equals and hashCode ignore. The whole body is 2 + 24*2 + 13 + 5 = 68
   * bytes.
   */
  private byte[] rfu = new byte[5];

  /**
   * Creates an instance of ConferenceList.
   * The conference number, confirmation number and channel numbers are all filled with zeros.
   */
  public ConferenceList() {
  }

  /**
   * Creates an instance of ConferenceList with the given properties.
   * @param conferenceNumber the conference number id
   * @param confirmationNumber a confirmation number for the conference (e.g., LH719)
   * @param channelNumbers list of channel numbers that are participating in the conference
   */
  public ConferenceList(int conferenceNumber, String confirmationNumber, int... channelNumbers) {
    this();
    setConferenceNumber(conferenceNumber);
    setConfirmationNumber(confirmationNumber);
    setChannelNumbers(channelNumbers);
  }

  /**
   * Sets the conference number.
   * @param conferenceNumber the conference number id
   */
  public void setConferenceNumber(int conferenceNumber) {
    this.conferenceNumber = (short) (conferenceNumber & 0xffff);
  }

  /**
   * Sets the confirmation number.
   * @param confirmationNumber a confirmation number for the conference (e.g., LH719)
   */
  public void setConfirmationNumber(String confirmationNumber) {
    injectString(this.confirmationNumber, confirmationNumber);
  }

  /**
   * Sets the channel list.
   * @param channelNumbers list of channel numbers that are participating in the conference
   */
  public void setChannelNumbers(int... channelNumbers) {
    // A list longer than 24 is rejected before anything is changed, so the previous channels stay
    // in place when this throws.
    if (channelNumbers == null) throw new NullPointerException("channelNumbers");
    if (channelNumbers.length > this.channelNumbers.length)
      throw new IllegalArgumentException("Too many channelNumbers");

    // Set all to 0
    Arrays.fill(this.channelNumbers, (short) 0);

    // Overwrite the 0's with the actual channel IDs
    for (int i = 0; i < channelNumbers.length; i++) {
      // The fill above cleared every slot first, so a shorter list fully replaces a longer one
      // instead of leaving old entries behind.
      this.channelNumbers[i] = (short) (channelNumbers[i] & 0xffff);
    }
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final ConferenceList that = (ConferenceList) o;

    if (conferenceNumber != that.conferenceNumber) return false;
    if (!Arrays.equals(channelNumbers, that.channelNumbers)) return false;
    if (!Arrays.equals(confirmationNumber, that.confirmationNumber)) return false;

    return true;
  }

  public int hashCode() {
    int result = conferenceNumber;
    result = 31 * result + Arrays.hashCode(channelNumbers);
    result = 31 * result + Arrays.hashCode(confirmationNumber);
    return result;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer("ConferenceList")
        .append('[')
        .append("conferenceNumber = ").append(getConferenceNumber())
        .append(", ")
        .append("confirmationNumber = ").append(getConfirmationNumber())
        .append(", ")
        .append("channelNumbers = [");

    boolean first = true;
    // This uses the filtered list, so zero slots and anything after a 0xffff terminator are not
    // printed.
    for (int channelNumber : getChannelNumbers()) {
      if (first) {
        first = false;
      } else {
        buf.append(", ");
      }
      buf.append(channelNumber);
    }

    buf.append("]");
    buf.append(']');
    return buf.toString();
  }

  public int getConferenceNumber() {
    // Unsigned view of the stored short, so 0xffff returns 65535.
    return conferenceNumber & 0xffff;
  }

  public String getConfirmationNumber() {
    return extractString(confirmationNumber);
  }

  public int[] getChannelNumbers() {
    // This is an upper limit, some channelNumbers are "null" values
    final int[] temp = new int[channelNumbers.length];
    int tempIndex = 0;

    for (short channelNumber : channelNumbers) {

      // For example, stored slots [3, 0, 7, 0xffff, 9] yield [3, 7]: the 0 is skipped and the 9 is
      // never reached.
      if (channelNumber == ((short) 0xffff)) {
        // Found the terminator value.  channelNumbers is valid up until here.
        break;
      }

      if (channelNumber == 0) continue;

      temp[tempIndex++] = channelNumber & 0xffff;
    }

    // tempIndex is now the length of the filled out data set,
    // we can use this for our actual array
    final int[] result = new int[tempIndex];
    System.arraycopy(temp, 0, result, 0, result.length);
    return result;
  }

  public int getModApiType() {
    return MESSAGE;
  }

  public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
    // The read order must mirror writeModApi. Each array is filled in place at its fixed length,
    // so the number of bytes consumed never depends on the data.
    conferenceNumber = in.readShort();
    in.readArray(channelNumbers);
    in.readArray(confirmationNumber);
    in.readArray(rfu);
  }

  public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
    out.writeShort(conferenceNumber);
    out.writeArray(channelNumbers);
    out.writeArray(confirmationNumber);
    out.writeArray(rfu);
  }
}
