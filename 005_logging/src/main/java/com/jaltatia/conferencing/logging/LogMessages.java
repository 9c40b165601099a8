/*
 * Declares the message constants that Logger's bootstrap code attaches to its buffered diagnostic
 * records, from locating service files to instantiating a LoggerManager; each is created by
 * LogMessage.make from its own key string.
 */
package com.jaltatia.conferencing.logging;

/**
 * Log messages for this package.
 *
 */
interface LogMessages {

    LogMessage ACPL0001 = LogMessage.make("ACPL0001");
    LogMessage ACPL0002 = LogMessage.make("ACPL0002");
    LogMessage ACPL0003 = LogMessage.make("ACPL0003");
    LogMessage ACPL0004 = LogMessage.make("ACPL0004");
    LogMessage ACPL0005 = LogMessage.make("ACPL0005");
    LogMessage ACPL0006 = LogMessage.make("ACPL0006");
    LogMessage ACPL0007 = LogMessage.make("ACPL0007");
    LogMessage ACPL0008 = LogMessage.make("ACPL0008");
    LogMessage ACPL0009 = LogMessage.make("ACPL0009");
    LogMessage ACPL0010 = LogMessage.make("ACPL0010");
    LogMessage ACPL0011 = LogMessage.make("ACPL0011");
    LogMessage ACPL0012 = LogMessage.make("ACPL0012");
    LogMessage ACPL0013 = LogMessage.make("ACPL0013");

}
