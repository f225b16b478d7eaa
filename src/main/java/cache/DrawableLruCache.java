package cache;

import android.util.LruCache;

/**
 * A least-recently-used cache holding at most maxSize entries (decrypted chunks, blocks,
 * typefaces).
 */
public class DrawableLruCache extends LruCache<Object, Object> {
    public DrawableLruCache(int maxSize) {
        super(maxSize);
    }
}
