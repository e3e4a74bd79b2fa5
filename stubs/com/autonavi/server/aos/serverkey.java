package com.autonavi.server.aos;

import android.util.Log;

/**
 * Stand-in for the host's native key holder. It has no keys to give and makes none; the order
 * check only leaves a log line under "serverkey".
 */
public class serverkey {
    public static void orderCheckV1() {
        Log.i("serverkey", "orderCheckV1");
    }

    public static String getTencentFaceID() {
        return "";
    }

    public static String getTencentLicense() {
        return "";
    }
}
