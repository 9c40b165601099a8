/*
 * Parameterless operation with a Boolean result that reports the disconnect verb at ACTION impact.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

/**
 * The operation Verb 'disconnect'.
 */
public final class Disconnect extends AbstractOperationImpl<Boolean, Disconnect> {

	Disconnect(){}
	
	public Impact getImpact() {
		return Impact.ACTION;
	}

	public Verb getVerb() {
		return Verb.DISCONNECT;
	}
}
