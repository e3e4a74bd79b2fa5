package com.amap.api.maps;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.HeatMapGridLayer;
import com.amap.api.maps.model.HeatMapGridLayerOptions;
import com.amap.api.maps.model.HeatMapLayer;
import com.amap.api.maps.model.HeatMapLayerOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map SDK's map. A renderer, so it draws nothing: it keeps the camera, markers,
 * lines, layers, settings and listeners it is given. A camera move (animated ones too) happens at
 * once and tells the camera listener of a change at the start and at the end, then of the finish.
 */
public class AMap {
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface AnimationCallback {
        void onFinish();
    }

    /**
     * Unlike the SDK, which keeps its overlays and listeners internal, this stub makes these lists
     * and fields public so tests can read what the app added.
     */
    public final List<Marker> markers = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    public final List<Object> layers = new ArrayList<>();
    public int mapType;
    public boolean trafficEnabled, myLocationEnabled;
    public AMapGestureListener gestureListener;
    public OnMapTouchListener touchListener;
    public OnMarkerClickListener markerClickListener;
    public OnCameraChangeListener cameraListener;
    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10, 0, 0);

    AMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** There is nothing to load: the listener hears of it on the next turn of the main loop. */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onMapLoaded);
    }

    public void setAMapGestureListener(AMapGestureListener listener) {
        gestureListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition from = camera;
        camera = update.apply(from);
        if (cameraListener != null) {
            cameraListener.onCameraChange(from);
            cameraListener.onCameraChange(camera);
            cameraListener.onCameraChangeFinish(camera);
        }
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, AnimationCallback callback) {
        moveCamera(update);
        // Unlike the SDK, where the finish callback follows the end of an animation, in this stub
        // it runs before animateCamera returns, after the camera listener has already heard of the
        // finish.
        if (callback != null) {
            callback.onFinish();
        }
    }

    public Marker addMarker(LatLng position, Bitmap icon) {
        Marker marker = new Marker(this, position, icon);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(List<LatLng> points, float width, int color) {
        Polyline polyline = new Polyline(this, points, width, color);
        polylines.add(polyline);
        return polyline;
    }

    public HeatMapLayer addHeatMapLayer(HeatMapLayerOptions options) {
        HeatMapLayer layer = new HeatMapLayer(this, options);
        layers.add(layer);
        return layer;
    }

    public HeatMapGridLayer addHeatMapGridLayer(HeatMapGridLayerOptions options) {
        HeatMapGridLayer layer = new HeatMapGridLayer(this, options);
        layers.add(layer);
        return layer;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        layers.clear();
    }

    /** The stand-in caches nothing. */
    public void removecache() {
    }
}
