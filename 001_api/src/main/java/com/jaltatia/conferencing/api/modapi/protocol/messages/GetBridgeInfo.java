/*
 * Bridge-info request, message type 71, carrying a username and a password. Each travels as a
 * 9-wide zero-terminated fixed field and is followed by 40 reserved bytes. The password is a char
 * array that is cloned on every way in and out, so callers never share the stored array. toString
 * masks the password.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;
import java.util.Arrays;

public class GetBridgeInfo extends AbstractCommand {

    public static final short MESSAGE = 71;

    private String username = "";
    private char[] password = new char[0];
    private byte[] rfu2 = new byte[40];

    public GetBridgeInfo() {
    }

    public GetBridgeInfo(String username, char[] password) {
        this.username = username;
        // The password must not be null, because clone is called on it; the same holds for
        // setPassword.
        this.password = password.clone();
    }

    public char[] getPassword() {
        // Returns a copy, so changing the result leaves the stored password as it is.
        return password.clone();
    }

    public void setPassword(char[] password) {
        this.password = password.clone();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact-class check means an instance of a subclass never equals a GetBridgeInfo.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        GetBridgeInfo getBridgeInfo = (GetBridgeInfo) o;

        if (!Arrays.equals(password, getBridgeInfo.password)) {
            return false;
        }
        // The username must not be null here or in hashCode, since both call methods on it
        // directly.
        return username.equals(getBridgeInfo.username);
    }

    @Override
    public int hashCode() {
        int result = username.hashCode();
        // Combines the same two fields that equals compares, so equal objects always get equal
        // hashes.
        result = 31 * result + Arrays.hashCode(password);
        return result;
    }

    @Override
    public int getModApiType() {
        return MESSAGE;
    }

    @Override
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        // Reads the two fields in the same order and widths that writeModApi writes them, then the
        // reserved bytes.
        username = in.readFixedStringZ(9);
        password = in.readFixedStringZChar(9);

        in.readArray(rfu2);
    }

    @Override
    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeFixedStringZ(9, username);
        out.writeFixedStringZChar(9, password);
        out.writeArray(rfu2);
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer("GetBridgeInfo");
        buf.append("[username = ");
        buf.append('\'');
        buf.append(username);
        buf.append('\'');
        // The password is replaced by a fixed mask, so its length does not show in logs.
        buf.append(", password = ******]");
        return buf.toString();
    }
}
