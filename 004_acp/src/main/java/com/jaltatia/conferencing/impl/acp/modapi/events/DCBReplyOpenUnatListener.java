package com.jaltatia.conferencing.impl.acp.modapi.events;

/**
 * <B>Purpose:</B> Interface to be used by any class which is interested in receiving
 * DCBReplyOpenUnat events.
 */
public interface DCBReplyOpenUnatListener {
    /**
     * Invoked when reception of an reply_open_unat DCB is detected.
     * @param event Instance of a DCBReplyOpenUnatEvent.
     */
    public void replyOpen(DCBReplyOpenUnatEvent event);
}
