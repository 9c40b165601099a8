/*
 * Carries a channel number and a conference number as a ModApi message: two 16-bit fields followed
 * by four rfu bytes, read and written in the same order. Both numbers are stored as shorts and
 * handed out as unsigned ints. Equality uses both numbers while hashCode uses only the channel.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

public class PauseDigitalRecording extends AbstractCommand {
	public static final short 	MESSAGE 			= 0x08;
	public static final int		REC_FILENAME_LEN	= 8;

	private short channelNumber = 0;
	private short conferenceNumber = 0;
	private byte[] rfu = new byte[4];

	public PauseDigitalRecording() {
	}

	/** Used to specify the 'Recorded Voice Port'
	 * 
	 * @param channelNumber
	 */
	public PauseDigitalRecording(int channelNumber) {
		// The cast keeps the low 16 bits, so -1 and 65535 are stored alike.
		this.channelNumber = (short) channelNumber;
	}

	public PauseDigitalRecording(int channelNumber, int conferenceNumber) {
		this.channelNumber = (short) channelNumber;
		this.conferenceNumber = (short) conferenceNumber;
	}

	public int getChannelNumber() {
		// A stored -1 comes back as 65535.
		return (channelNumber & 0x0000ffff);
	}

    public void setChannelNumber(int channelNumber)
    {
        this.channelNumber = (short)channelNumber;
    }
	
	public int getConferenceNumber()
	{
		return ( conferenceNumber & 0x0000ffff );
	}

	public void setConferenceNumber(int conferenceNumber)
	{
		this.conferenceNumber = (short)conferenceNumber;
	}
	
	/*******************************************************************
	 * Object overrides
	 ******************************************************************/
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;

		if (!(o instanceof PauseDigitalRecording))
		{
			return false;
		}

		PauseDigitalRecording in = (PauseDigitalRecording) o;

		return ((in.channelNumber == this.channelNumber) && (in.conferenceNumber == this.conferenceNumber) );
	}

	@Override
	public int hashCode() {
		// Uses only the channel, so objects that are equal on both fields still hash alike.
		return (channelNumber * 31);
	}

	@Override
	public String toString() {
		// Prints the signed shorts, so a value of 65535 appears as -1.
		return ("<PauseDigitalRecording (channelNum:" + channelNumber + ") - [conference Number:" + conferenceNumber + "]> [Modapi message - " + MESSAGE + "]");
	}

	/*******************************************************************
	 * ModApi data
	 ******************************************************************/
	public int getModApiType() {
		return MESSAGE;
	}

	public void readModApi(ModApiInput in, ProtocolVersion version)
	throws IOException {
		// Channel first, then conference; writeModApi keeps the same order.
		channelNumber = in.readShort();
		conferenceNumber = in.readShort();
		
		in.readArray(rfu);
	}

	public void writeModApi(ModApiOutput out, ProtocolVersion version)
	throws IOException {
		if( channelNumber == -1 )
			out.writeShort(-1);
		else
			out.writeShort(channelNumber);
		out.writeShort(conferenceNumber);

		out.writeArray(rfu);
	}
}
