/*
 * Holds the text of one searchable entry together with its header values, its key and offset
 * tables, and the view hints collected by addMatch. It can be decoded from a binary record, built
 * from plain text, or built from a query keyword. For a keyword, shaped letter forms are folded to
 * base letters through a lookup table kept in static PersianUtils state. search normalizes the
 * stored text and leaves the matching itself to StringUtils.searchText.
 */
package app.reader;

import android.util.Pair;

import app.callbacks.AppDatabase;
import arabic.ArabicShaper;
import com.taldedor.player.utils.CharVariant;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;

public final class TextIndex
{
	public static final int MAX_RESULTS = 1000;
	/**
	 * In read order: timestamp 8 bytes, flags 4, size 8, maxResults 4, then the two table counts
	 * at 2 bytes each.
	 */
	private static final int HEADER_SIZE = 28; // two longs, two ints and two shorts
	
	// these are fields of the index file
	public int flags;
	public int maxResults;
	public String text;
	public long size;
	public long timestamp;
	public final ArrayList< Short > offsets;
	
	public final String key;
	public SearchEngine owner;
	public final ArrayList< Short > keys;
	public int startIndex, endIndex;
	public final ArrayList< ViewHint > matches;
	
	public TextIndex( final String text, final long timestamp, final int flags, final long size )
	{
		this.keys = new ArrayList< Short >();
		this.offsets = new ArrayList< Short >();
		new ArrayList< Object >(); // allocated but never stored
		this.matches = new ArrayList< ViewHint >();
		this.maxResults = TextIndex.MAX_RESULTS;
		this.flags = flags;
		this.size = size;
		this.timestamp = timestamp;
		this.text = text;
		this.text = this.text.replace( "\u200C", " " ); // replace semi-space with space
		// The key is shaped from the text argument as passed in, so it still holds any zero-width
		// non-joiners that were turned into spaces in the text field.
		this.key = ArabicShaper.shift( text );
	}
	
	// this constructor is used for search engine
	public TextIndex( final byte[] data, final SearchEngine owner )
			throws IOException
	{
		this.owner = owner;
		this.keys = new ArrayList< Short >();
		this.offsets = new ArrayList< Short >();
		new ArrayList< Object >(); // allocated but never stored
		this.matches = new ArrayList< ViewHint >();
		
		final ByteArrayInputStream bais = new ByteArrayInputStream( data );
		final DataInputStream in = new DataInputStream( bais );
		
		this.timestamp = AppDatabase.readLong( in );
		this.flags = AppDatabase.readInt( in );
		this.size = AppDatabase.readLong( in );
		this.maxResults = AppDatabase.readInt( in );
		final short iCount = AppDatabase.readShort( in );
		for( int i = 0; i < iCount; i++ )
			this.keys.add( Short.valueOf( AppDatabase.readShort( in ) ) );
		final short tCount = AppDatabase.readShort( in );
		for( int i = 0; i < tCount; i++ )
			this.offsets.add( Short.valueOf( AppDatabase.readShort( in ) ) );
		// Load text
		final int textLength = data.length - TextIndex.HEADER_SIZE
				- iCount * 2 - tCount * 2;
		// The text fills whatever follows the tables. A 100-byte record with 3 keys and 2 offsets
		// leaves 100 - 28 - 6 - 4 = 62 bytes, or 31 UTF-16 chars. A negative length, or one larger
		// than the unread bytes, raises IOException.
		if( textLength < 0 || textLength > in.available() )
			throw new IOException( "Invalid text length: " + textLength );
		final byte[] buf = new byte[ textLength ];
		in.readFully( buf );
		String temp = new String( buf, "UTF-16LE" ).replace( "\u200C", " " );
		TextIndex.this.text = temp;
		// Unlike the plain-text constructor, here the key is shaped from the text after zero-width
		// non-joiners have become spaces.
		this.key = ArabicShaper.shift( this.text.replace( "\u200C", " " ) );
		in.close();
	}

	public TextIndex( final String keyword )
	{
		this.keys = new ArrayList< Short >();
		this.offsets = new ArrayList< Short >();
		new ArrayList< Object >(); // allocated but never stored
		this.matches = new ArrayList< ViewHint >();
		
		String converted;
		if( keyword == null )
		{
			converted = null;
		}
		else
		{
			// build the reverse table from every letter variant to its base letter
			if( PersianUtils.glyphTable == null )
			{
				PersianUtils.initShapingTable();
				PersianUtils.glyphTable = new Hashtable<>();
				for( Character character : ( Set< Character > ) PersianUtils.shapingForms.keySet() )
				{
					final CharVariant variant = ( CharVariant ) PersianUtils.shapingForms.get( character );
					PersianUtils.glyphTable.put( variant.finalForm, character );
					PersianUtils.glyphTable.put( variant.isolatedForm, character );
					PersianUtils.glyphTable.put( variant.initialForm, character );
					PersianUtils.glyphTable.put( variant.medialForm, character );
				}
			}
			final char[] chars = keyword.toCharArray();
			for( int i = 0; i < chars.length; i++ )
			{
				// Characters with no entry in the table are kept unchanged.
				final Character base = ( Character ) PersianUtils.glyphTable.get( chars[ i ] );
				if( base != null )
					chars[ i ] = base;
			}
			converted = new String( chars );
		}
		this.text = converted;
		if( converted != null )
			this.text = converted.replace( "\u200C", " " ); // replace semi-space with space
		// key keeps the unconverted keyword, while text holds the folded form. A null keyword
		// leaves text null, and search would then throw NullPointerException.
		this.key = keyword;
	}

	public void addMatch( final ViewHint match )
	{
		this.matches.add( match );
	}

	public Pair< Integer, Integer > search( final int offset,
											final String keyword )
	{
		// Only the stored text is normalized: it is lowercased with a fixed locale, and Arabic kaf
		// and yeh are mapped to their Persian forms. A keyword therefore matches only if it is
		// already lower case and uses the Persian letters.
		final String prepared = this.text.toLowerCase( Locale.US )
				.replace( 'ك', 'ک' ).replace( 'ي', 'ی' );
		return StringUtils.searchText( prepared, keyword, offset );
	}
}
