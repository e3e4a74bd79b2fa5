/*
 * Applies attributes from the ajx layer, all arriving as strings, to the OcrScanViewProperty's
 * shared OcrScanConfig. Landscape and frame-rectangle changes are pushed to the scan view at once,
 * and unknown keys go to BaseProperty. The constructor keeps the screen on through a window flag,
 * so the native context must be an Activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.util.DimensionUtils;
import com.autonavi.minimap.ajx3.widget.property.BaseProperty;
import com.valdevia.ajx3.ocr.Ajx3OcrScanView;

public class OcrScanViewProperty extends BaseProperty<Ajx3OcrScanView> implements ViewTreeObserver.OnGlobalLayoutListener {
    public Ajx3OcrScanView scanView;
    public Context activity;
    public OcrScanConfig config;

    public OcrScanViewProperty(Ajx3OcrScanView scanView, OcrScanConfig config, IAjxContext iAjxContext) {
        super(scanView, iAjxContext);
        this.scanView = scanView;
        activity = iAjxContext.getNativeContext();
        ((Activity) activity).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.config = config;
    }

    @Override
    public void updateAttribute(String key, Object value) {
        // Numeric attributes use Integer.parseInt, so non-numeric text throws.
        // Boolean.parseBoolean yields true only for "true", ignoring case.
        switch (key) {
            case "id":
                config.id = (String) value;
                break;
            case "autoScan":
                config.autoScan = Boolean.parseBoolean((String) value);
                break;
            case "closeClip":
                // Only the value 1 closes the clip. Any other integer opens it.
                config.closeClip = Integer.parseInt((String) value) == 1;
                break;
            case "isLandscape":
                config.landscape = Boolean.parseBoolean((String) value);
                scanView.setLandscape(config.landscape);
                break;
            case "frameRect":
                // The expected form is "x;y;width;height" in standard units, each converted to
                // pixels, for example "10;20;300;200". A null or empty value resets the rectangle
                // to zeros.
                String frameRect = (String) value;

                if (TextUtils.isEmpty(frameRect)) {
                    config.frameX = 0;
                    config.frameY = 0;
                    config.frameWidth = 0;
                    config.frameHeight = 0;
                } else {
                    String[] rect = frameRect.split(";");
                    config.frameX = DimensionUtils.standardUnitToPixel((float) Double.parseDouble(rect[0]));
                    config.frameY = DimensionUtils.standardUnitToPixel((float) Double.parseDouble(rect[1]));
                    config.frameWidth = DimensionUtils.standardUnitToPixel((float) Double.parseDouble(rect[2]));
                    config.frameHeight = DimensionUtils.standardUnitToPixel((float) Double.parseDouble(rect[3]));
                }
                // The mask is refreshed whether the rectangle was reset or parsed.
                scanView.setMaskView();
                break;
            case "type":
                config.type = Integer.parseInt((String) value);
                break;
            case "count":
                config.count = Integer.parseInt((String) value);
                break;
            case "hiddenMask":
                int hiddenMask = Integer.parseInt((String) value);
                // Because this also writes closeClip, whichever of "closeClip" or "hiddenMask" is
                // applied last decides the final clip flag.
                config.hiddenMask = hiddenMask == 1;
                // hiding the mask also sets the clip flag
                config.closeClip = hiddenMask == 1;
                break;
            default:
                super.updateAttribute(key, value);
                break;
        }
    }

    @Override
    public void onGlobalLayout() {
    }
}
