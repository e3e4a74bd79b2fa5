/*
 * Keeps one process-wide registry of map overlays (point groups, points, shapes, polylines,
 * snapshots and the two heat layers), keyed by integer ids, and forwards map gesture, touch,
 * marker and camera events as JSON strings to JavaScript callbacks registered by event name.
 * bindMap must run before any method that reaches the map, since they all read mapWrapper. Points,
 * groups, shapes and polylines draw ids from the shared nextId counter, while snapshots use
 * snapshotCounter. The camera listeners compare each position with lastCameraPosition and with the
 * stored lastZoom, lastLatitude and lastLongitude to classify the gesture and animation type. The
 * programmaticMove flag, set by moveCameraSync and animateCameraTo, keeps code-driven moves from
 * being reported as gestures.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.ColorLatLng;
import com.amap.api.maps.model.Gradient;
import com.amap.api.maps.model.HeatMapGridLayer;
import com.amap.api.maps.model.HeatMapGridLayerOptions;
import com.amap.api.maps.model.HeatMapItem;
import com.amap.api.maps.model.HeatMapLayer;
import com.amap.api.maps.model.HeatMapLayerOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.WeightedLatLng;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.util.DimensionUtils;
import com.autonavi.utils.LayoutUtils;
import com.valdevia.ajx3.modules.sdk.PointItem;
import com.valdevia.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图 overlay 管理
 */
public class MapOverlayManager {

    /**
     * Created lazily by getInstance with double-checked locking on the class object; it is public,
     * so callers can also read or replace it directly.
     */
    public static MapOverlayManager instance;

    //快照
    public LruCache<Integer, SnapshotOverlay> snapshotCache = new LruCache<>(100);
    /**
     * Snapshot ids are separate from nextId and pre-incremented, so the first snapshot gets 1. The
     * LruCache above is capped at 100 entries by count, so older snapshots can be evicted before
     * removeSnapshot is called. clearAll resets the counter to 0.
     */
    public int snapshotCounter = 0;

    //回调
    public Map<String, List<JsFunctionCallback>> callbacks = new HashMap<>();

    //显示范围
    public Map<Integer, ZoomRange> zoomRanges = new HashMap<>();

    //点集合
    public Map<Integer, PointGroup> pointGroups = new ConcurrentHashMap<>();
    //点
    public Map<Integer, PointItem> pointItems = new ConcurrentHashMap<>();
    //图形
    public Map<Integer, ShapeOverlay> shapeOverlays = new ConcurrentHashMap<>();
    //线
    public Map<Integer, PolylineOverlay> polylines = new ConcurrentHashMap<>();

    //热力图
    public HeatMapLayer heatMapLayer;
    /**
     * Only one grid layer is tracked at a time; setHeatGridLayer replaces it and
     * removeHeatGridLayer clears it.
     */
    public HeatMapGridLayer heatMapGridLayer;

    /**
     * Shared by addShape, createPointGroup, addPoint and addPolyline, and pre-incremented, so ids
     * start at 1 and never collide across those kinds until clearAll resets the counter to 0.
     */
    public int nextId = 0;

    //可视区域margin
    public int marginLeft = 0, marginRight = 0, marginTop = 0, marginBottom = 0;
    /**
     * Maps each polyline id to the points it was built from; fitBoundsToOverlays frames the camera
     * around the union of every array stored here.
     */
    public Map<Integer, LatLng[]> overlayBounds = new ConcurrentHashMap<>();

