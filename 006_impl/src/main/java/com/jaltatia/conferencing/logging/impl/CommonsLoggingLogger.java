/*
 * Supplies loggers whose output goes to an Apache Commons Logging Log named after the requesting
 * class. getLogger pairs that Log with a message bundle named after the class's package, wraps
 * both in CommonsLogWrapper and hands the wrapper to a Logger subclass. Every log call first
 * checks whether the level is enabled, then resolves the message key through the bundle, applies
 * MessageFormat to any arguments and calls the matching Commons method. FATAL, SEVERE, WARNING,
 * INFO and FINEST map to fatal, error, warn, info and trace; any other level goes to debug.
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * {@link LoggerManager} implementation that hands out {@link Logger}s backed by a
 * {@code org.apache.commons.logging.Log}-implementation and logs everything there.
 */
public class CommonsLoggingLogger implements LoggerManager {

    /** {@inheritDoc} */
    @Override
    public Logger getLogger(Class sourceClass) {
        // For a class com.example.Foo the Log is named "com.example.Foo" and the bundle
        // "com.example.LogMessages".
        return new LoggerImpl(
                new CommonsLogWrapper(
                        LogFactory.getFactory().getInstance(sourceClass.getName()),
                        sourceClass.getPackage().getName() + ".LogMessages"
                )
        );
    }

    /**
     * Holds no mutable state beyond its two final fields, so one instance serves every call from
     * its logger.
     */
    private static final class CommonsLogWrapper implements LogWorker {
        private final Log log;
        private final ResourceBundle messageBundle;

        public CommonsLogWrapper(Log log, String rsrcBundle) {
            this.log = log;
            // The bundle may be null; format then falls back to the raw key.
            this.messageBundle = Logger.loadResourceBundle(rsrcBundle);
        }

        @Override
        public String format(LogMessage message) {
            // Without a bundle the key itself becomes the message text.
            if (messageBundle == null) {
                return message.getKey();
            }

            try {
                return messageBundle.getString(message.getKey());
            }
            catch (MissingResourceException e) {
                // A key missing from the bundle also yields the key, so a logging call does not
                // throw over an absent entry.
                return message.getKey();
            }
        }

        @Override
        public String format(LogMessage message, Object arg) {
            // The resolved text is a MessageFormat pattern: "User {0} joined" with arg "ann" gives
            // "User ann joined". An unresolved key is used as the pattern too, so braces in it are
            // interpreted.
            return MessageFormat.format(format(message), arg);
        }

        @Override
        public String format(LogMessage message, Object... args) {
            return MessageFormat.format(format(message), args);
        }

        @Override
        public boolean isEnabledFor(Level level) {
            switch (level) {
                case FATAL:
                    return log.isFatalEnabled();
                case SEVERE:
                    return log.isErrorEnabled();
                case WARNING:
                    return log.isWarnEnabled();
                case INFO:
                    return log.isInfoEnabled();
                case FINEST:
                    return log.isTraceEnabled();
                // Any level not listed lands on debug; logMsg and logEx use the same mapping, so
                // the three switches must change together.
                default:
                    return log.isDebugEnabled();
            }
        }

        private void logMsg(Level level, String msg) {
            switch (level) {
                case FATAL:
                    log.fatal(msg);
                    break;
                case SEVERE:
                    log.error(msg);
                    break;
                case WARNING:
                    log.warn(msg);
                    break;
                case INFO:
                    log.info(msg);
                    break;
                case FINEST:
                    log.trace(msg);
                    break;
                default:
                    log.debug(msg);
            }
        }

        @Override
        public void log(Level level, LogMessage message) {
            // Checking first skips the bundle lookup and MessageFormat work when the level is off.
            if (isEnabledFor(level)) {
                logMsg(level, format(message));
            }
        }

        @Override
        public void log(Level level, LogMessage message, Object arg) {
            if (isEnabledFor(level)) {
                logMsg(level, format(message, arg));
            }
        }

        @Override
        public void log(Level level, LogMessage message, Object... args) {
            if (isEnabledFor(level)) {
                logMsg(level, format(message, args));
            }
        }

        private void logEx(Level level, String msg, Throwable ex) {
            switch (level) {
                case FATAL:
                    log.fatal(msg, ex);
                    break;
                case SEVERE:
                    log.error(msg, ex);
                    break;
                case WARNING:
                    log.warn(msg, ex);
                    break;
                case INFO:
                    log.info(msg, ex);
                    break;
                case FINEST:
                    log.trace(msg, ex);
                    break;
                default:
                    log.debug(msg, ex);
            }
        }

        @Override
        public void log(Level level, Throwable ex) {
            if (isEnabledFor(level)) {
                // A throwable without a message still gets text, taken from the fixed
                // EXCEPTION_WITH_NO_MESSAGE key through the same lookup and fallback.
                logEx(level, format(EXCEPTION_WITH_NO_MESSAGE), ex);
            }
        }

        @Override
        public void log(Level level, Throwable ex, LogMessage message) {
            if (isEnabledFor(level)) {
                // The throwable goes to Commons alongside the message, and the Commons
                // implementation decides how the throwable is rendered.
                logEx(level, format(message), ex);
            }
        }

        @Override
        public void log(Level level, Throwable ex, LogMessage message, Object arg) {
            if (isEnabledFor(level)) {
                logEx(level, format(message, arg), ex);
            }
        }

        @Override
        public void log(Level level, Throwable ex, LogMessage message, Object... args) {
            if (isEnabledFor(level)) {
                logEx(level, format(message, args), ex);
            }
        }
    }

    /**
     * Adds no behaviour of its own and only passes the worker to the Logger constructor.
     */
    private static final class LoggerImpl extends Logger {

        public LoggerImpl(LogWorker worker) {
            super(worker);
        }
    }
}
