/*
 * Command that changes a prompt, identified by a 16-bit message number, and carries a new name in
 * a fixed 71-byte field followed by 7 reserved bytes. The name passes to and from its byte field
 * through the inherited injectString and extractString, while the wire methods copy the raw
 * arrays.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

public class ModifyPrompt extends AbstractCommand {

    final static public short MESSAGE = 207;

    private short messageNumber = 0;
    /**
     * Final arrays keep their lengths fixed, so readModApi always consumes exactly 71 and then 7
     * bytes after the number.
     */
    private final byte[] messageName = new byte[71];
    private final byte[] rfu = new byte[7];

    public ModifyPrompt() { }

    public ModifyPrompt(short messageNumber, String messageName) {

        this.setMessageNumber(messageNumber);
        this.setMessageName(messageName);
    }

    public String getMessageName() {
        return extractString(messageName);
    }

    public void setMessageName(String messageName) {
        injectString(this.messageName, messageName);
    }

    public short getMessageNumber() {
        return messageNumber;
    }

    public void setMessageNumber(short messageNumber) {
        this.messageNumber = messageNumber;
    }

    // ===================== Required methods ====================

    public boolean equals(Object o) {
        // Uses instanceof rather than a class check, and compares the decoded name rather than the
        // raw buffer.
        if (!(o instanceof ModifyPrompt)) return false;
        if (o == this) return true;

        ModifyPrompt obj = (ModifyPrompt)o;
        return (obj.messageNumber == this.messageNumber &&
                obj.getMessageName().equals(this.getMessageName()));
    }

    public int hashCode() {
        // The name hash multiplies the result, so any prompt with message number 0 hashes to 0
        // whatever its name.
        int result = (int) messageNumber;
        result = 31 * result;
        result *= getMessageName().hashCode();
        return result;
    }

    public String toString() {
        return "<ModifyPrompt (messageNumber:" + messageNumber + ", messageName:" +
                getMessageName() + ")> [Modapi message - " + MESSAGE + "]";
    }

    public int getModApiType() {
        return MESSAGE;
    }

    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        messageNumber = in.readShort();
        in.readArray(messageName);
        in.readArray(rfu);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(messageNumber);
        out.writeArray(messageName);
        out.writeArray(rfu);
    }

}
