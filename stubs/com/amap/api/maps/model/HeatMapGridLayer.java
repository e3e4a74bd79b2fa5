package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

/**
 * Stand-in for the map SDK's layer of colored grid cells: it draws nothing.
 */
public class HeatMapGridLayer {
    private final AMap map;
    public final HeatMapGridLayerOptions options;
    private boolean visible = true;

    public HeatMapGridLayer(AMap map, HeatMapGridLayerOptions options) {
        this.map = map;
        this.options = options;
    }

    public boolean isVisible() {
        return visible;
    }

    public void destroy() {
        visible = false;
        map.layers.remove(this);
    }
}
