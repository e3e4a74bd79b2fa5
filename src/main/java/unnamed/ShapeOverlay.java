package unnamed;

import android.util.LruCache;

import com.amap.api.maps.AMap;
import com.valdevia.ajx3.modules.sdk.PointItem;

/**
 * A shape drawn from snapshots: a point whose status picks its icon the way a mode does.
 */
public class ShapeOverlay extends PointItem {

    public ShapeOverlay(AMap map, int id, LruCache<Integer, SnapshotOverlay> snapshots) {
        super(map, id, snapshots);
    }

    public void setStatus(int status) {
        setMode(status);
    }

    /** A shape is drawn as one marker and has no member overlays. */
    public Overlay findOverlay(int id) {
        return null;
    }
}
