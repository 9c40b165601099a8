/*
 * Adapts the project's logging API onto SLF4J. getLogger pairs an SLF4J logger for the caller's
 * class with a resource bundle named after that class's package, and wraps both in a LogWorker
 * that is handed to a Logger subclass. Each log call resolves its message key through the bundle,
 * fills placeholders with MessageFormat, and then calls the SLF4J method picked by the level:
 * FATAL and SEVERE go to error, WARNING to warn, INFO to info, FINEST to trace, and any other
 * level to debug. isEnabledFor uses the same mapping, so a check and the log call that follows it
 * agree.
 */
package com.jaltatia.conferencing.logging.impl;

import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.LogMessage;
import com.jaltatia.conferencing.logging.LogWorker;
import com.jaltatia.conferencing.logging.Logger;
import com.jaltatia.conferencing.logging.LoggerManager;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.LoggerFactory;

public class SLF4JLogger implements LoggerManager
{
    @SuppressWarnings({"unchecked"})
    public Logger getLogger(Class sourceClass)
    {
        // The bundle name is the package name plus ".LogMessages", so a class in com.example.rooms
        // looks up com.example.rooms.LogMessages. Each call builds a new wrapper and calls
        // Logger.loadResourceBundle again.
        return new LoggerImpl(new SLF4JLogWrapper(LoggerFactory.getLogger(sourceClass), sourceClass.getPackage().getName()+".LogMessages"));
    }
   
    /**
     * Holds no mutable state after construction. Every overload resolves the message text first
     * and then branches on the level.
     */
    private static final class SLF4JLogWrapper implements LogWorker
    {
        /**
         * SLF4J logger named after the source class; it decides whether a message is actually
         * written.
         */
        private final org.slf4j.Logger logger;
        /**
         * May be null, which format treats as a bundle with no keys.
         */
        private final ResourceBundle messageBundle;

        public SLF4JLogWrapper(org.slf4j.Logger logger, String rsrcBundle)
        {
            this.logger = logger;
            this.messageBundle = Logger.loadResourceBundle(rsrcBundle);
        }

        /**
         * Returns the localized pattern for the message key. If there is no bundle, or the bundle
         * lacks the key, it returns the key itself, so a missing translation still logs something
         * instead of throwing.
         */
        public String format(LogMessage message)
        {
            if (messageBundle == null)
            {
                return message.getKey();
            }

            try
            {
                return messageBundle.getString(message.getKey());
            }
            catch (MissingResourceException mrex)
            {
                return message.getKey();
            }
        }

        /**
         * The resolved text is used as a MessageFormat pattern. For example, "Joined {0}" with
         * arg1 "room7" gives "Joined room7". Single quotes in the pattern act as MessageFormat
         * quoting, and this includes a raw key used as the fallback.
         */
        public String format(LogMessage message, Object arg1)
        {
            return MessageFormat.format(format(message), arg1);
        }

        /**
         * The args fill {0}, {1}, and so on in order. Placeholders that have no matching argument
         * are left in the output as written.
         */
        public String format(LogMessage message, Object... args)
        {
            return MessageFormat.format(format(message), args);
        }

        /**
         * A null level makes the switch throw NullPointerException, and the same holds for every
         * log overload.
         */
        public boolean isEnabledFor(Level level)
        {
            switch (level)
            {
                case FATAL:
                case SEVERE:
                    return logger.isErrorEnabled();
                case WARNING:
                    return logger.isWarnEnabled();
                case INFO:
                    return logger.isInfoEnabled();
                case FINEST:
                    return logger.isTraceEnabled();
                default:
                    return logger.isDebugEnabled();
            }
        }

        /**
         * The message is resolved before SLF4J checks its own level, so the lookup runs even when
         * the level is disabled. Callers can guard costly arguments with isEnabledFor.
         */
        public void log(Level level, LogMessage message)
        {
            switch (level)
            {
                case FATAL:
                case SEVERE:
                    logger.error(format(message));
                    break;
                case WARNING:
                    logger.warn(format(message));
                    break;
                case INFO:
                    logger.info(format(message));
                    break;
                case FINEST:
                    logger.trace(format(message));
                    break;
                default:
                    logger.debug(format(message));
                    break;
            }
        }

