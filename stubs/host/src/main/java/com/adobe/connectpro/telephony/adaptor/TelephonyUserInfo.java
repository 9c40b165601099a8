// Stand-in for the host's telephony adaptor API type TelephonyUserInfo, written from how 010 uses it.
package com.adobe.connectpro.telephony.adaptor;

import java.util.HashMap;
import java.util.Map;

public class TelephonyUserInfo {

    public enum UserType {
        MODERATOR,
        PARTICIPANT
    }

    private final String id;
    private UserType userType;
    private String phoneNumber;
    private boolean speaking;
    private String telephonyToken;
    private String subconferenceId;
    private final Map<UserOption, String> options = new HashMap<UserOption, String>();
    private final Map<String, String> customOptions = new HashMap<String, String>();

    public TelephonyUserInfo(String id) {
        this.id = id;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getOption(UserOption option) {
        return options.get(option);
    }

    public void setOption(UserOption option, String value) {
        options.put(option, value);
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void setSpeaking(boolean speaking) {
        this.speaking = speaking;
    }

    public String getTelephonyToken() {
        return telephonyToken;
    }

    public void setTelephonyToken(String telephonyToken) {
        this.telephonyToken = telephonyToken;
    }

    public String getSubconferenceId() {
        return subconferenceId;
    }

    public void setSubconferenceId(String subconferenceId) {
        this.subconferenceId = subconferenceId;
    }

    public void setCustomOption(String name, String value) {
        customOptions.put(name, value);
    }
}
