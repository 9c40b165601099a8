/*
 * Reads framed ModAPI messages from a wrapped stream. Each frame is a 24-byte header (flags, type,
 * 32-bit body length, device name and reserved bytes) followed by a body of the stated length.
 * readMessages keeps reading frames while the header's 0x80 flag is set, turns each body into a
 * Message through ProtocolMessages, and returns the batch. If the stream fails mid-frame, the
 * header bytes, body bytes and messages read so far are kept in fields, so the next call carries
 * on from the same point. readMessages is synchronized; close is not.
 */
package com.jaltatia.conferencing.api.modapi.protocol;

import com.jaltatia.conferencing.api.modapi.protocol.messages.Unknown;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * ModApi specific InputStream that is responsible for reading
 * individual messages from the stream.
 */
public class MessageInputStream implements MessageInput {
    private final static Logger LOGGER = Logger.getLogger(MessageInputStream.class);
    private final static int DEVICE_NAME_SIZE = 9;
    private final static int RESERVED_FOR_FUTURE_USE_SIZE = 5;
    private final static int BODY_CHUNK_SIZE = 4096;

    /**
     * Held in an AtomicReference so a version set from another thread is seen by the next message
     * that readMessages decodes.
     */
    private final AtomicReference<ProtocolVersion> version = new AtomicReference<ProtocolVersion>(ProtocolVersion.DEFAULT);

    /**
     * Filled from header bytes 10-18 of each frame.
     */
    private final byte[] deviceName = new byte[DEVICE_NAME_SIZE];

    /**
     * Filled from header bytes 19-23 of each frame.
     */
    private final byte[] reservedForFutureUse = new byte[RESERVED_FOR_FUTURE_USE_SIZE];

    /**
     * State for resuming after a failed read: header bytes already read, body bytes already read,
     * and messages already decoded in the current batch; each is null when nothing is pending.
     */
    private byte[] partialHeader = null;
    private byte[] partialBody = null;
    private List<Message> partialResult = null;

    private final InputStream inputStream;

    //reused buffers to avoid creating garbage for every message
    private final byte[] headerContentBuffer = new byte[24];

    /**
     * Shared body buffers for common sizes; the contents are overwritten by the next frame of the
     * same size, so they are only valid while that frame is decoded.
     */
    private final byte[] emptyBodyBuffer = new byte[0];
    private final byte[] len08BodyBuffer = new byte[8];
    private final byte[] len16BodyBuffer = new byte[16];
    private final byte[] len24BodyBuffer = new byte[24];
    private final byte[] len32BodyBuffer = new byte[32];
    private final byte[] len48BodyBuffer = new byte[48];

    /**
     * Main method to retrieve an instance of <code>MessageInputStream</code>.
     *
     * @param inputStream the input stream to wrap
     * @return an instance of <code>MessageInputStream</code>
     */
    public static MessageInputStream newInstance(final InputStream inputStream) {
        return new MessageInputStream(inputStream);
    }