    /**
     * Null until bindMap runs; the add and camera methods dereference it without a check.
     */
    public MapWrapper mapWrapper;

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both saw null from each creating one.
     */
    public static MapOverlayManager getInstance() {
        if (instance == null) {
            synchronized (MapOverlayManager.class) {
                if (instance == null) {
                    instance = new MapOverlayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Requires bindMap to have run first.
     */
    public AMap getAMap() {
        return mapWrapper.getMap();
    }

    /**
     * A null wrapper is ignored, and any earlier binding stays in place. The listeners registered
     * here drive all event callbacks.
     */
    public void bindMap(MapWrapper wrapper) {
        if (wrapper == null) {
            return;
        }
        mapWrapper = wrapper;

        // Of these gesture hooks, only long press, single tap and fling do any work; the rest are
        // empty.
        mapWrapper.setGestureListener(new AMapGestureListener() {
            @Override
            public void onScroll(float dx, float dy) {

            }

            @Override
            public void onLongPress(float x, float y) {
                List<JsFunctionCallback> callbackList = callbacks.get("onLongPress");
                if (callbackList != null) {
                    for (JsFunctionCallback callback : callbackList) {
                        // Each registered callback receives its own payload with engineId 1 and
                        // the raw x and y of the press.
                        callback.callback(buildXyEventJson(x, y, "onLongPress"));
                    }
                }
            }

            @Override
            public void onDoubleTap(float x, float y) {

            }

            @Override
            public void onSingleTap(float x, float y) {
                // Single taps are dispatched under the event name "onSingleTapUp".
                List<JsFunctionCallback> callbackList = callbacks.get("onSingleTapUp");
                if (callbackList != null) {
                    for (JsFunctionCallback callback : callbackList) {
                        callback.callback(buildXyEventJson(x, y, "onSingleTapUp"));
                    }
                }
            }

            @Override
            public void onFling(float vx, float vy) {
                // Read at camera-change finish to report animation type 2 (inertial slide) instead
                // of 1, and cleared there.
                flinging = true;
            }

            @Override
            public void onDown(float x, float y) {

            }

            @Override
            public void onUp(float x, float y) {

            }

            @Override
            public void onMapStable() {

            }
        });
        mapWrapper.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Any touch means the user now controls the camera, so a pending programmatic flag
                // is dropped and the camera changes that follow are classified as gestures.
                programmaticMove = false;
            }
        });

        mapWrapper.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                List<JsFunctionCallback> callbackList = callbacks.get("onPointOverlayClick");
                if (callbackList != null) {
                    for (JsFunctionCallback callback : callbackList) {
                        // The marker's own screen position is reported, projected from its LatLng,
                        // rather than where the finger landed.
                        Point point = mapWrapper.getProjection().toScreenLocation(marker.getPosition());
                        callback.callback(buildXyEventJson(point.x, point.y, "onPointOverlayClick"));
                    }
                }
                // Returning true marks the click as handled for the map SDK, for every marker,
                // whether or not any callback is registered.
                return true;
            }
        });

        mapWrapper.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                // Finish resets lastCameraPosition to null, so the first change of a new move
                // records its starting position. Later changes compare against that start, not
                // against the previous frame.
                if (lastCameraPosition == null) {
                    lastCameraPosition = position;
                } else {
                    // Point groups are retargeted during the move whenever zoom, bearing or tilt
                    // differ from the starting position; a pure pan does not retarget them.
                    if (lastCameraPosition.zoom != position.zoom ||
                            lastCameraPosition.bearing != position.bearing ||
                            lastCameraPosition.tilt != position.tilt) {
                        updatePointGroupsTarget(position.target);
                    }

                    // The gesture-start event fires at most once per move: gesturing stays true
                    // until onCameraChangeFinish clears it, and code-driven moves are excluded.
                    if (!gesturing) {
                        if (!programmaticMove && !lastCameraPosition.target.equals(position.target)) {
                            gesturing = true;
                            List<JsFunctionCallback> callbackList = callbacks.get("onEngineActionGesture");
                            if (callbackList != null) {
                                for (JsFunctionCallback callback : callbackList) {
                                    // Reports gesture type 3 (pan) with state 1 at the start of a
                                    // move; the finish handler reports state 3 instead.
                                    callback.callback(buildGestureJson(3, 1, "onEngineActionGesture"));
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition position) {
                //处理zoomRange
                if (zoomRanges != null) {
                    // Visibility is applied only when a move ends, using the map's current zoom.
                    // Ids that findOverlay cannot resolve are skipped, and their ranges stay
                    // stored.
                    for (int id : zoomRanges.keySet()) {
                        Overlay overlay = findOverlay(id);
                        if (overlay != null) {
                            ZoomRange range = zoomRanges.get(id);
                            if (range.contains(mapWrapper.getCameraPosition().zoom)) {
                                overlay.show();
                            } else {
                                overlay.hide();
                            }
                        }
                    }
                }

                // Repeats the retarget check with the final position, because a zoom, rotate or
                // tilt may finish without an intermediate change carrying the last value.
                if (lastCameraPosition != null && (lastCameraPosition.zoom != position.zoom ||
                        lastCameraPosition.bearing != position.bearing ||
                        lastCameraPosition.tilt != position.tilt)) {
                    updatePointGroupsTarget(position.target);
                }

                gesturing = false;

                // For a code-driven move, the state is reset and the handler returns before any
                // gesture, animation, level or drag event. lastZoom, lastLatitude and
                // lastLongitude also keep their earlier values.
                if (programmaticMove) {
                    programmaticMove = false;
                    lastCameraPosition = null;
                    flinging = false;
                    return;
                }

                if (lastCameraPosition != null) {
                    boolean zoomIn = false, zoomOut = false, moved, rotated, tilted;
                    if (lastCameraPosition.zoom < position.zoom) {
                        zoomIn = true;
                    } else if (lastCameraPosition.zoom > position.zoom){
                        zoomOut = true;
                    }
                    moved = !lastCameraPosition.target.equals(position.target);
                    rotated = lastCameraPosition.bearing != position.bearing;
                    tilted = lastCameraPosition.tilt != position.tilt;

                    //手势类型：1放大 2缩小 3平移 5旋转 6倾斜 0无
                    int gestureType = 0;
                    // Priority is zoom, then pan, then rotate, then tilt; for example, zooming in
                    // while panning and rotating reports only 1.
                    if (zoomIn) {
                        gestureType = 1;
                    } else if (zoomOut) {
                        gestureType = 2;
                    } else if (moved) {
                        gestureType = 3;
                    } else if (rotated) {
                        gestureType = 5;
                    } else if (tilted) {
                        gestureType = 6;
                    }

                    //动画类型：8缩放并旋转 4缩放 2惯性滑动 1平移
                    int animationType;
                    // Worked cases: a zoom plus bearing change gives 8, a zoom alone gives 4, a
                    // pan after a fling gives 2, and a pan or a tilt-only change without a fling
                    // gives 1.
                    if ((zoomOut || zoomIn) && rotated) {
                        animationType = 8;
                    } else if (zoomOut || zoomIn) {
                        animationType = 4;
                    } else {
                        if (flinging) {
                            animationType = 2;
                        } else {
                            animationType = 1;
                        }
                    }

                    if (gestureType != 0 || animationType != 0) {

                        if (gestureType != 0) {
                            List<JsFunctionCallback> callbackList = callbacks.get("onEngineActionGesture");
                            if (callbackList != null) {
                                for (JsFunctionCallback callback : callbackList) {
                                    callback.callback(buildGestureJson(gestureType, 3, "onEngineActionGesture"));
                                }
                            }
                        }

                        // The motion-finished event needs both a moved target and
                        // PermissionUtil.isGranted() returning true.
                        if (moved && PermissionUtil.isGranted()) {
                            List<JsFunctionCallback> callbackList = callbacks.get("onMotionFinished");
                            if (callbackList != null) {
                                for (JsFunctionCallback callback : callbackList) {
                                    callback.callback(buildMotionJson("onMotionFinished"));
                                }
                            }
                        }
                        if (animationType != 0) {
                            List<JsFunctionCallback> callbackList = callbacks.get("onMapAnimationFinished");
                            if (callbackList != null) {
                                for (JsFunctionCallback callback : callbackList) {
                                    callback.callback(buildAnimationJson(animationType, "onMapAnimationFinished"));
                                }
                            }
                        }

                        // Fires for zoom in and zoom out alike; the payload always carries zoomIn
                        // 1.
                        if (zoomOut || zoomIn) {
                            List<JsFunctionCallback> callbackList = callbacks.get("onMapLevelChange");
                            if (callbackList != null) {
                                for (JsFunctionCallback callback : callbackList) {
                                    callback.callback(buildZoomInJson("onMapLevelChange"));
                                }
                            }
                        }
                    }

                    // Clearing these makes the next onCameraChange start a fresh comparison and
                    // drops any fling from this move.
                    lastCameraPosition = null;
                    flinging = false;
                }

                // The comparison is exact, and any change of target takes precedence. A drag with
                // zoom sends type 1, a zoom with the target unchanged sends type 2, and a rotate
                // or tilt alone sends nothing.
                if (Double.compare(lastLatitude, position.target.latitude) != 0
                        || Double.compare(lastLongitude, position.target.longitude) != 0) {
                    dispatchLevelAndDrag(position, 1);
                } else if (lastZoom != position.zoom) {
                    dispatchLevelAndDrag(position, 2);
                }

                // Stored after every user-driven finish, so the next comparison runs against where
                // this move ended.
                lastZoom = position.zoom;
                lastLatitude = position.target.latitude;
                lastLongitude = position.target.longitude;
            }
        });
        // Seeds the last known position from the map, so the first finish after binding does not
        // report a change from latitude 0, longitude 0, zoom 0.
        if (mapWrapper.getMap() != null && mapWrapper.getMap().getCameraPosition() != null) {
            lastZoom = mapWrapper.getMap().getCameraPosition().zoom;
            lastLatitude = mapWrapper.getMap().getCameraPosition().target.latitude;
            lastLongitude = mapWrapper.getMap().getCameraPosition().target.longitude;
        }
    }

    /**
     * Sends the final zoom and target to every "onMapLevelAndDragChange" callback; type 1 means
     * the target moved and type 2 means only the zoom changed.
     */
    public final void dispatchLevelAndDrag(CameraPosition position, int type) {
        if (position == null) {
            return;
        }

        List<JsFunctionCallback> callbackList = callbacks.get("onMapLevelAndDragChange");
        if (callbackList != null) {
            for (JsFunctionCallback callback : callbackList) {
                callback.callback(buildLevelAndDragJson("onMapLevelAndDragChange", position.zoom, position.target.latitude, position.target.longitude, type));
            }
        }
    }

    /**
     * Updated only on user-driven camera finishes and seeded by bindMap.
     */
    public float lastZoom = 0;
    public double lastLatitude = 0, lastLongitude = 0;
    public CameraPosition lastCameraPosition;
    /**
     * True from the first target change of a user move until that move's finish.
     */
    public boolean gesturing = false;
    public boolean flinging;
    /**
     * Set by moveCameraSync and animateCameraTo; cleared by a touch, by the finish handler and at
     * the end of moveCameraSync's wait loop. The wait loop reads it while the map listeners write
     * it.
     */
    public boolean programmaticMove;

    //region ShapeOverlay

    public int addShape(String shape) {
        // The id is consumed even when parse fails, and it is still returned. In that case nothing
        // is stored under it, so later calls with that id find no shape.
        int id = ++nextId;
        // Receives the snapshot cache so the shape can use snapshots registered through
        // addSnapshot.
        ShapeOverlay overlay = new ShapeOverlay(mapWrapper.getMap(), id, snapshotCache);
        if (overlay.parse(shape)) {
            overlay.show();
            shapeOverlays.put(nextId, overlay);
        }
        return nextId;
    }

    /**
     * An unknown id is a no-op. Any zoom range set for the id stays in zoomRanges.
     */
    public void removeShape(int id) {
        ShapeOverlay overlay = shapeOverlays.get(id);
        if (overlay != null) {
            overlay.destroy();
            shapeOverlays.remove(id);
        }
    }

    public void setShapeStatus(int id, int status) {
        ShapeOverlay overlay = shapeOverlays.get(id);
        if (overlay != null) {
            overlay.setStatus(status);
        }
    }

    /**
     * Returns the first two values of the overlay's position as a two-element array, or null when
     * no shape has this id.
     */
    public Object[] getOverlayPosition(int id) {
        ShapeOverlay overlay = shapeOverlays.get(id);
        Object[] points = null;
        if (overlay != null) {
            double[] d = overlay.getPosition();
            points = new Object[]{ d[0], d[1] };
        }
        return points;
    }

    //endregion ShapeOverlay

    //region PointGroup-Point

    public int createPointGroup(String group) {
        // The group is stored and its id returned regardless of what parse does with the input.
        int id = ++nextId;
        PointGroup pointGroup = new PointGroup(mapWrapper.getMap(), id);
        pointGroup.parse(group);
        pointGroups.put(id, pointGroup);
        return id;
    }

    /**
     * The member point ids are read before destroy, then dropped from pointItems, so the group's
     * points are gone from the registry as well as the group itself.
     */
    public void removePointGroup(int id) {
        PointGroup group = pointGroups.get(id);
        if (group == null) {
            return;
        }
        pointGroups.remove(id);
        List<Integer> ids = group.getPointIds();
        group.destroy();
        for (int i : ids) {
            pointItems.remove(i);
        }
    }

    public void setGroupVisibility(int id, int index, int visible) {
        PointGroup group = pointGroups.get(id);
        if (group != null) {
            // The flag is inverted: visible 0 passes true and any other value passes false, so 1
            // hides the entry.
            group.setVisibility(index, visible == 0);
        }
    }

    public void setGroupLabel(int id, int index, String label) {
        PointGroup group = pointGroups.get(id);
        if (group != null) {
            group.setLabel(index, label);
        }
    }

    /**
     * Returns -1 for an unknown group, which callers can tell apart from an empty group of size 0.
     */
    public int getPointGroupSize(int groupId) {
        PointGroup group = pointGroups.get(groupId);
        if (group == null) {
            return -1;
        }
        return group.getSize();
    }

    public void setPointGroupStyle(int groupId, int index, String options) {
        PointGroup group = pointGroups.get(groupId);
        if (group == null) {
            return;
        }

        // Absent keys pass -1. Malformed JSON is ignored and leaves the style unchanged.
        try {
            JSONObject object = new JSONObject(options);
            group.setStyle(index,
                    object.optInt("phih", -1),
                    object.optInt("phnh", -1),
                    object.optInt("phbh", -1));
        } catch (JSONException e) {
        }
    }

    /**
     * Both the group and the point must already exist; otherwise nothing happens.
     */
    public void addPointToGroup(int groupId, int pointId) {
        PointGroup group = pointGroups.get(groupId);
        if (group == null) {
            return;
        }
        PointItem point = pointItems.get(pointId);
        if (point == null) {
            return;
        }
        group.addPoint(point);
    }

    /**
     * Unknown point ids are skipped one by one, and the remaining points are still added.
     */
    public void addPointsToGroup(int groupId, int[] pointIds) {
        PointGroup group = pointGroups.get(groupId);
        if (group == null) {
            return;
        }
        for (int id : pointIds) {
            PointItem point = pointItems.get(id);
            if (point != null) {
                group.addPoint(point);
            }
        }
    }

    public void removePointFromGroup(int groupId, int pointId) {
        PointGroup group = pointGroups.get(groupId);
        if (group == null) {
            return;
        }
        group.removePoint(pointId);
    }

    public void removePointsFromGroup(int groupId, int[] pointIds) {
        PointGroup group = pointGroups.get(groupId);
        if (group == null) {
            return;
        }
        for (int id : pointIds) {
            group.removePoint(id);
        }
    }

    public void setGroupMode(int groupId, int mode, String instruction) {
        PointGroup group = pointGroups.get(groupId);
        if (group == null) {
            return;
        }
        group.setMode(mode);
    }

    /**
     * Returns -1 when parsing fails, but the counter has already advanced, so the next id skips
     * one.
     */
    public int addPoint(String point) {
        int id = ++nextId;
        PointItem pointItem = new PointItem(mapWrapper.getMap(), id, snapshotCache);
        if (pointItem.parse(point)) {
            pointItems.put(id, pointItem);
            return id;
        } else {
            return -1;
        }
    }

    /**
     * Stops at the first group that reports a removal. The point leaves pointItems whether or not
     * any group held it.
     */
    public void removePoint(int id) {
        for (PointGroup group : pointGroups.values()) {
            if (group.tryRemovePoint(id)) {
                break;
            }
        }
        pointItems.remove(id);
    }

    /**
     * Returns -1 for an unknown point, which cannot be told apart from a point whose value is -1.
     */
    public double getPointValue(int pointId) {
        PointItem point = pointItems.get(pointId);
        if (point != null) {
            return point.getValue();
        }
        return -1;
    }

    /**
     * Returns latitude and longitude as a two-element array, or null for an unknown point.
     */
    public Object[] getPointPosition(int pointId, int groupIndex) {
        PointItem point = pointItems.get(pointId);
        Object[] position = null;
        if (point != null) {
            double[] latlng = point.getPosition();
            position = new Object[] {latlng[0], latlng[1]};
        }
        return position;
    }

    public void setPointTint(int pointId, double r, double g, double b, int tintContent) {
        PointItem pointItem = pointItems.get(pointId);
        if (pointItem != null) {
            // Only the three color components are forwarded to the point.
            pointItem.setTint(r, g, b);
        }
    }

    public void setPointHeading(int pointId, double heading) {
        PointItem pointItem = pointItems.get(pointId);
        if (pointItem != null) {
            pointItem.setHeading(heading);
        }
    }

    public void setPointBounds(int pointId, double top, double left, double bottom, double right, int coordinateType) {
        PointItem pointItem = pointItems.get(pointId);
        if (pointItem == null) {
            return;
        }

        // The four edges and the coordinate type pass through unchanged.
        pointItem.setBounds(top, left, bottom, right, coordinateType);
    }

    public void setPointAnchor(int pointId, double anchorX, double anchorY, int cSysX, int cSysY) {
        PointItem pointItem = pointItems.get(pointId);
        if (pointItem == null) {
            return;
        }

        // Each anchor axis is passed with its own coordinate system value.
        pointItem.setAnchor(anchorX, anchorY, cSysX, cSysY);
    }

    //endregion PointGroup-Point

    //region 线
    public int addPolyline(String line) {
        // The polyline is shown and its points are recorded for framing, but the camera is not
        // refitted here. Fitting happens on a margin change or when a polyline is removed.
        int id = ++nextId;
        PolylineOverlay polyline = new PolylineOverlay(mapWrapper.getMap(), id);
        polyline.parse(line);
        polyline.show();
        polylines.put(id, polyline);
        overlayBounds.put(id, polyline.getPoints());
        return id;
    }

    public void removePolyline(int id) {
        PolylineOverlay overlay = polylines.get(id);
        if (overlay != null) {
            overlay.destroy();
            polylines.remove(id);
        }

        // Removing a recorded polyline refits the camera to the ones left. When none remain,
        // fitBoundsToOverlays does nothing and the camera stays where it is.
        if (overlayBounds.get(id) != null) {
            overlayBounds.remove(id);
            fitBoundsToOverlays();
        }
    }

    public void clearPolylines() {
        if (!polylines.isEmpty()) {
            // Removing entries while iterating the key set works because polylines is a
            // ConcurrentHashMap, whose iterators do not fail on concurrent change.
            for (int id : polylines.keySet()) {
                PolylineOverlay polyline = polylines.get(id);

                if (polyline != null) {
                    polyline.destroy();
                    polylines.remove(id);
                }
            }
        }

        // The recorded bounds are cleared without refitting the camera.
        overlayBounds.clear();
    }

    public void setMapMargins(String margins) {
        if (margins != null) {
            try {
                JSONObject object = new JSONObject(margins);
                // Missing keys read as 0 before the unit conversion. A JSON parse error leaves all
                // four margins as they were, but the refit below still runs.
                marginLeft = DimensionUtils.standardUnitToPixel(object.optInt("marginLeft"));
                marginTop = DimensionUtils.standardUnitToPixel(object.optInt("marginTop"));
                marginRight = DimensionUtils.standardUnitToPixel(object.optInt("marginRight"));
                marginBottom = DimensionUtils.standardUnitToPixel(object.optInt("marginBottom"));
            } catch (JSONException e) {
            }
        } else {
            // Passing null resets every margin to zero.
            marginLeft = marginRight = marginBottom = marginTop = 0;
        }
        fitBoundsToOverlays();
    }

    /**
     * Builds one bounds box from every point of every recorded polyline. It then animates to that
     * box, inset by the four margins in the left, right, top, bottom order that
     * newLatLngBoundsRect expects. programmaticMove is not set here, so the resulting camera
     * finish is handled as user motion.
     */
    public final void fitBoundsToOverlays() {
        if (!overlayBounds.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng[] latlngs : overlayBounds.values()) {
                for (LatLng latlng : latlngs) {
                    builder.include(latlng);
                }
            }

            getAMap().animateCamera(CameraUpdateFactory.newLatLngBoundsRect(
                    builder.build(), marginLeft, marginRight, marginTop, marginBottom));
        }
    }

    //endregion 线

    //region 快照

    public int addSnapshot(IAjxContext ajxContext, String file, double screenScale, String nodeId, String model) {
        // The boolean passed in is true only when screenScale is exactly 1.0. The counter advances
        // even if parse fails; the snapshot is then left out of the cache, but its id is still
        // returned.
        SnapshotOverlay snapshot = new SnapshotOverlay(file, screenScale == 1.0d, ++snapshotCounter);
        if (snapshot.parse(model)) {
            snapshotCache.put(snapshotCounter, snapshot);
        }
        // A node snapshot is taken only for a non-empty nodeId that does not contain "png".
        if (!TextUtils.isEmpty(nodeId) && !nodeId.contains("png")) {
            snapshot.setSnapshot(ajxContext, ajxContext.getJsContext().snapShotFromNodeID(nodeId));
        }
        return snapshotCounter;
    }

    public void removeSnapshot(int id) {
        // The snapshot is released before it leaves the cache. An id already evicted by the
        // LruCache is a no-op.
        SnapshotOverlay snapshot = snapshotCache.get(id);
        if (snapshot != null) {
            snapshot.release();
            snapshotCache.remove(id);
        }
    }

    //endregion 快照

    //region 范围

    public void setZoomMax(int id, double max) {
        // The map is public and may have been replaced with null, so it is recreated before use.
        if (zoomRanges == null) {
            zoomRanges = new HashMap<>();
        }
        ZoomRange range = zoomRanges.get(id);
        if (range == null) {
            // Double.MIN_VALUE is the smallest positive double, not the most negative, so a range
            // first created by setZoomMax has its lower bound just above zero. The range takes
            // effect at the next camera finish.
            range = new ZoomRange(Double.MIN_VALUE, max);
            zoomRanges.put(id, range);
        } else {
            range.max = max;
        }
    }

    public void setZoomMin(int id, double min) {
        if (zoomRanges == null) {
            zoomRanges = new HashMap<>();
        }
        ZoomRange range = zoomRanges.get(id);
        if (range == null) {
            // A range first created by setZoomMin has no practical upper bound until setZoomMax
            // sets one.
            range = new ZoomRange(min, Double.MAX_VALUE);
            zoomRanges.put(id, range);
        } else {
            range.min = min;
        }
    }

    //endregion 范围

    public Overlay findOverlay(int id) {
        // The search runs from group ids to ids nested in groups, then shape ids, ids nested in
        // shapes and polyline ids, and the first match wins. Standalone points in pointItems and
        // snapshots are not searched.
        Overlay overlay = pointGroups.get(id);
        if (overlay != null) {
            return overlay;
        }

        for (PointGroup group : pointGroups.values()) {
            overlay = group.findOverlay(id);
            if (overlay != null) {
                return overlay;
            }
        }

        overlay = shapeOverlays.get(id);
        if (overlay != null) {
            return overlay;
        }

        for (ShapeOverlay shapeOverlay : shapeOverlays.values()) {
            overlay = shapeOverlay.findOverlay(id);
            if (overlay != null) {
                return overlay;
            }
        }

        overlay = polylines.get(id);

        return overlay;
    }

    //region 回调

    public void moveCameraSync(double lat, double lng) {
        // The move is skipped when both axes are within 0.000001 degrees of the current target.
        // For example, moving from 30.0000001 to 30.0000005 does nothing.
        double currentLatitude = mapWrapper.getCameraPosition().target.latitude;
        double currentLongitude = mapWrapper.getCameraPosition().target.longitude;
        if (Math.abs(currentLatitude - lat) < 0.000001 && Math.abs(currentLongitude - lng) < 0.000001) {
            return;
        }

        //动画移动最大耗时
        final int moveTimeOutCount = 20;
        //动画移动中检测时长
        final int moveTimeOutMS = 5;

        // The flag must be set before moveCamera, so the finish callback it triggers takes the
        // programmatic branch and clears the flag, which ends the wait below.
        programmaticMove = true;
        mapWrapper.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
        // This blocks the calling thread for at most 20 * 5 = 100 ms, waiting for
        // onCameraChangeFinish to clear programmaticMove. An interrupt ends the wait and is kept.
        for (int i = 0; i < moveTimeOutCount; i++) {
            try {
                Thread.sleep(moveTimeOutMS);
                if (!programmaticMove) {
                    break;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        // The flag is cleared after the wait whether or not the finish callback arrived in time.
        programmaticMove = false;
    }

    /**
     * Takes longitude first, unlike moveCameraSync. The flag makes the animation's finish skip
     * gesture reporting; no completion callback is passed.
     */
    public void animateCameraTo(double lng, double lat) {
        programmaticMove = true;
        mapWrapper.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)), null);
    }

    /**
     * Returns the serialized string typed as Object. engineId is fixed at 1, and animaitonId and
     * anmChangeContent are fixed at -1.
     */
    public final Object buildAnimationJson(int animationType, String eventName) {
        JSONObject data = new JSONObject();
        JSONObject params = new JSONObject();

        try {
            params.put("engineId", 1);
            params.put("animaitonId", -1);
            params.put("animationType", animationType);
            params.put("anmChangeContent", -1);
            data.put("params", params);
            data.put("eventName", eventName);
        } catch (JSONException e) {
        }

        return data.toString();
    }

    /**
     * hasInertia is always 0 in this payload, even after a fling; the fling shows up only as
     * animation type 2.
     */
    public final Object buildGestureJson(int gestureType, int gestureState, String eventName) {
        JSONObject data = new JSONObject();
        JSONObject params = new JSONObject();

        try {
            params.put("engineId", 1);
            params.put("gestureType", gestureType);
            params.put("gestureState", gestureState);
            params.put("hasInertia", 0);
            data.put("params", params);
            data.put("eventName", eventName);
        } catch (JSONException e) {
        }

        return data.toString();
    }

    /**
     * zoomIn is fixed at 1, so receivers cannot tell zoom direction from this payload.
     */
    public final Object buildZoomInJson(String eventName) {
        JSONObject object = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("engineId", 1);
            data.put("zoomIn", 1);
            object.put("params", data);
            object.put("eventName", eventName);
        } catch (JSONException e) {
        }
        return object.toString();
    }

    public final Object buildMotionJson(String eventName) {
        JSONObject object = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("engineId", 1);
            data.put("motion", 1);
            object.put("params", data);
            object.put("eventName", eventName);
        } catch (JSONException e) {
        }
        return object.toString();
    }

    /**
     * x and y are sent as given, in screen pixels from the gesture or the marker projection.
     */
    public final Object buildXyEventJson(float x, float y, String eventName) {
        JSONObject object = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("engineId", 1);
            data.put("x", x);
            data.put("y", y);
            object.put("params", data);
            object.put("eventName", eventName);
        } catch (JSONException e) {
        }
        return object.toString();
    }

    /**
     * The zoom level travels under the key "zoomIn", next to lat, lon and the type from
     * dispatchLevelAndDrag.
     */
    public final String buildLevelAndDragJson(String eventName, float level, double latitude, double longitude, int type) {
        JSONObject object = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("zoomIn", level);
            data.put("lat", latitude);
            data.put("lon", longitude);
            data.put("type", type);
            object.put("params", data);
            object.put("eventName", eventName);
        } catch (JSONException e) {
        }
        return object.toString();
    }

    /**
     * Returns the live map, so changes the caller makes affect dispatch directly.
     */
    public Map<String, List<JsFunctionCallback>> getCallbackMap() {
        return callbacks;
    }

    /**
     * A callback already in the list (by equals) is not added again. Dispatch follows registration
     * order.
     */
    public void addCallback(String eventName, JsFunctionCallback callback) {
        List<JsFunctionCallback> jsFunctionCallbacks = callbacks.get(eventName);
        if (jsFunctionCallbacks == null) {
            jsFunctionCallbacks = new ArrayList<>();
            callbacks.put(eventName, jsFunctionCallbacks);
        }

        if (!jsFunctionCallbacks.contains(callback)) {
            jsFunctionCallbacks.add(callback);
        }
    }

    /**
     * The list is emptied before the key is removed, so any other holder of that same list also
     * sees it empty.
     */
    public void clearCallbacks(String eventName) {
        List<JsFunctionCallback> callbacks = this.callbacks.get(eventName);
        if (callbacks == null) {
            return;
        }
        callbacks.clear();
        this.callbacks.remove(eventName);
    }

    //endregion

    // region 热力图

    public String queryHeatCount(String jsonStr) {
        // Returns an empty string when the JSON is malformed or lacks latitude or longitude. With
        // no layer or no item at the point, the count is 0. The intensity is cast to int, so 3.7
        // becomes 3.
        String str = "";
        try {
            JSONObject object = new JSONObject(jsonStr);
            double latitude = object.getDouble("latitude");
            double longitude = object.getDouble("longitude");

            JSONObject result = new JSONObject();
            int count = 0;
            if (heatMapLayer != null) {
                HeatMapItem heatMapItem = heatMapLayer.getHeatMapItem(new LatLng(latitude, longitude));
                if (heatMapItem != null) {
                    count = (int) heatMapItem.getIntensity();
                }
            }
            result.put("count", count);
            str = result.toString();
        } catch (JSONException e) {
        }
        return str;
    }

    /**
     * weight_data and colors are required; if either is missing or a parse fails, options stays
     * null and the existing layer is kept. A point missing a coordinate gets NaN from optDouble.
     */
    public void setHeatLayer(String layer) {
        HeatMapLayerOptions options = null;
        try {
            JSONObject jsonObject = new JSONObject(layer);
            JSONArray array = jsonObject.getJSONArray("weight_data");

            List<WeightedLatLng> pointList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject point = array.getJSONObject(i);
                pointList.add(new WeightedLatLng(new LatLng(point.optDouble("latitude"),
                        point.optDouble("longitude")), point.optInt("count")));
            }
            // -1 means the key was absent, and the SDK setting is then left untouched; min_zoom
            // and max_zoom below work the same way.
            int maxIntensity = jsonObject.optInt("max_intensity", -1);

            JSONArray colorsArray = jsonObject.getJSONArray("colors");
            int length = colorsArray.length();
            int[] colors = new int[length];
            for (int i = 0; i < length; i++) {
                // An unparseable color throws IllegalArgumentException; the catch below drops the
                // request.
                colors[i] = Color.parseColor(colorsArray.getString(i));
            }
            float[] measuredPoint = new float[length];
            JSONArray measuredPointArray = jsonObject.optJSONArray("start_points");
            // start_points are used only when there is one per color. Otherwise the stops are
            // spread evenly: four colors give 0, 0.25, 0.5 and 0.75.
            if (measuredPointArray != null && measuredPointArray.length() == length) {
                //颜色节点映射
                for (int i = 0; i < length; i++) {
                    measuredPoint[i] = (float) measuredPointArray.getDouble(i);
                }
            } else {
                //规则分布节点颜色映射
                for (int i = 0; i < length; i++) {
                    measuredPoint[i] = i * 1.0f / length;
                }
            }

            // Defaults when absent: size 200, gap 0, type 2, zIndex 1, opacity 0.85.
            int size = jsonObject.optInt("size", 200);
            int gap = jsonObject.optInt("gap", 0);
            int minZoom = jsonObject.optInt("min_zoom", -1);
            int maxZoom = jsonObject.optInt("max_zoom", -1);
            int type = jsonObject.optInt("type", 2);
            int zIndex = jsonObject.optInt("zIndex", 1);
            float opacity = (float) jsonObject.optDouble("opacity", 0.85);

            options = new HeatMapLayerOptions();
            options.weightedData(pointList);

            if (maxIntensity != -1) {
                options.maxIntensity(maxIntensity);
            }

            options.gradient(new Gradient(colors, measuredPoint));
            options.size(size);
            options.gap(gap);

            if (minZoom != -1) {
                options.minZoom(minZoom);
            }

            if (maxZoom != -1) {
                options.maxZoom(maxZoom);
            }

            options.opacity(opacity);
            options.type(type);
            options.zIndex(zIndex);
        } catch (JSONException | IllegalArgumentException e) {
        }

        if (options == null) {
            return;
        }

        // The previous layer is destroyed only when it is visible; either way, the field then
        // points at the new layer.
        if (heatMapLayer != null && heatMapLayer.isVisible()) {
            heatMapLayer.destroy();
        }

        // A new layer is added on every successful parse, including with empty weight data.
        heatMapLayer = mapWrapper.addHeatMapLayer(options);
    }

    public void removeHeatLayer() {
        if (heatMapLayer != null) {
            heatMapLayer.destroy();
            heatMapLayer = null;
        }
    }

    /**
     * Returns early, keeping any existing grid layer, when color_list is missing or empty or
     * input_grids is empty. Any exception, including a bad color string, also leaves the current
     * layer in place.
     */
    public void setHeatGridLayer(String gridParams) {
        HeatMapGridLayerOptions options = null;
        try {
            JSONObject params = new JSONObject(gridParams);
            JSONArray inputGrids = params.getJSONArray("input_grids");
            JSONArray colorList = params.optJSONArray("color_list");
            if (colorList == null || colorList.length() == 0) {
                return;
            }

            if (inputGrids.length() == 0) {
                return;
            }

            int colorLength = colorList.length();
            int pointLength = inputGrids.length();

            List<String> colors = new ArrayList<>();
            for (int i = 0; i < colorLength; i++) {
                colors.add(colorList.optString(i));
            }

            int maxWeight = params.optInt("max_weight", 1);

            List<ColorLatLng> colorLatLngs = new ArrayList<>();
            for (int i = 0; i < pointLength; i++) {
                JSONObject grid = inputGrids.getJSONObject(i);
                JSONArray pointList = grid.optJSONArray("point_list");
                // Grids without points are skipped rather than failing the whole request.
                if (pointList == null || pointList.length() == 0) {
                    continue;
                }

                int length = pointList.length();
                ArrayList<LatLng> points = new ArrayList<>();
                for (int j = 0; j < length; j++) {
                    JSONObject p = pointList.optJSONObject(j);
                    double latitude = p.optDouble("latitude");
                    double longitude = p.optDouble("longitude");
                    points.add(new LatLng(latitude, longitude));
                }

                int weight = grid.optInt("weight", 0);
                // The weight's share of maxWeight picks a color bucket. With 5 colors and
                // maxWeight 10: weight 3 gives ceil(1.5)-1 = 1, weight 0 gives -1 and is clamped
                // to 0, and weight 25 gives 12 and is clamped to 4. With maxWeight 0, weight 0
                // yields NaN, which casts to 0 and ends at index 0.
                int index = (int) Math.ceil(weight * 1.d / maxWeight * colors.size()) - 1;
                if (index >= colors.size()) {
                    index = colors.size() - 1;
                }
                if (index <= 0) {
                    index = 0;
                }

                String color = colors.get(index);

                // The color string is converted with LayoutUtils.ajxColorAdapter before
                // Color.parseColor reads it.
                color = LayoutUtils.ajxColorAdapter(color);

                colorLatLngs.add(new ColorLatLng(points, Color.parseColor(color)));
            }

            int minZoom = params.optInt("min_zoom", -1);
            int maxZoom = params.optInt("max_zoom", -1);
            int type = params.optInt("type", 2);
            int zIndex = params.optInt("zIndex", 1);
            // Defaults when absent: visible true, type 2, zIndex 1; min_zoom and max_zoom are
            // applied only when present.
            boolean visible = params.optBoolean("visible", true);

            options = new HeatMapGridLayerOptions();
            options.data(colorLatLngs);
            options.visible(visible);

            if (minZoom != -1) {
                options.minZoom(minZoom);
            }

            if (maxZoom != -1) {
                options.maxZoom(maxZoom);
            }

            options.type(type);
            options.zIndex(zIndex);
        } catch (Exception e) {
        }

        if (options == null) {
            return;
        }

        // As with the heat layer, the old grid layer is destroyed only when visible before the
        // field is replaced.
        if (heatMapGridLayer != null && heatMapGridLayer.isVisible()) {
            heatMapGridLayer.destroy();
        }

        heatMapGridLayer = mapWrapper.addHeatMapGridLayer(options);
    }

    public void removeHeatGridLayer() {
        if (heatMapGridLayer != null) {
            heatMapGridLayer.destroy();
            heatMapGridLayer = null;
        }
    }

    //endregion

    public final void releaseGroups() {
        // Destroys the map objects but leaves the registries filled; clearAll empties them
        // afterwards.
        for (PointGroup pointGroup : pointGroups.values()) {
            pointGroup.destroy();
        }
        for (ShapeOverlay shapeOverlay : shapeOverlays.values()) {
            shapeOverlay.destroy();
        }
        for (PolylineOverlay polyline : polylines.values()) {
            polyline.destroy();
        }
    }

    /**
     * Synchronized on the singleton. Heat layers, margins, the bound map and the camera tracking
     * fields are not reset here.
     */
    public synchronized void clearAll() {
        snapshotCache.evictAll();
        snapshotCounter = 0;

        callbacks.clear();
        zoomRanges.clear();

        // Overlays are destroyed while the maps still hold them; clearing the maps first would
        // leave nothing to destroy.
        releaseGroups();
        pointGroups.clear();
        pointItems.clear();
        shapeOverlays.clear();
        polylines.clear();
        nextId = 0;
        overlayBounds.clear();
    }

    /**
     * Called when zoom, bearing or tilt change, both during a camera move and when it finishes, so
     * every group can update against the new camera target.
     */
    public final void updatePointGroupsTarget(LatLng newTarget) {
        for (PointGroup group : pointGroups.values()) {
            group.updateTarget(newTarget);
        }
    }
}
