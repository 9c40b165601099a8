/*
 * Defines the type-0x0117 operator-info message. The operator number and scan time are handed to
 * AbstractOperatorMessage, and this class adds only its type code and a toString prefix.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

/**
 * Message used to set Operator information
 */
public class SetOperatorInfo extends AbstractOperatorMessage {
    public static final short MESSAGE = 0x0117;


    public SetOperatorInfo() {}

    public SetOperatorInfo(int operatorNumber) {
        super(operatorNumber);
    }

    public SetOperatorInfo(int operatorNumber, int scanTime) {
        super(operatorNumber);
        setScanTime(scanTime);
    }

    public String toString() {
        return "SetOperatorInfo[]->" + super.toString();
    }

    public int getModApiType() {
        return MESSAGE;
    }
}
