package com.amap.api.maps.model;

/**
 * Stand-in for the map SDK's listener of the user's gestures on the map (screen coordinates).
 */
public interface AMapGestureListener {
    void onScroll(float dx, float dy);

    void onLongPress(float x, float y);

    void onDoubleTap(float x, float y);

    void onSingleTap(float x, float y);

    void onFling(float vx, float vy);

    void onDown(float x, float y);

    void onUp(float x, float y);

    void onMapStable();
}
