package com.alipay.face.api;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the face verification SDK. It verifies no one: every verify answers "not verified"
 * unless a test has set the next one with {@link #answer}.
 */
public class ZIMFacade {
    private static int code = -1;
    private static String reason = "not verified";

    /** Sets the outcome of the next verification only; called by tests only. */
    public static void answer(int code, String reason) {
        ZIMFacade.code = code;
        ZIMFacade.reason = reason;
    }

    /** The device's meta info as JSON; empty without a context. */
    public static String getMetaInfos(Context context) {
        if (context == null) {
            return "";
        }
        try {
            return new JSONObject().put("model", Build.MODEL).put("brand", Build.BRAND)
                    .put("osVersion", Build.VERSION.RELEASE).put("packageName", context.getPackageName())
                    .toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public static void install(Context context) {
        Log.i("ZIMFacade", "install");
    }

    public void verify(String certifyId, boolean keepAlive, ZIMCallback callback) {
        ZIMResponse response = new ZIMResponse();
        response.code = code;
        response.reason = reason;
        answer(-1, "not verified");
        callback.response(response);
    }
}
