/*
 * Closed integer range from first to last built on IntProgression. All empty ranges compare equal
 * and hash to -1. Non-empty ranges compare by first and last only, ignoring step.
 */
package app.range;

public final class IntRange extends IntProgression {
    /**
     * Uses first 1 greater than last 0, so isEmpty holds.
     */
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    public IntRange(int start, int endInclusive, int step) {
        super(start, endInclusive, step);
    }

    public final boolean equals(Object other) {
        if (other instanceof IntRange) {
            if (!isEmpty() || !((IntRange) other).isEmpty()) {
                IntRange $this$equals = (IntRange) other;
                if (!(first == $this$equals.first && last == $this$equals.last)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        return (31 * first) + last;
    }

    public final boolean isEmpty() {
        return first > last;
    }

    public final String toString() {
        return first + ".." + last;
    }
}
