package com.amap.api.maps.model;

/**
 * Stand-in for the map SDK's heat map answer at a point.
 */
public class HeatMapItem {
    private final double intensity;

    public HeatMapItem(double intensity) {
        this.intensity = intensity;
    }

    public double getIntensity() {
        return intensity;
    }
}
