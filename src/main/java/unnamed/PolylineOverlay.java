/*
 * Reads a line's points, width and color from JSON and draws them on the AMap as one polyline. The
 * polyline is created on the first show, then only made visible or hidden until destroy removes
 * it.
 */
package unnamed;

import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.autonavi.utils.LayoutUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * A line on the map through its points.
 */
public class PolylineOverlay implements Overlay {
    private final AMap map;
    private LatLng[] points = new LatLng[0];
    private float width = 10;
    private int color = Color.BLUE;
    private Polyline polyline;

    public PolylineOverlay(AMap map, int id) {
        this.map = map;
    }

    /** Reads {"points": [{"latitude", "longitude"}...], "width", "color"}. */
    public boolean parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            JSONArray array = object.getJSONArray("points");
            // Points go into a local array and replace the current ones only after every point and
            // the color have parsed, so a bad point leaves the old points in place.
            LatLng[] read = new LatLng[array.length()];
            for (int i = 0; i < read.length; i++) {
                JSONObject point = array.getJSONObject(i);
                read[i] = new LatLng(point.getDouble("latitude"), point.getDouble("longitude"));
            }
            width = (float) object.optDouble("width", width);
            // A missing color falls back to blue. An unparseable one makes parseColor throw
            // IllegalArgumentException, which is caught below and gives false.
            color = Color.parseColor(LayoutUtils.ajxColorAdapter(object.optString("color", "#0000FF")));
            points = read;
            return true;
        } catch (JSONException | IllegalArgumentException e) {
            return false;
        }
    }

    public LatLng[] getPoints() {
        return points;
    }

    @Override
    public void show() {
        // The polyline is built from the points, width and color held at the time of the first
        // show.
        if (polyline == null) {
            polyline = map.addPolyline(Arrays.asList(points), width, color);
        }
        polyline.setVisible(true);
    }

    @Override
    public void hide() {
        // Hiding before any show has nothing to hide.
        if (polyline != null) {
            polyline.setVisible(false);
        }
    }

    public void destroy() {
        if (polyline != null) {
            polyline.remove();
        }
    }
}
