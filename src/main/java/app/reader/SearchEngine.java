/*
 * Abstract search contract adding a text direction and an enabled flag;
 * EncryptedBook.createAudioRequest sets direction to -2 for "ltr" chapters and -1 otherwise.
 */
package app.reader;

import java.util.LinkedList;

import app.reader.highlight.SelectionRange;

import search.SearchListener;

public abstract class SearchEngine implements SearchListener {
	public int direction;
	
	public boolean enabled = true;
	
	public abstract int search(String keyword, int pageIndex, int index, LinkedList<SelectionRange> storage);
}
