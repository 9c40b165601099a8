/*
 * Checks that the front end picks its SLF4J backend and that messages come out with their
 * arguments filled in. Standard error is captured while logging, and the captured text is then
 * searched for the level, the logger name and the message.
 */
package com.jaltatia.conferencing.logging.impl;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.LogMessage;
import com.jaltatia.conferencing.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * slf4j-simple, the binding on the test classpath, prints to standard error.
 */
public class SLF4JLoggerTest {

    @Test
    public void messageWithArgumentsComesOutOfSLF4JFilledIn() {
        final PrintStream err = System.err;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The capturing stream is installed before the logger is obtained, and the original stream
        // is restored in finally even if an assertion inside fails.
        System.setErr(new PrintStream(out, true));
        try {
            final Logger logger = Logger.getLogger(SLF4JLoggerTest.class);
            assertSame(SLF4JLogger.class, logger.getClass().getEnclosingClass());
            logger.log(Level.INFO, LogMessage.make("Purging {0} events from {1}"), 3, "queue");
            // A second message at another level checks that WARNING comes out as WARN, alongside
            // INFO.
            logger.log(Level.WARNING, LogMessage.make("Channel {0} gone"), 7);
        } finally {
            System.setErr(err);
        }
        final String text = out.toString();
        // The captured text is passed as the assertion message, so a failure shows what was
        // actually printed.
        assertTrue(text, text.contains("INFO " + SLF4JLoggerTest.class.getName() + " - Purging 3 events from queue"));
        assertTrue(text, text.contains("WARN " + SLF4JLoggerTest.class.getName() + " - Channel 7 gone"));
    }
}
