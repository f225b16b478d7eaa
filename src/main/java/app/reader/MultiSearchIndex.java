/*
 * Parses a table of size entries followed by the concatenated bodies of several text indexes, and
 * builds one TextIndex per entry. Search then walks the indexes in table order. Each index gets
 * its own consecutive page slot, so hits from the third index carry pageIndex + 2.
 */
package app.reader;

import android.util.Pair;

import app.callbacks.AppDatabase;
import app.reader.highlight.SelectionRange;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

public final class MultiSearchIndex extends SearchEngine
{
	// list of indexes
	public ArrayList< TextIndex > indexes;
	
	public MultiSearchIndex( final byte[] data ) throws IOException
	{
		this.indexes = new ArrayList< TextIndex >();
		final ByteArrayInputStream bais = new ByteArrayInputStream( data );
		final DataInputStream in = new DataInputStream( bais );
		
		// each table entry is 12 bytes: a long followed by the index size
		final int tableCount = AppDatabase.readInt( in ) / 12;
		final ArrayList< Integer > sizes = new ArrayList< Integer >();
		for( int i = 0; i < tableCount; i++ )
		{
			// The long of each entry is read only to advance the stream past it.
			AppDatabase.readLong( in );
			final int indexSize = AppDatabase.readInt( in );
			sizes.add( Integer.valueOf( indexSize ) );
		}

		for( int indexSize : sizes )
		{
			// Each size is checked against the bytes still unread before allocating, so a corrupt
			// table raises IOException instead of a huge allocation or a read past the end.
			if( indexSize < 0 || indexSize > in.available() )
				throw new IOException( "Invalid index size: " + indexSize );
			final byte[] buf = new byte[ indexSize ];
			in.readFully( buf );
			final TextIndex index = new TextIndex( buf, this );
			this.indexes.add( index );
		}
	}

	@Override
	public int search(	final String	keyword,
						final int		partNumber,
						final int		pageIndex,
						LinkedList< SelectionRange > list )
	{
		int partIndex = pageIndex;
		for( TextIndex index : this.indexes )
		{
			if( index != null )
			{
				Pair< Integer, Integer > result = index.search( 0, keyword );
				for(; result != null;
					result = index.search( result.second + result.first, keyword ) )
				{
					SelectionRange p = new SelectionRange();
					p.startOffset = partNumber;
					p.endOffset = partIndex;
					p.text = index.key;
					p.pageIndex = Integer.valueOf( result.first );
					p.colorIndex = result.second;
					list.add( p );
				}
			}
			// Advances once per index, so with pageIndex 5 and three indexes the hits use slots 5,
			// 6 and 7 and the method returns 8.
			partIndex++;
		}
		return partIndex;
	}

	public MultiSearchIndex()
	{
	}
}
