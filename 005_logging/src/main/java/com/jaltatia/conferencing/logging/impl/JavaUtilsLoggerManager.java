/*
 * Supplies the java.util.logging backend that Logger falls back to when no service provides a
 * manager. getLogger fetches the JUL logger named after the source class, asking for the bundle
 * <package>.LogMessages when it exists, and wraps it in a LogWorker that maps the framework's
 * levels onto JUL's, builds JUL LogRecords carrying the message key, inherited bundle, parameters
 * and throwable, and sets the calling class and method from the stack. That wrapper goes into a
 * Logger subclass whose four categories all share it. Formatting to a string uses only the JUL
 * logger's own bundle.
 */
package com.jaltatia.conferencing.logging.impl;

import com.jaltatia.conferencing.logging.LogMessage;
import com.jaltatia.conferencing.logging.LogWorker;
import com.jaltatia.conferencing.logging.Logger;
import com.jaltatia.conferencing.logging.LoggerManager;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;

/**
 * A {@link LoggerManager} that uses {@link java.util.logging} to perform logging.
 *
 */
public class JavaUtilsLoggerManager implements LoggerManager {

    //==================================================================
    // Companion Classes.
    //==================================================================

    //==================================================================
    // Static Fields.
    //==================================================================

    //==================================================================
    // Static Methods.
    //==================================================================

    //==================================================================
    // Fields.
    //==================================================================

    //==================================================================
    // Bean Fields.
    //==================================================================

    //==================================================================
    // Bean Methods.
    //==================================================================

    //==================================================================
    // Constructors.
    //==================================================================

    //==================================================================
    // Public Methods.
    //==================================================================

    /** {@inheritDoc} */
    public Logger getLogger(final Class sourceClass) {
        java.util.logging.Logger logger;
        try {
            // For the class com.jaltatia.conferencing.logging.Logger this asks for logger
            // "com.jaltatia.conferencing.logging.Logger" with bundle
            // "com.jaltatia.conferencing.logging.LogMessages"; JUL returns the existing logger
            // when one of that name was made before.
            logger = java.util.logging.Logger.getLogger(sourceClass.getName(), sourceClass.getPackage().getName() + ".LogMessages");
        } catch (MissingResourceException e) {
            logger = java.util.logging.Logger.getLogger(sourceClass.getName());
        }
        // A new wrapper and Logger are built on each call; only the JUL logger is shared.
        return new LoggerImpl(new JavaUtilLoggingWrapper(logger));
    }

    //==================================================================
    // Package Methods.
    //==================================================================

    //==================================================================
    // Protected Methods.
    //==================================================================

    //==================================================================
    // Private Methods.
    //==================================================================

    //==================================================================
    // Inner Classes.
    //==================================================================

    private static final class JavaUtilLoggingWrapper implements LogWorker {

        //==================================================================
        // Companion Classes.
        //==================================================================

        //==================================================================
        // Static Fields.
        //==================================================================

        //==================================================================
        // Static Methods.
        //==================================================================

        //==================================================================
        // Fields.
        //==================================================================

        private final java.util.logging.Logger logger;
        /**
         * The framework Logger declares the forwarding methods, so their stack frames carry this
         * name even when invoked on LoggerImpl; inferCaller uses it to find where application code
         * called in.
         */
        private static final String FQCN = Logger.class.getName();
        private final String resourceBundleName;
        private final ResourceBundle recordResourceBundle;

        //==================================================================
        // Bean Fields.
        //==================================================================

        //==================================================================
        // Bean Methods.
        //==================================================================

        //==================================================================
        // Constructors.
        //==================================================================

        public JavaUtilLoggingWrapper(final java.util.logging.Logger logger) {
            this.logger = logger;
            // Walks up the parent chain to the nearest logger with a bundle name, so a logger
            // without its own bundle inherits an ancestor's. The name and bundle are captured once
            // here; a bundle set later is not picked up.
            java.util.logging.Logger loggerParent = logger;
            while (loggerParent != null && loggerParent.getResourceBundleName() == null) {
                loggerParent = loggerParent.getParent();
            }
            this.resourceBundleName = loggerParent == null ? null : loggerParent.getResourceBundleName();
            this.recordResourceBundle = loggerParent == null ? null : loggerParent.getResourceBundle();
        }

        //==================================================================
        // Public Methods.
        //==================================================================

        private static Level map(final com.jaltatia.conferencing.logging.Level level) {
            // JUL has no level above SEVERE, so FATAL and SEVERE both become SEVERE and
            // isEnabledFor cannot tell them apart; INFO takes the default branch. A null level
            // makes the switch throw NullPointerException.
            switch (level) {
                case FINEST:
                    return Level.FINEST;
                case FINER:
                    return Level.FINER;
                case FINE:
                    return Level.FINE;
                case WARNING:
                    return Level.WARNING;
                case SEVERE:
                    return Level.SEVERE;
                case FATAL:
                    return Level.SEVERE;
                default:
                    return Level.INFO;
            }
        }

