package unnamed;

import com.amap.api.maps.AMap;
import com.autonavi.minimap.ajx3.context.IAjxContext;

/**
 * The JS pages' way to the native map; its map handler binds a map view's map for them.
 */
public class AjxMapBridge {
    private static final AjxMapBridge INSTANCE = new AjxMapBridge();
    private final MapHandler mapHandler = new MapHandler();

    public static AjxMapBridge getInstance() {
        return INSTANCE;
    }

    public MapHandler getMapHandler() {
        return mapHandler;
    }

    public static class MapHandler {
        /**
         * Wraps the map and binds MapOverlayManager to it, so JS overlays and map events go
         * through this map from now on.
         */
        public void bindMap(String mapId, IAjxContext context, AMap aMap, MapBindCallback callback) {
            MapWrapper wrapper = new MapWrapper(aMap);
            MapOverlayManager.getInstance().bindMap(wrapper);
            callback.onMapBound(mapId, wrapper);
        }
    }
}
