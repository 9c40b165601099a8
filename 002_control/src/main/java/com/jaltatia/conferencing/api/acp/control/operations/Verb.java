/*
 * Lists the operation verbs and acts as the factory for their operation objects. Each constant
 * overrides the package-private newInstance to build one concrete operation through that class's
 * package-private constructor, which code outside this package cannot call. For the operation
 * classes shown here the pairing runs both ways: each getVerb returns the constant whose
 * newInstance builds that class. A renamed or added constant therefore needs its class kept in
 * step. Every call builds a new object, so no operation state is shared between requests.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

/**
 * An enumeration that contains all of the messages that are defined in the ACP protocol.
 *
 */
public enum Verb {
    /**
     * Declaration order fixes ordinal() and compareTo, so inserting a constant anywhere but the
     * end shifts the ordinal of every constant after it.
     */
    FORCE_CONNECTION_UPDATE {
        @Override
        Operation newInstance() {
            return new ForceConnectionUpdate();
        }
    },
    MODIFY_DETAILS {
        @Override
        Operation newInstance() {
            return new ModifyDetails();
        }
    },
    MAKE_CALL {
        @Override
        Operation newInstance() {
            return new MakeCall();
        }
    },
    MAKE_CALLS_FROM_LIST {
        @Override
        Operation newInstance() {
            return new MakeCallsFromList();
        }
    },
    MEDIA_SOURCE_CONNECT {
        @Override
        Operation newInstance() {
            return new MediaSourceConnect();
        }
    },
    /**
     * The SendDTMF built here starts with a null dtmf string, and its setter is marked Required,
     * so callers must set it before submitting.
     */
    SEND_DTMF {
        @Override
        Operation newInstance() {
            return new SendDTMF();
        }
    },
    ACCESS {
        @Override
        Operation newInstance() {
            return new Access();
        }
    },
    OBSERVE {
        @Override
        Operation newInstance() {
            return new Observe();
        }
    },
    DISCONNECT {
        @Override
        Operation newInstance() {
            return new Disconnect();
        }
    },
    MODERATOR_DISCONNECT_MODE {
        @Override
        Operation newInstance() {
            return new ModeratorDisconnectMode();
        }
    },
    AUTOMATIC_GAIN_CONTROL_MODE {
        @Override
        Operation newInstance() {
            return new AutomaticGainControlMode();
        }
    },
    /**
     * SECURED_MODE, SECURITY_FEATURES and SILENCE build StateChangingOperation subclasses whose
     * mode starts at TOGGLE. A caller who wants a fixed outcome calls on(), off() or setMode
     * before submission.
     */
    SECURED_MODE {
        @Override
        Operation newInstance() {
            return new SecuredMode();
        }
    },
    SECURITY_FEATURES {
        @Override
        Operation newInstance() {
            return new SecurityFeatures();
        }
    },
    PROTECT_DETAILS {
        @Override
        Operation newInstance() {
            return new ProtectDetails();
        }
    },

    LECTURE_MODE {
        @Override
        Operation newInstance() {
            return new LectureMode();
        }
    },
    /**
     * Silence targets States.SILENCED. Under the default TOGGLE, a state that is already set
     * evaluates to its off value: StateChange.TOGGLE.eval(true, 1, 0) returns 0.
     */
    SILENCE {
        @Override
        Operation newInstance() {
            return new Silence();
        }
    },
    MUTE {
        @Override
        Operation newInstance() {
            return new Mute();
        }
    },
    HOLD {
        @Override
        Operation newInstance() {
            return new Hold();
        }
    },
    MODERATOR {
        @Override
        Operation newInstance() {
            return new Moderator();
        }
    },
    FAULT {
        @Override
        Operation newInstance() {
            return new Fault();
        }
    },
    CONFERENCING_PROVIDER_LINK {
        @Override
        Operation newInstance() {
            return new ConferencingProviderLink();
        }
    },
    OPEN {
        @Override
        Operation newInstance() {
            return new Open();
        }
    },
    CREATE {
        @Override
        Operation newInstance() {
            return new Create();
        }
    },
    /**
     * RequestHelp reports Impact.INFO, unlike the Q&A and recording operations shown here, which
     * report Impact.ACTION.
     */
    REQUEST_HELP {
        @Override
        Operation newInstance() {
            return new RequestHelp();
        }
    },
    CANCEL_HELP {
        @Override
        Operation newInstance() {
            return new CancelHelp();
        }
    },
    ACCESS_NEXT_ENTRY {
        @Override
        Operation newInstance() {
            return new AccessNextEntry();
        }
    },
    PLACE_IN_CONFERENCE {
        @Override
        Operation newInstance() {
            return new PlaceInConference();
        }
    },
    PLACE_IN_SUBCONFERENCE {
        @Override
        Operation newInstance() {
            return new PlaceInSubconference();
        }
    },

