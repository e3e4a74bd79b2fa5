package unnamed;

/**
 * Tracks the shared map's loading: each finished load is tracked as the event "map/loaded".
 */
public class MapLoadTracker {
    private static final MapLoadTracker INSTANCE = new MapLoadTracker();

    public static MapLoadTracker getInstance() {
        return INSTANCE;
    }

    public void onMapLoaded() {
        AppLogger.trackEvent("map", "loaded", null);
    }
}
