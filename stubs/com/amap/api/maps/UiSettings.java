/*
 * Only stores each flag, unlike the map SDK, whose setters change the map's gestures and controls.
 */
package com.amap.api.maps;

/**
 * Stand-in for the map SDK's gesture and control settings: it only keeps them.
 */
public class UiSettings {
    public boolean rotateGestures = true, scaleByMapCenter, zoomInByScreenCenter, zoomControls = true,
            tiltGestures = true;

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setGestureScaleByMapCenter(boolean enabled) {
        scaleByMapCenter = enabled;
    }

    public void setZoomInByScreenCenter(boolean enabled) {
        zoomInByScreenCenter = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }
}
