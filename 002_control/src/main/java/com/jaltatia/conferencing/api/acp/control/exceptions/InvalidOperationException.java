package com.jaltatia.conferencing.api.acp.control.exceptions;

/**
 * Signals an attempt to execute an Operation that a ConferencingObject does not support.
 */

public class InvalidOperationException extends OperationExecutionException {

	private static final long serialVersionUID = 1L;

	public InvalidOperationException (String errorMessage) {
		super(errorMessage);
	}
}
