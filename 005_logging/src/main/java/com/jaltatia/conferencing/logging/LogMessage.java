package com.jaltatia.conferencing.logging;

/**
 * A log message, identified by the key that the backends look up in a resource bundle.  Any
 * non-null text is a valid key, so a whole message pattern may be used as a pseudo-key.
 *
 */
public final class LogMessage {

    //==================================================================
    // Fields.
    //==================================================================

    private final String key;

    //==================================================================
    // Constructors.
    //==================================================================

    private LogMessage(final String key) {
        this.key = key;
    }

    //==================================================================
    // Methods.
    //==================================================================

    /**
     * Makes a log message.  Never throws for non-null text and keeps no cache, so keys may repeat.
     *
     * @param key the key or pseudo-key
     * @return the message
     */
    public static LogMessage make(final String key) {
        return new LogMessage(key);
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    public String toString() {
        return key;
    }

    public boolean equals(final Object obj) {
        return obj instanceof LogMessage && key.equals(((LogMessage) obj).key);
    }

    public int hashCode() {
        return key.hashCode();
    }
}
