/*
 * Describes a request that has no body: its whole content is message type 22. Reading and writing
 * move no bytes, and the 502 subclass reuses this class and changes only the type.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * Request the list of on-bridge recordings.
 * The message carries no data fields.
 *
 * <p>
 * <table border="1">
 * <tr><th>Type</th></tr>
 * <tr><td>22</td></tr>
 * </table>
 * </p>
 */
public class GetOnBridgeRecordingsList extends AbstractCommand {
    public final static short MESSAGE = 22;


    /**
     * Equality is identity only, so two separate requests never compare equal.
     */
    public boolean equals(Object o) {
        return o instanceof GetOnBridgeRecordingsList && o == this;
    }


    /**
     * One hash for the whole class stays consistent with identity equality.
     */
    public int hashCode() {
        return getClass().hashCode();
    }


    public String toString() {
        return "<GetOnBridgeRecordingsList> [Modapi message - " + getModApiType() + "]";
    }


    public int getModApiType() {
        return MESSAGE;
    }


    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
    }


    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
    }

}
