/*
 * Checked exception, unlike the unchecked OperationExecutionException family, so callers must
 * catch or declare it; its four constructors only pass the message and cause on to Exception.
 */
package com.jaltatia.conferencing.api.acp.control.exceptions;

/**
 * Signals that a child object which is not known was encountered.
 */

public class UnknownChildObjectException extends Exception {
    private static final long serialVersionUID = 1L;

    public UnknownChildObjectException() {
        super();
    }

    public UnknownChildObjectException(String errorMessage) {
        super(errorMessage);
    }

    public UnknownChildObjectException(Throwable cause) {
        super(cause);
    }

    public UnknownChildObjectException(String errorMessage, Throwable cause) {
        super(errorMessage, cause);
    }
}
