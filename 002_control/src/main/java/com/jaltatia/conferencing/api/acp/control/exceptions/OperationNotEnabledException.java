package com.jaltatia.conferencing.api.acp.control.exceptions;

/**
 * Signals an attempt to execute an Operation that is not enabled on a ConferencingObject.
 */

public class OperationNotEnabledException extends OperationExecutionException {

	/**
	 * Extends the unchecked OperationExecutionException, so a catch of that base type also catches
	 * this and no throws clause is needed.
	 */
	private static final long serialVersionUID = 1L;

    // Constructors
    //==================================================================================================================

	public OperationNotEnabledException() {
		super();
	}

	public OperationNotEnabledException (String errorMessage) {
		super(errorMessage);
	}

	public OperationNotEnabledException (Throwable cause) {
		super(cause);
	}

	public OperationNotEnabledException (String errorMessage, Throwable cause) {
		super(errorMessage, cause);
	}
}
