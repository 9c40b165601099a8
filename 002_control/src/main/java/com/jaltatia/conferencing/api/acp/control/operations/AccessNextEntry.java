package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.ConferencingObject;

/**
 * The operation Verb 'access next entry'. Its result is a {@link ConferencingObject}.
 */
public class AccessNextEntry 
	extends AbstractOperationImpl<ConferencingObject, AccessNextEntry> { 

	/**
	 * The result type is the raw ConferencingObject type, without its type argument.
	 */
	AccessNextEntry() {}
		
	public Impact getImpact() {
		return Impact.INFO;
	}

	public Verb getVerb() {
		return Verb.ACCESS_NEXT_ENTRY;
	}
}
