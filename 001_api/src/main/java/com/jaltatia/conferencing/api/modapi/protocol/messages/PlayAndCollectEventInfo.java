/*
 * Builds the information message that reports a Play and Collect result as a Status whose content
 * is a list of ASN.1 primitive tags, and reports its own message type.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.asn1.stream.ASN1EventFactory;
import com.jaltatia.conferencing.api.asn1.stream.events.ASN1Event;

import java.util.Arrays;
import java.util.List;

/**
 * An information message reporting the result of a Play and Collect operation.
 */
public class PlayAndCollectEventInfo extends Status
{ //$JSCOVERAGE-IGNORE$
    //
    // Message Number.
    //
    public static final short MESSAGE = 292;

    //
    // Construction.
    //
    public PlayAndCollectEventInfo()
    {
        super();
    }

    public PlayAndCollectEventInfo(int channelNumber,long status, String dtmfToCollect )
    {
        super(makeContent(channelNumber,status,dtmfToCollect));
    }

    /**
     * Static because it runs inside the super(...) call, before the instance exists. It yields a
     * fixed-size list of three tags in the order channel number, status, collected digits.
     */
    private static List<ASN1Event> makeContent(int channelNumber,long status, String dtmfToCollect)
    {
    ASN1EventFactory ef = ASN1EventFactory.newInstance();
    return Arrays.asList(
        // channel number
        ef.createPrimitiveTag(0,DCB_EVENT_CHANNUM,channelNumber),
        // status
        ef.createPrimitiveTag(0,DCB_EVENT_PAC_STATUS,status),
        // DTMF collected
        ef.createPrimitiveTag(0,DCB_EVENT_PAC_DIGITS,dtmfToCollect));
    }

    @Override
     public int getModApiType()
    {
        return MESSAGE;
    }

}
