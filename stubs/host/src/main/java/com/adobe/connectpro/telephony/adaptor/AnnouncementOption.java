// Stand-in for the host's telephony adaptor API type AnnouncementOption, written from how 010 uses it (the type only).
package com.adobe.connectpro.telephony.adaptor;

public enum AnnouncementOption {
}
