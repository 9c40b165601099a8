/*
 * Message key ASN1StreamWriterImpl logs at FINE when close hits an error.
 */
package com.jaltatia.conferencing.api.asn1.stream.btber;

import com.jaltatia.conferencing.logging.LogMessage;

interface LogMessages {
	LogMessage ASNSWI0001 = LogMessage.make("ASNSWI0001");	
}
