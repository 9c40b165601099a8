package com.jaltatia.conferencing.impl.acp.common.references;

/**
 * Container that takes the identity hash code to key the object.  Useful when
 * an object needs to be keyed more to its memory address than the behaviour of
 * its own {@link Object#equals(Object)} and {@link Object#hashCode()} methods.<br />
 * <br />
 * 
 * {@link IdentityReference} uses {@link System#identityHashCode(Object)} for
 * the hash calculation and {@link IdentityReference#equals(Object)} uses the
 * <tt>==</tt> check. <br />
 * <br />
 *
 * 
 * @param <V>
 */
public final class IdentityReference<V> {
    
    private final V value;
    
    /**
     * Create a container with the specified value in it. If the specified
     * value is null a NullPointerException will be thrown.
     *
     * @param value the value to referenced as identity
     * @throws NullPointerException if value is null
     */
    public IdentityReference(V value) {
        // getClass is called only to throw NullPointerException on a null value.
        value.getClass();

        this.value = value;
    }
    
    /**
     * Returns the value contained.
     * @return the value contained
     */
    public V get() {
        return value;
    }

    /**
     * Compare against the value for equality using the <tt>==</tt> operator.  
     * 
     * @param o Object to be compared for equality with this Reference
     * @return true if the specified object is equal to this Reference
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else if (getClass() != o.getClass()) {
            return false;
        } else {
            final IdentityReference that = (IdentityReference) o;
            // Equal only when both wrap the very same instance. Two distinct objects that are
            // equals to each other stay separate keys.
            return value == that.value;
        }
    }

    /**
     * Returns the hash code value for this Reference object. The value
     * will be calculated from {@link System#identityHashCode(Object)}.
     *
     * @return this IdentityReference's hash code value
     */
    public int hashCode() {
        // Consistent with the == test in equals: the same instance always gives the same identity
        // hash, whatever its own hashCode does and even if its state changes.
        return System.identityHashCode(value);
    }

    /**
     * Returns the string representation of this IdentityReference
     * 
     * @return the string representation of this IdentityReference
     */
    public String toString() {
        StringBuffer buf = new StringBuffer("IdentityReference[");
        buf.append(value);
        buf.append(']');
        return buf.toString();
    }
}
