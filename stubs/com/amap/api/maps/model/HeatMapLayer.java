package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

/**
 * Stand-in for the map SDK's heat map layer. It draws nothing; the intensity at a point is the sum
 * of the weights of its data within the layer's size (taken as meters) of that point.
 */
public class HeatMapLayer {
    private final AMap map;
    public final HeatMapLayerOptions options;
    private boolean visible = true;

    public HeatMapLayer(AMap map, HeatMapLayerOptions options) {
        this.map = map;
        this.options = options;
    }

    /** Null when no data lies near the point. */
    public HeatMapItem getHeatMapItem(LatLng point) {
        double sum = 0;
        boolean found = false;
        for (WeightedLatLng data : options.weightedData) {
            double dy = (data.latLng.latitude - point.latitude) * 111195;
            double dx = (data.latLng.longitude - point.longitude) * 111195 * Math.cos(Math.toRadians(point.latitude));
            if (Math.hypot(dx, dy) <= options.size) {
                sum += data.intensity;
                found = true;
            }
        }
        return found ? new HeatMapItem(sum) : null;
    }

    public boolean isVisible() {
        return visible;
    }

    public void destroy() {
        visible = false;
        map.layers.remove(this);
    }
}
