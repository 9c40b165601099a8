/*
 * Operation with no parameters whose result is a Boolean and which reports the abort signal to
 * noise ratio measurement verb at INFO impact; submission and result handling all come from
 * AbstractOperationImpl.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

/**
 * The operation Verb 'abort signal to noise ratio measurement'.
 */
public class AbortSignalToNoiseRatioMeasurement 
        extends AbstractOperationImpl<Boolean, AbortSignalToNoiseRatioMeasurement> {

	/**
	 * Package-private, so only code in this package can create instances directly.
	 */
	AbortSignalToNoiseRatioMeasurement(){}
    
	@Override
	public String toString(){
		// Overrides the base toString, so the submission state and result are not shown here.
		return "AbortSignalToNoiseRatioMeasurement[]";
	}
	
	/* 
	 * @see com.jaltatia.conferencing.api.acp.control.operations.Operation#getImpact()
	 */
	public Impact getImpact() {
		return Impact.INFO;
	}

	/* 
	 * @see com.jaltatia.conferencing.api.acp.control.operations.Operation#getVerb()
	 */
	public Verb getVerb() {
		return Verb.ABORT_SIGNAL_TO_NOISE_RATIO_MEASUREMENT;
	}
}
