package com.jaltatia.conferencing.api.acp.control;

import com.jaltatia.conferencing.api.acp.control.exceptions.InvalidReferenceException;

import java.io.Serializable;
import java.util.NoSuchElementException;

/**
 * Represents a reference for searching for objects.
 */
public abstract class Reference<T extends ConferencingObject> implements Serializable, Cloneable {
	/**
	 * Object.clone makes a shallow copy, so the clone shares any mutable fields with this
	 * reference.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Reference<T> clone() {
		try {
			return (Reference<T>) super.clone();
		} catch (final CloneNotSupportedException error) {
			throw new InternalError("An instance of a class that implements Cloneable has thrown " +
			                        "CloneNotSupportedException. The Java Specification says that " +
			                        "this can never happen!");
		}
	}

	/**
	 * Checks the validity of this reference.
	 *
	 * @throws InvalidReferenceException if this reference is no longer valid.
	 */
	public abstract void checkValid() throws InvalidReferenceException;

	/**
	 * Returns the connection in which this reference was issued.
	 *
	 * @return the connection.
	 */
	public abstract Connection getConnection();

	/**
	 * Returns the Java class of the object associated with this reference.
	 *
	 * @return the Java class of the object associated with this reference.
	 */
	public abstract Class<T> getReferencedClass();

	/**
	 * Tests whether or not this reference is valid.
	 *
	 * @return true if the reference is still valid; otherwise false if the reference has been invalidated.
	 */
	public abstract boolean isValid();

	/*
	 * Locate the referenced ConferencingObject using its reference.
	 *
     * @return The ConferencingObject this Reference refers to.
     *
     * @throws InvalidReferenceException If the referenced object is no longer available.
     */
	@SuppressWarnings("unchecked")
	public T getReferencedObject() throws InvalidReferenceException {
		// Fails with InvalidReferenceException on an invalidated reference before any lookup is
		// tried.
		checkValid();
		final Connection connection = getConnection();

		// A connection is returned as itself instead of being searched for among its own children.
		if( Connection.class.isAssignableFrom( getReferencedClass() ) )
		    return (T)connection;

        // No match shows up as NoSuchElementException from next().
        try {
            return (T) connection.childIterator( getReferencedClass(),
                    new Filter<T>() {
                        @Override
                        public boolean matches( final T  element ) {
                            // Compares this reference with each element's id, so equals must
                            // accept an id; the first matching element is returned.
                            return Reference.this.equals( element.getId() );
                        }
                    }).next();
        } catch( final NoSuchElementException cause ) {
            // Reported as an invalid reference, keeping the original exception as cause.
            throw new InvalidReferenceException( cause.getMessage(), cause );
        }
	}
}
