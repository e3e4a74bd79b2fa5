package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map SDK's grid layer settings: it keeps them.
 */
public class HeatMapGridLayerOptions {
    public List<ColorLatLng> data = new ArrayList<>();
    public boolean visible = true;
    public int type, zIndex;
    public float minZoom, maxZoom;

    public void data(List<ColorLatLng> value) {
        data = value;
    }

    public void visible(boolean value) {
        visible = value;
    }

    public void minZoom(float value) {
        minZoom = value;
    }

    public void maxZoom(float value) {
        maxZoom = value;
    }

    public void type(int value) {
        type = value;
    }

    public void zIndex(int value) {
        zIndex = value;
    }
}
