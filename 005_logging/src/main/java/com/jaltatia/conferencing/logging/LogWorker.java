package com.jaltatia.conferencing.logging;

/**
 * An interface to all the log levels of a logger.
 *
 */
public interface LogWorker {

    //==================================================================
    // Constants.
    //==================================================================

    /**
     * A LogMessage that is used when a Log method is called and the message
     * argument is null, but a Throwable is provided.  This defines an acceptable
     * key that can work well whether a key or pseudo-key is used.
     */
    LogMessage EXCEPTION_WITH_NO_MESSAGE = LogMessage.make("EXCEPTION"); // this works in either case

    //==================================================================
    // Methods.
    //==================================================================

    /**
     * Formats a log message to a string.
     *
     * @param message the message to format
     * @return the string
     */
    public String format(LogMessage message);

    /**
     * Formats a log message to a string.
     *
     * @param message the message to format
     * @param arg1    the message parameter
     * @return the string
     */
    public String format(LogMessage message, Object arg1);

    /**
     * Formats a log message to a string.
     *
     * @param message the message to format
     * @param args    the message parameters
     * @return the string
     */
    public String format(LogMessage message, Object... args);

    /**
     * Return <code>true</code> if this logger is enabled for the given level.
     *
     * @param level the level
     * @return <code>true</code> if enabled, <code>false</code> otherwise
     */
    boolean isEnabledFor(Level level);

    /**
     * Emit the given exception if logging is enabled for the given level.
     *
     * @param level     the message level
     * @param throwable the throwable to log
     */
    void log(Level level, Throwable throwable);

    /**
     * Emit the given message if logging is enabled for the given level.
     *
     * @param level   the message level
     * @param message the message to log
     */
    void log(Level level, LogMessage message);

    /**
     * Emit the given message and arguments if logging is enabled for the given level.
     *
     * @param level   the message level
     * @param message the message to log
     * @param args    the message format parameters
     */
    void log(Level level, LogMessage message, Object... args);

    /**
     * Emit the given message and argument if logging is enabled for the given level.
     *
     * @param level   the message level
     * @param message the message to log
     * @param arg     the message format parameter
     */
    void log(Level level, LogMessage message, Object arg);

    /**
     * Emit the given exception and message if logging is enabled for the given level.
     *
     * @param level     the message level
     * @param throwable the throwable to log
     * @param message   the message to log
     */
    void log(Level level, Throwable throwable, LogMessage message);

    /**
     * Emit the given exception, message and arguments if logging is enabled for the given level.
     *
     * @param level     the message level
     * @param throwable the throwable to log
     * @param message   the message to log
     * @param args      the message format parameters
     */
    void log(Level level, Throwable throwable, LogMessage message, Object... args);

    /**
     * Emit the given exception, message and argument if logging is enabled for the given level.
     *
     * @param level     the message level
     * @param throwable the throwable to log
     * @param message   the message to log
     * @param arg       the message format parameter
     */
    void log(Level level, Throwable throwable, LogMessage message, Object arg);

}
