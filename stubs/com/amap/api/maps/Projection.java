package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for the map SDK's projection: Web Mercator with 256-pixel tiles, the camera target at
 * the middle of the view.
 */
public class Projection {
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /**
     * Unlike the SDK's projection, which gives where the point appears on the drawn map, this stub
     * ignores the camera's tilt and bearing.
     */
    public Point toScreenLocation(LatLng latLng) {
        double[] point = world(latLng), center = world(camera.target);
        return new Point((int) Math.round(point[0] - center[0] + width / 2.0),
                (int) Math.round(point[1] - center[1] + height / 2.0));
    }

    private double[] world(LatLng latLng) {
        double scale = 256 * Math.pow(2, camera.zoom);
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return new double[]{(latLng.longitude + 180) / 360 * scale,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale};
    }
}
