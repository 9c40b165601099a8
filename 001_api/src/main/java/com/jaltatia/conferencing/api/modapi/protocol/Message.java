package com.jaltatia.conferencing.api.modapi.protocol;

import com.jaltatia.conferencing.api.asn1.stream.ASN1StreamException;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Superclass to all protocol messages.
 */
public abstract class Message implements ModApiSerializable {
    /**
     * Writes the string as UTF-8 into dest and zero-pads the rest. A null string writes all zeros.
     * dest must hold at least one byte.
     */
    protected static void injectString(final byte[] dest, String string) {
        if (string == null) {
            string = "";
        }
        try {
            final byte[] temp = string.length() > (dest.length - 1)
                    ? string.substring(0, dest.length - 1).getBytes("UTF-8")
                    : string.getBytes("UTF-8");
            // Keeps the last byte zero so the field stays terminated. For a 9-byte dest,
            // "abcdefghij" is stored as "abcdefgh" followed by one 0.
            int paramLength = Math.min(dest.length - 1, temp.length);
            while (paramLength > 0 && paramLength < temp.length && (temp[paramLength] & 0xC0) == 0x80) {
                paramLength--;
            }
            System.arraycopy(temp, 0, dest, 0, paramLength);
            Arrays.fill(dest, paramLength, dest.length, (byte) 0);
        } catch (final UnsupportedEncodingException e) {
            throw new RuntimeException(new ASN1StreamException(e));
        }
    }

    /**
     * Decodes the bytes before the first zero as UTF-8. The last byte is never decoded, even when
     * no zero is present. source must be non-empty.
     */
    protected static String extractString(final byte[] source) {
        int len = 0;
        while ((len < source.length) && (source[len] != 0)) {
            len++;
        }
        try {
            return new String(source, 0, Math.min(len, source.length - 1), "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns whether a server response to this message is expected.
     *
     * @return true if a server response is expected.
     * @see #isClientResponseExpected
     */
    public boolean isServerResponseExpected() {
        return false;
    }

    /**
     * Returns whether a client response is expected by the receiver of this message. Note that this
     * <strong>DOES NOT</strong> mean that a client will definitely respond to this message, only
     * that it is expected.
     *
     * @return true if the receiving client should respond.
     * @see #isServerResponseExpected
     */
    public boolean isClientResponseExpected() {
        return false;
    }
}