        /** {@inheritDoc} */
        public String format(final LogMessage message) {
            // This asks the logger for its own bundle, not the ancestor bundle the constructor
            // found, so a logger created without a bundle formats raw keys here even when its log
            // records are localized through a parent's bundle; a key absent from the bundle also
            // comes back as-is.
            final ResourceBundle resourceBundle = logger.getResourceBundle();
            if (resourceBundle == null) {
                return message.getKey();
            } else try {
                return resourceBundle.getString(message.getKey());
            } catch (MissingResourceException e) {
                return message.getKey();
            }
        }

        /** {@inheritDoc} */
        public String format(final LogMessage message, final Object arg1) {
            final ResourceBundle resourceBundle = logger.getResourceBundle();
            if (resourceBundle == null) {
                // With no bundle the key itself is the MessageFormat pattern: a plain key comes
                // back unchanged, while "{0} found" with arg1 = 3 gives "3 found". A key absent
                // from the bundle is returned without applying the argument.
                return MessageFormat.format(message.getKey(), arg1);
            } else try {
                return MessageFormat.format(resourceBundle.getString(message.getKey()), arg1);
            } catch (MissingResourceException e) {
                return message.getKey();
            }
        }

        /** {@inheritDoc} */
        public String format(final LogMessage message, final Object... args) {
            final ResourceBundle resourceBundle = logger.getResourceBundle();
            if (resourceBundle == null) {
                // The array's elements fill {0}, {1} and so on rather than the array counting as
                // one argument.
                return MessageFormat.format(message.getKey(), args);
            } else try {
                return MessageFormat.format(resourceBundle.getString(message.getKey()), args);
            } catch (MissingResourceException e) {
                return message.getKey();
            }
        }

        /** {@inheritDoc} */
        public boolean isEnabledFor(final com.jaltatia.conferencing.logging.Level level) {
            // The answer is JUL's effective level check on the mapped level, which includes levels
            // inherited from parent loggers.
            return logger.isLoggable(map(level));
        }

        /** {@inheritDoc} */
        public void log(final com.jaltatia.conferencing.logging.Level level, final Throwable throwable) {
            final Level mappedLevel = map(level);
            if (logger.isLoggable(mappedLevel)) {
                // With only a throwable, the key of EXCEPTION_WITH_NO_MESSAGE stands in as the
                // message, so the record still has text to localize or print above the stack
                // trace.
                final java.util.logging.LogRecord rec = new java.util.logging.LogRecord(mappedLevel, EXCEPTION_WITH_NO_MESSAGE.getKey());
                // The bundle name and bundle found in the constructor ride on the record so a JUL
                // formatter can turn the key into localized text; with no bundle anywhere in the
                // chain both are null and the formatter prints the key itself.
                rec.setResourceBundleName(resourceBundleName);
                rec.setResourceBundle(recordResourceBundle);
                rec.setThrown(throwable);
                // Setting the source class explicitly keeps JUL from inferring it lazily from the
                // stack, which would report a frame inside this wrapper instead of the application
                // caller.
                inferCaller(rec);
                logger.log(rec);
            }
        }

        /** {@inheritDoc} */
        public void log(final com.jaltatia.conferencing.logging.Level level, final LogMessage message) {
            final Level mappedLevel = map(level);

            if (logger.isLoggable(mappedLevel)) {
                // Only the key goes on the record; turning it into text is left to the handler and
                // formatter that publish it.
                final java.util.logging.LogRecord rec = new java.util.logging.LogRecord(mappedLevel, message.getKey());
                rec.setResourceBundleName(resourceBundleName);
                rec.setResourceBundle(recordResourceBundle);
                inferCaller(rec);
                logger.log(rec);
            }
        }

        /** {@inheritDoc} */
        @SuppressWarnings({"AssignmentToCollectionOrArrayFieldFromParameter"})
        public void log(final com.jaltatia.conferencing.logging.Level level, final LogMessage message, final Object... args) {
            final Level mappedLevel = map(level);
            if (logger.isLoggable(mappedLevel)) {
                final java.util.logging.LogRecord rec = new java.util.logging.LogRecord(mappedLevel, message.getKey());
                rec.setResourceBundleName(resourceBundleName);
                rec.setResourceBundle(recordResourceBundle);
                // The varargs array becomes the record's parameters, its elements filling {0}, {1}
                // and so on when the formatter applies them.
                rec.setParameters(args);
                inferCaller(rec);
                logger.log(rec);
            }
        }

        /** {@inheritDoc} */
        public void log(final com.jaltatia.conferencing.logging.Level level, final LogMessage message, final Object arg) {
            final Level mappedLevel = map(level);
            if (logger.isLoggable(mappedLevel)) {
                final java.util.logging.LogRecord rec = new java.util.logging.LogRecord(mappedLevel, message.getKey());
                rec.setResourceBundleName(resourceBundleName);
                rec.setResourceBundle(recordResourceBundle);
                // The lone argument is wrapped so it fills {0} alone; a null arg still gives one
                // parameter, printed as null.
                rec.setParameters(new Object[]{arg});
                inferCaller(rec);
                logger.log(rec);
            }
        }

