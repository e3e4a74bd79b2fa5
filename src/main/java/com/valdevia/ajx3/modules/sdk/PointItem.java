package com.valdevia.ajx3.modules.sdk;

import android.graphics.Color;
import android.util.LruCache;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Overlay;
import unnamed.SnapshotOverlay;

/**
 * A point on the map: a marker, hidden until shown, whose icon is the snapshot of its mode.
 */
public class PointItem implements Overlay {
    private final AMap map;
    private final int id;
    private final LruCache<Integer, SnapshotOverlay> snapshots;
    /** Snapshot numbers of the icons for mode 0 (normal), 1 (highlight) and 2 (background). */
    private final int[] icons = {-1, -1, -1};
    private int mode;
    private double latitude, longitude, value;
    private Marker marker;

    public PointItem(AMap map, int id, LruCache<Integer, SnapshotOverlay> snapshots) {
        this.map = map;
        this.id = id;
        this.snapshots = snapshots;
    }

    /** Reads {"latitude", "longitude", "value", "icons": [snapshot numbers by mode]}. */
    public boolean parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            latitude = object.getDouble("latitude");
            longitude = object.getDouble("longitude");
            value = object.optDouble("value", 0);
            JSONArray array = object.optJSONArray("icons");
            for (int i = 0; array != null && i < Math.min(array.length(), icons.length); i++) {
                icons[i] = array.getInt(i);
            }
        } catch (JSONException e) {
            return false;
        }
        marker = map.addMarker(new LatLng(latitude, longitude), null);
        marker.setVisible(false);
        setMode(0);
        return true;
    }

    public int getId() {
        return id;
    }

    public double getValue() {
        return value;
    }

    public double[] getPosition() {
        return new double[]{latitude, longitude};
    }

    @Override
    public void show() {
        marker.setVisible(true);
    }

    @Override
    public void hide() {
        marker.setVisible(false);
    }

    public void destroy() {
        marker.remove();
    }

    public void setLabel(String label) {
        marker.setTitle(label);
    }

    /** Icons given as -1 are kept. */
    public void setStyle(int highlight, int normal, int background) {
        int[] given = {normal, highlight, background};
        for (int i = 0; i < icons.length; i++) {
            if (given[i] != -1) {
                icons[i] = given[i];
            }
        }
        setMode(mode);
    }

    public void setMode(int mode) {
        this.mode = mode;
        SnapshotOverlay snapshot = mode >= 0 && mode < icons.length ? snapshots.get(icons[mode]) : null;
        marker.setIcon(snapshot == null ? null : snapshot.getBitmap());
    }

    /** Red, green and blue from 0 to 1. */
    public void setTint(double r, double g, double b) {
        marker.setIconTint(Color.rgb((float) r, (float) g, (float) b));
    }

    public void setHeading(double heading) {
        marker.setRotateAngle((float) heading);
    }

    /** Centers the point in the box; the box is taken as latitudes and longitudes. */
    public void setBounds(double top, double left, double bottom, double right, int coordinateType) {
        latitude = (top + bottom) / 2;
        longitude = (left + right) / 2;
        marker.setPosition(new LatLng(latitude, longitude));
    }

    /** The anchor is taken as a fraction of the icon. */
    public void setAnchor(double anchorX, double anchorY, int cSysX, int cSysY) {
        marker.setAnchor((float) anchorX, (float) anchorY);
    }
}
