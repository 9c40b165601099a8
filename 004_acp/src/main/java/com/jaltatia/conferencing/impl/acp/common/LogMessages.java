/*
 * Declares the log message constants of this package, each created by LogMessage.make from its own
 * identifier string and, as interface fields, shared as static constants. In
 * InnerParentConferencingObject, ACOQ0007 is logged when a present child is added again, ACOQ0008
 * before sending each child add or remove event, and ACOQ0009 when a remove finds nothing to
 * remove.
 */
package com.jaltatia.conferencing.impl.acp.common;

import com.jaltatia.conferencing.logging.LogMessage;

interface LogMessages
{

    LogMessage N0006 = LogMessage.make("N0006");
    LogMessage N0005 = LogMessage.make("N0005");
    LogMessage N0004 = LogMessage.make("N0004");
    LogMessage N0003 = LogMessage.make("N0003");
    LogMessage N0002 = LogMessage.make("N0002");
    LogMessage N0001 = LogMessage.make("N0001");

    LogMessage ACOQ0009 = LogMessage.make("ACOQ0009");
    LogMessage ACOQ0008 = LogMessage.make("ACOQ0008");
    LogMessage ACOQ0007 = LogMessage.make("ACOQ0007");
    LogMessage ACOQ0006 = LogMessage.make("ACOQ0006");
    LogMessage ACOQ0005 = LogMessage.make("ACOQ0005");
    LogMessage ACOQ0004 = LogMessage.make("ACOQ0004");
    LogMessage ACOQ0003 = LogMessage.make("ACOQ0003");
    LogMessage ACOQ0002 = LogMessage.make("ACOQ0002");
    LogMessage ACOQ0001 = LogMessage.make("ACOQ0001");
    LogMessage ACO0004 = LogMessage.make("ACO0004");
    LogMessage ACO0003 = LogMessage.make("ACO0003");
    LogMessage ACO0002 = LogMessage.make("ACO0002");
    LogMessage ACO0001 = LogMessage.make("ACO0001");
    LogMessage ICO0006 = LogMessage.make("ICO0006");
    LogMessage ICO0005 = LogMessage.make("ICO0005");
    LogMessage ICO0004 = LogMessage.make("ICO0004");
    LogMessage ICO0003 = LogMessage.make("ICO0003");
    LogMessage ICO0002 = LogMessage.make("ICO0002");
    LogMessage ICO0001 = LogMessage.make("ICO0001");
}
