/*
 * Adds only its own message type and a toString prefix; the rest is inherited from
 * AbstractOperatorMessage, whose toString follows the "[]->" prefix.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

public class OperatorInfo
    extends AbstractOperatorMessage
{
    public static final short MESSAGE = 0x0111;    // 273

    @Override
    public String toString()
    {
        return (OperatorInfo.class.getSimpleName() + "[]->" + super.toString());
    }

    /***************************************************************************
     * ModApi data
     **************************************************************************/
    public int getModApiType()
    {
        return (MESSAGE);
    }

}
