package com.jaltatia.conferencing.api.acp.control.exceptions;

/**
 * Base exception class for the exceptions which can be thrown during an {@link 
 * com.jaltatia.conferencing.api.acp.control.operations.Operation}'s execution.
 *
 * @see com.jaltatia.conferencing.api.acp.control.operations.Operation#get() 
 */

public class OperationExecutionException extends RuntimeException {
	// Constructors
	//==================================================================================================================

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so Operation methods can throw it without declaring it, and one catch of this
	 * type also covers its subclasses.
	 */
	public OperationExecutionException() {
		super();
	}

	public OperationExecutionException (String errorMessage) {
		super(errorMessage);
	}
	
	public OperationExecutionException (Throwable cause) {
		super(cause);
	}
	
	public OperationExecutionException (String errorMessage, Throwable cause) {
		super(errorMessage, cause);
	}
}
