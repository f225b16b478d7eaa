/*
 * Describes an arithmetic progression of ints and iterates it with IntRangeIterator; the
 * constructor rejects a zero step and moves the end back to the last value the step actually
 * reaches.
 */
package app.range;

import java.util.Iterator;

/**
 * The integers from first to last, step apart. last is the last value actually reached, so
 * (1, 6, 2) gives first 1, last 5.
 */
public class IntProgression implements Iterable<Integer> {
    public final int first;
    public final int last;
    public final int step;

    public IntProgression(int start, int endInclusive, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        this.first = start;
        this.last = lastElement(start, endInclusive, step);
        this.step = step;
    }

    private static int mod(int a, int b) {
        int m = a % b;
        return m >= 0 ? m : m + b;
    }

    /**
     * For a positive step, take (1, 6, 2): mod(6,2)=0 and mod(1,2)=1, so mod(0-1,2)=1 and the last
     * value is 6-1=5.
     */
    private static int lastElement(int start, int end, int step) {
        if (step > 0) {
            return start >= end ? end : end - mod(mod(end, step) - mod(start, step), step);
        }
        return start <= end ? end : end + mod(mod(start, -step) - mod(end, -step), -step);
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IntRangeIterator(first, last, step);
    }
}
