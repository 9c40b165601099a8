/*
 * Checks that the front end picks its commons-logging backend and that a keyed message with
 * arguments arrives at java.util.logging already filled in. A handler on the java.util.logging
 * logger named after this class captures the records, and the logger is obtained only after that
 * handler is attached.
 */
package com.jaltatia.conferencing.logging.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.LogMessage;
import com.jaltatia.conferencing.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.Test;

/**
 * commons-logging is picked through its service file; with no other configuration it writes to
 * java.util.logging, where a handler catches the text.
 */
public class CommonsLoggingLoggerTest {

    private static final java.util.logging.Logger JUL = java.util.logging.Logger.getLogger(CommonsLoggingLoggerTest.class.getName());

    @Test
    public void messageWithArgumentsComesOutOfCommonsLogging() {
        final List<LogRecord> records = new ArrayList<LogRecord>();
        JUL.addHandler(new Handler() {
            public void publish(final LogRecord record) {
                records.add(record);
            }

            public void flush() {
            }

            public void close() {
            }
        });
        final Logger logger = Logger.getLogger(CommonsLoggingLoggerTest.class);
        // The returned logger's class is nested in CommonsLoggingLogger, which shows that this
        // backend was chosen.
        assertSame(CommonsLoggingLogger.class, logger.getClass().getEnclosingClass());
        logger.log(Level.INFO, LogMessage.make("Purging {0} events from {1}"), 3, "queue");
        assertEquals(1, records.size());
        // getMessage is compared directly, with no formatter, so both arguments must be
        // substituted before the record reaches java.util.logging.
        assertEquals("Purging 3 events from queue", records.get(0).getMessage());
    }
}
