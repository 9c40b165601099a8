/*
 * Bridges the project's logging interface to log4j. getLogger pairs a log4j logger named after the
 * source class with a message bundle named after that class's package, and wraps both in a Logger
 * subclass. Each log call maps the project level to a log4j level and returns early if that level
 * is disabled. Otherwise it resolves the message key through the bundle, falling back to the key
 * itself, fills in any arguments with MessageFormat, and passes the Logger class name to log4j as
 * the caller marker.
 */
package com.jaltatia.conferencing.logging.impl;

import com.jaltatia.conferencing.logging.LogMessage;
import com.jaltatia.conferencing.logging.LogWorker;
import com.jaltatia.conferencing.logging.Logger;
import com.jaltatia.conferencing.logging.LoggerManager;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A service provider for the {@link LoggerManager} interface that is backed by <a
 * href="http://logging.apache.org/log4j/" target="_blank">log4j</a>.
 */
public class Log4jLogger implements LoggerManager {
    /**
     * Builds a new worker and does a new bundle lookup on every call, since nothing is cached
     * here; for class com.x.Foo the log4j logger is "com.x.Foo" and the bundle is
     * "com.x.LogMessages".
     */
    public Logger getLogger(final Class sourceClass) {
        final Log4JLoggingWrapper worker =
                new Log4JLoggingWrapper(org.apache.log4j.Logger.getLogger(sourceClass.getName()),
                        sourceClass.getPackage().getName() + ".LogMessages");
        return new LoggerImpl(worker);
    }

    private static final class Log4JLoggingWrapper implements LogWorker {

        private final org.apache.log4j.Logger logger;

        private final ResourceBundle messageBundle;

        public Log4JLoggingWrapper(final org.apache.log4j.Logger logger, final String rsrcBundle) {
            this.logger = logger;
            // A null bundle is tolerated here, because format then returns the raw key.
            this.messageBundle = Logger.loadResourceBundle(rsrcBundle);
        }

        /**
         * Map from the {@link com.jaltatia.conferencing.logging.Level} to the appropriate {@link org.apache.log4j.Level}.
         */
        @SuppressWarnings({ "fallthrough" })
        private static org.apache.log4j.Level map(final com.jaltatia.conferencing.logging.Level level) {
            // Any constant not listed, such as levels between FINEST and INFO, leaves the switch
            // and ends at the DEBUG return below.
            switch (level) {
                case FINEST:
                    // Going through ResourceHolder delays the reflective TRACE lookup until the
                    // first FINEST mapping, since the holder class is only initialized then.
                    return ResourceHolder.TRACE_LEVEL;
                case INFO:
                    return org.apache.log4j.Level.INFO;
                case WARNING:
                    return org.apache.log4j.Level.WARN;
                case SEVERE:
                    return org.apache.log4j.Level.ERROR;
                case FATAL:
                    return org.apache.log4j.Level.FATAL;
                default:
                    // intentional fall-through
            }
            return org.apache.log4j.Level.DEBUG;
        }

        /**
         * Using the resource bundle associated with this logger, will get the string identified by the
         * {@link LogMessage#getKey}. If there is no bundle or the bundle has no entry for the key, the value of
         * {@link LogMessage#getKey} is returned unchanged.
         */
        public String format(final LogMessage message) {
            if (messageBundle == null) {
                return message.getKey();
            }
            try {
                // A key with no bundle entry throws MissingResourceException rather than returning
                // null, so the catch below supplies the same key fallback.
                return messageBundle.getString(message.getKey());
            } catch (MissingResourceException e) {
                return message.getKey();
            }
        }

        /**
         * Formats the message looked up by {@link #format(LogMessage)} with the given argument.
         */
        public String format(final LogMessage message, final Object arg) {
            // Follows MessageFormat rules, so bundle text "Joined {0}" with arg "room1" gives
            // "Joined room1", and single quotes in the text act as escapes; an Object[] passed as
            // arg is spread as varargs.
            return MessageFormat.format(format(message), arg);
        }

        /**
         * Formats the message looked up by {@link #format(LogMessage)} with the given arguments.
         */
        public String format(final LogMessage message, final Object... args) {
            return MessageFormat.format(format(message), args);
        }

        public boolean isEnabledFor(final com.jaltatia.conferencing.logging.Level level) {
            return logger.isEnabledFor(map(level));
        }

