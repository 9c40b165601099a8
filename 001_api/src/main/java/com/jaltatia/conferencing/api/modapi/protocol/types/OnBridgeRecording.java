/*
 * Describes a recording by its file name, int file size and date.
 */
package com.jaltatia.conferencing.api.modapi.protocol.types;

import java.util.Date;

public interface OnBridgeRecording {
    public String getRecordingFileName();
    public int getRecordingFileSize();
    public Date getRecordingDate();
}
