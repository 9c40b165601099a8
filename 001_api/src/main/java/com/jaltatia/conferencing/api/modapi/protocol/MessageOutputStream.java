package com.jaltatia.conferencing.api.modapi.protocol;

import com.jaltatia.conferencing.api.asn1.stream.ASN1StreamException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * ModApi specific OutputStream that is responsible for writing
 * individual messages to the stream and setting the header to
 * an appropriate value.
 */
public class MessageOutputStream implements MessageOutput {
    private static final int DEVICE_NAME_SIZE = 9;
    private static final int RESERVED_FOR_FUTURE_USE_SIZE = 5;
    /**
     * 2 flags + 2 type + 4 length + 2 sequence + 9 device name + 5 reserved = 24 bytes, the header
     * size MessageInputStream reads.
     */
    protected static final int HEADER_SIZE = 24;
    private final AtomicReference<ProtocolVersion> version = new AtomicReference<ProtocolVersion>(ProtocolVersion.DEFAULT);

    /**
     * Always written as 0.
     */
    private final short seqenceNumber = 0;
    /**
     * Counts messages written by this stream. The count goes into the reserved header field.
     */
    private long messageCount = 0;

    private final byte[] deviceName = new byte[DEVICE_NAME_SIZE];
    private final byte[] reservedForFutureUse = new byte[RESERVED_FOR_FUTURE_USE_SIZE];
    /**
     * Shared by all instances, so the local address is looked up once and reused.
     */
    private static final AtomicReference<String> hostId = new AtomicReference<String>(null);

    private static final short MODAPI_FLG_MORE = 0x80;
    private final OutputStream outputStream;

    /**
     * compareAndSet keeps the first stored value when several threads resolve at once. A lookup
     * failure falls back to the loopback address.
     */
    protected static String findHostId() {
        if (hostId.get() == null) {
            try {
                hostId.compareAndSet(null, InetAddress.getLocalHost().getHostAddress());
            } catch (final UnknownHostException e) {
                hostId.compareAndSet(null, "127.0.0.1");
            }
        }
        return hostId.get();
    }

    /**
     * Main method to retrieve an instance of <code>MessageOutputStream</code>.
     *
     * @param outputStream the output stream to wrap
     * @return an instance of <code>MessageOutputStream</code>
     */
    public static MessageOutputStream newInstance(OutputStream outputStream) {
        return new MessageOutputStream(outputStream);
    }

    private MessageOutputStream(final OutputStream outputStream) {
        this.outputStream = outputStream;
        setDeviceName(findHostId());
    }

    /**
     * FLushes the output.
     *
     * @throws IOException thrown when writing to the output stream.
     */
    public final void flush() throws IOException {
        outputStream.flush();
    }

    /**
     * Writes a single message to the underlying stream. Unlike readMessages,
     * it is normally not necessary to explicitly flush the output unless
     * the last message written was resulted in a clientResponseExpected being
     * returned.
     *
     * @param message the message to write
     * @throws IOException thrown when writing to the output stream.
     * @see #writeMessages(java.util.List)
     */
    public void writeMessage(final Message message) throws IOException {
        writeMessage(message, false);
    }

    /**
     * Writes out a list of messages to the underlying stream.
     *
     * @param messages the list of messages to write out.
     * @throws IOException thrown when writing to the output stream.
     * @see #writeMessage(Message)
     */
    public synchronized void writeMessages(final List<? extends Message> messages) throws IOException {
        // Every message but the last carries the more flag, so the list is flushed once and read
        // back as one group. An empty list writes nothing.
        final Iterator<? extends Message> i = messages.iterator();
        while (i.hasNext()) {
            final Message message = i.next();
            writeMessage(message, i.hasNext());
        }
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
     * Sets the device name for the message header.
     *
     * @param deviceName the device name to set.
     */
    protected void setDeviceName(final String deviceName) {
        // Keeps at most 8 UTF-8 bytes and a trailing zero. A null name throws
        // NullPointerException.
        byte[] temp;
        try {
            temp = deviceName.getBytes("UTF-8");
        } catch (final UnsupportedEncodingException e) {
            throw new RuntimeException(new ASN1StreamException(e));
        }
        final int paramLength = Math.min(this.deviceName.length - 1, temp.length);
        System.arraycopy(temp, 0, this.deviceName, 0, paramLength);
        Arrays.fill(this.deviceName, paramLength, this.deviceName.length, (byte) 0);
    }

    /**
     * Synchronized so the counter, the shared header fields and the bytes of one message are not
     * interleaved with another writer.
     */
    private synchronized void writeMessage(final Message message,
                                           final boolean moreToFollow) throws IOException {
        final short type = (short) message.getModApiType();
        // The count and type are cut to 4 bytes plus a zero. Example: the 12th message of type 305
        // gives "12-305", which is sent as "12-3".
        setReservedForFutureUse((++messageCount) + "-" + type);
        /*
         * Write body
         */
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final ModApiOutput mos = new ModApiOutputStream(bos);
        // The body is serialized first because its length goes in the header.
        message.writeModApi(mos, getVersion());
        final byte[] buffer = bos.toByteArray();
        /*
         * Write header
         */
        final ByteArrayOutputStream bos2 = new ByteArrayOutputStream(buffer.length + 32
                + RESERVED_FOR_FUTURE_USE_SIZE + DEVICE_NAME_SIZE);
        final DataOutputStream dos = new DataOutputStream(bos2);
        // Field order must match what MessageInputStream parses: flags, type, length, sequence,
        // device name, reserved, then the body.
        dos.writeShort(moreToFollow ? MODAPI_FLG_MORE : 0);
        dos.writeShort(type);
        dos.writeInt(buffer.length);
        dos.writeShort(seqenceNumber);
        dos.write(deviceName);
        dos.write(reservedForFutureUse);
        dos.write(buffer);
        dos.flush();
        writeMessageToStream(moreToFollow, bos2.toByteArray());
    }

    protected void writeMessageToStream(final boolean moreToFollow, byte[] message) throws IOException {
        write(message);
        // Flushes only after the last message of a group.
        if (!moreToFollow) {
            flush();
        }
    }

    protected final void write(final byte[] buf, final int offset, final int length) throws IOException {
        outputStream.write(buf, offset, length);
    }

    protected final void write(final byte[] buf) throws IOException {
        outputStream.write(buf);
    }

    private void setReservedForFutureUse(final String reservedForFutureUse) {
        byte[] temp;
        try {
            temp = reservedForFutureUse.getBytes("UTF-8");
        } catch (final UnsupportedEncodingException e) {
            throw new RuntimeException(new ASN1StreamException(e));
        }
        final int paramLength = Math.min(this.reservedForFutureUse.length - 1, temp.length);
        System.arraycopy(temp, 0, this.reservedForFutureUse, 0, paramLength);
        Arrays.fill(this.reservedForFutureUse, paramLength, this.reservedForFutureUse.length, (byte) 0);
    }

    /**
     * Returns the protocol version associated with this <code>MessageOutputStream</code>.
     *
     * @return the protocol version associated with this <code>MessageOutputStream</code>
     */
    public ProtocolVersion getVersion() {
        return version.get();
    }

    public void close() throws IOException {
        outputStream.close();
    }
}
