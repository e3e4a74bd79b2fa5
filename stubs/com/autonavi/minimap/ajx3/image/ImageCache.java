package com.autonavi.minimap.ajx3.image;

import android.graphics.Bitmap;

/**
 * Stand-in for the JS runtime's image cache: only its entry, Image (the bitmap, the address it was
 * loaded from and, for an animated image, its gif).
 */
public class ImageCache {
    public static class Image {
        public Bitmap bitmap;
        public String realUrl;
        public Object gif;
    }
}