    PLACE_IN_MAIN_CONFERENCE {
        @Override
        Operation newInstance() {
            return new PlaceInMainConference();
        }
    },
    /**
     * RecordingModeStart begins with an empty recording name, DTMF enabled, message set 0 and no
     * recording server. setRecordingServer is marked Required.
     */
    RECORDING_MODE_START {
        @Override
        Operation newInstance() {
            return new RecordingModeStart();
        }
    },
    RECORDING_MODE_PAUSE {
        @Override
        Operation newInstance() {
            return new RecordingModePause();
        }
    },
    /**
     * A fresh RecordingModeResume has skipTime 0, which resumes at the paused point. By its
     * setter's doc, a non-zero millisecond value skips forward or back first.
     */
    RECORDING_MODE_RESUME {
        @Override
        Operation newInstance() {
            return new RecordingModeResume();
        }
    },
    /**
     * RecordingModeStop starts with asModerator true, so a stop not issued as moderator needs
     * setAsModerator(false) before submission.
     */
    RECORDING_MODE_STOP {
        @Override
        Operation newInstance() {
            return new RecordingModeStop();
        }
    },
    PLAYBACK_MODE_START {
        @Override
        Operation newInstance() {
            return new PlaybackModeStart();
        }
    },
    PLAYBACK_MODE_PAUSE {
        @Override
        Operation newInstance() {
            return new PlaybackModePause();
        }
    },
    PLAYBACK_MODE_RESUME {
        @Override
        Operation newInstance() {
            return new PlaybackModeResume();
        }
    },
    PLAYBACK_MODE_STOP {
        @Override
        Operation newInstance() {
            return new PlaybackModeStop();
        }
    },
    POLLING_MODE_START {
        @Override
        Operation newInstance() {
            return new PollingModeStart();
        }
    },
    POLLING_MODE_STOP {
        @Override
        Operation newInstance() {
            return new PollingModeStop();
        }
    },
    POLLING_RESET {
        @Override
        Operation newInstance() {
            return new PollingReset();
        }
    },
    POLLING_ASSIST {
        @Override
        Operation newInstance() {
            return new PollingAssist();
        }
    },
    POLLING_QUERY {
        @Override
        Operation newInstance() {
            return new PollingQuery();
        }
    },
    POLLING_QUERY_DETAIL {
        @Override
        Operation newInstance() {
            return new PollingQueryDetail();
        }
    },
    
