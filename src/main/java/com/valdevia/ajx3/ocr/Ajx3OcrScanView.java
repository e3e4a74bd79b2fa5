package com.valdevia.ajx3.ocr;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.FrameLayout;

import com.autonavi.minimap.ajx3.context.IAjxContext;

import unnamed.OcrScanConfig;
import unnamed.OcrScanViewProperty;

/**
 * The OCR scan view: a dark mask over the view around the frame rectangle (unless the config hides
 * it), in the page's landscape or portrait orientation. It creates the OcrScanViewProperty through
 * which the JS runtime fills its OcrScanConfig.
 */
public class Ajx3OcrScanView extends FrameLayout {
    private static final int MASK_COLOR = 0x99000000;
    public final OcrScanConfig config = new OcrScanConfig();
    /** The frame in pixels. */
    public final Rect frame = new Rect();
    public final OcrScanViewProperty property;

    public Ajx3OcrScanView(IAjxContext context) {
        super(context.getNativeContext());
        property = new OcrScanViewProperty(this, config, context);
    }

    /** Turns the activity showing the scan to landscape or portrait. */
    public void setLandscape(boolean landscape) {
        ((Activity) getContext()).setRequestedOrientation(landscape
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Takes the frame from the config and redraws the mask around it. */
    public void setMaskView() {
        frame.set(config.frameX, config.frameY, config.frameX + config.frameWidth,
                config.frameY + config.frameHeight);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!config.hiddenMask) {
            canvas.save();
            canvas.clipOutRect(frame);
            canvas.drawColor(MASK_COLOR);
            canvas.restore();
        }
    }
}
