package com.jaltatia.conferencing.api.modapi.protocol.messages;

/**
 * Request the list of on-bridge recording files.
 * Same as {@link GetOnBridgeRecordingsList}, but sent with a different message type.
 *
 * <p>
 * <table border="1">
 * <tr><th>Type</th></tr>
 * <tr><td>88</td></tr>
 * </table>
 * </p>
 */
public class GetOnBridgeRecordingsList502 extends GetOnBridgeRecordingsList {
    public static final short MESSAGE = 88;


    /**
     * Only the type code differs. The empty body and identity equality are inherited.
     */
    public int getModApiType() {
        return MESSAGE;
    }
}
