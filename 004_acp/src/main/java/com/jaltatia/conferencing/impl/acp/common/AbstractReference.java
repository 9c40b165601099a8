package com.jaltatia.conferencing.impl.acp.common;

import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.Reference;
import com.jaltatia.conferencing.api.acp.control.exceptions.InvalidReferenceException;

/**
 * Basic skeletal reference implementation.
 *
 * @param <T> type of object instances that this reference refers to.
 * @param <R> type of this reference.
 */
public abstract class AbstractReference<T extends ConferencingObject, R extends Reference<T>>
        extends Reference<T> {
    private static final long serialVersionUID = 1L;


    @Override
    @SuppressWarnings("unchecked")
    public final R clone() {
        // Unchecked cast: erasure means the result is not checked against R here, so R should name
        // the concrete subclass itself.
        return (R) super.clone();
    }


    public final void checkValid()
            throws InvalidReferenceException {
        // Throws InvalidReferenceException whenever isValid reports false; a valid reference
        // returns silently.
        if (!isValid()) {
            throw new InvalidReferenceException();
        }
    }
}
