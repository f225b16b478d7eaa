/*
 * Plain holder for a selected span's offsets, text, page and color.
 */
package app.reader.highlight;

public final class SelectionRange {
    public int startOffset;

    public int endOffset;

    public String text;

    public int pageIndex;

    public int colorIndex;

}
