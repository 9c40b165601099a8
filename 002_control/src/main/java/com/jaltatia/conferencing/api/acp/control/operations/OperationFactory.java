/*
 * Builds each kind of conferencing-control operation with its no-argument constructor, then passes
 * it through one private step, applyDefaults, before returning it. When the factory holds a
 * Connection, that step hands the new operation to the connection's applyDefaults to be filled in
 * place, and returns the same object. With no connection, the operation comes back exactly as its
 * constructor and field initialisers left it. The factory keeps no state beyond one final
 * reference, so each call yields a new operation. newBulk is the exception: it wraps an operation
 * the caller already has and applies no defaults.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.Connection;

/**
 * Creates operation objects.  When the factory was built with a
 * {@link Connection}, that connection's defaults are applied to every
 * operation it creates.
 */
public final class OperationFactory
{
	/**
	 * Fixed at construction and may be null. It decides, for the whole life of the factory,
	 * whether defaults are applied to anything it creates.
	 */
	private final Connection connection;
	
	/**
	 * With no connection, operations made by this factory keep only the values their own field
	 * initialisers give them.
	 */
	public OperationFactory()
	{
		// Delegates with null so that only one constructor stores the field.
		this(null);
	}

	/**
	 * The connection given here is used for every operation created later. Passing null has the
	 * same effect as the no-argument constructor.
	 */
	public OperationFactory(final Connection connection)
	{
		this.connection = connection;
	}
	
	public Access newAccess()
	{
		// Every typed creator below follows this pattern: construct the operation, then apply the
		// connection's defaults to it.
		return applyDefaults(new Access());
	}
	
	/**
	 * Generic so that each newX method gets back its own concrete type, such as Access, without a
	 * cast. Operation is used raw here, so any operation type fits. The operation is changed in
	 * place and the same reference is returned, which lets every creator be a single expression.
	 */
	private <T extends Operation> T applyDefaults(T operation)
	{
		// Without this null check, factories built by the no-argument constructor would throw
		// NullPointerException on every create call.
		if (this.connection != null)
		{
			this.connection.applyDefaults(operation);
		}
		return operation;
	}

	public AccessNextEntry newAccessNextEntry()
	{
		return applyDefaults(new AccessNextEntry());
	}

	public CallListGet newCallListGet()
	{
		return applyDefaults(new CallListGet());
	}

	public CallListSet newCallListSet()
	{
		return applyDefaults(new CallListSet());
	}

	public CallListsGet newCallListsGet()
	{
		return applyDefaults(new CallListsGet());
	}

	public CancelHelp newCancelHelp()
	{
		return applyDefaults(new CancelHelp());
	}

	public Create newCreate()
	{
		return applyDefaults(new Create());
	}

	public Disconnect newDisconnect()
	{
		return applyDefaults(new Disconnect());
	}

	public ForceConnectionUpdate newForceConnectionUpdate()
	{
		return applyDefaults(new ForceConnectionUpdate());
	}

	public GetCurrentTime newGetCurrentTime()
	{
		return applyDefaults(new GetCurrentTime());
	}

	public Hold newHold()
	{
		return applyDefaults(new Hold());
	}

	public LectureMode newLectureMode()
	{
		return applyDefaults(new LectureMode());
	}

	public MakeCall newMakeCall()
	{
		return applyDefaults(new MakeCall());
	}

	public MakeCallsFromList newMakeCallsFromList()
	{
		return applyDefaults(new MakeCallsFromList());
	}

	public Moderator newModerator()
	{
		return applyDefaults(new Moderator());
	}

	public ModeratorDisconnectMode newModeratorDisconnectMode()
	{
		return applyDefaults(new ModeratorDisconnectMode());
	}

	public AutomaticGainControlMode newAutomaticGainControlMode()
	{
		return applyDefaults(new AutomaticGainControlMode());
	}

	public ModifyDetails newModifyDetails()
	{
		return applyDefaults(new ModifyDetails());
	}

	public Mute newMute()
	{
		return applyDefaults(new Mute());
	}

	public Observe newObserve()
	{
		return applyDefaults(new Observe());
	}

	public Open newOpen()
	{
		return applyDefaults(new Open());
	}

	/**
	 * Entry point for callers that choose the kind of operation at run time: the Verb creates the
	 * instance, then defaults are applied as for the typed methods. The result is typed only as
	 * Operation, so callers must cast it to reach its setters. A null verb throws
	 * NullPointerException before anything is created.
	 */
	public Operation newOperation(Verb verb)
	{
		return applyDefaults(verb.newInstance());
	}

	public OperatorLogin newOperatorLogin()
	{
		return applyDefaults(new OperatorLogin());
	}

	public OperatorLogout newOperatorLogout()
	{
		return applyDefaults(new OperatorLogout());
	}

	public PlaceInConference newPlaceInConference()
	{
		return applyDefaults(new PlaceInConference());
	}

	public PlaceInMainConference newPlaceInMainConference()
	{
		return applyDefaults(new PlaceInMainConference());
	}

	public PlaceInSubconference newPlaceInSubconference()
	{
		return applyDefaults(new PlaceInSubconference());
	}

	public PlayAndCollect newPlayAndCollect()
	{
		return applyDefaults(new PlayAndCollect());
	}

	public PlayConferenceRoster newPlayConferenceRoster()
	{
		return applyDefaults(new PlayConferenceRoster());
	}

	public PlayMessage newPlayMessage()
	{
		return applyDefaults(new PlayMessage());
	}

