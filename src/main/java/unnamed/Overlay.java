package unnamed;

/**
 * Something drawn on the map that a zoom range can show or hide.
 */
public interface Overlay {
    void show();

    void hide();
}
