package com.jaltatia.conferencing.logging;

/**
 * The possible values for log levels.
 *
 */
public enum Level {
    /** Only useful for in-depth debug. */
    FINEST,

    /** Really only useful for debug. */
    FINER,

    /** Fine debug. */
    FINE,

    /** Informational message. */
    INFO,

    /** Warning condition.  System can continue. */
    WARNING,

    /** A bad condition occurred, but the system can likely recover with no loss of data. */
    SEVERE,

    /** A bad condition occurred, and data may be lost. */
    FATAL,
}
