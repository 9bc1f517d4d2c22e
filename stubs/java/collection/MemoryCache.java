// Stand-in for androidx.collection's LruCache (outside code, renamed), on the platform's LruCache.
package collection;

import android.util.LruCache;

public class MemoryCache extends LruCache<Object, Object> {
    public MemoryCache(int maxSize) {
        super(maxSize);
    }
}
