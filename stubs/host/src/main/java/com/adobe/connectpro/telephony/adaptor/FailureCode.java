// Stand-in for the host's telephony adaptor API type FailureCode, written from how 010 uses it.
package com.adobe.connectpro.telephony.adaptor;

public enum FailureCode {
    TELEPHONY_SERVER_DOWN
}
