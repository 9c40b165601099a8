/*
 * Wraps the DTMF digits collected from one endpoint in an event whose source is that endpoint, for
 * delivery to PlayAndCollectListener.
 */
package com.jaltatia.conferencing.impl.acp.modapi.events;

import com.jaltatia.conferencing.api.acp.control.EndPoint;

import java.util.EventObject;

public class PlayAndCollectEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String dtmf;

    public PlayAndCollectEvent(EndPoint source, String dtmf) {
        super(source);
        this.dtmf = dtmf;
    }

    /**
     ********************************************************************************************
     * @return the dtmf
     *********************************************************************************************
     */
    public String getDtmf() {
        return this.dtmf;
    }
    
    @Override
    public String toString() {
        // The overridden getSource returns an EndPoint, so getId is available here; a null dtmf is
        // printed as null.
        return "PlayAndCollectEvent[source=" + getSource().getId() + ", dtmf=" + dtmf + "]";
    }

    @Override
    public EndPoint getSource() {
        // The cast holds because the only constructor takes an EndPoint as the source.
        return (EndPoint) super.getSource();
    }
}
