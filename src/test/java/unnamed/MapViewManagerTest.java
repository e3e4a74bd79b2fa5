/*
 * Checks, under Robolectric, that AjxSMapView instances attached to one window share a single AMap
 * and TextureMapView from MapViewManager. The map view is expected to sit in the most recently
 * attached view still present, to move back to an earlier view when that one is removed, and to be
 * released once no view remains. MapOverlayManager is expected to get a new wrapper on each move
 * but to keep the same AMap.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsContext;
import com.valdevia.ajx3.views.AjxSMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapViewManagerTest {

    @Test
    public void viewsShareOneMapThatMovesToTheLastRemainingViewAndDiesWithTheLast() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        IAjxContext page = new IAjxContext() {
            public Context getNativeContext() {
                return activity;
            }

            public JsContext getJsContext() {
                return new JsContext();
            }
        };
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // The manager is a static singleton; clearing it gives this test a fresh one, free of
        // views registered by other tests.
        MapViewManager.instance = null;
        MapViewManager manager = MapViewManager.getInstance();
        AjxSMapView first = new AjxSMapView(page, "first"), second = new AjxSMapView(page, "second"),
                third = new AjxSMapView(page, "third");

        root.addView(first);
        AMap map = manager.getAMap();
        TextureMapView mapView = manager.getTextureMapView();
        assertFalse(map.getUiSettings().rotateGestures);
        root.addView(second);
        assertSame(map, manager.getAMap());
        // Attaching a second view moves the one TextureMapView into it rather than making a second
        // map.
        assertSame(second, mapView.getParent());
        root.addView(third);
        root.removeView(third);
        manager.unregisterView(third); // a second unregister leaves the map where it is
        assertSame(second, mapView.getParent());
        // Kept to show below that moving the map to another view rebinds the overlay manager to a
        // new wrapper.
        MapWrapper secondBinding = MapOverlayManager.getInstance().mapWrapper;

        root.removeView(second);
        assertSame(first, mapView.getParent());
        assertNotSame(secondBinding, MapOverlayManager.getInstance().mapWrapper);
        assertSame(map, MapOverlayManager.getInstance().getAMap());

        // Removing the last view leaves the manager with neither map nor map view.
        root.removeView(first);
        assertNull(manager.getAMap());
        assertNull(manager.getTextureMapView());
        root.addView(first);
        manager.registerView(first); // registered twice, both go with the view, and so does the map
        root.removeView(first);
        assertNull(manager.getAMap());
    }
}
