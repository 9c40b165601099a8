package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.States;

/**
 * This operation places the conference in the LECTURE_MODE state.
 * <p>
 * <h3>Implementation Requirements</h3>
 * <p>
 * This operation should be state-idempotent, meaning, placing an already
 * lecture mode conference into the LECTURE_MODE state has no effect.
 *
 * <h3>ACP Extension Requirements</h3>
 * <p>
 * ACAs may omit ACE implementation of this operation.
 *
 * @see Conference
 * @see States
 */
public final class LectureMode
extends StateChangingOperation<LectureMode>
{

    /**
	 * Package protected to enable explicit instantiation.
	 */
	LectureMode() {}


	/**
	 * The LECTURE_MODE verb and state must stay paired; the class doc requires that repeating this
	 * on a lecture-mode conference changes nothing.
	 */
	public Verb getVerb()
	{
		return Verb.LECTURE_MODE;
	}


	/**
	 * Returns {@code States.LECTURE_MODE}.
	 */
	public State getState()
	{
		return States.LECTURE_MODE;
	}

}
