/*
 * Parses a stored short version followed by a single TextIndex body, and starts out disabled. On
 * search, it turns each keyword hit into a SelectionRange tagged with the caller's part and page
 * numbers.
 */
package app.reader;

import android.util.Pair;

import app.callbacks.AppDatabase;
import app.reader.highlight.SelectionRange;
import com.taldedor.player.activity.fragment.RequestHandler;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.LinkedList;

public final class HeaderSearchIndex extends SearchEngine
{
	// these are fields of the index file
	public short version;
	public TextIndex index;
	
	public RequestHandler fragment;
	
	public HeaderSearchIndex( final byte[] data ) throws IOException
	{
		final ByteArrayInputStream bais = new ByteArrayInputStream( data );
		final DataInputStream in = new DataInputStream( bais );
		
		this.version = AppDatabase.readShort( in );
		// The index body is everything after the two version bytes. Its size comes from the array
		// length, not from a length read out of the stream.
		final byte[] buf = new byte[ data.length - 2 ];
		in.readFully( buf );
		this.index = new TextIndex( buf, this );
		
		// header indices are disabled by default
		this.enabled = false;
	}

	@Override
	public int search(	final String	keyword,
						final int		partNumber,
						final int		pageIndex,
						LinkedList< SelectionRange > list )
	{
		if( this.index != null )
		{
			Pair< Integer, Integer > result = this.index.search( 0, keyword );
			// Each further search resumes at the sum of the previous result's two values, and the
			// loop ends when search returns null.
			for(; result != null;
				result = this.index.search( result.second + result.first, keyword ) )
			{
				SelectionRange p = new SelectionRange();
				p.startOffset = partNumber;
				p.endOffset = pageIndex;
				p.text = this.index.key;
				p.pageIndex = Integer.valueOf( result.first );
				p.colorIndex = result.second;
				list.add( p );
			}
		}
		// The return value is the next free page index, since this single index uses exactly one
		// page slot.
		return pageIndex + 1;
	}

	public HeaderSearchIndex()
	{
	}
}
