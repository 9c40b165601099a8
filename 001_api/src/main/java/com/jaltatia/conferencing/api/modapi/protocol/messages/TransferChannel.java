package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * Command message 44. It carries a 16-bit channel, three fixed-width text fields (41, 17 and 17
 * bytes) and 15 reserved bytes, 92 bytes in all.
 */
public class TransferChannel extends AbstractCommand {

//~ Static fields/initializers --------------------------------------------

   public static final short MESSAGE = (short) 44;
   private static final int RFU = 15;

//~ Fields ----------------------------------------------------------------

   private int channelNumber = 0x00;
   /**
    * These array sizes are the wire field widths. Changing one shifts every later field in the
    * message.
    */
   private byte[] phoneNumber = new byte[41];
   private byte[] userPasscode = new byte[17];
   private byte[] pinCode = new byte[17];
   /**
    * The reserved bytes are filled by readModApi and sent back unchanged by writeModApi.
    */
   private byte[] rfu = new byte[RFU];

//~ Methods ---------------------------------------------------------------

   /**
    * Indicates whether some other object is "equal to" this one.
    *
    * The equals method implements an equivalence relation:
    * <ul>
    * <li> It is <i>reflexive</i>: for any reference value <code>x</code>,
    *      <code>x.equals(x)</code> should return <code>true</code>.
    * <li> It is <i>symmetric</i>: for any reference values <code>x</code> and
    *      <code>y</code>, <code>x.equals(y)</code> should return <code>true</code>
    *      if and only if <code>y.equals(x)</code> returns <code>true</code>.
    * <li> It is <i>transitive</i>: for any reference values <code>x</code>,
    *      <code>y</code>, and <code>z</code>, if <code>x.equals(y)</code> returns
    *      <code>true</code> and <code>y.equals(z)</code> returns <code>true</code>,
    *      then <code>x.equals(z)</code> should return <code>true</code>.
    * <li> It is <i>consistent</i>: for any reference values <code>x</code> and
    *      <code>y</code>, multiple invocations of <tt>x.equals(y)</tt>
    *      consistently return <code>true</code> or consistently return
    *      <code>false</code>, provided no information used in <code>equals</code>
    *      comparisons on the objects is modified.
    * <li> For any reference value <code>x</code>, <code>x.equals(null)</code>
    *      should return <code>false</code>.
    * </ul>
    *
    * @param o the reference object with which to compare.
    * @return <code>true</code> if this object is the same as the obj argument;
    *         <code>false</code> otherwise.
    * @see #hashCode()
    * @see java.util.Hashtable
    */
   public boolean equals(final Object o) {
      if (this == o) return true;
      // Comparing classes, not instanceof, means a subclass instance is never equal to a
      // TransferChannel.
      if (o == null || (getClass() != o.getClass())) return false;
      final TransferChannel that = (TransferChannel) o;
      if (channelNumber != that.channelNumber) return false;
      // The text fields are compared as extracted strings, not as raw arrays. The reserved bytes
      // take no part in equality.
      if (!extractString(phoneNumber).equals(extractString(that.phoneNumber))) return false;
      if (!extractString(userPasscode).equals(extractString(that.userPasscode))) return false;
      if (!extractString(pinCode).equals(extractString(that.pinCode))) return false;
      return true;
   }

   /**
    * Returns a hash code value for the object. This method is supported for the benefit of
    * hashtables such as those provided by <code>java.util.Hashtable</code>.
    *
    * The general contract of <code>hashCode</code> is:
    * <ul>
    * <li> Whenever it is invoked on the same object more than once during an execution of a Java
    * application, the <tt>hashCode</tt> method must consistently return the same integer,
    * provided no information used in <tt>equals</tt> comparisons on the object is modified. This
    * integer need not remain consistent from one execution of an application to another execution
    * of the same application.
    * <li> If two objects are equal according to the <tt>equals(Object)</tt> method, then calling
    * the <code>hashCode</code> method on each of the two objects must produce the same integer
    * result.
    * <li> It is <em>not</em> required that if two objects are unequal according to the
    * {@link Object#equals(Object)}method, then calling the <tt>hashCode</tt> method on each of the
    * two objects must produce distinct integer results. However, the programmer should be aware
    * that producing distinct integer results for unequal objects may improve the performance of
    * hashtables.
    * </ul>
    *
    * @return a hash code value for this object.
    * @see java.lang.Object#equals(java.lang.Object)
    * @see java.util.Hashtable
    */
   public int hashCode() {
      int result;
      // The hash uses only the channel and the passcode text, both of which equals compares, so
      // equal objects hash alike. For channel 2 the result is 62 times the passcode's string hash.
      // Channel 0 always gives 0.
      result = channelNumber;
      result = 31 * result;
      result *= extractString(userPasscode).hashCode();
      return result;
   }

   /**
    * Returns a string representation of the contents the TransferChannel object.
    *
    * @return a common representation for debugging
    */
   public String toString() {
      StringBuffer buf = new StringBuffer("TransferChannel");
      buf.append('[');
      buf.append("Channel Number = ");
      buf.append(channelNumber);
      buf.append(", ");
      buf.append("phoneNumber = ");
      buf.append(extractString(phoneNumber));
      buf.append(']');
      buf.append(", ");
      buf.append("userPasscode = ");
      buf.append("****");
      buf.append(']');
      buf.append(", ");
      buf.append("pinCode = ");
      buf.append(extractString(pinCode));
      buf.append(']');
      return buf.toString();
   }

   public int getChannelNumber() {
      return channelNumber;
   }

   public void setChannelNumber(int channelNumber) {
      this.channelNumber = channelNumber;
   }

   public String getPhoneNumber() {
      return extractString(phoneNumber);
   }

   public void setPhoneNumber(String phoneNumber) {
      // injectString writes into the existing 41-byte array. The array is never replaced, so the
      // field width on the wire stays fixed.
      injectString(this.phoneNumber, phoneNumber);
   }

   public String getUserPasscode() {
      return extractString(userPasscode);
   }

   public void setUserPasscode(String userPasscode) {
      injectString(this.userPasscode, userPasscode);
   }

   public String getPinCode() {
      return extractString(pinCode);
   }

   public void setPinCode(String pinCode) {
      injectString(this.pinCode, pinCode);
   }

   public int getModApiType() {
      return MESSAGE;
   }

   /**
    * The read order must match writeModApi. The channel comes in as a signed 16-bit value.
    */
   public void readModApi(final ModApiInput in, final ProtocolVersion version) throws IOException {
      channelNumber = in.readShort();
      in.readArray(phoneNumber);
      in.readArray(userPasscode);
      in.readArray(pinCode);
      in.readArray(rfu);
   }

   public void writeModApi(final ModApiOutput out, final ProtocolVersion version) throws IOException {
      out.writeShort(channelNumber);
      out.writeArray(phoneNumber);
      out.writeArray(userPasscode);
      out.writeArray(pinCode);
      out.writeArray(rfu);
   }
}
