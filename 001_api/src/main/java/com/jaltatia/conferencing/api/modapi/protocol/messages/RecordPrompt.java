package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * Record the prompt identified by a message set and a message number.
 */
public class RecordPrompt extends AbstractCommand {

	/**
	 * Message type code that getModApiType reports for this command.
	 */
	public static final short MESSAGE = 206;

	/** Index into the message list.*/
	private short messageNumber=0;
	/** Index of a message list.*/
	private short messageSet=0;
	/** RFU- Should be 0. */
	private final byte[] rfu = new byte[4];

	/** See class description. */
	public RecordPrompt(){
		super();
	}
	/**
	 * Arguments are given set first, but the wire carries the number first.
	 */
	public RecordPrompt(short messageSet, short messageNumber){
		super();
		this.messageSet = messageSet;
		this.messageNumber = messageNumber;
	}
	
	/**
	 * These getters return signed shorts, unlike the masked getters in other messages. A wire
	 * value of 40000 reads as -25536.
	 */
	public short getMessageSet() {
		return messageSet;
	}
	public void setMessageSet(short messageSet) {
		this.messageSet = messageSet;
	}
	public short getMessageNumber() {
		return messageNumber;
	}
	public void setMessageNumber(short messageNumber) {
		this.messageNumber = messageNumber;
	}
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RecordPrompt)) return false;
		if (o == this) return true;
		RecordPrompt obj = (RecordPrompt) o;
		// Both messageSet and messageNumber are compared, so prompts with the same number in
		// different sets differ. hashCode uses the same fields to stay consistent.
		return obj.messageNumber == this.messageNumber && obj.messageSet == this.messageSet;
	}

	@Override
	public int hashCode() {
		return 31 * this.messageSet + this.messageNumber;
	}

	@Override
	public String toString() {
		return new StringBuilder()
			.append("<RecordPrompt (messageSet:").append(messageSet)
			.append(",messageNumber:").append(messageNumber)
			.append(")> [Modapi message - ").append(MESSAGE)
			.append("]").toString();
	}
	
	@Override
	public int getModApiType() {
		return MESSAGE;
	}
	@Override
	public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
		
		// Number before set on the wire, the reverse of the constructor. Keep this in step with
		// writeModApi.
		this.messageNumber = in.readShort();
		this.messageSet = in.readShort();
		in.readArray(rfu);
	}
	@Override
	public void writeModApi(ModApiOutput out, ProtocolVersion version)
			throws IOException {
		out.writeShort(messageNumber);
		out.writeShort(messageSet);
		out.writeArray(rfu);

	}
	
}
