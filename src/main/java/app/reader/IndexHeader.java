/*
 * Immutable header record holding a version, a timestamp and a length, all fixed at construction.
 */
package app.reader;

public final class IndexHeader
{
	public final short version;
	public final long timestamp;
	public final int length;
	
	public IndexHeader( final short version, final long timestamp, final int length, final byte crc )
	{
		this.version = version;
		this.timestamp = timestamp;
		this.length = length;
	}
}
