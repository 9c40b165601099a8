package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.io.IOException;
import java.util.Arrays;

/**
 * Request the contents of a text file on the bridge.
 *
 * <p>
 * <b>Abstract:</b><br/>
 * The file path is the fully qualified path of the desired file.
 * <br><br>
 *
 * <table border="1">
 * <tr><th>Type</th></tr>
 * <tr><td>283</td></tr>
 * </table>
 * </p>
 */
public class GetOnBridgeTextFile extends AbstractCommand {
    private final static Logger LOGGER = Logger.getLogger(GetOnBridgeTextFile.class);
    public final static short MESSAGE = 0x011B;


    /**
     * Default constructor.
     */
    public GetOnBridgeTextFile() {
    }

    /**
     * @param filePath path to the file.
     * @see #setFilePath(String)
     */
    public GetOnBridgeTextFile(String filePath) {
        // Field initializers run before this body, so the 1024-byte buffer already exists even
        // though it is declared further down.
        injectString(this.filePath, filePath);
    }

    /**
     * Returns the path of the file from which the content will be retrieved.
     *
     * @return value representing the file path.
     */
    public String getFilePath() {
        return extractString(filePath);
    }

    /**
     * Sets the path of the file from which the content will be retrieved.<br>
     * The path is stored in a fixed-size field; a path that does not fit is
     * truncated and a warning is logged.<br>
     *
     * @param filePath
     */
    public void setFilePath(String filePath) {
    	// A null path throws NullPointerException at length().
    	final int maxLen = this.filePath.length;
        if (filePath.length() < maxLen) {
            injectString(this.filePath, filePath);
        }
        else {
            // Keeps maxLen - 1 characters and leaves the last byte free. For example, a
            // 1500-character path keeps its first 1023 characters. A path of exactly 1024
            // characters is truncated too.
            String truncPath = filePath.substring(0, maxLen - 1);
            // The log arguments are the original path and the truncated path.
            LOGGER.log(Level.WARNING, LogMessages.GOBTF0001, new Object[]{filePath, truncPath});
            injectString(this.filePath, truncPath);
        }
    }


    private final static int OPAPI_MAX_PATHNAME = 1024;
    /**
     * Fixed 1024-byte field, read and written whole, so the body is always 1024 bytes.
     */
    private final byte[] filePath = new byte[OPAPI_MAX_PATHNAME];

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        else if (o instanceof GetOnBridgeTextFile) {
            GetOnBridgeTextFile obj = (GetOnBridgeTextFile) o;
            // Compares all 1024 bytes, including any that follow the end of the string.
            return Arrays.equals(filePath, obj.filePath);
        }
        return false;
    }


    public int hashCode() {
        return Arrays.hashCode(filePath);
    }


    public String toString() {
        return "<GetOnBridgeTextFile (" + extractString(filePath) + ")> [Modapi message - " + MESSAGE + "]";
    }


    public int getModApiType() {
        return MESSAGE;
    }


    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        in.readArray(filePath);
    }


    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeArray(filePath);
    }

}
