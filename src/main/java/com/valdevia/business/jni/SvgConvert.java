/*
 * Turns SVG bytes into a Bitmap: convertSvg passes its arguments unchanged to a private native
 * method.
 */
package com.valdevia.business.jni;

import android.graphics.Bitmap;

public class SvgConvert {

    public static Bitmap convertSvg(byte[] buffer, int bufferSize, int oneColor) {
       return nativeConvertSvgToBitmap(buffer, bufferSize, oneColor);
    }

    private static native Bitmap nativeConvertSvgToBitmap(byte[] buffer, int bufferSize, int oneColor);
}
