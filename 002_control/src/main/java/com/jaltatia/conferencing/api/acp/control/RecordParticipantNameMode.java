/*
 * Connection-specific resource for a participant name recording mode. It reports whether it
 * records a name and which object classes are the default playback targets.
 */
package com.jaltatia.conferencing.api.acp.control;

import java.util.Set;

public abstract class RecordParticipantNameMode extends AbstractConnectionSpecificResource {
	/**
	 * Identifies this record participant name mode.
	 */
	public abstract String getName();

	public abstract boolean isRecordingName();

	public abstract Set<Class<? extends ConferencingObject>> getDefaultPlaybackTargets();
}
