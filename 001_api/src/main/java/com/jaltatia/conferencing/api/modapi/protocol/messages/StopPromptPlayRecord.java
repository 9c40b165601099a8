package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * Command message 208. It carries only a 16-bit message number followed by 6 reserved bytes, 8
 * bytes in all.
 */
public class StopPromptPlayRecord extends AbstractCommand {

//~ Static fields/initializers --------------------------------------------

   public static final short MESSAGE = (short) 208;

//~ Fields ----------------------------------------------------------------

   private short messageNumber = 0;
   /**
    * These reserved bytes are filled by readModApi and written back unchanged by writeModApi.
    */
   private final byte[] rfu = new byte[6];

//~ Constructors ----------------------------------------------------------

   public StopPromptPlayRecord() {
   }

   public StopPromptPlayRecord(final short messageNumber) {
      this.messageNumber = messageNumber;
   }

//~ Methods ---------------------------------------------------------------

   public short getMessageNumber() {
      // The value is returned signed, unlike the masked numbers in other messages. The wire value
      // 0xFFFF reads as -1.
      return messageNumber;
   }

   public void setMessageNumber(final short messageNumber) {
      this.messageNumber = messageNumber;
   }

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
    *      <code>true</code> and<code>y.equals(z)</code> returns <code>true</code>,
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
    * @param obj the reference object with which to compare.
    * @return <code>true</code> if this object is the same as the obj argument;
    *         <code>false</code> otherwise.
    * @see #hashCode()
    * @see java.util.Hashtable
    */
   public boolean equals(Object obj) {
      // The instanceof test also returns false for null, before the identity check is reached.
      // Subclass instances pass this test.
      if (!(obj instanceof StopPromptPlayRecord)) {
         return false;
      }
      if (obj == this) {
         return true;
      }
      final StopPromptPlayRecord objc = (StopPromptPlayRecord) obj;
      return (objc.messageNumber == this.messageNumber);
   }

   public int hashCode() {
      // The short widens to int, so the hash equals the message number, negative values included.
      return messageNumber;
   }

   public String toString() {
      final StringBuilder sb = new StringBuilder();
      sb.append("<StopPromptPlayRecord (messageNumber:");
      sb.append(messageNumber);
      sb.append(")> [Modapi message - ");
      sb.append(MESSAGE);
      sb.append("]");
      return sb.toString();
   }

   public int getModApiType() {
      return MESSAGE;
   }

   public void readModApi(final ModApiInput in, final ProtocolVersion version)
         throws IOException {
      // The read order must match writeModApi.
      messageNumber = in.readShort();
      in.readArray(rfu);
   }

   public void writeModApi(final ModApiOutput out, final ProtocolVersion version)
         throws IOException {
      out.writeShort(messageNumber);
      out.writeArray(rfu);
   }
}
