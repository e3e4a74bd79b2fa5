/*
 * Adapts a bitmap LruCache to the picasso-style Cache of ImageCache.Image. Only bitmaps are
 * stored, keyed by real URL, and Image objects are rebuilt on each hit. All clear and size queries
 * delegate directly to the wrapped cache.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.autonavi.common.imageloader.LruCache;
import com.autonavi.minimap.ajx3.image.ImageCache;
import com.autonavi.minimap.ajx3.loader.picasso.Cache;

public class ImageCacheAdapter implements Cache<ImageCache.Image> {

    public LruCache cache;

    public ImageCacheAdapter(@NonNull LruCache cache) {
        this.cache = cache;
    }

    @Override
    public ImageCache.Image get(String realUrl) {
        // A hit yields a new Image with the bitmap and URL and no gif data. A miss returns null.
        Bitmap bitmap = cache.get(realUrl);
        if (bitmap != null) {
            ImageCache.Image image = new ImageCache.Image();
            image.bitmap = bitmap;
            image.realUrl = realUrl;
            image.gif = null;
            return image;
        }
        return null;
    }

    @Override
    public void set(String realUrl, ImageCache.Image image) {
        // Images without a bitmap, such as GIF-only ones, are silently not stored, so a later get
        // for that URL misses.
        if (image != null && image.bitmap != null) {
            cache.set(realUrl, image.bitmap);
        }
    }

    @Override
    public void clear() {
        cache.clear();
    }

    @Override
    public void clearKeyUri(String uri) {
        cache.clearKeyUri(uri);
    }

    @Override
    public int maxSize() {
        return cache.maxSize();
    }

    @Override
    public int size() {
        return cache.size();
    }
}
