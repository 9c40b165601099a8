// Stand-in for the outside bridge API's com.spectel.bcapi.AuthenticationFailedException, written from how 003 uses it.
package com.spectel.bcapi;

public class AuthenticationFailedException extends BridgeException {

    public AuthenticationFailedException(String message) {
        super(message);
    }
}
