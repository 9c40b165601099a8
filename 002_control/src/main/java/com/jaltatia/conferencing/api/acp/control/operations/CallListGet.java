package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.CallListContents;

import java.util.List;

/**
 * The operation Verb 'call list get'. Its result is a list of {@link CallListContents}.
 */
public class CallListGet 
	extends AbstractOperationImpl<List<CallListContents>, CallListGet> {

	
	/**
	 * Both default to empty strings rather than null. The setters throw IllegalStateException once
	 * the operation has been submitted.
	 */
	private String callListURI = "";
	private String securityCode = "";
	
    CallListGet(){}	
	
	public String getCallListURI() {
		return callListURI;
	}

	/**
	 * @param callListURI This should be one of the callListURIs, as returned by {@link CallListsGet} operation
	 * 
	 * @see ValuesDerivedFrom#value()
	 */
	@ValuesDerivedFrom(Verb.CALL_LISTS_GET)
	public void setCallListURI(String callListURI) {
		checkNotSubmitted();
		this.callListURI = callListURI;
	}

	public String getSecurityCode() {
		return securityCode;
	}

	public void setSecurityCode(String securityCode) {
		checkNotSubmitted();
		this.securityCode = securityCode;
	}
	
	public Impact getImpact() {
		return Impact.ACTION;
	}

	public Verb getVerb() {
		return Verb.CALL_LIST_GET;
	}
}
