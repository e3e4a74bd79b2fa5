package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.util.DimensionUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An icon for points and shapes: a JS node rendered to a bitmap, else the image file.
 */
public class SnapshotOverlay {
    private final String file;
    private final boolean inStandardUnits;
    private int width, height;
    private Bitmap bitmap;

    /**
     * @param inStandardUnits the snapshot is rendered at scale 1, one pixel per standard unit
     */
    public SnapshotOverlay(String file, boolean inStandardUnits, int number) {
        this.file = file;
        this.inStandardUnits = inStandardUnits;
    }

    /** Reads the model {"width", "height"}: the icon size in standard units. */
    public boolean parse(String model) {
        try {
            JSONObject object = new JSONObject(model);
            width = object.getInt("width");
            height = object.getInt("height");
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** A snapshot rendered at scale 1 is scaled to the model's size in pixels. */
    public void setSnapshot(IAjxContext context, Bitmap snapshot) {
        bitmap = inStandardUnits && width > 0 && height > 0
                ? Bitmap.createScaledBitmap(snapshot, DimensionUtils.standardUnitToPixel(width),
                DimensionUtils.standardUnitToPixel(height), true)
                : snapshot;
    }

    public Bitmap getBitmap() {
        if (bitmap == null && !TextUtils.isEmpty(file)) {
            bitmap = BitmapFactory.decodeFile(file);
        }
        return bitmap;
    }

    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
