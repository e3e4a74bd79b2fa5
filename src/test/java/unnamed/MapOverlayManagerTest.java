/*
 * Tests MapOverlayManager on a map bound through AjxMapBridge, with a JS callback for each of
 * eight event names that records a short summary. Snapshots are numbered from 1 on their own;
 * shapes, points, point groups and polylines draw ids from one shared counter that also starts at
 * 1 once the singleton is reset. Results are checked on the map's markers, polylines, layers and
 * camera. Further tests cover which camera moves reach JS as gesture and animation events, zoom
 * ranges applied when a change finishes, and heat layers.
 */
package unnamed;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.ColorLatLng;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapOverlayManagerTest {
    /**
     * Used for both points and shapes; icons 1 and 2 are the snapshot ids a shape shows for status
     * 0 and 1, as the first test shows.
     */
    private static final String POINT = "{\"latitude\":1,\"longitude\":1,\"value\":7,\"icons\":[1,2]}";
    private final List<String> events = new ArrayList<>();
    private MapOverlayManager manager;
    private AMap map;

    @Before
    public void bindMap() {
        TextureMapView view = new TextureMapView(RuntimeEnvironment.getApplication());
        view.onCreate(null);
        map = view.getMap();
        // Clearing the singleton restarts the id counters for each test.
        MapOverlayManager.instance = null;
        AjxMapBridge.getInstance().getMapHandler().bindMap("m", null, map, new MapBindCallback() {
        });
        manager = MapOverlayManager.getInstance();
        for (String name : new String[]{"onLongPress", "onSingleTapUp", "onPointOverlayClick", "onEngineActionGesture",
                "onMotionFinished", "onMapAnimationFinished", "onMapLevelChange", "onMapLevelAndDragChange"}) {
            manager.addCallback(name, args -> events.add(summary((String) args[0])));
        }
    }

    /** The event name and the params that tell events apart. */
    private static String summary(String json) {
        try {
            // The summary keeps only the keys that tell events apart, in a fixed order, so lists
            // can be compared as strings.
            JSONObject object = new JSONObject(json), params = object.getJSONObject("params");
            StringBuilder s = new StringBuilder(object.getString("eventName"));
            for (String key : new String[]{"gestureType", "gestureState", "animationType", "type", "x", "y"}) {
                if (params.has(key)) {
                    s.append(' ').append(params.get(key));
                }
            }
            return s.toString();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private void zoomTo(float zoom) {
        // Keeps the target and changes only the zoom.
        map.moveCamera(new CameraUpdate(map.getCameraPosition().target, zoom));
    }

    @Test
    public void overlaysTakeIdsFromOneCounterAndReachTheMap() {
        IAjxContext page = new IAjxContext() {
            public Context getNativeContext() {
                return RuntimeEnvironment.getApplication();
            }

            public JsContext getJsContext() {
                return new JsContext();
            }
        };
        // Snapshots count 1 and 2 on their own.
        assertEquals(1, manager.addSnapshot(page, null, 2, "node1", "{\"width\":4,\"height\":4}"));
        assertEquals(2, manager.addSnapshot(page, null, 2, "node2", "{\"width\":4,\"height\":4}"));
        Bitmap normal = manager.snapshotCache.get(1).getBitmap(), highlight = manager.snapshotCache.get(2).getBitmap();
        int shape = manager.addShape(POINT), group = manager.createPointGroup("{\"mode\":0}");
        // The shape and the group take the first two overlay ids, so the points and polylines get
        // 3 to 6.
        int point = manager.addPoint(POINT), other = manager.addPoint(POINT);
        int line = manager.addPolyline("{\"points\":[{\"latitude\":0,\"longitude\":0},{\"latitude\":2,\"longitude\":2}]}");
        int kept = manager.addPolyline("{\"points\":[{\"latitude\":4,\"longitude\":4},{\"latitude\":6,\"longitude\":8}]}");
        assertEquals(asList(3, 4, 5, 6), asList(point, other, line, kept));
        // The shape's marker is added first and the first point's marker second.
        Marker shapeMarker = map.markers.get(0), pointMarker = map.markers.get(1);
        assertTrue(shapeMarker.visible);
        assertSame(normal, shapeMarker.icon);
        manager.setShapeStatus(shape, 1);
        assertSame(highlight, shapeMarker.icon);

        // A new point stays hidden until it joins a group.
        assertFalse(pointMarker.visible);
        manager.addPointsToGroup(group, new int[]{point, other});
        assertTrue(pointMarker.visible);
        manager.setGroupVisibility(group, 0, 1);
        manager.setGroupLabel(group, 0, "A");
        manager.setPointGroupStyle(group, 0, "{\"phih\":1}");
        manager.setGroupMode(group, 1, "");
        manager.setPointTint(point, 1, 0, 0, 0);
        manager.setPointHeading(point, 90);
        // The point moves to the centre of the bounds: (10 + 12) / 2 = 11 and (20 + 22) / 2 = 21.
        manager.setPointBounds(point, 10, 20, 12, 22, 0);
        manager.setPointAnchor(point, 0.5, 0.25, 0, 0);
        // After these calls the marker is hidden, titled with the group label, back on the normal
        // icon, tinted Color.RED, turned 90 degrees and anchored at 0.25.
        assertFalse(pointMarker.visible);
        assertEquals("A", pointMarker.title);
        assertSame(normal, pointMarker.icon);
        assertEquals(Color.RED, (int) pointMarker.iconTint);
        assertEquals(90, pointMarker.rotateAngle, 0);
        assertEquals(new LatLng(11, 21), pointMarker.getPosition());
        assertEquals(0.25f, pointMarker.anchorV, 0);
        manager.removePointFromGroup(group, other);
        assertEquals(1, manager.getPointGroupSize(group));

        manager.removePolyline(line);
        // After the removal the camera target is (5, 6), the midpoint of the kept polyline from
        // (4, 4) to (6, 8).
        assertEquals(new LatLng(5, 6), map.getCameraPosition().target);
        assertEquals(1, map.polylines.size());
        manager.removeSnapshot(1);
        assertNull(manager.snapshotCache.get(1));
        manager.clearAll();
        // clearAll removes the polylines, the shape marker and the groups, and restarts the
        // counter, so the next group gets 1 again.
        assertTrue(map.polylines.isEmpty() && !map.markers.contains(shapeMarker) && manager.getPointGroupSize(group) == -1);
        assertEquals(1, manager.createPointGroup("{}"));
    }

    @Test
    public void userGesturesReachJsButProgrammaticMovesDoNot() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        map.gestureListener.onLongPress(10, 20);
        map.gestureListener.onSingleTap(30, 40);
        manager.addShape(POINT);
        assertTrue(map.markerClickListener.onMarkerClick(map.markers.get(0)));
        map.moveCamera(new CameraUpdate(new LatLng(1, 1), 12));
        manager.moveCameraSync(2, 2);
        manager.animateCameraTo(3, 3);
        assertEquals(asList("onLongPress 10 20", "onSingleTapUp 30 40", "onPointOverlayClick 728 -728",
                "onEngineActionGesture 3 1", "onEngineActionGesture 1 3", "onMotionFinished", "onMapAnimationFinished 4",
                "onMapLevelChange", "onMapLevelAndDragChange 1"), events);
        // The programmatic moves still move the camera, ending at (3, 3).
        assertEquals(new LatLng(3, 3), map.getCameraPosition().target);
    }

    @Test
    public void finishedMovesReportOneGestureTypeByPriorityAndAnAnimationType() {
        CameraPosition[] moves = {map.getCameraPosition(),
                new CameraPosition(new LatLng(0, 0), 10, 0, 30), // rotate
                new CameraPosition(new LatLng(0, 0), 9, 0, 0), // zoom out and rotate
                new CameraPosition(new LatLng(0, 0), 9, 20, 0), // tilt
                new CameraPosition(new LatLng(1, 1), 9, 20, 0)}; // pan after a fling
        map.cameraListener.onCameraChangeFinish(moves[0]); // no change came first: nothing to compare
        for (int i = 1; i < moves.length; i++) {
            if (i == 4) {
                // A fling just before the last move marks it as fling-driven.
                map.gestureListener.onFling(1, 1);
            }
            // Each move is reported as a change from the old position, a change to the new one,
            // and then a finish.
            map.cameraListener.onCameraChange(moves[i - 1]);
            map.cameraListener.onCameraChange(moves[i]);
            map.cameraListener.onCameraChangeFinish(moves[i]);
        }
        // Rotate gives gesture 5 and animation 1. Zoom-out with rotation reports gesture 2 only,
        // with animation 8 and both level events. Tilt gives gesture 6. The fling pan gives
        // gesture 3 with states 1 then 3, animation 2, and a level-and-drag event of 1.
        assertEquals(asList("onEngineActionGesture 5 3", "onMapAnimationFinished 1",
                "onEngineActionGesture 2 3", "onMapAnimationFinished 8", "onMapLevelChange", "onMapLevelAndDragChange 2",
                "onEngineActionGesture 6 3", "onMapAnimationFinished 1",
                "onEngineActionGesture 3 1", "onEngineActionGesture 3 3", "onMapAnimationFinished 2",
                "onMapLevelAndDragChange 1"), events);
    }

    @Test
    public void zoomRangesApplyOnlyWhenACameraChangeFinishesBothEndsIncluded() {
        int shape = manager.addShape(POINT), group = manager.createPointGroup("{}"), member = manager.addPoint(POINT);
        manager.addPointToGroup(group, member);
        Marker shapeMarker = map.markers.get(0), memberMarker = map.markers.get(1);
        manager.setZoomMin(shape, 11);
        manager.setZoomMax(member, 12);
        // Setting the ranges changes no visibility until a camera change finishes.
        assertTrue(shapeMarker.visible);
        zoomTo(11);
        // At zoom 11 both markers show, because both ends of a range are included.
        assertTrue(shapeMarker.visible && memberMarker.visible);
        zoomTo(13);
        // Zoom 13 is above the member's maximum of 12, so the member hides; zoom 10 below hides
        // the shape.
        assertTrue(shapeMarker.visible && !memberMarker.visible);
        zoomTo(10);
        assertTrue(!shapeMarker.visible && memberMarker.visible);
    }

    @Test
    public void idsAreSpentEvenWhenParsingFailsAndGroupsTakeTheirPointsAlong() {
        // The point that fails to parse returns -1 but still spends id 1, so the bad shape gets 2.
        assertEquals(-1, manager.addPoint("{}"));
        assertEquals(2, manager.addShape("bad"));
        assertNull(manager.getOverlayPosition(2));
        int group = manager.createPointGroup("{}"), point = manager.addPoint(POINT);
        assertEquals(asList(3, 4), asList(group, point));
        manager.addPointToGroup(group, point);
        // Removing a group takes its points with it: the group size and the point value both read
        // -1.
        manager.removePointGroup(group);
        assertEquals(-1, manager.getPointGroupSize(group));
        assertEquals(-1, manager.getPointValue(point), 0);
    }

    @Test
    public void heatLayersAnswerCountsAndColorGridsByWeight() {
        // The points at (0, 0) and (0.001, 0) with counts 5 and 3 sum to 8 at (0, 0); the point at
        // (1, 1) is not counted.
        manager.setHeatLayer("{\"colors\":[\"#FF0000\",\"#00FF00\"],\"weight_data\":[{\"latitude\":0,\"longitude\":0,\"count\":5},"
                + "{\"latitude\":0.001,\"longitude\":0,\"count\":3},{\"latitude\":1,\"longitude\":1,\"count\":9}]}");
        assertArrayEquals(new int[]{Color.RED, Color.GREEN}, manager.heatMapLayer.options.gradient.colors);
        assertEquals("{\"count\":8}", manager.queryHeatCount("{\"latitude\":0,\"longitude\":0}"));
        // A query without a longitude answers the empty string.
        assertEquals("", manager.queryHeatCount("{\"latitude\":0}"));
        manager.setHeatLayer("{\"colors\":[\"red-ish\"],\"weight_data\":[]}");
        // After the second call, with a bad colour and no data, the earlier counts still answer 8.
        assertEquals("{\"count\":8}", manager.queryHeatCount("{\"latitude\":0,\"longitude\":0}"));

        String cell = ",\"point_list\":[{\"latitude\":0,\"longitude\":0}]}";
        // Colour strings end in alpha, so #000001FF becomes 0xFF000001. Against max_weight 10,
        // weights 0, 5, 10 and 20 take colours 1, 2, 4 and 4, so weights at or above the max take
        // the last colour. The fifth grid has no point_list and yields no cell.
        manager.setHeatGridLayer("{\"max_weight\":10,\"color_list\":[\"#000001FF\",\"#000002FF\",\"#000003FF\",\"#000004FF\"],"
                + "\"input_grids\":[{\"weight\":0" + cell + ",{\"weight\":5" + cell + ",{\"weight\":10" + cell
                + ",{\"weight\":20" + cell + ",{\"weight\":5}],\"visible\":false}");
        assertFalse(manager.heatMapGridLayer.options.visible);
        List<Integer> colors = new ArrayList<>();
        for (ColorLatLng grid : manager.heatMapGridLayer.options.data) {
            colors.add(grid.color);
        }
        assertEquals(asList(0xFF000001, 0xFF000002, 0xFF000004, 0xFF000004), colors);
        manager.removeHeatLayer();
        manager.removeHeatGridLayer();
        // Both removals leave the map with no layers.
        assertTrue(map.layers.isEmpty());
    }
}
