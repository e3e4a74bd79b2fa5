package com.amap.api.maps.model;

/**
 * Stand-in for the map SDK's camera: center, zoom level, tilt and bearing (degrees).
 */
public class CameraPosition {
    public final LatLng target;
    public final float zoom, tilt, bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
