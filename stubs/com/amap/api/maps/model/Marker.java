package com.amap.api.maps.model;

import android.graphics.Bitmap;

import com.amap.api.maps.AMap;

/**
 * Stand-in for the map SDK's marker: it keeps what it is given; anchor is a fraction of the icon.
 */
public class Marker {
    private final AMap map;
    private LatLng position;
    public Bitmap icon;
    public String title;
    public boolean visible = true;
    public float rotateAngle, anchorU = 0.5f, anchorV = 1f;
    public Integer iconTint;

    public Marker(AMap map, LatLng position, Bitmap icon) {
        this.map = map;
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /**
     * The map SDK's Marker.setIcon takes a BitmapDescriptor. This stub takes a plain Bitmap and
     * only stores it in the public icon field.
     */
    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setIconTint(int color) {
        iconTint = color;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setRotateAngle(float angle) {
        rotateAngle = angle;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public void remove() {
        map.markers.remove(this);
    }
}
