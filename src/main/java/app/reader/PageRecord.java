package app.reader;

/**
 * One 16-byte entry of a book's link table: an id, the absolute file offset and the byte length of
 * the data it names, and a short of flags.
 */
public final class PageRecord {
	public final short sectionIndex;
	public final long localPageIndex;
	public final int localCharIndex;
	public final short direction;

	public PageRecord(short sectionIndex, long localPageIndex, int localCharIndex, short direction) {
		this.sectionIndex = sectionIndex;
		this.localPageIndex = localPageIndex;
		this.localCharIndex = localCharIndex;
		this.direction = direction;
	}
}
