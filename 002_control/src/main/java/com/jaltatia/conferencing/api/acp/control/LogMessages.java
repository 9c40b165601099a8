/*
 * Holds nine package-private log message constants, each created once by LogMessage.make from its
 * own code and shared by classes in this package.
 */
package com.jaltatia.conferencing.api.acp.control;

import com.jaltatia.conferencing.logging.LogMessage;

interface LogMessages {
    LogMessage CP0001 = LogMessage.make("CP0001");
    LogMessage CP0002 = LogMessage.make("CP0002");
    LogMessage CP0003 = LogMessage.make("CP0003");
    LogMessage CP0004 = LogMessage.make("CP0004");
    LogMessage CP0005 = LogMessage.make("CP0005");
    LogMessage CP0006 = LogMessage.make("CP0006");
    LogMessage CP0007 = LogMessage.make("CP0007");
    LogMessage CP0008 = LogMessage.make("CP0008");
    LogMessage CP0009 = LogMessage.make("CP0009");
}
