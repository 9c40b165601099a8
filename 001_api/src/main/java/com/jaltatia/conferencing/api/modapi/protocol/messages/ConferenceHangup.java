package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * This command, Conference Hangup, hangs up a channel or a conference.
 * <pre>
 *  0               1               2               3
 *  0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * | Channel #                     | Conference #                  |
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * |                       Code to Send to Switch                  |
 * |                       (16 chars + NULL)                       |
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * |  RFU (3 octets)               |
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * </pre>
 *
 */
public class ConferenceHangup extends AbstractCommand {

  /**
   * Type code returned by getModApiType; it tells the receiver to decode the body as a Conference
   * Hangup.
   */
  public static final short MESSAGE = 0x0005;

  private short channelNumber;
  private short conferenceNumber;
  /**
   * The no-arg constructor and setCode keep this non-null, because equals and hashCode call
   * methods on it.
   */
  private String code = "";

  /**
   * Three padding bytes that are always written as zero; they take no part in equals or hashCode.
   */
  private final byte[] rfu = new byte[3];

  /**
   * Creates an uninitialized instance of ConferenceHangup.
   * This constructor is intended for internal use only.
   */
  public ConferenceHangup() {
    this.channelNumber = 0;
    this.conferenceNumber = 0;
    this.code = "";
  }

  /**
   * Creates an instance of ConferenceHangup with the given hangup code.
   * @param code the hangup code
   */
  public ConferenceHangup(String code) {
    this.code = code;
  }

  /**
   * Creates an instance of ConferenceHangup with the channel or conference number.
   * @param conference if <code>true</code> then the conference number is set, otherwise it is
   * considered a channel ID
   * @param id either the conference ID or channel number depending on the first argument
   */
  public ConferenceHangup(boolean conference, int id) {
    // Only one of the two numbers is set and the other stays 0. The cast keeps the low 16 bits, so
    // an id of 70000 is stored as 4464.
    this.channelNumber = (short) (conference ? 0 : id);
    this.conferenceNumber = (short) (conference ? id : 0);
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final ConferenceHangup that = (ConferenceHangup) o;
    if (channelNumber != that.channelNumber) return false;
    if (conferenceNumber != that.conferenceNumber) return false;
    if (!code.equals(that.code)) return false;
    return true;
  }

  public int hashCode() {
    int result = channelNumber;
    result = 31 * result + conferenceNumber;
    result = 31 * result + code.hashCode();
    return result;
  }

  public int getModApiType() {
    return MESSAGE;
  }

  public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
    channelNumber = in.readShort();
    conferenceNumber = in.readShort();
    // The body is 2 + 2 + 17 + 3 = 24 bytes. The 17-byte field holds up to 16 characters plus a
    // terminating NUL. Fields must be read in the order writeModApi writes them.
    setCode(in.readFixedStringZ(17));
    in.readArray(rfu);
  }

  public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
    out.writeShort(channelNumber);
    out.writeShort(conferenceNumber);
    out.writeFixedStringZ(17, code);
    out.writeArray(rfu);
  }

  public int getChannelNumber() {
    // The mask reads the stored short as unsigned, so a wire value of 0xffff returns 65535 rather
    // than -1.
    return channelNumber & 0xffff;
  }

  public void setChannelNumber(int channelNumber) {
    // Only the low 16 bits are kept, so values above 65535 wrap.
    this.channelNumber = (short) channelNumber;
  }

  public int getConferenceNumber() {
    return conferenceNumber & 0xffff;
  }

  public void setConferenceNumber(int conferenceNumber) {
    this.conferenceNumber = (short) conferenceNumber;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code != null ? code : "";
  }
}