    private MessageInputStream(final InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * Returns a shared buffer for sizes 0, 8, 16, 24, 32 and 48 and a new array otherwise; for
     * example, size 16 gives len16BodyBuffer and size 4096 gives a new array.
     */
    private byte[] newBodyByteArray(final int size) {
        switch (size) {
        case 0:
            return emptyBodyBuffer;
        case 8:
            return len08BodyBuffer;
        case 16:
            return len16BodyBuffer;
        case 24:
            return len24BodyBuffer;
        case 32:
            return len32BodyBuffer;
        case 48:
            return len48BodyBuffer;
        default:
            return new byte[size];
        }
    }

    /**
     * Relies on InputStream.available, so zero means nothing is buffered yet, not that the stream
     * has ended.
     */
    public boolean isDataAvailable() throws IOException {
        return inputStream.available() > 0;
    }

    public synchronized List<Message> readMessages() throws IOException {
        // A batch left over from a failed call is continued, so those messages come back with the
        // rest of the batch.
        final List<Message> result = (partialResult == null) ? new ArrayList<Message>() : partialResult;
        boolean moreToFollow;
        try {
            do {
                int remaining;
                /*
                 * Read next message
                 */
                if (partialHeader != null) {
                    // Puts the saved header bytes back so that only the missing part is read.
                    System.arraycopy(partialHeader, 0, headerContentBuffer, 0, partialHeader.length);
                    remaining = headerContentBuffer.length - partialHeader.length;
                } else {
                    remaining = headerContentBuffer.length;
                }
                try {
                    while (remaining > 0) {
                        final int count = inputStream.read(headerContentBuffer,
                                headerContentBuffer.length - remaining, remaining);
                        if (count > 0) {
                            remaining -= count;
                        } else {
                            // A read returning -1 or 0 is treated as end of stream so the catch
                            // below saves what was read.
                            throw new EOFException();
                        }
                    }
                    partialHeader = null;
                } catch (final IOException e) {
                    // Saves only the bytes received; for example, 10 of 24 bytes gives remaining
                    // 14 and a 10-byte partialHeader. If the full header was saved after a body
                    // failure, remaining is 0, so the loop is skipped and partialHeader is
                    // cleared.
                    if (remaining < headerContentBuffer.length) {
                        partialHeader = new byte[headerContentBuffer.length - remaining];
                        System.arraycopy(headerContentBuffer, 0, partialHeader, 0,
                                headerContentBuffer.length - remaining);
                    } else {
                        partialHeader = null;
                    }
                    throw e;
                }

                /*
                 * Parse the message header
                 */
                final short flags = (short) (((headerContentBuffer[0] & 0xFF) << 8) +
                        (headerContentBuffer[1] & 0xFF));
                // All header fields are big-endian; a length with the top bit set comes out
                // negative.
                final short type = (short) (((headerContentBuffer[2] & 0xFF) << 8) +
                        (headerContentBuffer[3] & 0xFF));
                final int length = ((headerContentBuffer[4] & 0xFF) << 24) +
                        ((headerContentBuffer[5] & 0xFF) << 16) +
                        ((headerContentBuffer[6] & 0xFF) << 8) +
                        (headerContentBuffer[7] & 0xFF);
                // Header bytes 8-9, written as the sequence number by MessageOutputStream, are not
                // read here.
                System.arraycopy(headerContentBuffer, 10, deviceName, 0, DEVICE_NAME_SIZE);
                System.arraycopy(headerContentBuffer, 19, reservedForFutureUse, 0, RESERVED_FOR_FUTURE_USE_SIZE);
                moreToFollow = (flags & 0x80) != 0;
                // The header is already cleared at this point, so both the bad frame and any saved
                // body are dropped before failing.
                if (length < 0) {
                    partialBody = null;
                    throw new IOException("Invalid message length: " + length);
                }

                /*
                 * Now read message contents directly from the stream
                 */
                final int initial = (partialBody != null) ? partialBody.length : 0;
                // The buffer starts at most 4096 bytes past the saved body; for example, 5000
                // saved bytes of a 20000-byte body give a 9096-byte buffer. It always ends up
                // exactly length bytes long.
                byte[] buffer = newBodyByteArray(Math.min(length, initial + BODY_CHUNK_SIZE));
                if (partialBody != null) {
                    System.arraycopy(partialBody, 0, buffer, 0, partialBody.length);
                }
                int filled = initial;
                remaining = length - filled;
                try {
                    while (filled < length) {
                        if (filled == buffer.length) {
                            // Doubling is capped at length and done in long to avoid int overflow;
                            // for a 10000-byte body the buffer grows 4096, 8192, 10000.
                            buffer = Arrays.copyOf(buffer, (int) Math.min(length, (long) buffer.length * 2));
                        }
                        final int count = inputStream.read(buffer, filled, buffer.length - filled);
                        if (count > 0) {
                            filled += count;
                            remaining = length - filled;
                        } else {
                            throw new EOFException();
                        }
                    }
                    partialBody = null;
                } catch (final IOException e) {
                    /*
                     * Problem reading from the stream.  Save the partial message body.
                     */
                    partialHeader = new byte[headerContentBuffer.length];
                    // The full header is saved so that the next call skips the header read and
                    // resumes the body.
                    System.arraycopy(headerContentBuffer, 0, partialHeader, 0, headerContentBuffer.length);
                    if (filled > 0) {
                        partialBody = new byte[filled];
                        System.arraycopy(buffer, 0, partialBody, 0, filled);
                    } else {
                        partialBody = null;
                    }
                    throw e;
                }

                // The frame has been fully consumed here, so a parse failure below only drops this
                // message and the stream stays aligned on the next header.
                final ModApiInput is = new ModApiInputStream(new ByteArrayInputStream(buffer));
                try {
                    // A null result means the type is not registered; the body is then kept as an
                    // Unknown carrying the type and length.
                    Message message = ProtocolMessages.newInstance(type);
                    if (message == null) {
                        LOGGER.log(Level.FINE, LogMessages.MIS0001, type);
                        message = new Unknown(type, length);
                    }
                    message.readModApi(is, getVersion());
                    result.add(message);
                } catch (final InstantiationException e) {
                    /*
                     * Something wrong in Message
                     */
                    LOGGER.log(Level.WARNING, e, LogMessages.MIS0002);
                } catch (final IllegalAccessException e) {
                    /*
                     * Something wrong in Message
                     */
                    LOGGER.log(Level.WARNING, e, LogMessages.MIS0002);
                } catch (final EOFException e) {
                    /*
                     * I guess that the message body is smaller than the length stated in the header.
                     */
                    LOGGER.log(Level.WARNING, e, LogMessages.MIS0003);
                } catch (final IOException e) {
                    // Decode errors are logged and the loop moves on to the next frame if the more
                    // flag was set.
                    LOGGER.log(Level.WARNING, e, LogMessages.MIS0004);
                }
            } while (moreToFollow);
            partialResult = null;
            return result;
        } catch (final IOException e) {
            // Messages already decoded are kept so that the next successful call returns them
            // ahead of the rest of the batch.
            partialResult = result;
            throw e;
        }
    }

    /**
     * Returns the current ModAPI protocol version.
     *
     * @return the current ModAPI protocol version
     */
    public ProtocolVersion getVersion() {
        return version.get();
    }

    /**
     * Sets the current ModAPI protocol version.
     *
     * @param version the current ModAPI protocol version
     */
    public void setVersion(final ProtocolVersion version) {
        this.version.set(version);
    }

    /**
     * Not synchronized, so close can unblock a running readMessages that is waiting for data.
     */
    public void close() throws IOException {
        inputStream.close();
    }

}
