/*
 * Read-only iterator over an arithmetic sequence from first to last by step. The constructor
 * decides whether any value exists. next() then returns values until it hands out last itself.
 * Example: first 1, last 5, step 2 yields 1, 3, 5.
 */
package app.range;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class IntRangeIterator implements
        Iterator,
        KMappedMarker {

    public final int step;
    public final int last;
    public boolean pending;
    public int nextValue;

    public IntRangeIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        // A positive step needs first <= last; a zero or negative step needs first >= last.
        boolean z = true;
        if (step <= 0) {
            if (first < last) {
                z = false;
            }
        } else if (first > last) {
            z = false;
        }
        this.pending = z;
        // When empty, nextValue is last, so the first next() takes the value == last branch and
        // throws.
        this.nextValue = this.pending ? first : this.last;
    }

    public final boolean hasNext() {
        return this.pending;
    }

    public final Object next() {
        int value = this.nextValue;
        // Reaching last clears pending instead of advancing, so a later next() throws.
        if (value == last) {
            if (!this.pending) {
                throw new NoSuchElementException();
            }
            this.pending = false;
        } else {
            this.nextValue = step + value;
        }
        return value;
    }

    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
