/*
 * Writes ModAPI primitives big-endian through DataOutputStream; MessageOutputStream writes each
 * message body into one backed by a byte buffer before it adds the header.
 */
package com.jaltatia.conferencing.api.modapi.protocol;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/**
 * ModApi specific OutputStream that is responsible for writing
 * individual messages to the stream.
 */
class ModApiOutputStream extends DataOutputStream implements ModApiOutput {
    public ModApiOutputStream(final OutputStream out) {
        super(out);
    }

    public OutputStream asOutputStream() {
        return this;
    }

    public void writeArray(int[] source) throws IOException {
        for (int value : source) {
            writeInt(value);
        }
    }

    public void writeArray(short[] source) throws IOException {
        for (short value : source) {
            writeShort(value);
        }
    }

    public void writeArray(byte[] source) throws IOException {
        write(source);
    }

    public void writeAsciiZ(byte[] source) throws IOException {
        for (byte b : source) {
            writeByte(b);
            // Output stops after the first zero byte; a source with no zero is written in full
            // with no terminator.
            if (b == 0) break;
        }
    }

    public void writeFixedStringZ(int length, String source) throws IOException {
        final byte[] dest = new byte[length];
        // injectString cuts the text to length-1 bytes without splitting a UTF-8 sequence and
        // zero-pads the rest, so exactly length bytes are written.
        Message.injectString(dest, source);
        write(dest);
    }

    public void writeStringZ(String source) throws IOException {
        byte[] temp = source.getBytes("UTF-8");
        byte[] dest = new byte[temp.length + 1];
        System.arraycopy(temp, 0, dest, 0, temp.length);
        dest[temp.length] = 0;
        // The appended zero makes writeAsciiZ emit the string plus its terminator; an embedded
        // U+0000 encodes as zero and ends the output there.
        writeAsciiZ(dest);
    }

    public void writeFixedStringZChar(int length, char[] source) throws IOException {
        byte[] temp = Charset.defaultCharset().encode(CharBuffer.wrap(source)).array();
        final byte[] dest = new byte[length];
        System.arraycopy(temp, 0, dest, 0, Math.min(temp.length, dest.length));
        // The last byte is forced to zero, so exactly length bytes are written and longer text is
        // cut short.
        dest[dest.length - 1] = 0;
        write(dest);
    }
}
