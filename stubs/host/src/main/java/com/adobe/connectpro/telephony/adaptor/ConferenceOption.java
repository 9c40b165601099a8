// Stand-in for the host's telephony adaptor API type ConferenceOption, written from how 010 uses it.
package com.adobe.connectpro.telephony.adaptor;

public enum ConferenceOption {
    MUSIC,
    MUTE
}
