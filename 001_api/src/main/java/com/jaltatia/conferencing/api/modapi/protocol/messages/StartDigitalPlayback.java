/*
 * Builds and parses the type-0x000A command that starts playback of a recording file for a
 * conference on a channel. The filename and rfu buffers are fixed-size byte arrays. Their sizes
 * come from the overridable getMaxFilenameLen and getRFUSize, which the no-argument constructor
 * calls and every other constructor reaches through this(). readModApi and writeModApi then move
 * those whole arrays, so the sizes fix the message layout.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;
import java.util.Arrays;

/**
 * Command that starts digital playback of a recording file for a conference on a channel.
 */
public class StartDigitalPlayback extends AbstractCommand {
	public static final short MESSAGE = 0x000A;

	/** 
	 * Defining as protected methods which return maximum characters for the fileName and RFU size 
	 * (overriding in different classes as required)
	 */
	protected int getMaxFilenameLen(){
		// This is called from the constructor before any subclass constructor body runs, so an
		// override must not rely on subclass instance fields.
		return Constants.MODAPI_MAX_FILENAME;
	}
	
	protected int getRFUSize(){
		return 4;
	}
	
	/**
	 * These initializers run before the constructor body, so the nulls below are replaced by the
	 * arrays the constructor allocates.
	 */
	private short channelNumber = 0; 
	private short conferenceNumber = 0;	
	private short skipTime = 0;
	private byte[] recordingFileName = null;
	private boolean asModerator = false;
	private byte[] rfu = null;
	

	public StartDigitalPlayback() {
		// The buffer is one byte larger than getMaxFilenameLen(). The string helpers write into it
		// in place, and the whole array goes on the wire whatever the name length.
		recordingFileName = new byte[getMaxFilenameLen()+1];
		rfu = new byte[getRFUSize()];
	}

	public StartDigitalPlayback(int channelNumber) {
		this();
		this.channelNumber = (short) channelNumber;		
	}

    public StartDigitalPlayback(int channelNumber, int conferenceNumber, String recordingFileName, boolean asModerator) {
		this();
    	this.channelNumber = (short) channelNumber;
		this.conferenceNumber = (short) conferenceNumber;
		injectString(this.recordingFileName, recordingFileName);
		this.asModerator = asModerator;		
	}
	
	public int getChannelNumber() {
		return (channelNumber & 0xffff);
	}

	public void setChannelNumber(int channelNumber) {
		this.channelNumber = (short) channelNumber;
	}
	
	public int getConferenceNumber() {
		return (conferenceNumber & 0xffff);
	}

	public void setConferenceNumber(int conferenceNumber) {
		this.conferenceNumber = (short) conferenceNumber;
	}
	
	/**
	 * skipTime has no setter and is assigned only in readModApi, so it stays 0 unless read from
	 * input.
	 */
	public int getSkipTime() {
		return (skipTime & 0xffff);
	}
	
	public String getRecordingFileName() {
		return extractString(recordingFileName);
	}
	
	public void setRecordingFileName(String recordingFileName) {
		injectString(this.recordingFileName, recordingFileName);
	}
	
	public boolean isAsModerator() {
        return asModerator;
    }

    public void setAsModerator(boolean asModerator) {
        this.asModerator = asModerator;
    }
    
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		if (!(o instanceof StartDigitalPlayback)) {
			return false;
		}
		
		StartDigitalPlayback cpdr = (StartDigitalPlayback) o;
		// Filenames are compared as whole byte arrays, including every byte after the name itself.
		if (cpdr.channelNumber == channelNumber && cpdr.conferenceNumber == conferenceNumber ) {
			if (cpdr.skipTime != skipTime) {
				return false;
			} else if (!Arrays.equals(recordingFileName, cpdr.recordingFileName)) {
				return false;
			} else {
				return (asModerator == cpdr.asModerator);
			}
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// The hash comes from the filename bytes alone, which equal objects always share.
		int hash = Arrays.hashCode(recordingFileName);
		return hash;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<StartDigitalPlayback (channelNum:");
		sb.append(channelNumber);
		sb.append(") - [conference Number:");
		sb.append(conferenceNumber);
		sb.append("] [skip time:");
		sb.append(skipTime);
		sb.append("] [recording file name:\"");
		sb.append(extractString(recordingFileName));
		sb.append("\"]");
		sb.append(" [asModerator:");
		sb.append(asModerator?"Y":"N");
		sb.append("]");
		sb.append("> [Modapi message - ");
		sb.append(getModApiType());
		sb.append("]");
		return sb.toString();		
	}
	
	public int getModApiType() {
		return MESSAGE;
	}

	public void readModApi(ModApiInput in, ProtocolVersion version)
			throws IOException {
		channelNumber = in.readShort();
		conferenceNumber = in.readShort();
		skipTime = in.readShort();
		// The array is filled in place, so its constructor-given length decides how many bytes are
		// read.
		in.readArray(recordingFileName);
		// Any nonzero byte counts as playing as moderator, and writeModApi sends 1 or 0.
		asModerator = in.readByte() != 0;
		in.readArray(rfu);
	}

	public void writeModApi(ModApiOutput out, ProtocolVersion version)
			throws IOException {
		// A channel number of -1, which getChannelNumber reports as 65535, is written as 0xffff.
		if (channelNumber == (short)-1) {
			out.writeShort((short)0xffff);
		} else {
			out.writeShort(channelNumber);
		}
		out.writeShort(conferenceNumber);
		out.writeShort(skipTime);
		out.writeArray(recordingFileName);
		out.writeByte((byte) (asModerator ? 1 : 0));	
		out.writeArray(rfu);	
	}
}
