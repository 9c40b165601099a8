// Stand-in for the outside bridge API's com.spectel.bcapi.BridgeException, written from how 003 and 010 use it.
package com.spectel.bcapi;

public class BridgeException extends Exception {

    public BridgeException(String message) {
        super(message);
    }

    public BridgeException(String message, Throwable cause) {
        super(message, cause);
    }

    public BridgeException(Throwable cause) {
        super(cause);
    }
}
