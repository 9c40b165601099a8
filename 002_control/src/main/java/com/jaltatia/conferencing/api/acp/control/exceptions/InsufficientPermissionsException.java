package com.jaltatia.conferencing.api.acp.control.exceptions;

/**
 * Signals an attempt to execute an Operation with an authentication that is not allowed to execute it.
 */

public class InsufficientPermissionsException extends OperationExecutionException {

	private static final long serialVersionUID = 1L;

	public InsufficientPermissionsException (String errorMessage) {
		super(errorMessage);
	}
}
