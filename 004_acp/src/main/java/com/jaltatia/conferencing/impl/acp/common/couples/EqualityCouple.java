package com.jaltatia.conferencing.impl.acp.common.couples;

/**
 * Container that uses the equality of its type parameters for its own equality.
 * Note that comparison is done using the objects {@link Object#equals(Object)}
 * comparison method. Neither value may be null.
 * 
 * @param <LEFT>
 * @param <RIGHT>
 * @see Couple
 */
public final class EqualityCouple<LEFT, RIGHT> implements Couple<LEFT, RIGHT> {
    private final LEFT left;
    private final RIGHT right;
    /**
     * Caches hashCode, with zero meaning not yet computed. It is not synchronized, but both values
     * are final, so racing threads store the same result and a stale zero only costs a recompute.
     */
    private transient int hash = 0;
    
    /**
     * @param left left arg
     * @param right right arg
     * @throws NullPointerException if either arg is null
     */
    public EqualityCouple(LEFT left, RIGHT right) {
        // any null pointer exceptions are for your own good
        left.getClass();
        // The getClass calls are there only for their null check, so equals and hashCode can
        // dereference both values without testing for null.
        right.getClass();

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
     * Compare against the LHS and RHS for equality.
     * 
     * @param o Object to be compared for equality with this EqualityCouple
     * @return true if the specified object is equal to this EqualityCouple
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else if (getClass() != o.getClass()) {
            return false;
        } else {
            // The class check above already guarantees the type. The raw cast is enough because
            // only equals on the members is used.
            final EqualityCouple that = (EqualityCouple) o;
            // The == test skips equals when both couples hold the same instance.
            return (left == that.left || left.equals(that.left))
                && (right == that.right || right.equals(that.right));
        }
    }

    /**
     * Returns the hash code value for this EqualityCouple object. The hash code
     * of a EqualityCouple object is computed as
     *
     * <code>
     * 31 * LHS.hashCode() + RHS.hashCode()
     * </code>
     *
     * using <code>int</code> arithmetic, where <code>LHS</code>
     * and <code>RHS</code> are the left and right values of this EqualityCouple
     * object. A computed value of zero is replaced by one, so the hash code is
     * never zero and can be cached.
     *
     * @return this EqualityCouple's hash code value
     */
    public int hashCode() {
        if (hash != 0) {
            return hash;
        }
        int result;
        result = left.hashCode();
        // For example, left hash 2 and right hash 3 give 31 * 2 + 3 = 65. Larger values wrap
        // silently in int arithmetic.
        result = 31 * result + right.hashCode();

        if (result == 0) { // zero marks the hash as not yet computed
            // For example, left hash 1 and right hash -31 give 0, which is stored and returned as
            // 1.
            result++;
        }
        this.hash = result;
        return result;
    }

    /**
     * Returns the string representation of this Couple
     * 
     * @return the string representation of this EqualityCouple
     */
    public String toString() {
        StringBuffer buf = new StringBuffer("EqualityCouple");
        buf.append('[');
        buf.append(left).append(',');
        // The result reads as EqualityCouple[a, b].
        buf.append(" ").append(right);
        buf.append(']');
        return buf.toString();
    }
}
