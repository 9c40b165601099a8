package com.jaltatia.conferencing.api.acp.control.operations;

/**
 * <p>Instructs the {@link com.jaltatia.conferencing.api.acp.control.EndPoint}
 * to send DTMF.  Used for PIN generation and IVR navigation.</p>
 *
 * ACP
 {@code
 <SendDTMF dtmf="#<comma (,) indicates pause between PIN and #>">

 </SendDTMF>
 }
 * <h3>Replies</h3>
 * <ol>
 *  <li>Error</li>
 *  <li>{@link Boolean} Target state of the operation</li>
 * </ol>
 * <h3>Impacts</h3>
 * <ul>
 *  <li>No impact defined.</li>
 * </ul>
 */
public final class SendDTMF
        extends AbstractOperationImpl<Boolean,SendDTMF> {

    private String dtmf = null;
    
    SendDTMF() {}

    public String getDtmf() {
        return dtmf;
    }

    @Required
    public void setDtmf(String dtmf) {
        checkNotSubmitted();
        this.dtmf = dtmf;
    }

    @Override
    public Impact getImpact() {
        return Impact.ACTION;
    }

    @Override
    public Verb getVerb() {
        return Verb.SEND_DTMF;
    }
}
