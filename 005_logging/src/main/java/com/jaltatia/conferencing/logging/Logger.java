/*
 * Finds, on first use, the LoggerManager that hands out loggers, and defines the abstract Logger
 * those managers return. getLogger goes through a holder class whose static initializer runs
 * newLoggerManager; that method lists LoggerManager implementations from META-INF/services files
 * through loadServices, keeps element 0 of what loads, and falls back to JavaUtilsLoggerManager
 * when nothing does. No logger exists during that search, so diagnostics are buffered as private
 * LogRecord objects and replayed through the chosen manager's logger at the end. Each Logger
 * instance forwards every LogWorker call to its CORE worker.
 */
package com.jaltatia.conferencing.logging;

import com.jaltatia.conferencing.logging.impl.JavaUtilsLoggerManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * A logger interface.  Instances of this class may only be obtained by calling
 * {@link #getLogger(Class)}.
 *
 */
public abstract class Logger implements LogWorker {

    //==================================================================
    // Companion Classes.
    //==================================================================

    //==================================================================
    // Static Fields.
    //==================================================================

    // uses the first LoggerManager service found, or falls back to java.util.logging
    private static LoggerManager newLoggerManager() {
        // Diagnostics collect in this list because no logger exists until a manager is chosen;
        // loadServices appends to the same list, so the replay keeps the order in which the steps
        // happened.
        LoggerManager instance = null;
        final List<LogRecord> log = new ArrayList<LogRecord>();
        ClassLoader classLoader = getContextClassLoader();
        if (classLoader == null) {
            log.add(new LogRecord(Level.FINE, LogMessages.ACPL0001, Logger.class));
            classLoader = ClassLoader.getSystemClassLoader();
        }
        // Arrays.asList wraps one loader, so the body runs once: continue leaves instance null
        // when no service loads, break keeps the first, and both reach the fallback check.
        for (ClassLoader source : Arrays.asList(classLoader)) {
            try {
                LogRecord logRecord = new LogRecord(Level.FINER, LogMessages.ACPL0002, Logger.class, source);
                log.add(logRecord);
                LoggerManager[] adapterList = (loadServices(LoggerManager.class, source, log));
                if (adapterList.length < 1) {
                    continue;
                }
                // More than one implementation is logged at WARNING because only element 0 is
                // used, and that order comes from iterating loadServices' HashSet of names, not
                // from the files; two providers in two jars give a count of 2 and an unspecified
                // winner.
                log.add(new LogRecord(adapterList.length == 1 ? Level.FINE : Level.WARNING, LogMessages.ACPL0003, Integer.valueOf(adapterList.length), Logger.class, source));
                instance = adapterList[0];
                break;
            } catch (Throwable t) {
                // Catching Throwable also covers unchecked exceptions and errors from a provider's
                // constructor or static initializer, which loadServices lets through; the record
                // keeps the throwable without a message key, and the still-null instance sends
                // control to the fallback.
                log.add(new LogRecord(Level.INFO, t, null));
            }
        }
        if (instance == null) {
            log.add(new LogRecord(Level.FINE, LogMessages.ACPL0004, Logger.class, java.util.logging.Logger.class));
            instance = new JavaUtilsLoggerManager();
        }
        // The manager is asked directly rather than through getLogger because this runs inside
        // ResourceHolder's static initializer, where INSTANCE is not yet assigned; the buffered
        // records are then published through that logger at their recorded levels.
        final Logger logger = instance.getLogger(Logger.class);
        for (LogRecord record : log) {
            record.publish(logger);
        }
        log.clear();
        return instance;
    }

    /**
     * The lookup runs inside doPrivileged so a restrictive security manager on callers does not
     * block it, and a thread with no context loader gets the system class loader instead.
     */
    private static ClassLoader getContextClassLoader() {
        return (ClassLoader) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                if (cl == null) {
                    cl = ClassLoader.getSystemClassLoader();
                }
                return cl;
            }
        });
    }

    /**
     * Reads each META-INF/services resource for clazz that the loader can see, gathers the
     * distinct class names they list, then loads each class, checks it implements clazz and
     * creates it with its no-argument constructor. The I/O and reflection failures caught here
     * become records in log and that entry is skipped, so the result may be empty but is not null;
     * the unchecked casts hold because each returned array comes from Array.newInstance for clazz.
     */
    @SuppressWarnings({"unchecked"})
    private static <T> T[] loadServices(final Class<T> clazz, final ClassLoader classLoader, final List<LogRecord> log) {
        log.add(new LogRecord(Level.FINEST, LogMessages.ACPL0005, Logger.class, clazz, classLoader));
        // For LoggerManager this is
        // META-INF/services/com.jaltatia.conferencing.logging.LoggerManager, the standard
        // provider-configuration path.
        final String resourceName = "META-INF/services/" + clazz.getName();
        // A set, so a class listed in several files is loaded once; its iteration order is not
        // file order.
        final Set<String> names = new HashSet<String>();
        try {
            final Enumeration<URL> urlEnumeration = classLoader.getResources(resourceName);
            if (urlEnumeration == null) {
                return (T[]) Array.newInstance(clazz, 0);
            }
            if (!urlEnumeration.hasMoreElements()) {
                return (T[]) Array.newInstance(clazz, 0);
            }
            while (urlEnumeration.hasMoreElements()) {
                final URL url = urlEnumeration.nextElement();
                try {
                    // Each layer has its own try/finally so the stream still closes if building a
                    // reader throws; the reader's close already closes what it wraps, and closing
                    // a closed stream has no effect.
                    final InputStream inputStream = url.openStream();
                    try {
                        final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        try {
                            final BufferedReader reader = new BufferedReader(inputStreamReader);
                            try {
                                String line;
                                int n, cp, i;
                                lines:
                                for (; ; ) {
                                    line = reader.readLine();
                                    if (line == null) {
                                        break;
                                    }
                                    // Text from '#' on is a comment: "a.b.Impl # note" becomes
                                    // "a.b.Impl" after the trim, and a comment-only line becomes
                                    // empty and is skipped.
                                    int ci = line.indexOf('#');
                                    if (ci >= 0) {
                                        line = line.substring(0, ci);
                                    }
                                    line = line.trim();
                                    n = line.length();
                                    if (n == 0) {
                                        continue;
                                    }
                                    // Whitespace inside a trimmed name, as in "a.b.Impl other", is
                                    // malformed; break stops reading this whole file, while names
                                    // already taken from it stay in the set.
                                    if (line.indexOf(' ') >= 0 || line.indexOf('\t') >= 0) {
                                        log.add(new LogRecord(Level.WARNING, LogMessages.ACPL0006));
                                        break;
                                    }
                                    cp = line.codePointAt(0);
                                    if (!Character.isJavaIdentifierStart(cp)) {
                                        log.add(new LogRecord(Level.SEVERE, LogMessages.ACPL0007, line));
                                        break;
                                    }
                                    // Stepping by Character.charCount tests a supplementary
                                    // character stored as two chars once; each later code point
                                    // must be an identifier part or '.', so "a.b.Outer$Inner"
                                    // passes and "a-b" ends reading the file at break lines.
                                    i = Character.charCount(cp);
                                    while (i < n) {
                                        cp = line.codePointAt(i);
                                        if (!Character.isJavaIdentifierPart(cp) && cp != '.') {
                                            log.add(new LogRecord(Level.SEVERE, LogMessages.ACPL0007, line));
                                            break lines;
                                        }
                                        i += Character.charCount(cp);
                                    }
                                    if (!names.contains(line)) {
                                        names.add(line);
                                    }
                                }
                            } finally {
                                reader.close();
                            }
                        } finally {
                            inputStreamReader.close();
                        }
                    } finally {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    // A failure on one URL is logged at FINE and reading moves on to the next
                    // resource.
                    log.add(new LogRecord(Level.FINE, e, LogMessages.ACPL0008));
                }
            }
        } catch (IOException e) {
            log.add(new LogRecord(Level.WARNING, e, LogMessages.ACPL0009));
        }
        final List<T> result = new ArrayList<T>();
        for (String name : names) {
            try {
                final Class<?> implClass = classLoader.loadClass(name);
                // A listed class that does not implement clazz is reported and skipped, so the
                // cast below cannot fail.
                if (!clazz.isAssignableFrom(implClass)) {
                    log.add(new LogRecord(Level.SEVERE, LogMessages.ACPL0010, implClass, clazz));
                    continue;
                }
                // Class.newInstance needs an accessible no-argument constructor; exceptions the
                // constructor throws, checked ones included, pass through unwrapped and are not
                // caught by the clauses below.
                result.add(clazz.cast(implClass.newInstance()));
            } catch (ClassNotFoundException e) {
                log.add(new LogRecord(Level.SEVERE, e, LogMessages.ACPL0011));
            } catch (IllegalAccessException e) {
                log.add(new LogRecord(Level.WARNING, e, LogMessages.ACPL0012));
            } catch (InstantiationException e) {
                log.add(new LogRecord(Level.WARNING, e, LogMessages.ACPL0013, name));
            }
        }
        return result.toArray((T[]) Array.newInstance(clazz, result.size()));
    }

    /**
     * The JVM runs INSTANCE's initializer once, on the first getLogger call, and class
     * initialization serializes concurrent first callers; if newLoggerManager throws, that call
     * gets ExceptionInInitializerError and later calls NoClassDefFoundError, with no retry.
     */
    private static class ResourceHolder {
        @SuppressWarnings({"StaticVariableName"})
        public static LoggerManager INSTANCE = newLoggerManager();
    }

    //==================================================================
    // Static Methods.
    //==================================================================

    /**
     * Get the logger for the given class.
     *
     * @param sourceClass the source class
     * @return the logger
     */
    public static Logger getLogger(Class sourceClass) {
        // Each call asks the manager anew; JavaUtilsLoggerManager builds a new Logger every time.
        return ResourceHolder.INSTANCE.getLogger(sourceClass);
    }

    //==================================================================
    // Fields.
    //==================================================================

    /** An instance intended for security logging. */
    public final LogWorker SECURITY;
    /** An instance intended for operational status logging. */
    public final LogWorker OPERATIONAL;
    /** An instance intended for audit trail log items. */
    public final LogWorker AUDIT;
    /** An instance intended for logging the methods and actions of the core service. */
    public final LogWorker CORE;

    //==================================================================
    // Bean Fields.
    //==================================================================

    //==================================================================
    // Bean Methods.
    //==================================================================

    //==================================================================
    // Constructors.
    //==================================================================

    protected Logger(final LogWorker COMMON) {
        this(COMMON, COMMON, COMMON, COMMON);
    }

    //==================================================================

    protected Logger(LogWorker SECURITY, LogWorker OPERATIONAL, LogWorker AUDIT, LogWorker CORE) {
        this.SECURITY = SECURITY;
        this.OPERATIONAL = OPERATIONAL;
        this.AUDIT = AUDIT;
        this.CORE = CORE;
    }

    //==================================================================
    // Public Methods.
    //==================================================================

    /** {@inheritDoc} */
    public String format(final LogMessage message) {
        // Every LogWorker method of Logger forwards to CORE; SECURITY, OPERATIONAL and AUDIT are
        // reached only through their fields.
        return CORE.format(message);
    }

    /** {@inheritDoc} */
    public String format(final LogMessage message, final Object arg1) {
        return CORE.format(message, arg1);
    }

    /** {@inheritDoc} */
    public String format(final LogMessage message, final Object... args) {
        return CORE.format(message, args);
    }

    /** {@inheritDoc} */
    public boolean isEnabledFor(final Level level) {
        return CORE.isEnabledFor(level);
    }

    /** {@inheritDoc} */
    public void log(final Level level, final Throwable throwable) {
        CORE.log(level, throwable);
    }

    /** {@inheritDoc} */
    public void log(final Level level, final LogMessage message) {
        CORE.log(level, message);
    }

    /** {@inheritDoc} */
    public void log(final Level level, final LogMessage message, final Object... args) {
        CORE.log(level, message, args);
    }

    /** {@inheritDoc} */
    public void log(final Level level, final LogMessage message, final Object arg) {
        CORE.log(level, message, arg);
    }

    /** {@inheritDoc} */
    public void log(final Level level, final Throwable throwable, final LogMessage message) {
        CORE.log(level, throwable, message);
    }

    /** {@inheritDoc} */
    public void log(final Level level, final Throwable throwable, final LogMessage message, final Object... args) {
        CORE.log(level, throwable, message, args);
    }

    /** {@inheritDoc} */
    public void log(final Level level, final Throwable throwable, final LogMessage message, final Object arg) {
        CORE.log(level, throwable, message, arg);
    }

    /**
     * Returns null both for a null name and for a bundle that the default-locale lookup cannot
     * find, so callers check for null rather than catch an exception.
     */
    public static ResourceBundle loadResourceBundle(String resourceBundleName) {
        if (resourceBundleName != null) {
            try {
                return ResourceBundle.getBundle(resourceBundleName, Locale.getDefault());
            } catch (MissingResourceException ex) {
                return null;
            }
        }
        return null;
    }

    //==================================================================
    // Private Methods.
    //==================================================================

    //==================================================================
    // Inner Classes.
    //==================================================================

    private static final class LogRecord {
        private final Level level;
        private final Throwable throwable;
        private final LogMessage message;
        private final Object[] args;

        /**
         * args keeps the caller's varargs array as passed; when no extra arguments are given Java
         * supplies an empty array, not null.
         */
        @SuppressWarnings({"AssignmentToCollectionOrArrayFieldFromParameter"})
        private LogRecord(final Level level, final Throwable throwable, final LogMessage message, final Object... args) {
            this.level = level;
            this.throwable = throwable;
            this.message = message;
            this.args = args;
        }

        @SuppressWarnings({"AssignmentToCollectionOrArrayFieldFromParameter"})
        private LogRecord(final Level level, final LogMessage message, final Object... args) {
            this.level = level;
            this.throwable = null;
            this.message = message;
            this.args = args;
        }

        /**
         * The throwable-only form needs message and args both null. When args is passed on,
         * Object[] is more specific than Object, so the varargs overload wins and each element is
         * a separate format parameter: {count, Logger.class, loader} fills {0}, {1} and {2}.
         */
        private void publish(final Logger logger) {
            if (throwable == null) {
                logger.log(level, message, args);
            } else if (message == null && args == null) {
                logger.log(level, throwable);
            } else {
                logger.log(level, throwable, message, args);
            }
        }
    }
}
