/*
 * Builds a status message for one channel's signal to noise ratio as a list of ASN.1 primitive
 * tags, which is passed to the Status constructor. One constructor sends a measured value. The
 * other pairs the channel with tag 1543 set to 1 instead of a value.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.asn1.stream.ASN1EventFactory;
import com.jaltatia.conferencing.api.asn1.stream.events.ASN1Event;

import java.util.Arrays;
import java.util.List;

/**
 * A Message for signal to noise ratio (SNR) measurement on a particular channel
 */

@SuppressWarnings({"unused"})
public class ChannelSNRMeasurement extends Status {
    public static final short MESSAGE = (short) 0x01b6;

    public int getModApiType() {
        return MESSAGE;
    }

    public ChannelSNRMeasurement() {
    }

    public ChannelSNRMeasurement(int channelNumber, long signalToNoiseRatio) {
        super(makeContent(channelNumber, signalToNoiseRatio));
    }
    
    public ChannelSNRMeasurement(int channelNumber) {
        super(makeContent(channelNumber));
    }
    
    // Tags: 1537 = channel, 1542 = signal to noise ratio
    private static List<ASN1Event> makeContent(int channelNumber, long signalToNoiseRatio) {
        ASN1EventFactory ef = ASN1EventFactory.newInstance();
        // Arrays.asList returns a fixed-size list. The channel tag comes first and the value tag
        // second, and each tag is created with 0 as its first argument.
        return Arrays.asList(
                ef.createPrimitiveTag(0, DCB_EVENT_CHANNUM, channelNumber),
                ef.createPrimitiveTag(0, DCB_EVENT_SNR_VALUE, signalToNoiseRatio)
        );
    }

    // Tags: 1537 = channel, 1543 = report request flag
    private static List<ASN1Event> makeContent(int channelNumber) {
        ASN1EventFactory ef = ASN1EventFactory.newInstance();
        return Arrays.asList(
                ef.createPrimitiveTag(0, DCB_EVENT_CHANNUM, channelNumber),
                ef.createPrimitiveTag(0, 1543, 1)
        );
    }
}
