/*
 * Checks the logging front end's fallback to java.util.logging. A static block attaches one
 * recording handler to the java.util.logging loggers for the front-end class and for this test,
 * then asks for a logger and snapshots everything recorded up to that point. One test checks level
 * mapping, argument formatting, the source class and level filtering. The other inspects the
 * startup snapshot for the report of the bad service line.
 */
package com.jaltatia.conferencing.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import org.junit.Test;

/**
 * The test classpath holds a service file whose first line is no class name: reading stops there,
 * the backend falls back to java.util.logging and the bad line is reported through it.
 */
public class LoggerTest {

    /**
     * Filled by the handler, and cleared by a test before it logs so that only that test's records
     * remain.
     */
    private static final List<LogRecord> RECORDS = new ArrayList<LogRecord>();
    /**
     * Kept apart from RECORDS so that clearing RECORDS in one test does not lose the startup
     * reports the other test reads.
     */
    private static final List<LogRecord> STARTUP = new ArrayList<LogRecord>();
    private static final java.util.logging.Logger LOGGER_LOGGER = java.util.logging.Logger.getLogger(Logger.class.getName());
    private static final java.util.logging.Logger TEST_LOGGER = java.util.logging.Logger.getLogger(LoggerTest.class.getName());

    static {
        final Handler handler = new Handler() {
            public void publish(final LogRecord record) {
                RECORDS.add(record);
            }

            public void flush() {
            }

            public void close() {
            }
        };
        LOGGER_LOGGER.addHandler(handler);
        TEST_LOGGER.addHandler(handler);
        // The first logger request comes only after both handlers are attached, so anything logged
        // while the backend is chosen is captured.
        Logger.getLogger(LoggerTest.class);
        STARTUP.addAll(RECORDS);
    }

    /**
     * formatMessage fills the record's parameters into its message, giving the finished text.
     */
    private static String text(final LogRecord record) {
        return new SimpleFormatter().formatMessage(record);
    }

    @Test
    public void keyedMessageWithArgumentsReachesJavaUtilLoggingAndOffLevelPrintsNothing() {
        final Logger logger = Logger.getLogger(LoggerTest.class);
        RECORDS.clear();
        logger.log(Level.WARNING, LogMessage.make("Purging {0} events from {1}"), 3, "queue");
        // The FINE call must produce nothing, so the handler sees only the WARNING record.
        logger.log(Level.FINE, LogMessage.make("ACPT0001"), "hidden");
        assertFalse(logger.isEnabledFor(Level.FINE));
        assertEquals(1, RECORDS.size());
        assertEquals(java.util.logging.Level.WARNING, RECORDS.get(0).getLevel());
        assertEquals("Purging 3 events from queue", text(RECORDS.get(0)));
        // The source class is the calling test class, not the logging front end.
        assertEquals(LoggerTest.class.getName(), RECORDS.get(0).getSourceClassName());
        // format gives the same filled-in text without logging anything.
        assertEquals("Purging 3 events from queue", logger.format(LogMessage.make("Purging {0} events from {1}"), 3, "queue"));
    }

    @Test
    public void badServiceLineIsReportedAndLaterLinesOfThatFileAreIgnored() {
        boolean reported = false;
        for (LogRecord record : STARTUP) {
            // The rejected line is passed as the record's first parameter.
            if (record.getMessage().equals("ACPL0007")) {
                assertEquals(java.util.logging.Level.SEVERE, record.getLevel());
                assertEquals("com-x.NotAName", record.getParameters()[0]);
                reported = true;
            }
            // the line after the bad one is never tried, so no class-not-found is reported
            assertFalse(record.getMessage().equals("ACPL0011"));
        }
        assertTrue(reported);
    }
}
