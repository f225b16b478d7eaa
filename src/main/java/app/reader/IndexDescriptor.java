/*
 * Mutable record of an index's revision, major and minor version, path and name.
 */
package app.reader;

public final class IndexDescriptor
{
	public short revision;
	public short versionMajor;
	public short versionMinor;
	public String path;
	public String name;
}
