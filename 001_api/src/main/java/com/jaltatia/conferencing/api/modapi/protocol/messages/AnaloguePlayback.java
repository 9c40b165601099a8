/*
 * Holds a ModApi command of type 59 with a channel number and a conference number, followed on the
 * wire by a reserved block twice REC_FILENAME_LEN long. Values are narrowed to short by a plain
 * cast, and the getters read them back as unsigned values from 0 to 65535. readModApi and
 * writeModApi share one field order: channel, then conference, then the reserved bytes.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * Analogue playback command for a channel of a conference.
 * A channel number of -1 is sent as -1.
 */
public class AnaloguePlayback extends AbstractCommand {
	public static final short MESSAGE = 59;
	public static final int REC_FILENAME_LEN = 8;

	/**
	 * Default -1, which getChannelNumber reports as 65535 because of its unsigned mask.
	 */
	private short channelNumber = -1;
    private short conferenceNumber = 0;
    /**
     * readModApi fills these 16 bytes and writeModApi sends them back; equals, hashCode and
     * toString ignore them.
     */
    private final byte [] rfu = new byte[REC_FILENAME_LEN * 2];

	public AnaloguePlayback() {
	}

    /**
     * @param number -1 or the analogue channel number.
     *
     */
    public AnaloguePlayback(int number) {
        // The cast keeps the low 16 bits, so both 65535 and -1 are stored as -1.
        this.channelNumber = (short)number;
    }

    public AnaloguePlayback(final int channelNumber, final int conferenceNumber) {
        this.channelNumber = (short)channelNumber;
        this.conferenceNumber = (short)conferenceNumber;
    }

    public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AnaloguePlayback)) {
			return false;
		}
		AnaloguePlayback csr = (AnaloguePlayback) o;

		return ((csr.channelNumber == this.channelNumber) &&
            (csr.conferenceNumber == this.conferenceNumber));
	}

	public int hashCode() {
		// Uses only the channel number. Commands that are equal share a channel, so they always
		// hash alike.
		return 31 * this.channelNumber;
	}

	public String toString() {
		return new StringBuilder()
			.append("<AnaloguePlayback (channelNum:").append(this.channelNumber).append(") - ")
            .append("[conference Number:").append(this.conferenceNumber).append("]> ")
			.append("[Modapi message - ").append(MESSAGE).append("]")
			.toString();
	}

	public int getModApiType() {
		return MESSAGE;
	}

    /* ---------------------  ModApi Command Methods ---------------------- */


	public void readModApi(final ModApiInput in, final ProtocolVersion version)
		throws IOException {
        // Must stay in the same order as writeModApi.
        this.channelNumber = in.readShort();
        this.conferenceNumber  = in.readShort();
        in.readArray(rfu);
	}

	public void writeModApi(final ModApiOutput out, final ProtocolVersion version)
		throws IOException {
        if (this.channelNumber == -1) {
		    out.writeShort(-1);
        }
        else {
            out.writeShort(this.channelNumber);
        }
        out.writeShort(this.conferenceNumber);
		out.writeArray(rfu);
	}

    public int getChannelNumber() {
	    return ((int)this.channelNumber & 0xffff);
    }

    public void setChannelNumber(final int channelNumber) {
	    this.channelNumber = (short)channelNumber;
    }

    public int getConferenceNumber() {
        return ((int)this.conferenceNumber & 0xffff);
    }

    public void setConferenceNumber(final int conferenceNumber) {
        this.conferenceNumber = (short)conferenceNumber;
    }
}
