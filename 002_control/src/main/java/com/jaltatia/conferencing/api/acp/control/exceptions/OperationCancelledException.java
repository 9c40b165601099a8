package com.jaltatia.conferencing.api.acp.control.exceptions;

/**
 * Signals that an Operation was cancelled before it completed.
 */

public class OperationCancelledException extends OperationExecutionException {

	private static final long serialVersionUID = 1L;

	public OperationCancelledException() {
		super();
	}
}
