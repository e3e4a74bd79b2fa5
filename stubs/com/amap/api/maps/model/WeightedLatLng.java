package com.amap.api.maps.model;

/**
 * Stand-in for the map SDK's heat map datum: a point and its weight.
 */
public class WeightedLatLng {
    public final LatLng latLng;
    public final double intensity;

    public WeightedLatLng(LatLng latLng, double intensity) {
        this.latLng = latLng;
        this.intensity = intensity;
    }
}
