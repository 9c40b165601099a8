/*
 * Reuses the whole StartDigitalPlayback encoding under type 0x0057. The base constructor calls
 * these overrides, so the filename buffer gets MODAPI_MAX_FILENAME_502 plus one bytes, and rfu
 * gets 8 bytes instead of 4.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

/**
 * Variant of StartDigitalPlayback that allows a recording file name of up to 64 characters.
 */
public class StartDigitalPlayback502 extends StartDigitalPlayback {
	public static final short MESSAGE = 0x0057;

	@Override
	protected int getMaxFilenameLen() {
		return Constants.MODAPI_MAX_FILENAME_502;
	}
	
	@Override
	protected int getRFUSize(){
		return 8;
	}
	
	public StartDigitalPlayback502() {
		super();
	}
	
	public StartDigitalPlayback502(int channelNumber) {
		super(channelNumber);
	}
	
	public StartDigitalPlayback502(int channelNumber, int conferenceNumber, String recordingFileName, boolean asModerator){
		super(channelNumber, conferenceNumber, recordingFileName, asModerator);
	}
	
	public int getModApiType() {
		return MESSAGE;
	}
}
