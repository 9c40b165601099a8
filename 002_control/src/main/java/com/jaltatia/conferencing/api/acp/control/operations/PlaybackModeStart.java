package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.RecordPlaybackServer;

public final class PlaybackModeStart
	extends AbstractOperationImpl<Boolean, PlaybackModeStart>
{
	private RecordPlaybackServer playbackServer;
	/**
	 * Empty string rather than null until set, though it is marked required.
	 */
	private String recordingURI = "";
	private boolean dtmfEnabled = false;
	/**
	 * Boxed, so null is accepted as well as numbers; defaults to 0.
	 */
	private Short messageSet = (short)0;

	PlaybackModeStart()
	{
	}

	/**
	 * @return the playbackServer
	 */
	public RecordPlaybackServer getPlaybackServer()
	{
		return this.playbackServer;
	}

	/**
	 * @param playbackServer the playbackServer to set
	 */
	@Required
	public void setPlaybackServer(RecordPlaybackServer playbackServer)
	{
		checkNotSubmitted();
		this.playbackServer = playbackServer;
	}

	
	/**
	 * @return the recordingURI
	 */
	public String getRecordingURI()
	{
		return this.recordingURI;
	}

	/**
	 * @param recordingURI the recordingURI to set
	 */
	@Required
	public void setRecordingURI(String recordingURI)
	{
		checkNotSubmitted();
		this.recordingURI = recordingURI;
	}


	/**
	 * @return the dtmfEnabled
	 */
	public boolean isDTMFEnabled()
	{
		return this.dtmfEnabled;
	}

	/**
	 * @param dtmfEnabled the dtmfEnabled to set
	 */
	public void setDTMFEnabled(boolean dtmfEnabled)
	{
		checkNotSubmitted();
		this.dtmfEnabled = dtmfEnabled;
	}


	/**
	 * @return the messageSet
	 */
	public Short getMessageSet()
	{
		return this.messageSet;
	}

	/**
	 * @param messageSet the messageSet to set
	 */
	public void setMessageSet(Short messageSet)
	{
		checkNotSubmitted();
		this.messageSet = messageSet;
	}


	/**
	 * ACTION impact, as starting playback changes call state.
	 */
	@Override
	public Impact getImpact()
	{
		return Impact.ACTION;
	}
	
	@Override
	public Verb getVerb()
	{
		return Verb.PLAYBACK_MODE_START;
	}

}
