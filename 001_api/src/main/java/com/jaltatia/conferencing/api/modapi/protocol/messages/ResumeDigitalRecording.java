package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * Resume the suspended digital audio recording specified by the channel
 * number.
 */
public class ResumeDigitalRecording extends AbstractCommand {
	
	/**
	 * The message's type
	 */
	public static final short MESSAGE = 12;
	
	/**
	 * Also sizes the RFU block: 8 / 4 gives 2 reserved bytes after the three shorts.
	 */
	public static final int REC_FILENAME_LEN = 8;
	
	/**
	 * Voice channel number 
	 */
	private short channelNumber=0;
	/**
	 * Conference number to tag the recording
	 */
	private short conferenceNumber=0;
	/**
	 * Amount of time to skip before resuming recording
	 */
	private short skipTime=0;
	/**
	 * RFU; Should be 0
	 */
	private byte[] rfu = new byte[REC_FILENAME_LEN / 4];
	
	/**
	 * Creates with channelNumber=0, conferenceNumber=0, skipTime=0 
	 */
	public ResumeDigitalRecording() {
		super();
		// Repeats the field defaults; all three start at 0 either way.
		channelNumber = conferenceNumber = skipTime = 0;
	}	

	/**
	 * Creates with channelNumber set. conferenceNumber and skipTime=0 
	 * @param channelNumber voice channel number
	 */
	public ResumeDigitalRecording(int channelNumber) {
		super();
		// Cut to the low 16 bits. conferenceNumber and skipTime stay 0.
		this.channelNumber = (short)channelNumber;
	}	
	
	/**
	 * Creates with channelNumber, conferenceNumber and skipTime set 
	 * @param channelNumber voice channel number
	 * @param conferenceNumber conference number to tag the recording
	 * @param skipTime the amount of time to skip before resuming recording
	 */
	public ResumeDigitalRecording(int channelNumber, int conferenceNumber, int skipTime) {
		this.channelNumber = (short)channelNumber;
		this.conferenceNumber = (short)conferenceNumber;
		this.skipTime = (short)skipTime;
	}

	public int getChannelNumber() {
		// Unsigned view: a stored -1 returns 65535.
		return channelNumber & 0xFFFF;
	}
	public void setChannelNumber(int channelNumber) {
		this.channelNumber = (short)channelNumber;
	}
	public int getConferenceNumber() {
		return conferenceNumber & 0xFFFF;
	}
	public void setConferenceNumber(int conferenceNumber) {
		this.conferenceNumber = (short)conferenceNumber;
	}
	public int getSkipTime() {
		return skipTime & 0xFFFF;
	}
	public void setSkipTime(int skipTime) {
		this.skipTime = (short)skipTime;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof ResumeDigitalRecording)) return false;
		ResumeDigitalRecording in = (ResumeDigitalRecording)o;
		// RFU bytes are not compared.
		return in.channelNumber == channelNumber && in.conferenceNumber == conferenceNumber && in.skipTime == skipTime;
	}

	@Override
	public int hashCode() {
		// conferenceNumber is left out of the hash. That stays consistent with equals, because
		// equal objects share channel and skip time.
		return channelNumber * 31 + skipTime;
	}

	@Override
	public String toString() {
		return new StringBuilder()
					.append("<ResumeDigitalRecording (channelNum:").append(channelNumber).append(") - [conference Number:")
					.append(conferenceNumber).append("] [skip time:")
					.append(skipTime).append("]> [Modapi message - ")
					.append(MESSAGE).append("]").toString();
	}

	public int getModApiType() {
		return MESSAGE;
	}

	/**
	 * Wire order is channel, conference, skip time, then the 2 RFU bytes.
	 */
	public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
		this.channelNumber = in.readShort();
		this.conferenceNumber = in.readShort();
		this.skipTime = in.readShort();
		in.readArray(rfu);
	}

	public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
		// A channel of -1 (65535 through the unsigned getter) is written as the 16-bit value -1.
		if(channelNumber == -1) {
			out.writeShort((short) -1);
		} else {
			out.writeShort(channelNumber);
		}
		out.writeShort(conferenceNumber);
		out.writeShort(skipTime);
		out.writeArray(rfu);
	}
}
