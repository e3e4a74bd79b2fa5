package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for the map SDK's map view: an empty view that owns the map made at onCreate.
 */
public class TextureMapView extends FrameLayout {
    private AMap map;

    public TextureMapView(Context context) {
        super(context);
    }

    public void onCreate(Bundle savedState) {
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    public void onDestroy() {
        map = null;
    }
}
