/*
 * Carries one chunk of text with a file path over ModApi: a 16-bit text length, a flag byte, a
 * 509-byte path field and a 512-byte buffer. The setters cut input that would leave no room for a
 * terminating byte and log a warning with the original length and the number of characters
 * dropped. initialMsg travels inverted: true is written as 0, and a 0 byte reads back as true.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.io.IOException;
import java.util.Arrays;

public class OnBridgeTextFile
    extends AbstractCommand
{
    private static final Logger LOGGER = Logger.getLogger(OnBridgeTextFile.class);
    public static final short MESSAGE = 0x118;

    private static final int OPAPI_MAX_FILE_BUFFER = 512;

    private boolean initialMsg = true;

    /**
     * Path field width; setFilePath keeps at most 508 characters so one byte stays free for the
     * terminator.
     */
    final int maxFilePathLen = 509;
    private final byte[] filePath = new byte[maxFilePathLen];

    final int maxFileBufferLen = OPAPI_MAX_FILE_BUFFER;
    private final byte[] fileBuffer = new byte[maxFileBufferLen];

    /********************************************************************
     * Java Bean ctor
     *******************************************************************/
    public OnBridgeTextFile()
    {
    }

    public OnBridgeTextFile(String filePath, String fileBuffer, boolean initialMsg)
    {
        setFilePath(filePath);
        setFileBuffer(fileBuffer);
        this.initialMsg = initialMsg;
    }

    /********************************************************************
     * Java Bean gets/set's
     *******************************************************************/
    public int getFileSize()
    {
       // Measured from the buffer text, not from the length field, which readModApi discards.
       return (extractString(fileBuffer).length());
    }

    public String getFilePath()
    {
        return (extractString(filePath));
    }

    public void setFilePath(String filePath)
    {
        // A null path throws NullPointerException at this length check.
        if( filePath.length() < maxFilePathLen) // + 1 char for null byte
            injectString(this.filePath, filePath);
        else
        {
            // Example: a 600-character path logs 600 and 92, the characters dropped (600 - 509 +
            // 1), and keeps the first 508.
            LOGGER.log(Level.WARNING, LogMessages.OBTF0001, new Object[]{filePath.length(), (filePath.length() - maxFilePathLen + 1)});
            injectString(this.filePath, filePath.substring(0, (maxFilePathLen - 1)));
        }
    }

    public String getFileBuffer()
    {
        return (extractString(fileBuffer));
    }

    public void setFileBuffer(String fileBuffer)
    {
        // A 512-character text is cut to 511 characters, and the warning reports 512 and 1.
        if (fileBuffer.length() < maxFileBufferLen)
            injectString(this.fileBuffer, fileBuffer);
        else
        {
            LOGGER.log(Level.WARNING, LogMessages.OBTF0002, new Object[]{fileBuffer.length(), (fileBuffer.length() - maxFileBufferLen + 1)});
            injectString(this.fileBuffer, fileBuffer.substring(0, maxFileBufferLen -1));
        }
    }

    public boolean isInitialMsg()
    {
        return (initialMsg);
    }

    public void setInitialMsg(boolean initialMsg)
    {
        this.initialMsg = initialMsg;
    }

    /********************************************************************
     * Object implementation
     *******************************************************************/
    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }

        if (!(o instanceof OnBridgeTextFile))
        {
            return false;
        }

        OnBridgeTextFile obj = (OnBridgeTextFile) o;

        // Compares the whole byte arrays, so bytes after the text count too; initialMsg is not
        // compared, and hashCode uses only the buffer.
        return (Arrays.equals(filePath, obj.filePath) && Arrays.equals(fileBuffer, obj.fileBuffer));
    }

    @Override
    public int hashCode()
    {
        return (Arrays.hashCode(fileBuffer));
    }

    @Override
    public String toString()
    {
        return ("<OnBridgeTextFile ("+extractString(filePath)+") - [Buffer("+extractString(fileBuffer).length()+")] [InitialMsg?"+(initialMsg ? "Yes":"No")+"]> [Modapi message - "+MESSAGE+"]");
    }

    /********************************************************************
     * ModApi
     *******************************************************************/
    public int getModApiType()
    {
        return (MESSAGE);
    }

    public void readModApi(ModApiInput in, ProtocolVersion version)
        throws IOException
    {
        // The length prefix is read and dropped; the text length is recovered from the buffer
        // itself when needed.
        in.readShort();
        // Any nonzero flag byte reads as false.
        initialMsg = (in.readByte() == 0);
        in.readArray(filePath);
        in.readArray(fileBuffer);
    }

    /**
     * The length prefix carries the text length, e.g. 300 for 300 characters.
     */
    public void writeModApi(ModApiOutput out, ProtocolVersion version)
        throws IOException
    {
        // Set the file buffer length from the actual text length contained
        out.writeShort(extractString(fileBuffer).length());
        // Inverse of the read in readModApi: true goes out as 0.
        out.writeByte( initialMsg ? 0 : 1);
        out.writeArray(filePath);
        out.writeArray(fileBuffer);
    }
}
