package com.jaltatia.conferencing.api.modapi.protocol;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Provides low level methods to read basic types from the ModAPI stream.
 */
public interface ModApiInput extends Closeable {
    /**
     * Provides an input stream that can be used to read raw bytes from the
     * base input stream.
     *
     * @return an input stream to read raw bytes from.
     */
    InputStream asInputStream();

    /**
     * Reads a list of single integers.
     *
     * @param dest the fixed size integer array to populate
     * @throws java.io.IOException thrown when reading from the underlying input stream
     */
    void readArray(int[] dest) throws IOException;

    /**
     * Reads a list of single shorts.
     *
     * @param dest the fixed size short array to populate
     * @throws java.io.IOException thrown when reading from the underlying input stream
     */
    void readArray(short[] dest) throws IOException;

    /**
     * Reads a list of single bytes.
     *
     * @param dest the fixed size byte array to populate
     * @throws java.io.IOException thrown when reading from the underlying input stream
     */
    void readArray(byte[] dest) throws IOException;

    /**
     * Reads a null-terminated ascii string.
     *
     * @param dest the fixed size byte array to populate
     * @throws java.io.IOException thrown when reading from the underlying input stream
     */
    void readAsciiZ(byte[] dest) throws IOException;

    /**
     * Read a signed byte.
     *
     * @return the value of the byte
     * @throws java.io.IOException thrown when reading from the underlying input stream
     */
    byte readByte() throws IOException;

    /**
     * Read a null-terminated UTF-8 string of a fixed length from the stream.
     *
     * @param length the maximum size of the string
     * @return the string read from the stream
     * @throws java.io.IOException thrown when reading from the underlying input stream
     */
    String readFixedStringZ(final int length) throws IOException;

    /**
     * Read a null-terminated UTF-8 string from the stream.
     *
     * @return the string read from the stream
     * @throws java.io.IOException thrown when reading from the underlying input stream
     */
    String readStringZ() throws IOException;

    /**
     * Read an Jaltatia standard 32-bit length signed integer.
     *
     * @return the int
     * @throws java.io.IOException thrown when reading from the underlying input stream
     */
    int readInt() throws IOException;

    /**
     * Read an Jaltatia standard 16-bit length short.
     *
     * @return the short
     * @throws java.io.IOException thrown when reading from the underlying input stream
     */
    short readShort() throws IOException;

    /**
     * Reads a null-terminated string of a fixed length, encoded in the platform default charset.
     *
     * @param length the number of bytes to read
     * @return the characters read from the stream
     * @throws java.io.IOException thrown when reading from the underlying input stream
     */
    char[] readFixedStringZChar(int length) throws IOException;
}
