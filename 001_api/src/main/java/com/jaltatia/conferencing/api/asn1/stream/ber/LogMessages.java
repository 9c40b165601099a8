package com.jaltatia.conferencing.api.asn1.stream.ber;

import com.jaltatia.conferencing.logging.LogMessage;

/**
 * Log messages of this package.
 */
interface LogMessages {
    /**
     * Logged when close() swallows a write or flush failure.
     */
    public static final LogMessage ASNSWI0001 = LogMessage.make("ASNSWI0001");
}
