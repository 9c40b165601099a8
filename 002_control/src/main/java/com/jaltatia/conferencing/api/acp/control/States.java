package com.jaltatia.conferencing.api.acp.control;

/**
 * Lists state properties common to all {@link ConferencingObject}s.  Specific conferencing provider may use
 * a subset of listed states.
 */
public enum States implements State {
	/** Indicates whether or not an endpoint has been placed on hold. */
	HELD,
	/** Indicates whether or not an endpoint has been muted. */
	MUTED,
	/** Indicates whether or not an endpoint has been silenced. */
	SILENCED,
	/** Controls whether or not operator rights have been granted to a connection. */
	OPERATOR,
	/** Controls whether or not moderator rights have been granted to a connection. */
	MODERATOR,
	/** Controls whether or not an object is in the process of authenticating with the conferencing provider. */
	AUTHENTICATING,
	/** Controls whether or not users can observe a conference in operator mode. */
	OBSERVED,
	/**
	 * The State interface lets other enums supply state values; this enum is only the shared set,
	 * and StateChangeEvent accepts any State.
	 */
	ACCESSED,
	DETAILS_PROTECTED,
	SECURED_MODE,
	SECURITY_FEATURES,
	LECTURE_MODE,
	OBSERVE_ONLY,
	QA_MODE, 
	QA_HAS_QUESTION,
	RECORDING_MODE, 
	PLAYBACK_MODE,
	PAUSED, 
	POLLING_MODE,
	MESSAGE_PLAYBACK,
	ENTERING_DTMF,
	ESTABLISHING,
	/**
	 * Enum ordinals follow declaration order; inserting or reordering constants changes ordinal()
	 * and compareTo results for every later value.
	 */
	AUTOMATIC_GAIN_CONTROL_MODE,
	/** Controls whether or not participant is required to record their name. */
	RECORD_PARTICIPANT_NAMES,
	/** Controls whether or not moderator disconnect mode is in effect. */
	MODERATOR_DISCONNECT_MODE,
	/** Indicates that a conferencing object is in a fault state. */
	FAULTED,
	/** Indicates that a media resource pool is a link to another provider. */
	CONFERENCING_PROVIDER_LINK,
	/** Controls whether or not participant limits are to be enforced. */
	ENFORCE_PARTICIPANT_LIMITS,
	/** Indicates that a media resource pool is limited to passing DTMF tones. */
	PASSTHROUGH_DTMF,
	/** Indicates that a media resource pool is only generating DTMF tones. */
	REGENERATE_DTMF,
	/** Indicates that a media resource pool is measuring the signal to noise ratio of incoming DTMF tones. */
	MEASURING_DTMF_SIGNAL_TO_NOISE_RATIO,
	/** Indicates that a media resource pool is measuring the signal to noise ratio of the incoming audio. */
	MEASURING_SIGNAL_TO_NOISE_RATIO,
	/** Indicates that an object is available for recording. */
	AVAILABLE_FOR_RECORDING,
	/**
	 * Indicates that an object is available for playback.
	 */
	AVAILABLE_FOR_PLAYBACK,

	/**
	 * Indicates that participants must identify themselves when joining a conference.
	 */
	IDENTIFIED_PARTICIPANT_MODE,

	/**
	 * Indicates that participants must identify themselves when joining a conference in secured mode.
	 */
	SECURED_IDENTIFIED_PARTICIPANT_MODE
}
