package com.jaltatia.conferencing.impl.acp.modapi;

public enum RecordPlaybackServerType
{
    /**
     * Invokes the Audio Conferencing Platform Digital Playback Port as the call progress handler.
     * Usually only Customized Service Providers hear this tone.
     */
    DIGITAL(0),
    /**
     * Indicates neither the Audio Conferencing Platform Digital Playback Port nor the Acoustic Playback Port
     * should handle the call progress monitoring.
     * The Operator is expected to provide a call progress server through the Operator Assisted Play MOE.
     */
    OFFBRIDGE(1),
    /**
     * Invokes the platform automatic detection of call progress, on-board the Audio Conferencing Platform.
     * Usually only Managed Service Providers hear this tone.
     */
    AUTOMATIC(2),
    /**
     * Invokes the Acoustic Playback Port as the call progress handler.
     * Usually only Managed Service Providers hear this tone.
     */
    ANALOG(3),
    MESSAGE(4);

    private final int type;

    /**
     * Reverse lookup from the numeric code. An unknown code, e.g. 5, returns null instead of
     * throwing. This is an int overload beside the built-in valueOf(String).
     */
    static RecordPlaybackServerType valueOf(int type)
    {
        for (RecordPlaybackServerType instance : values()) {
            if (type == instance.getType()) {
                return instance;
            }
        }
        return null;
    }

    RecordPlaybackServerType(int type)
    {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

}
