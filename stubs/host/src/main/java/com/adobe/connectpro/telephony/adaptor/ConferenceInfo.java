// Stand-in for the host's telephony adaptor API type ConferenceInfo, written from how 010 uses it.
package com.adobe.connectpro.telephony.adaptor;

import java.util.HashMap;
import java.util.Map;

public class ConferenceInfo {

    private String conferenceId;
    private final Map<ConferenceOption, String> conferenceOptions = new HashMap<ConferenceOption, String>();
    private final Map<AnnouncementOption, String> announcementOptions = new HashMap<AnnouncementOption, String>();
    private final Map<String, String> customOptions = new HashMap<String, String>();

    public ConferenceInfo(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getConferenceOption(ConferenceOption option) {
        return conferenceOptions.get(option);
    }

    public void setConferenceOption(ConferenceOption option, String value) {
        conferenceOptions.put(option, value);
    }

    public void setAnnouncementOption(AnnouncementOption option, String value) {
        announcementOptions.put(option, value);
    }

    public void setCustomOption(String name, String value) {
        customOptions.put(name, value);
    }
}
