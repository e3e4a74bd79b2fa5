package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.List;

/**
 * Stand-in for the map SDK's line: it keeps its points, width and color.
 */
public class Polyline {
    private final AMap map;
    public final List<LatLng> points;
    public final float width;
    public final int color;
    public boolean visible = true;

    public Polyline(AMap map, List<LatLng> points, float width, int color) {
        this.map = map;
        this.points = points;
        this.width = width;
        this.color = color;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.polylines.remove(this);
    }
}
