/*
 * Same recordings list with its own message type, and MODAPI_MAX_FILENAME_502 as the name width
 * for every record it creates.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

public class OnBridgeRecordingsList502
    extends OnBridgeRecordingsList
{
    public static final short MESSAGE = 0x59;

    @Override
    protected int getMaxFilenameLen()
    {
        return Constants.MODAPI_MAX_FILENAME_502;
    }

    @Override
    public int getModApiType()
    {
        return (MESSAGE);
    }
}
