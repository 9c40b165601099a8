package com.jaltatia.conferencing.api.acp.control.operations;

import java.util.List;

/**
 * The operation Verb 'call lists get'. Its result is a list of call list URIs.
 */
public class CallListsGet 
	extends AbstractOperationImpl<List<String>,CallListsGet> {

    /**
     * Each result string can be passed to setCallListURI of CallListGet or CallListSet.
     */
    CallListsGet() {}	
	
	public Impact getImpact() {
		return Impact.ACTION;
	}

	public Verb getVerb() {
		return Verb.CALL_LISTS_GET;
	}
}
