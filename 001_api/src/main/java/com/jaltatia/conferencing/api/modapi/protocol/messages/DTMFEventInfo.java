/*
 * Builds the operator DTMF event status message, code 291, as four primitive ASN.1 tags made by an
 * ASN1EventFactory: the channel number, a time stamp, its microsecond field and the digit string.
 * It hands these tags to the Status constructor.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import static com.jaltatia.conferencing.api.modapi.protocol.messages.Constants.OPAPI_MSG_DTMF_EVENTS;

import com.jaltatia.conferencing.api.asn1.stream.ASN1EventFactory;
import com.jaltatia.conferencing.api.asn1.stream.events.ASN1Event;

import java.util.Arrays;
import java.util.List;

public class DTMFEventInfo extends Status {

	public static final short MESSAGE = OPAPI_MSG_DTMF_EVENTS;

	@Override
	public int getModApiType() {
		return MESSAGE;
	}

	public DTMFEventInfo() {
	}

	/**
	 * Creates the event from the channel number, the time stamps and the DTMF digits.
	 */
	public DTMFEventInfo(int channelNumber, long timeStamp, long microTime, String dtmf) {
		// The tag list must exist before super runs, so a static helper builds it.
		super(makeContent(channelNumber, timeStamp, microTime, dtmf));
	}

	/**
	 * Tags go in the order channel, time stamp, microseconds, digits. Arrays.asList returns a
	 * fixed-size list, so adding or removing tags afterwards throws UnsupportedOperationException.
	 */
	private static List<ASN1Event> makeContent(int channelNumber, long timeStamp, long microTime, String dtmf) {
		ASN1EventFactory ef = ASN1EventFactory.newInstance();
		return Arrays.asList(
				ef.createPrimitiveTag(0, DCB_EVENT_CHANNUM, channelNumber), // Channel number
				ef.createPrimitiveTag(0, DCB_EVENT_TIMESTAMP, timeStamp), // Time stamp
				ef.createPrimitiveTag(0, DCB_EVENT_TIMESTAMP_USEC, microTime), // Time stamp microseconds
				ef.createPrimitiveTag(0, DCB_EVENT_DTMF_DIGIT, dtmf)// DTMFs
		);
	}
}
