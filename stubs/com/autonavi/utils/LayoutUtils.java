package com.autonavi.utils;

/**
 * Stand-in for the JS runtime's layout helpers: JS colors come in CSS order.
 */
public class LayoutUtils {
    /** Turns CSS "#RRGGBBAA" into Android's "#AARRGGBB"; other forms are returned unchanged. */
    public static String ajxColorAdapter(String color) {
        if (color != null && color.length() == 9 && color.startsWith("#")) {
            return "#" + color.substring(7) + color.substring(1, 7);
        }
        return color;
    }
}