        public void log(Level level, LogMessage message, Object arg1)
        {
            switch (level)
            {
                case FATAL:
                case SEVERE:
                    logger.error(format(message, arg1));
                    break;
                case WARNING:
                    logger.warn(format(message, arg1));
                    break;
                case INFO:
                    logger.info(format(message, arg1));
                    break;
                case FINEST:
                    logger.trace(format(message, arg1));
                    break;
                default:
                    logger.debug(format(message, arg1));
                    break;
            }
        }

        public void log(Level level, LogMessage message, Object... args)
        {
            switch (level)
            {
                case FATAL:
                case SEVERE:
                    logger.error(format(message, args));
                    break;
                case WARNING:
                    logger.warn(format(message, args));
                    break;
                case INFO:
                    logger.info(format(message, args));
                    break;
                case FINEST:
                    logger.trace(format(message, args));
                    break;
                default:
                    logger.debug(format(message, args));
                    break;
            }
        }

        /**
         * No caller message is given here, so the EXCEPTION_WITH_NO_MESSAGE key is resolved
         * through the bundle like any other message.
         */
        public void log(Level level, Throwable ex)
        {
            switch (level)
            {
                case FATAL:
                case SEVERE:                    
                    // Passing the Throwable as SLF4J's last argument makes the backend print it
                    // along with its stack trace; it is not treated as a format argument.
                    logger.error(format(EXCEPTION_WITH_NO_MESSAGE), ex);
                    break;
                case WARNING:
                    logger.warn(format(EXCEPTION_WITH_NO_MESSAGE), ex);
                    break;
                case INFO:
                    logger.info(format(EXCEPTION_WITH_NO_MESSAGE), ex);
                    break;
                case FINEST:
                    logger.trace(format(EXCEPTION_WITH_NO_MESSAGE), ex);
                    break;
                default:
                    logger.debug(format(EXCEPTION_WITH_NO_MESSAGE), ex);
                    break;
            }
        }

        /**
         * This follows the same level mapping as the message-only overload, with the Throwable
         * attached so its stack trace is logged.
         */
        public void log(Level level, Throwable ex, LogMessage message)
        {
            switch (level)
            {
                case FATAL:
                case SEVERE:
                    logger.error(format(message), ex);
                    break;
                case WARNING:
                    logger.warn(format(message), ex);
                    break;
                case INFO:
                    logger.info(format(message), ex);
                    break;
                case FINEST:
                    logger.trace(format(message), ex);
                    break;
                default:
                    logger.debug(format(message), ex);
                    break;
            }
        }

        /**
         * MessageFormat fills the placeholders first; SLF4J then receives a finished string plus
         * the Throwable.
         */
        public void log(Level level, Throwable ex, LogMessage message, Object arg1)
        {
            switch (level)
            {
                case FATAL:
                case SEVERE:
                    logger.error(format(message, arg1), ex);
                    break;
                case WARNING:
                    logger.warn(format(message, arg1), ex);
                    break;
                case INFO:
                    logger.info(format(message, arg1), ex);
                    break;
                case FINEST:
                    logger.trace(format(message, arg1), ex);
                    break;
                default:
                    logger.debug(format(message, arg1), ex);
                    break;
            }
        }

        /**
         * The args are used only for the pattern, and the exception travels separately to SLF4J.
         */
        public void log(Level level, Throwable ex, LogMessage message, Object... args)
        {
            switch (level)
            {
                case FATAL:
                case SEVERE:
                    logger.error(format(message, args), ex);
                    break;
                case WARNING:
                    logger.warn(format(message, args), ex);
                    break;
                case INFO:
                    logger.info(format(message, args), ex);
                    break;
                case FINEST:
                    logger.trace(format(message, args), ex);
                    break;
                default:
                    logger.debug(format(message, args), ex);
                    break;
            }
        }
    }

    private static final class LoggerImpl extends Logger
    {
        public LoggerImpl(LogWorker worker)
        {
            // One wrapper fills all four constructor slots. Whatever role Logger gives each
            // argument, every path ends in the same SLF4J logger and bundle.
            super(worker, worker, worker, worker);
        }
    }
}
