/*
 * Process-wide LRU cache of decoded bitmaps keyed by path string, capped at one eighth of the
 * largest heap the VM may use.
 */
package com.belvono.help.module.im.easemob.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapCache {
    private static BitmapCache instance = null;
    private LruCache<String, Bitmap> cache = null;

    private BitmapCache() {
        long maxMemory = Runtime.getRuntime().maxMemory();
        // Capacity and sizeOf are both in bytes. A 256 MB max heap gives 33,554,432 bytes, and a
        // 160×160 ARGB_8888 bitmap has 640 row bytes and so counts as 102,400. About 327 of those
        // fit before the least-recently-used entries are evicted.
        int cacheSize = (int) (maxMemory / 8L);
        this.cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmapSize(key, bitmap);
            }

            protected int bitmapSize(String key, Bitmap bitmap) {
                int rowBytes = bitmap.getRowBytes();
                int height = bitmap.getHeight();
                int mark = rowBytes * height;
                return mark;
            }
        };
    }

    public synchronized static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public Bitmap put(String key, Bitmap bitmap) {
        return cache.put(key, bitmap);
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }
}
