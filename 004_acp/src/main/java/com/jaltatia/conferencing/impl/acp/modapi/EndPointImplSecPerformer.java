package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.States;
import com.jaltatia.conferencing.api.acp.control.operations.Operation;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;

/**
 * General security performer for child operations on endpoints
 */
class EndPointImplSecPerformer<O extends Operation> extends ActiveSecPerformer<EndPointImpl, O> {
	/**
	 * Construct a security performer with default security settings
	 * 
	 * @param verb the verb this performer executes
	 */
	public EndPointImplSecPerformer(final Verb verb) {
		super(verb);
	}

	/**
	 * Construct a security performer with default allowances & security levels for other than self, i.e. same defaults as
	 * <StdSecPerformer> performers.
	 * 
	 * @param verb the verb this performer executes
	 * @param secLevelSelf
	 */
	public EndPointImplSecPerformer(final Verb verb, final StdSecPerformer.SecLevel secLevelSelf) {
		super(verb, secLevelSelf);
	}

	/**
	 * Construct a security performer with the given allowances, e.g. connection only, and security levels for self and
	 * others.
	 * 
	 * @param verb the verb this performer executes
	 * @param secLevelSelf
	 * @param secLevelOther
	 * @param connectionAllowed whether connection-only authentication is sufficient to perform the operation against self
	 * @param operatorAllowed whether operator authentication is sufficient to perform the operation
	 * @param audioPathRequired whether audio path authentication is required to perform the operation
	 */
	public EndPointImplSecPerformer(final Verb verb, final StdSecPerformer.SecLevel secLevelSelf, final StdSecPerformer.SecLevel secLevelOther, final boolean connectionAllowed, final boolean operatorAllowed, final boolean audioPathRequired) {
		// Parameters pass through unchanged. Only the enable check below differs from the parent.
		super(verb, secLevelSelf, secLevelOther, connectionAllowed, operatorAllowed, audioPathRequired);
	}

	@Override
	protected boolean checkEnabled(final EndPointImpl instance) {
		// Every endpoint child operation using this performer is disabled while the endpoint is in
		// PLAYBACK_MODE, on top of the parent's checks.
		return super.checkEnabled(instance) && !instance.isInState(States.PLAYBACK_MODE);
	}
}
