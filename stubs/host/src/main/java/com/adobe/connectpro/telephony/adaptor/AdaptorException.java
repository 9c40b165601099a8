// Stand-in for the host's telephony adaptor API type AdaptorException, written from how 010 uses it.
package com.adobe.connectpro.telephony.adaptor;

public class AdaptorException extends Exception {

    public AdaptorException(FailureCode failureCode, String message) {
        super(failureCode + ": " + message);
    }
}