        public void log(final com.jaltatia.conferencing.logging.Level level,
                final LogMessage message) {
            final org.apache.log4j.Level mappedLevel = map(level);
            // Checking the level first skips the bundle lookup and MessageFormat work when the
            // message would be dropped anyway.
            if (logger.isEnabledFor(mappedLevel)) {
                // Passing the Logger class name lets log4j skip frames up to that class when it
                // computes caller location; the null means no throwable.
                logger.log(FQCN, mappedLevel, format(message), null);
            }
        }

        public void log(final com.jaltatia.conferencing.logging.Level level,
                final LogMessage message, final Object arg) {
            final org.apache.log4j.Level mappedLevel = map(level);
            if (logger.isEnabledFor(mappedLevel)) {
                logger.log(FQCN, mappedLevel, format(message, arg), null);
            }
        }

        public void log(final com.jaltatia.conferencing.logging.Level level,
                final LogMessage message, final Object... args) {
            final org.apache.log4j.Level mappedLevel = map(level);
            if (logger.isEnabledFor(mappedLevel)) {
                logger.log(FQCN, mappedLevel, format(message, args), null);
            }
        }

        public void log(final com.jaltatia.conferencing.logging.Level level, final Throwable ex) {
            final org.apache.log4j.Level mappedLevel = map(level);
            if (logger.isEnabledFor(mappedLevel)) {
                // Logs the throwable with a fixed message key, which resolves through the same
                // bundle and falls back to the key like any other message.
                logger.log(FQCN, mappedLevel, format(EXCEPTION_WITH_NO_MESSAGE), ex);
            }
        }

        public void log(final com.jaltatia.conferencing.logging.Level level,
                final Throwable ex, final LogMessage message) {
            final org.apache.log4j.Level mappedLevel = map(level);
            if (logger.isEnabledFor(mappedLevel)) {
                logger.log(FQCN, mappedLevel, format(message), ex);
            }
        }

        public void log(final com.jaltatia.conferencing.logging.Level level,
                final Throwable throwable, final LogMessage message, final Object arg) {
            final org.apache.log4j.Level mappedLevel = map(level);
            if (logger.isEnabledFor(mappedLevel)) {
                logger.log(FQCN, mappedLevel, format(message, arg), throwable);
            }
        }

        public void log(final com.jaltatia.conferencing.logging.Level level,
                final Throwable ex, final LogMessage message, final Object... args) {
            final org.apache.log4j.Level mappedLevel = map(level);
            if (logger.isEnabledFor(mappedLevel)) {
                logger.log(FQCN, mappedLevel, format(message, args), ex);
            }
        }

        /**
         * This is the Logger class name, not this wrapper's, because callers go through Logger
         * methods and log4j locates the caller just past frames of this class.
         */
        private static final String FQCN = Logger.class.getName();
    }

    private static final class LoggerImpl extends Logger {
        public LoggerImpl(final LogWorker worker) {
            // The one worker fills all four roles the superclass constructor takes, so every path
            // reaches the same log4j logger and bundle.
            super(worker, worker, worker, worker);
        }
    }

    /**
     * An internal class that singly contains the finest grained logging level for log4j. The TRACE level is looked up
     * reflectively; if the log4j version in use does not provide it, an equivalent level is created.
     */
    @SuppressWarnings({ "CharUtils", "InstantiatingObjectToGetClassObject" })
    private static final class ResourceHolder {

        // Set once, when the holder class is first initialized.
        private static final org.apache.log4j.Level TRACE_LEVEL = getTraceLevel();

        @SuppressWarnings({ "MagicNumber" })
        private static org.apache.log4j.Level getTraceLevel() {
            try {
                // Looks up the public static TRACE field so the code uses log4j's own level
                // whenever that field exists.
                final Field trace = org.apache.log4j.Level.class.getField("TRACE");
                return (org.apache.log4j.Level) trace.get(null);
            } catch (NoSuchFieldException e) {
                // intentionally ignored
            } catch (IllegalAccessException e) {
                // intentionally ignored
            }
            // The empty anonymous subclass is required because log4j's Level constructor is
            // protected; the values are passed as written.
            return new org.apache.log4j.Level(5000, "TRACE", 7) {
            };
        }
    }
}
