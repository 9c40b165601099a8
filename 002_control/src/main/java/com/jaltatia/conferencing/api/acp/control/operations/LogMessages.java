package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.logging.LogMessage;

/**
 * Not a public interface; log message codes used by this package.
 */
interface LogMessages
{

	/**
	 * Interface fields are implicitly public static final shared constants.
	 */
	LogMessage AOI0003      = LogMessage.make("AOI0003");
	LogMessage AOI0002      = LogMessage.make("AOI0002");
	LogMessage AOI0001      = LogMessage.make("AOI0001");
}
