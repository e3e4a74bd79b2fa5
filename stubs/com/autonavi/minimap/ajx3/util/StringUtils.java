package com.autonavi.minimap.ajx3.util;

/**
 * Stand-in for the JS runtime's string helpers: attribute values arrive as strings.
 */
public class StringUtils {
    public static boolean parseBoolean(String value) {
        return Boolean.parseBoolean(value);
    }
}
