/*
 * Checks that Logger.getLogger returns a logger whose class is nested in SimpleLogLogger, and that
 * a warning with arguments reaches SimpleLog's default writer, formatted and tagged with the
 * calling class.
 */
package com.jaltatia.conferencing.logging.impl;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.LogMessage;
import com.jaltatia.conferencing.logging.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.grlea.log.SimpleLog;
import org.junit.Test;

public class SimpleLogLoggerTest {

    @Test
    public void messageWithArgumentsComesOutOfSimpleLog() {
        final StringWriter out = new StringWriter();
        SimpleLog.defaultInstance().setWriter(new PrintWriter(out, true));
        final Logger logger = Logger.getLogger(SimpleLogLoggerTest.class);
        assertSame(SimpleLogLogger.class, logger.getClass().getEnclosingClass());
        // The arguments fill {0} and {1} in order, so 3 and "queue" give "Purging 3 events from
        // queue", the text asserted below.
        logger.log(Level.WARNING, LogMessage.make("Purging {0} events from {1}"), 3, "queue");
        final String text = out.toString();
        assertTrue(text, text.contains("SimpleLogLoggerTest") && text.contains("Purging 3 events from queue"));
    }
}
