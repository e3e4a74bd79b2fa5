package com.autonavi.minimap.ajx3.core;

import android.graphics.Bitmap;

/**
 * Stand-in for the JS runtime's script context. It renders nothing: a node snapshot is a plain
 * 1x1 bitmap.
 */
public class JsContext {
    public Bitmap snapShotFromNodeID(String nodeId) {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }
}
