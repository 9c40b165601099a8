package com.jaltatia.conferencing.api.modapi.protocol.messages;

/**
 * The reply to GetSessionId. Its body is that of SetSessionId, a single 32-bit session id, under
 * a type code of its own.
 */
public class SessionId extends SetSessionId {
    public static final short MESSAGE = Constants.MODAPI_MSG_SESSIONID;

    public SessionId() {
    }

    public SessionId(int sessionId) {
        super(sessionId);
    }

    @Override
    public String toString() {
        return "SessionId[" + getSessionId() + "]";
    }

    @Override
    public int getModApiType() {
        return MESSAGE;
    }
}
