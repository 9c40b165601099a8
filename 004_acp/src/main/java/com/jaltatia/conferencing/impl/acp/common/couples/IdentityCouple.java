package com.jaltatia.conferencing.impl.acp.common.couples;

/**
 * Container that uses the identity of its type parameters for its own equality.
 * Note that comparison is done with <code>==</code>, and the hash code is built
 * from {@link System#identityHashCode(Object)}, so two couples are equal only
 * when they hold the very same instances.
 * 
 * @param <LEFT>
 * @param <RIGHT>
 * @see Couple
 * @see EqualityCouple
 */
public final class IdentityCouple<LEFT, RIGHT> implements Couple<LEFT, RIGHT> {
    private final LEFT left;
    private final RIGHT right;

    /**
     * @param left left arg
     * @param right right arg
     */
    public IdentityCouple(LEFT left, RIGHT right) {
        this.left = left;
        this.right = right;
    }

    public LEFT getLeft() {
        return left;
    }

    public RIGHT getRight() {
        return right;
    }

    /**
     * Compare against the LHS and RHS for identity.
     * 
     * @param o Object to be compared for identity with this IdentityCouple
     * @return true if the specified object is an IdentityCouple holding the same two instances
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final IdentityCouple that = (IdentityCouple) o;
        return left == that.left && right == that.right;
    }

    /**
     * Returns <code>31 * identityHashCode(LHS) + identityHashCode(RHS)</code>.
     *
     * @return this IdentityCouple's hash code value
     */
    public int hashCode() {
        return 31 * System.identityHashCode(left) + System.identityHashCode(right);
    }

    /**
     * Returns the string representation of this Couple
     * 
     * @return the string representation of this IdentityCouple
     */
    public String toString() {
        return "IdentityCouple[" + left + ", " + right + "]";
    }
}
