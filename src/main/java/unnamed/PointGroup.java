/*
 * Keeps an ordered list of map points and applies show, hide, mode, label and style to them,
 * either to one point by its list index or to all at once. Points are found by id for lookup and
 * removal. The group's mode is pushed onto each point as it joins and whenever setMode runs.
 */
package unnamed;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.valdevia.ajx3.modules.sdk.PointItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Points shown together; a point is drawn while it is in a group, in the group's mode. An index
 * is a point's place in the group.
 */
public class PointGroup implements Overlay {
    private final List<PointItem> points = new ArrayList<>();
    /**
     * Set by parse, but only points added afterwards, or a later setMode, pick it up; points
     * already in the group keep their mode.
     */
    private int mode;
    /** The camera center the group was last laid out for. */
    public LatLng target;

    public PointGroup(AMap map, int id) {
    }

    /** Reads {"mode"}. */
    public boolean parse(String json) {
        try {
            // A missing "mode" gives 0.
            mode = new JSONObject(json).optInt("mode");
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public void addPoint(PointItem point) {
        // Duplicates, judged by equals, are ignored, so adding a point again neither resets its
        // mode nor shows it again.
        if (!points.contains(point)) {
            points.add(point);
            point.setMode(mode);
            point.show();
        }
    }

    public void removePoint(int id) {
        tryRemovePoint(id);
    }

    public boolean tryRemovePoint(int id) {
        for (PointItem point : points) {
            if (point.getId() == id) {
                // The return right after the removal ends the loop, so the list is not iterated
                // again once it has changed.
                points.remove(point);
                point.hide();
                return true;
            }
        }
        return false;
    }

    public PointItem findOverlay(int id) {
        for (PointItem point : points) {
            if (point.getId() == id) {
                return point;
            }
        }
        return null;
    }

    public List<Integer> getPointIds() {
        List<Integer> ids = new ArrayList<>();
        for (PointItem point : points) {
            ids.add(point.getId());
        }
        return ids;
    }

    public int getSize() {
        return points.size();
    }

    /**
     * Out-of-range indices give null, so the index setters below do nothing for them; for example,
     * index 3 in a group of three points.
     */
    private PointItem at(int index) {
        return index >= 0 && index < points.size() ? points.get(index) : null;
    }

    public void setVisibility(int index, boolean visible) {
        PointItem point = at(index);
        if (point != null && visible) {
            point.show();
        } else if (point != null) {
            point.hide();
        }
    }

    public void setLabel(int index, String label) {
        PointItem point = at(index);
        if (point != null) {
            point.setLabel(label);
        }
    }

    public void setStyle(int index, int highlight, int normal, int background) {
        PointItem point = at(index);
        if (point != null) {
            point.setStyle(highlight, normal, background);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
        for (PointItem point : points) {
            point.setMode(mode);
        }
    }

    public void updateTarget(LatLng newTarget) {
        target = newTarget;
    }

    @Override
    public void show() {
        for (PointItem point : points) {
            point.show();
        }
    }

    @Override
    public void hide() {
        for (PointItem point : points) {
            point.hide();
        }
    }

    public void destroy() {
        for (PointItem point : points) {
            point.destroy();
        }
        // Emptied after each point is destroyed, so the group is left with size 0 and later calls
        // find nothing.
        points.clear();
    }
}
