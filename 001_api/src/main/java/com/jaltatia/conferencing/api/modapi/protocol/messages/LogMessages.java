/*
 * Log message constants for this package; GetOnBridgeTextFile.setFilePath logs GOBTF0001 when it
 * truncates a path.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.logging.LogMessage;

interface LogMessages {

    LogMessage OBTF0002= LogMessage.make("OBTF0002");
    LogMessage OBTF0001= LogMessage.make("OBTF0001");
    LogMessage GOBTF0001= LogMessage.make("GOBTF0001");
    LogMessage C0001 = LogMessage.make("C0001");

}
