package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * Set the length of the time interval during which active talkers in the
 * conference are identified. An intervalMS of 0 disables the Active Talkers
 * feature.
 *
 */
public class SetActiveTalkersFrequency extends AbstractCommand{
	
	/**
	 * Message type code that getModApiType reports for this command.
	 */
	public static final short MESSAGE = 38;
	
	/** the length of the analysis window */
	private short intervalMS;
	private final byte[] rfu = new byte[6];
	
	/**
	 * Creates an instance with intervalMS=0 (active talkers turned off)
	 */
	public SetActiveTalkersFrequency() {
		this(0);
	}

	/**
	 * @param intervalMS active talker analysis window length in milliseconds
	 */
	public SetActiveTalkersFrequency(int intervalMS) {
		// Only the low 16 bits are kept. 65536 becomes 0, which turns the feature off. 40000 is
		// stored as -25536, but getIntervalMS returns 40000.
		this.intervalMS = (short)intervalMS;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SetActiveTalkersFrequency that = (SetActiveTalkersFrequency) o;

		if (intervalMS != that.intervalMS) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return (int)intervalMS;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer("SetActiveTalkersFrequency");
		buf.append('(');
		// Prints the signed field, so an interval of 40000 ms shows as -25536ms.
		if(isDisabled()) {
			buf.append("off");
		} else {
			buf.append(intervalMS);
			buf.append("ms");
		}
		buf.append(')');
		return buf.toString();
	}

	/**
	 * Is the active talkers feature turned off.
	 * @return
	 */
	public boolean isDisabled(){
		// Only an exact 0 disables the feature. Any value that wraps to 0 in the setter, such as
		// 65536, also disables it.
		return intervalMS == 0;
	}

	public int getModApiType() {
		return MESSAGE;
	}

	/**
	 * Wire layout is the interval followed by 6 RFU bytes. writeModApi writes the same sequence.
	 */
	public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
		intervalMS = in.readShort();
		in.readArray(rfu);
	}

	public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
		out.writeShort(intervalMS);
		out.writeArray(rfu);
	}

	/**
	 * Get the length of the analysis window in milliseconds.
	 * @return
	 */
	public int getIntervalMS(){
		// Unsigned view of the stored interval, 0 to 65535 ms.
		return intervalMS & 0xFFFF;
	}
	
	/**
	 * Set the length of the analysis window in milliseconds. If the interval
	 * is 0, active talkers will be turned off.
	 * @param intervalMS
	 */
	public void setIntervalMS(int intervalMS){
		this.intervalMS = (short)intervalMS;
	}
}
