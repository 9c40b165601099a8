package com.jaltatia.conferencing.api.acp.control;

import java.util.Set;

public abstract class RecordPlaybackServer
		extends AbstractConferencingObject<RecordPlaybackServer> {
    public static final String NAME = ConferencingProvider.constant("name");

    public final String getName() { return (String)getPropertyValue( NAME ); }

    public static final String ACTIVE = ConferencingProvider.constant("active" );

    public final boolean isActive() { return Boolean.TRUE.equals( getPropertyValue( ACTIVE ) ); }

    public static final String FEATURES = ConferencingProvider.constant("features");

    /**
     * Marker interface so values beyond the Features enum can appear; the features set is typed to
     * Feature, not Features.
     */
    public interface Feature {
	}

	public enum Features implements Feature {
		RECORDING,
		PLAYBACK,
		PAUSE_RESUME,
		FILE_BASED,
		/**
		 * Automatic file name generation is supported when creating a new message.
		 */
		@SuppressWarnings( "deprecation" )
		AUTO_GENERATE_FILE_NAME,

		CAN_RECORD_TO_MESSAGE,
		CAN_RECORD_FROM_CONFERENCE,
		CAN_PLAYBACK_TO_CONFERENCE,
		CAN_PLAYBACK_FROM_MESSAGE,
		CAN_RECORD_FROM_ENDPOINT;
	}

    /**
     * Unchecked cast of the stored property; if it is null, each deprecated check below throws
     * NullPointerException.
     */
    public final Set<Feature> getFeatures() {
		return (Set<Feature>)getPropertyValue( FEATURES );
	}

    /**
     * Support per recording type is asked for by class, separately from the feature set.
     */
    public abstract <S extends ConferencingObject<S>> boolean isSupported(final Class<S> recording_type );

	/**
	 * Tests whether or not this record playback server supports the auto generation of file names.
	 *
	 * @return true if this record playback server supports the auto generation of file names; otherwise false.
	 * @see Features#AUTO_GENERATE_FILE_NAME
	 */
	@Deprecated
	public final boolean isAutoGenFileNamesSupported() {
		// Each deprecated check is only a membership test on getFeatures against one Features
		// constant.
		return getFeatures().contains(Features.AUTO_GENERATE_FILE_NAME);
	}

	/**
	 * Tests whether or not this record playback server supports the pausing and resuming of play.
	 *
	 * @return true if this record playback server supports the pausing and resuming of play; otherwise false.
	 * @see Features#PAUSE_RESUME
	 */
	@Deprecated
	public final boolean isPauseResumeSupported() {
		return getFeatures().contains(Features.PAUSE_RESUME);
	}

	/**
	 * Tests whether or not this record playback server supports the playback of recordings.
	 *
	 * @return true if this record playback server supports the playback of recordings; otherwise false.
	 * @see Features#PLAYBACK
	 */
	@Deprecated
	public final boolean isPlaybackSupported() {
		return getFeatures().contains(Features.PLAYBACK);
	}

	/**
	 * Tests whether or not this record playback server supports recording.
	 *
	 * @return true if this record playback server supports recording; otherwise false.
	 * @see Features#RECORDING
	 */
	@Deprecated
	public final boolean isRecordingSupported() {
		return getFeatures().contains(Features.RECORDING);
	}
}
