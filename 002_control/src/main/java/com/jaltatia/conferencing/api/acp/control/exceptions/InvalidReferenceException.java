package com.jaltatia.conferencing.api.acp.control.exceptions;

/**
 * Signals that a {@link com.jaltatia.conferencing.api.acp.control.Reference} no longer refers to an object.
 */

public class InvalidReferenceException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidReferenceException() {
        super();
    }

    public InvalidReferenceException(String errorMessage, Throwable cause) {
        super(errorMessage, cause);
    }
}
