package com.amap.api.maps.model;

/**
 * Stand-in for the map SDK's heat map colors, each starting at a fraction of the intensity.
 */
public class Gradient {
    public final int[] colors;
    public final float[] startPoints;

    public Gradient(int[] colors, float[] startPoints) {
        this.colors = colors;
        this.startPoints = startPoints;
    }
}