	public PlayParticipantName newPlayParticipantName()
	{
		return applyDefaults(new PlayParticipantName());
	}

	public PlaybackModePause newPlaybackModePause()
	{
		return applyDefaults(new PlaybackModePause());
	}

	public PlaybackModeResume newPlaybackModeResume()
	{
		return applyDefaults(new PlaybackModeResume());
	}

	public PlaybackModeStart newPlaybackModeStart()
	{
		return applyDefaults(new PlaybackModeStart());
	}

	public PlaybackModeStop newPlaybackModeStop()
	{
		return applyDefaults(new PlaybackModeStop());
	}

	public PollingAssist newPollingAssist()
	{
		return applyDefaults(new PollingAssist());
	}

	public PollingModeStart newPollingModeStart()
	{
		return applyDefaults(new PollingModeStart());
	}

	public PollingModeStop newPollingModeStop()
	{
		return applyDefaults(new PollingModeStop());
	}

	public PollingQuery newPollingQuery()
	{
		return applyDefaults(new PollingQuery());
	}

	public PollingQueryDetail newPollingQueryDetail()
	{
		return applyDefaults(new PollingQueryDetail());
	}

	public PollingReset newPollingReset()
	{
		return applyDefaults(new PollingReset());
	}

	public ProtectDetails newProtectDetails()
	{
		return applyDefaults(new ProtectDetails());
	}

	public QAFinishedQuestion newQAFinishedQuestion()
	{
		return applyDefaults(new QAFinishedQuestion());
	}

	public QACancelQuestion newQACancelQuestion()
	{
		return applyDefaults(new QACancelQuestion());
	}

	public QAMoveQuestion newQAMoveQuestion()
	{
		return applyDefaults(new QAMoveQuestion());
	}

	public QAModeStart newQAModeStart()
	{
		return applyDefaults(new QAModeStart());
	}

	public QAModeStop newQAModeStop()
	{
		return applyDefaults(new QAModeStop());
	}

	public QANextQuestion newQANextQuestion()
	{
		return applyDefaults(new QANextQuestion());
	}

	public QAPostponeQuestion newQAPostponeQuestion()
	{
		return applyDefaults(new QAPostponeQuestion());
	}

	public QAPreviousQuestion newQAPreviousQuestion()
	{
		return applyDefaults(new QAPreviousQuestion());
	}

	public RecordingModePause newRecordingModePause()
	{
		return applyDefaults(new RecordingModePause());
	}

	public RecordingModeResume newRecordingModeResume()
	{
		return applyDefaults(new RecordingModeResume());
	}

	public RecordingModeStart newRecordingModeStart()
	{
		return applyDefaults(new RecordingModeStart());
	}

	public RecordingModeStop newRecordingModeStop()
	{
		return applyDefaults(new RecordingModeStop());
	}

	public RequestHelp newRequestHelp()
	{
		return applyDefaults(new RequestHelp());
	}

	public SecuredMode newSecuredMode()
	{
		return applyDefaults(new SecuredMode());
	}

	public SecurityFeatures newSecurityFeatures()
	{
		return applyDefaults(new SecurityFeatures());
	}

	public Silence newSilence()
	{
		return applyDefaults(new Silence());
	}

	public GetRecordingURIs newGetRecordingURIs()
	{
		return applyDefaults(new GetRecordingURIs());
	}

	public DeleteURI newDeleteURI()
	{
		return applyDefaults(new DeleteURI());
	}

	public MediaSourceConnect newMediaSourceConnect()
	{
		return applyDefaults(new MediaSourceConnect());
	}

	public Fault newFault()
	{
		return applyDefaults(new Fault());
	}

	public ConferencingProviderLink newConferencingProviderLink()
	{
		return applyDefaults(new ConferencingProviderLink());
	}
	
	public SendDTMF newSendDTMF()
	{
		return applyDefaults(new SendDTMF());
	}

	public DTMFPassthrough newDTMFPassthrough()
	{
		return applyDefaults(new DTMFPassthrough());
	}

	public DTMFRegeneration newDTMFRegeneration()
	{
		return applyDefaults(new DTMFRegeneration());
	}
	
	public MeasureDTMFSignalToNoiseRatio newMeasureDTMFSignalToNoiseRatio()
	{
		return applyDefaults(new MeasureDTMFSignalToNoiseRatio());
	}
	
	public MeasureSignalToNoiseRatio newMeasureSignalToNoiseRatio()
	{
		return applyDefaults(new MeasureSignalToNoiseRatio());
	}
	
	public AbortSignalToNoiseRatioMeasurement newAbortSignalToNoiseRatioMeasurement()
	{
		return applyDefaults(new AbortSignalToNoiseRatioMeasurement());
	}
	
	public QAHaveQuestion newQAHaveQuestion()
	{
		return applyDefaults(new QAHaveQuestion());
	}
	
	/**
	 * Needed because the varargs parameter has a generic element type, which would otherwise raise
	 * an unchecked generic-array warning at this declaration.
	 */
	@SuppressWarnings("unchecked")
	public <RESULT, OPERATION extends Operation<RESULT, OPERATION>> BulkOperation<RESULT> newBulk(OPERATION operation, ConferencingObject<? extends ConferencingObject<?>>... targets)
	{
		// Does not call applyDefaults. The operation passed in is handed over as it stands,
		// together with the targets array, so any defaults must already be on it, for example by
		// creating it through this factory first.
		return DefaultBulkOperationImpl.newInstance(operation, targets);
	}
}
