/*
 * Checks that the front end picks its log4j backend and maps both level and arguments. An appender
 * on the root logger keeps only events from this class's logger, so events from other loggers
 * cannot disturb the expected count of one.
 */
package com.jaltatia.conferencing.logging.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.LogMessage;
import com.jaltatia.conferencing.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class Log4jLoggerTest {

    @Test
    public void messageWithArgumentsComesOutOfLog4j() {
        final List<LoggingEvent> events = new ArrayList<LoggingEvent>();
        org.apache.log4j.Logger.getRootLogger().addAppender(new AppenderSkeleton() {
            protected void append(final LoggingEvent event) {
                if (event.getLoggerName().equals(Log4jLoggerTest.class.getName())) {
                    events.add(event);
                }
            }

            public void close() {
            }

            public boolean requiresLayout() {
                // Returning false lets log4j use the appender without a layout being set.
                return false;
            }
        });
        final Logger logger = Logger.getLogger(Log4jLoggerTest.class);
        // The returned logger's class is nested in Log4jLogger, which shows that this backend was
        // chosen.
        assertSame(Log4jLogger.class, logger.getClass().getEnclosingClass());
        logger.log(Level.WARNING, LogMessage.make("Purging {0} events from {1}"), 3, "queue");
        assertEquals(1, events.size());
        // The front end's WARNING maps to log4j's WARN, and the rendered message has both
        // arguments filled in.
        assertEquals(org.apache.log4j.Level.WARN, events.get(0).getLevel());
        assertEquals("Purging 3 events from queue", events.get(0).getRenderedMessage());
    }
}
