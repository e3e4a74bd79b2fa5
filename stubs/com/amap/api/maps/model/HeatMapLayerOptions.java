package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map SDK's heat map settings: it keeps them.
 */
public class HeatMapLayerOptions {
    public List<WeightedLatLng> weightedData = new ArrayList<>();
    public Gradient gradient;
    public int size, gap, type, zIndex;
    public float maxIntensity, minZoom, maxZoom, opacity;

    public void weightedData(List<WeightedLatLng> data) {
        weightedData = data;
    }

    public void maxIntensity(float value) {
        maxIntensity = value;
    }

    public void gradient(Gradient value) {
        gradient = value;
    }

    public void size(int value) {
        size = value;
    }

    public void gap(int value) {
        gap = value;
    }

    public void minZoom(float value) {
        minZoom = value;
    }

    public void maxZoom(float value) {
        maxZoom = value;
    }

    public void opacity(float value) {
        opacity = value;
    }

    public void type(int value) {
        type = value;
    }

    public void zIndex(int value) {
        zIndex = value;
    }
}
