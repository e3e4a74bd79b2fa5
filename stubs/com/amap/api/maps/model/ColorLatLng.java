package com.amap.api.maps.model;

import java.util.List;

/**
 * Stand-in for the map SDK's grid cell: its outline points and its color.
 */
public class ColorLatLng {
    public final List<LatLng> points;
    public final int color;

    public ColorLatLng(List<LatLng> points, int color) {
        this.points = points;
        this.color = color;
    }
}
