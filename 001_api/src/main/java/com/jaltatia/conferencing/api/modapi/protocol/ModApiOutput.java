package com.jaltatia.conferencing.api.modapi.protocol;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Provides low level methods to write basic types from the ModAPI stream.
 */
public interface ModApiOutput extends Closeable {
    /**
     * Provides an output stream that can be used to write raw bytes from the
     * base output stream.
     *
     * @return an output stream to write raw bytes to.
     */
    OutputStream asOutputStream();

    /**
     * Writes an array of integers to the underlying base stream.
     *
     * @param source the array of integers to write to the stream.
     * @throws java.io.IOException thrown when writing to the underlying output stream
     */
    void writeArray(final int[] source) throws IOException;

    /**
     * Writes an array of shorts to the underlying base stream.
     *
     * @param source the array of shorts to write to the stream.
     * @throws java.io.IOException thrown when writing to the underlying output stream
     */
    void writeArray(final short[] source) throws IOException;

    /**
     * Writes an array of bytes to the underlying base stream.
     *
     * @param source the array of bytes to write to the stream.
     * @throws java.io.IOException thrown when writing to the underlying output stream
     */
    void writeArray(final byte[] source) throws IOException;

    /**
     * Writes an ascii null terminated string to the underlying stream.
     *
     * @param source the null terminated string to write.
     * @throws java.io.IOException thrown when writing to the underlying output stream
     */
    void writeAsciiZ(final byte[] source) throws IOException;

    /**
     * Writes a signed byte to the underlying stream.
     *
     * @param value the byte value to write.
     * @throws java.io.IOException thrown when writing to the underlying output stream
     */
    void writeByte(final int value) throws IOException;

    /**
     * Writes a string as a fixed length UTF-8 encoded bytes with a terminating null character
     * to the underlying stream.
     *
     * @param length the maximum size to write, padded with trailing zeros.
     * @param source the null terminated string to write.
     * @throws java.io.IOException thrown when writing to the underlying output stream
     */
    void writeFixedStringZ(final int length, final String source) throws IOException;

    /**
     * Writes a string as a UTF-8 encoded bytes with a terminating null character to the underlying stream
     *
     * @param source the null terminated string to write.
     * @throws java.io.IOException thrown when writing to the underlying output stream
     */
    void writeStringZ(final String source) throws IOException;

    /**
     * Writes an Jaltatia standard 32-bit signed integer to the stream.
     *
     * @param value the int to write to the stream.
     * @throws java.io.IOException thrown when writing to the underlying output stream
     */
    void writeInt(final int value) throws IOException;

    /**
     * Writes an Jaltatia standard 16-bit unsigned integer to the stream.
     *
     * @param value the short to write to the stream.
     * @throws java.io.IOException thrown when writing to the underlying output stream
     */
    void writeShort(final int value) throws IOException;

    /**
     * Writes characters as fixed length bytes in the platform default charset with a terminating
     * null character to the underlying stream.
     *
     * @param length the maximum size to write, padded with trailing zeros.
     * @param source the characters to write.
     * @throws java.io.IOException thrown when writing to the underlying output stream
     */
    void writeFixedStringZChar(final int length, final char[] source) throws IOException;
}
