/*
 * Immutable inclusive interval over any Comparable type; both ends must be non-null and start must
 * not exceed end. Besides membership, containment and overlap tests, static helpers compute the
 * overlap of ranges (null when they do not meet) and the smallest range spanning several. Equality
 * and hashing use both ends, which lets IntegerRange serve as a map key.
 */
package com.garravik.toolselector.profile.range;

public final class Range<T extends Comparable<T>> {

    /**
     * Folds the pairwise intersection from left to right. Once a step finds no overlap, r stays
     * null, because the pairwise method returns null for a null argument. No arguments give null.
     */
    public static <T extends Comparable<T>> Range<T> intersection(Range<T>... ranges) {
        if (ranges.length > 0) {
            Range<T> r = ranges[0];
            for (int i = 1; i < ranges.length; i++) {
                r = intersection(r, ranges[i]);
            }
            return r;            
        } else
            return null;
    }

    public static <T extends Comparable<T>> Range<T> intersection(Range<T> r1, Range<T> r2) {
        if (r1 != null && r2 != null) {
            T maxStart = (r1.start.compareTo(r2.start) >= 0) ? r1.start : r2.start;
            T minEnd = (r1.end.compareTo(r2.end) <= 0) ? r1.end : r2.end;
            // Ranges overlap when the larger start does not pass the smaller end. For example,
            // [1,5] and [4,9] give [4,5], [1,4] and [4,9] give [4,4], and [1,3] and [4,9] give
            // null.
            if (maxStart.compareTo(minEnd) <= 0)
                return new Range<T>(maxStart,minEnd);
        }
        return null;
    }

    /**
     * Returns the hull, which includes any gaps between the inputs, so [1,2] and [8,9] give [1,9].
     * Unlike intersection, a null element throws NullPointerException here.
     */
    public static <T extends Comparable<T>> Range<T> containing(Range<T>... ranges) {
        if (ranges.length > 0) {
            T minStart = ranges[0].start;
            T maxEnd = ranges[0].end;
            for (int i = 1; i < ranges.length; i++) {
                if (minStart.compareTo(ranges[i].start) > 0)
                    minStart = ranges[i].start;
                if (maxEnd.compareTo(ranges[i].end) < 0)
                    maxEnd = ranges[i].end;
            }
            return new Range<T>(minStart, maxEnd);
        }
        return null;
    }


    public final T start;
    public final T end;

    /**
     * Construct a Range from a valid bounds defined by two elements.
     * 
     * @param start
     * @param end
     */
    public Range(T start, T end) {
        // These checks make every instance well-formed, which the other methods and IntegerRange's
        // iterator rely on.
        if (start == null)
            throw new IllegalArgumentException("start must be non-null");
        if (end == null)
            throw new IllegalArgumentException("end must be non-null");
        if (start.compareTo(end) > 0)
            throw new IllegalArgumentException("start must be before or equal to end");
        this.start = start;
        this.end = end;
    }


    /**
     * Tests if the range (inclusively) contains an element.
     * 
     * @param val
     * @return
     */
    public boolean contains(T val) {
        // Both ends are inclusive, so [2,5] contains 2 and 5.
        if (val.compareTo(start) >= 0 && val.compareTo(end) <= 0)
            return true;            
        else
            return false;
    }

    /**
     * Tests if another range is entirely contained
     * within this range.
     * 
     * @param other
     * @return
     */
    public boolean contains(Range<T> other) {
        if (start.compareTo(other.start) <= 0 && end.compareTo(other.end) >= 0)
            return true;            
        else
            return false;
    }

    /**
     * Tests if another range and this range overlap.
     * 
     * @param other
     * @return true if not disjoint
     */
    public boolean intersects(Range<T> other) {
        // Shared end points count, so [1,4] and [4,9] intersect.
        if (start.compareTo(other.end) <= 0 && end.compareTo(other.start) >= 0)
            return true;            
        else
            return false;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return new StringBuilder("[")
                    .append(start)
                    .append(",")
                    .append(end)
              .append("]")
              .toString();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + end.hashCode();
        result = prime * result + start.hashCode();
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Range other = (Range) obj;
        if (!end.equals(other.end))
            return false;
        if (!start.equals(other.start))
            return false;
        return true;
    }

}
