package com.jaltatia.conferencing.impl.acp.modapi.events;

import java.util.EventObject;

/**
 * <B>Purpose:</B> Modapi event, generated from a reply_open_unat DCB.
 */
public class DCBReplyOpenUnatEvent<P> extends EventObject {
    private final String code;
    private final boolean open;

    /**
     * Construct an instance with the passed-in parameters.
     * @param parent Reference to the parent that generated the event.
     * @param code Unattended port code.
     * @param open TRUE if the port is open, FALSE if the port is closed.
     */
    public DCBReplyOpenUnatEvent(final P parent, final String code, final boolean open) {
        // EventObject throws IllegalArgumentException on a null source, so the parent must never
        // be null.
        super(parent);
        this.code = code;
        this.open = open;
    }

    /**
     * Retrieve the unattended port code.
     */
    public String getParticipantCode() {
        // The constructor does not check the code, so this may return null.
        return code;
    }

    /**
     * Retrieve TRUE if the port is open.
     */
    public boolean isOpen() {
        return open;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Produces "<class name>[source=..., code=..., open=true]", with the source shown through
        // its own toString.
        final StringBuffer buf = new StringBuffer(getClass().getName());
        buf.append("[source=");
        buf.append(getSource());
        buf.append(", code=");
        buf.append(code);
        buf.append(", open=");
        buf.append(open);
        buf.append(']');
        return buf.toString();
    }
}
