/*
 * Command that switches nighttime mode on or off, sent as a 16-bit mode word followed by 14
 * reserved bytes. setNighttime stores 1 or 0, and isNighttime reports any nonzero mode as on.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

public class NighttimeState extends AbstractCommand {

    final static public short MESSAGE = 367;

    private short mode;
    private final byte[] rfu = new byte[14];

    public NighttimeState() {
    }

    public NighttimeState(boolean nighttime) {
        setNighttime(nighttime);
    }

    public void setNighttime(boolean nighttime) {
        this.mode = (short) (nighttime ? 1 : 0);
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        NighttimeState that = (NighttimeState) o;

        // Compares the raw mode, so a decoded mode of 2 and a mode set to true both report
        // nighttime yet are not equal.
        if (mode != that.mode)
            return false;
        return true;
    }

    public int hashCode() {
        return (int) mode;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("NighttimeState");
        buf.append('[');
        // Any nonzero mode prints as on, matching isNighttime.
        buf.append(mode==0 ? "off" : "on");
        buf.append(']');
        return buf.toString();
    }

    public int getModApiType() {
        return MESSAGE;
    }

    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        mode = in.readShort();
        in.readArray(rfu);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(mode);
        out.writeArray(rfu);
    }

    public boolean isNighttime() {
        return mode != 0;
    }
}
