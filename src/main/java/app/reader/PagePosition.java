/*
 * Immutable pair of a byte offset and an index marking a reading position.
 */
package app.reader;

public final class PagePosition {
    public final long offset;
    public final int index;

    public PagePosition(long offset, int index) {
        this.offset = offset;
        this.index = index;
    }
}
