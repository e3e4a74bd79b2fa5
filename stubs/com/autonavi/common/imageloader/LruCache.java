package com.autonavi.common.imageloader;

import android.graphics.Bitmap;

/**
 * Stand-in for the host framework's bitmap memory cache: android.util.LruCache keyed by address,
 * its size counted in entries.
 */
public class LruCache extends android.util.LruCache<String, Bitmap> {
    public LruCache(int maxSize) {
        super(maxSize);
    }

    public void set(String key, Bitmap bitmap) {
        put(key, bitmap);
    }

    public void clear() {
        evictAll();
    }

    public void clearKeyUri(String uri) {
        remove(uri);
    }
}
