/*
 * Package-private log message constants, each made from its key, that the message reader logs on
 * unknown types and parse failures.
 */
package com.jaltatia.conferencing.api.modapi.protocol;

import com.jaltatia.conferencing.logging.LogMessage;

interface LogMessages {
    LogMessage MIS0004 = LogMessage.make("MIS0004");
    LogMessage MIS0003 = LogMessage.make("MIS0003");
    LogMessage MIS0002 = LogMessage.make("MIS0002");
    LogMessage MIS0001 = LogMessage.make("MIS0001");
}
