package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;
import java.util.Arrays;

/**
 * Class: DialPlace52
 * <p/>
 * Description: This is an extension to the {@link DialPlace} class. It adds the
 * UniqueParticipantIdentifier and SecretPIN fields.
 */
public class DialPlace52 extends DialPlace{

    /** Message id */
    public static final short MESSAGE = 0x5C;

    /** Reserved for Future Use */
    private static int rfu_length = 54;

    /**
     * Both fields are 17 bytes and are filled through injectString by their setters.
     */
    private byte[] uniqueParticipantIdentifier = new byte[17];
    private byte[] secretPIN                   = new byte[17];

    /** Reserved for Future Use */
    private byte[] rfu = new byte[rfu_length];

    /**
     * This returns the internal array itself. Writing into it changes what this message encodes.
     */
    public byte[] getUniqueParticipantIdentifier() {
        return uniqueParticipantIdentifier;
    }
    
    /**
     * @param uniqueParticipantIdentifier
     */
    public void setUniqueParticipantIdentifier(String uniqueParticipantIdentifier) {
        injectString(this.uniqueParticipantIdentifier, uniqueParticipantIdentifier);
    }

    /**
     * @return the secretPIN
     */
    public byte[] getSecretPIN() {
        return secretPIN;
    }

    /**
     * @param secretPIN
     */
    public void setSecretPIN(String secretPIN) {
        injectString(this.secretPIN, secretPIN);
    }

    /** Create DialPlace52 message */
    public DialPlace52() {
        super();
    }

    /**
     * Create a DialPlace52 message for the given conference number
     *
     * @param conferenceNumber Conference to join
     * @param dialString       String to post to conference script without the TEL or SIP prefix
     */
    public DialPlace52(int conferenceNumber, String dialString) {
        // The parent constructor sets the default port group and stores the dial string in both of
        // its fields.
        super(conferenceNumber,dialString);
    }

    /**
     * Create a DialPlace52 message for the given
     * conference with UPID.
     *
     * @param conferenceNumber Conference to join
     * @param dialString       String to post to conference script without the TEL or SIP prefix
     * @param uniqueParticipantIdentifier Unique Participant Identifier
     */
    public DialPlace52(int conferenceNumber, String dialString,
            String uniqueParticipantIdentifier) {
        super(conferenceNumber,dialString);
        setUniqueParticipantIdentifier(uniqueParticipantIdentifier);
    }

    /**
     * Create a DialPlace52 message for the given
     * conference with UPID and secret pin.
     *
     * @param conferenceNumber Conference to join
     * @param dialString       String to post to conference script without the TEL or SIP prefix
     * @param uniqueParticipantIdentifier Unique Participant Identifier
     * @param secretPIN Secret PIN
     */
    public DialPlace52(int conferenceNumber, String dialString,
            String uniqueParticipantIdentifier, String secretPIN) {
        super(conferenceNumber,dialString);
        setUniqueParticipantIdentifier(uniqueParticipantIdentifier);
        setSecretPIN(secretPIN);
    }


    /* (non-Javadoc)
      * @see java.lang.Object#equals(java.lang.Object)
      */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // The parent has already checked the class and its own fields. This step adds a
        // byte-for-byte comparison of the two 17-byte arrays.
        if (!super.equals(o)) {
            return false;
        }

        DialPlace52 that = (DialPlace52) o;
        return Arrays.equals(that.uniqueParticipantIdentifier,
                this.uniqueParticipantIdentifier) &&
                Arrays.equals(that.secretPIN,this.secretPIN);
    }

    /* (non-Javadoc)
      * @see java.lang.Object#hashCode()
      */
    public int hashCode() {
        // The two array hashes are added to the parent hash. Each input is also compared in
        // equals.
        int result = super.hashCode();
        result += Arrays.hashCode(uniqueParticipantIdentifier);
        result += Arrays.hashCode(secretPIN);
        return result;
    }

    /* (non-Javadoc)
      * @see java.lang.Object#toString()
      */
    public String toString() {
        StringBuffer buf = new StringBuffer(super.toString() + "-->DialPlace52");
        buf.append('[');
        buf.append("uniqueParticipantIdentifier = ");
        buf.append(extractString(uniqueParticipantIdentifier));
        buf.append(", secretPIN = ");
        buf.append("****");
        buf.append(']');
        return buf.toString();
    }

    @Override
    public int getModApiType() {
        return MESSAGE;
    }

    /**
     * Reads from the ModAPI stream
     *
     * @see ModApiObject#readModApi(com.jaltatia.conferencing.api.modapi.protocol.ModApiInput,
     * com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion)
     */
    @Override
    public void readModApi(ModApiInput in, ProtocolVersion version)
            throws IOException {

        // The parent fields come first on the wire. The identifier, PIN and 54 reserved bytes
        // follow in that order.
        super.readModApi(in, version);
        in.readArray(uniqueParticipantIdentifier);
        in.readArray(secretPIN);
        in.readArray(rfu);
    }

    /**
     * Writes to the ModAPI stream
     *
     * @see ModApiObject#writeModApi(com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput,
     * com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion)
     */
    @Override
    public void writeModApi(ModApiOutput out, ProtocolVersion version)
            throws IOException {

        // The write order must match readModApi: parent fields first, then identifier, PIN and
        // reserved bytes.
        super.writeModApi(out, version);
        out.writeArray(uniqueParticipantIdentifier);
        out.writeArray(secretPIN);
        out.writeArray(rfu);
    }
}
