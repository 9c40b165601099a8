package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.MediaSource;
import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.States;

/**
 * This operation places the conference in the HELD state.
 * <p>
 * <h3>MediaSource Considerations</h3>
 * <p>
 * If the conference does not have a MediaSource when ACP Hold is invoked, then one may be
 * specified with {@link #setSource(MediaSource)}.
 * <p>
 * <h3>Implementation Requirements</h3>
 * <p>
 * This operation should be state-idempotent, meaning, placing an already held conference into
 * the HELD state has no effect.
 *
 * @see Conference
 * @see MediaSource
 * @see States
 */
public final class Hold
extends StateChangingOperation<Hold>
{

	/**
	 * Stays null unless setSource is called; null is accepted and means no source is supplied.
	 */
	private MediaSource source = null;


	/**
	 * Package protected to enable explicit instantiation.
	 */
	Hold() {}


	/**
	 * Returns the MediaSource for this operation; may be {@code null}.
	 */
	public MediaSource getSource()
	{
		return source;
	}


	/**
	 * Sets the media source.
	 *
	 * @param source may be {@code null}
	 *
	 * @throws IllegalStateException if {@link #isSubmitted()} returns true
	 */
	public void setSource(final MediaSource source)
	{
		// Checked before assigning, so the source of a submitted Hold cannot change after
		// submission.
		checkNotSubmitted();
		this.source = source;
	}


	public Verb getVerb()
	{
		return Verb.HOLD;
	}


	/**
	 * Returns {@code States.HELD}.
	 */
	public State getState()
	{
		return States.HELD;
	}

}
