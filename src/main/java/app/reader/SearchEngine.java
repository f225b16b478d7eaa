package app.reader;

import java.util.LinkedList;

public abstract class SearchEngine {
	public int direction;
	
	public boolean enabled = true;
	
	public abstract int search(String keyword, int pageIndex, int index, LinkedList storage);
}
