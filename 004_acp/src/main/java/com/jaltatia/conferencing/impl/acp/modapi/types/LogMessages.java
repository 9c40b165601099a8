/*
 * Package-private holder of log message keys made with LogMessage.make; interface fields are
 * implicitly static and final.
 */
package com.jaltatia.conferencing.impl.acp.modapi.types;

import com.jaltatia.conferencing.logging.LogMessage;

interface LogMessages {
    
    /* ============================================================= */
    /* : LineRange : */

    /* Unresolvable LineRange comparison */
    public static LogMessage LR0001 = LogMessage.make("LR0001");
}
