/*
 * Immutable holder pairing a byte type tag with an int offset.
 */
package app.reader;

public final class ByteIntPair
{
	public final int offset;
	public final byte type;
	
	public ByteIntPair( final byte type, final int offset )
	{
		this.offset = offset;
		this.type = type;
	}
}
