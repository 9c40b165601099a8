/*
 * Reads ModAPI primitives with DataInputStream's big-endian reads; MessageInputStream wraps each
 * frame body in one and passes it to the message's readModApi. Strings are zero-terminated, either
 * in a fixed-size field or of open length.
 */
package com.jaltatia.conferencing.api.modapi.protocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * ModApi specific InputStream that is responsible for reading
 * individual messages from the stream.
 */
class ModApiInputStream extends DataInputStream implements ModApiInput {
    private static final int STRINGZ_BUFFER_SIZE = 64;

    public ModApiInputStream(final InputStream in) {
        super(in);
    }

    public InputStream asInputStream() {
        return this;
    }

    public void readArray(int[] dest) throws IOException {
        for (int i = 0; i < dest.length; i++) {
            dest[i] = readInt();
        }
    }

    public void readArray(short[] dest) throws IOException {
        for (int i = 0; i < dest.length; i++) {
            dest[i] = readShort();
        }
    }

    public void readArray(byte[] dest) throws IOException {
        readFully(dest);
    }

    public void readAsciiZ(byte[] dest) throws IOException {
        // Stops after storing the zero byte or after dest.length bytes; bytes of dest past the
        // terminator keep their old values.
        for (int i = 0; (i < dest.length) && (0 != (dest[i] = readByte())); i++) ;
    }

    public String readFixedStringZ(int length) throws IOException {
        final byte[] buffer = new byte[length];
        readFully(buffer);
        return Message.extractString(buffer);
    }

    public String readStringZ() throws IOException {
        byte[] buffer = new byte[STRINGZ_BUFFER_SIZE];
        int i = 0;
        // Reads up to and including the zero byte, growing the buffer by 64 bytes whenever it
        // fills; for example, a 70-byte string grows it to 128.
        for (boolean done = false; !done; done = (0 == (buffer[i++] = readByte()))) {
            for (byte[] temp; i >= buffer.length; buffer = temp) {
                temp = new byte[buffer.length + STRINGZ_BUFFER_SIZE];
                System.arraycopy(buffer, 0, temp, 0, buffer.length);
            }
        }
        return Message.extractString(buffer);
    }

    public char[] readFixedStringZChar(int length) throws IOException {
        byte[] buffer = new byte[length];
        readFully(buffer);
        int len = 0;
        while ((len < buffer.length) && (buffer[len] != 0)) {
            len++;
        }
        // Decodes only the bytes before the first zero, using the JVM's default charset.
        return Charset.defaultCharset().decode(ByteBuffer.wrap(buffer, 0, len)).toString().toCharArray();
    }
}
