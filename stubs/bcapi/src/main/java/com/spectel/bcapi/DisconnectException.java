// Stand-in for the outside bridge API's com.spectel.bcapi.DisconnectException, written from how 003 uses it.
package com.spectel.bcapi;

public class DisconnectException extends BridgeException {

    public DisconnectException(String message) {
        super(message);
    }
}
