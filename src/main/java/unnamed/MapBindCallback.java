package unnamed;

/**
 * Hears that a map view's map has been bound under its map id; by default it does nothing.
 */
public interface MapBindCallback {
    default void onMapBound(String mapId, MapWrapper wrapper) {
    }
}
