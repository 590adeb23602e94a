/*
 * Wraps an inclusive Range of Integers so it can be iterated value by value, and builds such
 * ranges from loose integer lists. ArgRuleProfile iterates these ranges to get argument indices.
 * ToolProfile uses them as return-code map keys, which depends on equals and hashCode delegating
 * to the wrapped Range. Checking start and end is left to the Range constructor.
 */
package com.garravik.toolselector.profile.range;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A set of Integers within the range defined
 * by including (start,end).
 */
public final class IntegerRange implements Iterable<Integer> {

    /**
     * Steps from start to end upward one value at a time; next holds the value to hand out, or
     * null once the range is exhausted.
     */
    static final class IntegerRangeIterator implements Iterator<Integer> {
        private final Range<Integer> range;
        private Integer next;

        IntegerRangeIterator(Range<Integer> range) {
            this.range = range;
            // Range guarantees start <= end, so a fresh iterator always yields at least one value.
            this.next = range.start;
        }

        @Override
        public boolean hasNext() {
            return next != null;
        }

        @Override
        public Integer next() {
            // cases:
            // 1. next is valid but has not reached range end
            // 2. next is valid and is the range end
            // 3. next is not valid
            if (next != null) {
                Integer rval = next;
                // Once the value passes the end, next becomes null and hasNext reports false. For
                // [3,4], the first call returns 3 and leaves next at 4; the second returns 4, and
                // 5 > 4 sets next to null.
                next = next+1;
                if (next.compareTo(range.end) > 0) {
                    next = null;
                }
                return rval;
            }
            // 3. next is not valid
            throw new NoSuchElementException();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Groups a list of integers into ranges of consecutive values.
     * 
     * @param ints
     * @return
     */
    public static List<IntegerRange> fromIntegerList(List<Integer> ints) {
        // An empty input yields an immutable empty list, and a null list throws on size().
        if (ints.size() > 0) {
            ArrayList<IntegerRange> results = new ArrayList<IntegerRange>();
            // Sorting a copy leaves the caller's list untouched.
            ArrayList<Integer> sortedInts = new ArrayList<Integer>(ints);
            Collections.sort(sortedInts);

            int curStart = sortedInts.get(0);
            int lastI = sortedInts.get(0);
            for (int i : sortedInts) {

                // A gap larger than one closes the current run, and a duplicate (i == lastI) just
                // extends it. For example, [5,1,2,2,3,7] sorts to [1,2,2,3,5,7] and gives [1,3],
                // [5,5], [7,7].
                if (i > lastI + 1) {
                    results.add(new IntegerRange(curStart,lastI));
                    curStart = i;
                }
                lastI = i;
            }
            // The loop never closes the last run, so it is added here.
            results.add(new IntegerRange(curStart,lastI));
            return results;
        } else
            return Collections.emptyList();
    }


    private final Range<Integer> range;

    /**
     * Construct an IntegerRange from a valid range defined by two integers.
     * 
     * @param start
     * @param end
     */
    public IntegerRange(Integer start, Integer end) {
        this(new Range<Integer>(start, end));
    }

    public IntegerRange(Range<Integer> range) {
        this.range = range;        
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IntegerRangeIterator(this.range);
    }

    public long size() {
        // Ends are inclusive, so [2,5] gives 5 - 2 + 1 = 4.
        return range.end - range.start + 1;
    }

    /**
     * Tests if the range contains an Integer value.
     * @param val
     * @return
     */
    public boolean contains(Integer val) {
        return range.contains(val);
    }

    /**
     * Tests if another range is entirely contained
     * within this range.
     * 
     * @param other
     * @return
     */
    public boolean contains(Range<Integer> other) {
        return range.contains(other);
    }

    /**
     * Tests if this range is at least partially
     * contained within another range.
     * 
     * @param other
     * @return
     */
    public boolean intersects(Range<Integer> other) {
        return range.intersects(other);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only the wrapped range, matching equals, so equal ranges reach the same
        // return-code map entry.
        result = prime * result
        + ((range == null) ? 0 : range.hashCode());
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
        IntegerRange other = (IntegerRange) obj;
        if (range == null) {
            if (other.range != null)
                return false;
        } else if (!range.equals(other.range))
            return false;
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return new StringBuilder("IntegerRange [range=")
                    .append(range)
              .append("]")
              .toString();
    }

}
