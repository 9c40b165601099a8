package com.jaltatia.conferencing.impl.acp.modapi.types;

/**
 ************************************************************************************************
 * Contains the description of a range of lines, from lo value to hi value, optionally in
 * descending order.
 *
 */
public class LineRange implements Comparable<LineRange> {

    protected final int loValue;

    protected final int hiValue;

    protected final boolean descending;

    /**
     * Constructor.
     *
     * @param loValue
     * @param hiValue
     */
    public LineRange(int loValue, int hiValue) {
        // Bounds are stored ordered, so loValue <= hiValue always holds. (9, 3) becomes lo 3, hi
        // 9.
        if (loValue <= hiValue) {
            this.loValue = loValue;
            this.hiValue = hiValue;
        } else {
            this.loValue = hiValue;
            this.hiValue = loValue;
        }
        // This form is always ascending, even when the arguments are given high first.
        this.descending = false;
    }

    /**
     * Constructor.
     *
     * @param loValue
     * @param hiValue
     * @param descending
     */
    public LineRange(int loValue, int hiValue, boolean descending) {
        if (loValue <= hiValue) {
            this.loValue = loValue;
            this.hiValue = hiValue;
        } else {
            this.loValue = hiValue;
            this.hiValue = loValue;
        }
        // Direction comes only from this flag, never from the argument order.
        this.descending = descending;
    }

    /**
     * @return the loValue-->hiValue, or loValue.
     */
    @Override
    public String toString() {
        // A one-line range prints as a single number whatever its direction.
        if (this.loValue != this.hiValue) {
            if (this.descending) {
                return "" + this.hiValue + " -> " + this.loValue;
            } else {
                return "" + this.loValue + " -> " + this.hiValue;
            }
        } else {
            return "" + this.loValue;
        }
    }

    /**
     * @return the loValue
     */
    @Override
    public int hashCode() {
        // Consistent with equals, because equal ranges share loValue.
        return this.loValue;
    }

    /**
     * @return whether their hi and lo values are the same.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof LineRange) {
            LineRange obj = (LineRange) o;
            // Direction is ignored, so (3, 9, true) equals (3, 9, false).
            return (this.loValue == obj.loValue) && (this.hiValue == obj.hiValue);
        } else {
            return false;
        }
    }

    /**
     * @param o
     * @return 0 if equal, 1 if this range contains o, -1 if this starts lower, 1 if this ends
     *         higher; otherwise (this lies strictly within o) -1.
     */
    public int compareTo(LineRange o) {
        // A range sorts after any range it contains: [1,10] vs [3,5] gives 1. Overlaps order by
        // start, so [1,5] vs [3,8] gives -1.
        if (this.equals(o)) {
            return 0;
        }
        if ((this.loValue <= o.loValue) && (this.hiValue >= o.hiValue)) {
            return 1;
        }
        if (this.loValue < o.loValue) {
            return -1;
        }
        if (this.hiValue > o.hiValue) {
            return 1;
        }
        // This lies inside o without being equal. [3,5] vs [1,10] and [2,5] vs [2,9]
        // both end up here.
        return -1;
    }

    /**
     * @return the descending
     */
    public boolean isDescending() {
        return this.descending;
    }

    /**
     * @return the loValue
     */
    public int getLoValue() {
        return this.loValue;
    }

    /**
     * @return the hiValue
     */
    public int getHiValue() {
        return this.hiValue;
    }

    /**
     * @return whether this range contains the given line number
     */
    public boolean contains(int lineNum) {
        // Both ends inclusive.
        return ((this.loValue <= lineNum) && (this.hiValue >= lineNum));
    }
}
