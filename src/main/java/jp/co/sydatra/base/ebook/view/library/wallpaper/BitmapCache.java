package jp.co.sydatra.base.ebook.view.library.wallpaper;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {

    private LruCache<String, Bitmap> mMemoryCache;

    public BitmapCache() {

        // Get max available VM memory, exceeding this amount will throw an OutOfMemory exception.
        // Stored in kilobytes as LruCache takes an int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // The budget is in kilobytes. With a 256 MB heap, maxMemory is 262144 KB and the cache
        // holds up to 32768 KB of bitmaps.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public Bitmap getBitmap(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * The first writer wins and an existing entry for key is kept. The lock makes the check and
     * the put atomic against other putBitmap callers.
     */
    public void putBitmap(String key, Bitmap bitmap) {
        synchronized (mMemoryCache) {
            if (mMemoryCache.get(key) == null) {
                mMemoryCache.put(key, bitmap);
            }
        }
    }
}
