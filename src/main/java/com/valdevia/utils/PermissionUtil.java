package com.valdevia.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import unnamed.AppContextHolder;

/**
 * Runtime permission checks.
 */
public class PermissionUtil {
    public static boolean hasPermission(Context context, String permission) {
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether the app may follow the user's position on the map: the location permission.
     */
    public static boolean isGranted() {
        return hasPermission(AppContextHolder.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
