package com.alibaba.security.realidentity;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the real-identity verification SDK. It verifies no one: every start answers
 * "not verified" unless a test has set the next one with {@link #answer}.
 */
public class RPVerify {
    private static RPResult result = RPResult.AUDIT_NOT;
    private static String code = "-1";
    private static String message = "not verified";

    /** Sets the outcome of the next start only; called by tests only. */
    public static void answer(RPResult result, String code, String message) {
        RPVerify.result = result;
        RPVerify.code = code;
        RPVerify.message = message;
    }

    public static void init(Context context) {
        Log.i("RPVerify", "init");
    }

    public static void start(Context context, String token, RPEventListener listener) {
        RPResult result = RPVerify.result;
        String code = RPVerify.code;
        String message = RPVerify.message;
        answer(RPResult.AUDIT_NOT, "-1", "not verified");
        listener.onFinish(result, code, message);
    }
}
