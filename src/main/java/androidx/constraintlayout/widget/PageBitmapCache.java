package androidx.constraintlayout.widget;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's cache of rendered page bitmaps, keyed by page index (PDF/EPUB pages) or orientation
 * (text pages). Thread-safe; entries stay until removed, evicted to free memory, or cleared.
 */
public final class PageBitmapCache {
	private final LinkedHashMap<Integer, Bitmap> bitmaps = new LinkedHashMap<>(8, 0.75f, true);

	/** Clears the cache. */
	public synchronized void a() {
		bitmaps.clear();
	}

	/** The bitmap stored under key, or null. */
	public synchronized Bitmap b(int key) {
		return bitmaps.get(key);
	}

	/** Stores bitmap under key. */
	public synchronized void c(Bitmap bitmap, int key) {
		bitmaps.put(key, bitmap);
	}

	public void put(Bitmap bitmap, int key) {
		c(bitmap, key);
	}

	/** Removes the bitmap stored under key. */
	public synchronized void d(int key) {
		bitmaps.remove(key);
	}

	/**
	 * Frees memory for the entry under key: drops the least recently used other entry. Returns
	 * false when there was nothing else to drop.
	 */
	public synchronized boolean e(int key) {
		Iterator<Map.Entry<Integer, Bitmap>> it = bitmaps.entrySet().iterator();
		while (it.hasNext()) {
			if (it.next().getKey() != key) {
				it.remove();
				return true;
			}
		}
		return false;
	}
}
