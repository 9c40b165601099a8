package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * This command, Conference Transfer, causes the transferring conference, designated in octets
 * 0-1 to be combined into another conference, designated in octets 2-3.
 * <pre>
 *  0               1               2               3
 *  0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * | Source Conference #           | Destination Conference #      |
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * |                    RFU                                        |
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * </pre>
 *
 */
public class ConferenceTransfer extends AbstractCommand {

  public static final short MESSAGE = 0x010d;

  /**
   * This field is declared first, but on the wire the source number comes in octets 0-1 and the
   * destination in octets 2-3.
   */
  private short destinationConferenceNumber;
  private short sourceConferenceNumber;

  /**
   * Four padding bytes bring the body to 8 bytes. They are not compared by equals.
   */
  private final byte[] rfu = new byte[4];

  /**
   * Creates an uninitialized instance of ConferenceTransfer.
   * This constructor is intended for internal use only.
   */
  public ConferenceTransfer() {
    this.destinationConferenceNumber = 0;
    this.sourceConferenceNumber = 0;
  }

  /**
   * Creates an instance of ConferenceTransfer.
   * @param src the conference to transfer from
   * @param dest the conference to transfer into
   */
  public ConferenceTransfer(int src, int dest) {
    // The casts keep only the low 16 bits. The getters read them back unsigned, so 65535
    // round-trips but 65536 becomes 0.
    this.sourceConferenceNumber = (short) src;
    this.destinationConferenceNumber = (short) dest;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final ConferenceTransfer that = (ConferenceTransfer) o;

    if (destinationConferenceNumber != that.destinationConferenceNumber) return false;
    if (sourceConferenceNumber != that.sourceConferenceNumber) return false;

    return true;
  }

  public int hashCode() {
    int result = sourceConferenceNumber;
    result = 31 * result + destinationConferenceNumber;
    return result;
  }

  public int getModApiType() {
    return MESSAGE;
  }

  public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
    // The read order must match writeModApi and the layout: source first, then destination, then
    // the padding.
    sourceConferenceNumber = in.readShort();
    destinationConferenceNumber = in.readShort();
    in.readArray(rfu);
  }

  public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
    out.writeShort(sourceConferenceNumber);
    out.writeShort(destinationConferenceNumber);
    out.writeArray(rfu);
  }

  public int getDestinationConferenceNumber() {
    // The mask gives an unsigned view, so a stored 0xffff returns 65535 rather than -1.
    return destinationConferenceNumber & 0xffff;
  }

  public int getSourceConferenceNumber() {
    return sourceConferenceNumber & 0xffff;
  }

  public void setDestinationConferenceNumber(int destinationConferenceNumber) {
    this.destinationConferenceNumber = (short) destinationConferenceNumber;
  }

  public void setSourceConferenceNumber(int sourceConferenceNumber) {
    this.sourceConferenceNumber = (short) sourceConferenceNumber;
  }
}
