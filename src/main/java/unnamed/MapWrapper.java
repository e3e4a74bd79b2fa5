/*
 * Wraps one AMap and passes each call straight to it, so callers set listeners, read and move the
 * camera, and add heat layers through a single object. The map is fixed at construction, and
 * getMap hands it out for anything not passed through here.
 */
package unnamed;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.HeatMapGridLayer;
import com.amap.api.maps.model.HeatMapGridLayerOptions;
import com.amap.api.maps.model.HeatMapLayer;
import com.amap.api.maps.model.HeatMapLayerOptions;

/**
 * The map as MapOverlayManager uses it: the AMap's listeners, camera and heat layers.
 */
public class MapWrapper {
    /**
     * Final, so every call made through the wrapper reaches the same map for the wrapper's whole
     * life.
     */
    private final AMap map;

    public MapWrapper(AMap map) {
        this.map = map;
    }

    public AMap getMap() {
        return map;
    }

    public void setGestureListener(AMapGestureListener listener) {
        map.setAMapGestureListener(listener);
    }

    public void setOnMapTouchListener(AMap.OnMapTouchListener listener) {
        map.setOnMapTouchListener(listener);
    }

    public void setOnMarkerClickListener(AMap.OnMarkerClickListener listener) {
        map.setOnMarkerClickListener(listener);
    }

    public void setOnCameraChangeListener(AMap.OnCameraChangeListener listener) {
        map.setOnCameraChangeListener(listener);
    }

    /**
     * The projection converts between screen points and map coordinates for the camera's current
     * state.
     */
    public Projection getProjection() {
        return map.getProjection();
    }

    public CameraPosition getCameraPosition() {
        return map.getCameraPosition();
    }

    /**
     * Jumps straight to the new camera with no animation, unlike animateCamera below.
     */
    public void moveCamera(CameraUpdate update) {
        map.moveCamera(update);
    }

    /** The callback, when given, hears when the animation has finished. */
    public void animateCamera(CameraUpdate update, AMap.AnimationCallback callback) {
        map.animateCamera(update, callback);
    }

    /**
     * Returns the layer the map created, which the caller keeps so it can change or remove it
     * later.
     */
    public HeatMapLayer addHeatMapLayer(HeatMapLayerOptions options) {
        return map.addHeatMapLayer(options);
    }

    public HeatMapGridLayer addHeatMapGridLayer(HeatMapGridLayerOptions options) {
        return map.addHeatMapGridLayer(options);
    }
}