    OPERATOR_LOGIN {
        @Override
        Operation newInstance() {
            return new OperatorLogin();
        }
    },
     OPERATOR_LOGOUT {
        @Override
        Operation newInstance() {
            return new OperatorLogout();
        }
    },
    PLAY_PARTICIPANT_NAME {
        @Override
        Operation newInstance() {
            return new PlayParticipantName();
        }
    },
    PLAY_CONFERENCE_ROSTER {
        @Override
        Operation newInstance() {
            return new PlayConferenceRoster();
        }
    },
    PLAY_MESSAGE {
        @Override
        Operation newInstance() {
            return new PlayMessage();
        }
    },
    PLAY_AND_COLLECT {
        @Override
        Operation newInstance() {
            return new PlayAndCollect();
        }
    },
    QA_MODE_START {
        @Override
        Operation newInstance() {
            return new QAModeStart();
        }
    },
    /**
     * QAMoveQuestion starts with newPosition 0 and relative true. By its class doc, a position
     * beyond the queue size puts the question at the end.
     */
    QA_MOVE_QUESTION {
        @Override
        Operation newInstance() {
            return new QAMoveQuestion();
        }
    },
    /**
     * QA_NEXT_QUESTION and QA_PREVIOUS_QUESTION build operations whose reply type is EndPoint
     * rather than Boolean, so callers cannot treat every Q&A reply alike.
     */
    QA_NEXT_QUESTION {
        @Override
        Operation newInstance() {
            return new QANextQuestion();
        }
    },
    QA_POSTPONE_QUESTION {
        @Override
        Operation newInstance() {
            return new QAPostponeQuestion();
        }
    },
    QA_PREVIOUS_QUESTION {
        @Override
        Operation newInstance() {
            return new QAPreviousQuestion();
        }
    },
    QA_FINISHED_QUESTION {
        @Override
        Operation newInstance() {
            return new QAFinishedQuestion();
        }
    },
    QA_CANCEL_QUESTION {
        @Override
        Operation newInstance() {
            return new QACancelQuestion();
        }
    },
    /**
     * QAModeStop, like QAPostponeQuestion, declares no fields of its own, so the built object
     * needs no setter calls beyond any its base class may require.
     */
    QA_MODE_STOP {
        @Override
        Operation newInstance() {
            return new QAModeStop();
        }
    },
    GET_CURRENT_TIME
    {
        @Override
        Operation newInstance() {
            return new GetCurrentTime();
        }
    },
    GET_RECORDING_URIS
    {
        @Override
        Operation newInstance() {
            return new GetRecordingURIs();
        }
    },
    DELETE_URI
    {
        @Override
        Operation newInstance() {
            return new DeleteURI();
        }
    },
    CALL_LISTS_GET
    {
        @Override
        Operation newInstance() {
            return new CallListsGet();
        }
    },
    CALL_LIST_GET
    {
        @Override
        Operation newInstance() {
            return new CallListGet();
        }
    },
    CALL_LIST_SET
    {
        @Override
        Operation newInstance() {
            return new CallListSet();
        }
    },
    MEASURE_SIGNAL_TO_NOISE_RATIO
    {
        @Override
        Operation newInstance() {
            return new MeasureSignalToNoiseRatio();
        }
    },
    ABORT_SIGNAL_TO_NOISE_RATIO_MEASUREMENT
    {
        @Override
        Operation newInstance() {
            return new AbortSignalToNoiseRatioMeasurement();
        }
    },
    MEASURE_DTMF_SIGNAL_TO_NOISE_RATIO
    {
        @Override
        Operation newInstance() {
            return new MeasureDTMFSignalToNoiseRatio();
        }
    },
    DTMF_PASSTHROUGH
    {
        @Override
        Operation newInstance() {
            return new DTMFPassthrough();
        }
    },
    DTMF_REGENERATION
    {
        @Override
        Operation newInstance() {
            return new DTMFRegeneration();
        }
    },
    /**
     * QA_HAVE_QUESTION is declared last, so it has the highest ordinal and sits apart from the
     * other QA_ constants. Iterating values() therefore does not yield the Q&A verbs as one
     * contiguous run.
     */
    QA_HAVE_QUESTION {
        @Override
        Operation newInstance() {
            return new QAHaveQuestion();
        }
    }
    /**
     * This semicolon ends the constant list. It must come before the abstract method declaration
     * below, which each constant above implements.
     */
    ;
    
    /**
     * This method is package-private, so only code in this package can create operations through a
     * Verb. It returns the raw Operation type, so callers cast to the concrete class, such as
     * SendDTMF for SEND_DTMF, to set its fields. Because it is abstract, every new constant must
     * supply a body.
     */
    abstract Operation newInstance();
}