        /** {@inheritDoc} */
        public void log(final com.jaltatia.conferencing.logging.Level level, final Throwable throwable, final LogMessage message) {
            final Level mappedLevel = map(level);
            if (logger.isLoggable(mappedLevel)) {
                // The throwable is attached with no parameters, and JUL's formatter leaves any {0}
                // placeholder in the text as written when parameters are absent.
                final java.util.logging.LogRecord rec = new java.util.logging.LogRecord(mappedLevel, message.getKey());
                rec.setResourceBundleName(resourceBundleName);
                rec.setResourceBundle(recordResourceBundle);
                rec.setThrown(throwable);
                inferCaller(rec);
                logger.log(rec);
            }
        }

        /** {@inheritDoc} */
        @SuppressWarnings({"AssignmentToCollectionOrArrayFieldFromParameter"})
        public void log(final com.jaltatia.conferencing.logging.Level level, final Throwable throwable, final LogMessage message, final Object... args) {
            final Level mappedLevel = map(level);
            if (logger.isLoggable(mappedLevel)) {
                final java.util.logging.LogRecord rec = new java.util.logging.LogRecord(mappedLevel, message.getKey());
                rec.setResourceBundleName(resourceBundleName);
                rec.setResourceBundle(recordResourceBundle);
                rec.setParameters(args);
                // Both parameters and throwable go on the record; the order of these setters does
                // not matter, but inferCaller has to run before logger.log publishes the record.
                rec.setThrown(throwable);
                inferCaller(rec);
                logger.log(rec);
            }
        }

        /** {@inheritDoc} */
        public void log(final com.jaltatia.conferencing.logging.Level level, final Throwable throwable, final LogMessage message, final Object arg) {
            // Same shape as the varargs form, with arg wrapped as the single {0} parameter.
            final Level mappedLevel = map(level);
            if (logger.isLoggable(mappedLevel)) {
                final java.util.logging.LogRecord rec = new java.util.logging.LogRecord(mappedLevel, message.getKey());
                rec.setResourceBundleName(resourceBundleName);
                rec.setResourceBundle(recordResourceBundle);
                rec.setParameters(new Object[]{arg});
                rec.setThrown(throwable);
                inferCaller(rec);
                logger.log(rec);
            }
        }

        //==================================================================
        // Package Methods.
        //==================================================================

        //==================================================================
        // Protected Methods.
        //==================================================================

        //==================================================================
        // Private Methods.
        //==================================================================

        /*
         * Private method to infer the caller's class and method names
         */
        private static void inferCaller(java.util.logging.LogRecord rec) {

            // Get the stack trace.
            StackTraceElement stack[] = (new Throwable()).getStackTrace();
            // First, search back to a method in the Logger class.
            int ix = 0;
            // Frame 0 is inferCaller itself. For application code calling logger.log(...), the
            // stack runs inferCaller, JavaUtilLoggingWrapper.log, Logger.log, then the caller;
            // this loop stops at index 2, the first Logger frame, and the next loop advances to
            // index 3 and records the caller's class and method.
            while (ix < stack.length) {
                StackTraceElement frame = stack[ix];
                String cname = frame.getClassName();
                // Only the exact name matches, so nested classes such as Logger$LogRecord count as
                // outside: a bootstrap record replayed by publish reports Logger$LogRecord.publish
                // as its source.
                if (cname.equals(FQCN)) {
                    break;
                }
                ix++;
            }
            // Now search for the first frame outside the Logger class.
            while (ix < stack.length) {
                StackTraceElement frame = stack[ix];
                String cname = frame.getClassName();
                if (!cname.equals(FQCN)) {
                    // We've found the relevant frame.
                    rec.setSourceClassName(cname);
                    rec.setSourceMethodName(frame.getMethodName());
                    return;
                }
                ix++;
            }
            // We haven't found a suitable frame.
            rec.setSourceClassName(null);
        }

        //==================================================================
        // Inner Classes.
        //==================================================================
    }

    /**
     * Exists only to reach Logger's protected one-worker constructor, so CORE, SECURITY,
     * OPERATIONAL and AUDIT are all the same wrapper and every call lands in it.
     */
    private static final class LoggerImpl extends Logger {

        //==================================================================
        // Companion Classes.
        //==================================================================

        //==================================================================
        // Static Fields.
        //==================================================================

        //==================================================================
        // Static Methods.
        //==================================================================

        //==================================================================
        // Fields.
        //==================================================================

        //==================================================================
        // Bean Fields.
        //==================================================================

        //==================================================================
        // Bean Methods.
        //==================================================================

        //==================================================================
        // Constructors.
        //==================================================================

        public LoggerImpl(final LogWorker worker) {
            super(worker);
        }

        //==================================================================
        // Public Methods.
        //==================================================================

        //==================================================================
        // Package Methods.
        //==================================================================

        //==================================================================
        // Protected Methods.
        //==================================================================

        //==================================================================
        // Private Methods.
        //==================================================================

        //==================================================================
        // Inner Classes.
        //==================================================================
    }
}
