/*
 * Starts a real-person identity check through the RPVerify SDK and returns its outcome to a
 * JavaScript callback. verifyWithPermission checks the camera permission first. If the permission
 * is missing, it opens a permission activity and waits on a ResultReceiver, which calls
 * startVerify only when resultCode is 1 and otherwise answers 2. startVerify reports both the
 * start and the finish to AppLogger, and for any SDK code other than "1" it also sends an
 * "rpFaceCode" event. init runs the SDK setup behind a static flag shared by all instances.
 */
package com.valdevia.account.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.collection.ArrayMap;

import com.alibaba.security.realidentity.RPEventListener;
import com.alibaba.security.realidentity.RPResult;
import com.alibaba.security.realidentity.RPVerify;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.valdevia.utils.PermissionUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.JsEventSender;

public class RPSDKManager {
    public Context  context;

    public RPSDKManager(Context context) {
        // Keeps the application context, so the manager never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public void verify(String token, JsFunctionCallback callback) {
        // A null context or token answers 0 at once and never starts the SDK.
        if (context == null || token == null) {
            callback.callback(0);
            return;
        }
        RPVerify.start(context, token, new RPEventListener() {
            @Override
            public void onFinish(RPResult auditResult, String code, String message) {
                // Only the numeric result code reaches the callback here; the code and message
                // strings are dropped.
                callback.callback(auditResult.code);
            }
        });
    }


    /**
     * Static, so once any instance's init sets it, later init calls on every instance skip
     * RPVerify.init.
     */
    public static boolean sdkInitialized = false;

    /**
     * 初始化sdk
     */
    public void init(Context context) {
        if (!sdkInitialized) {
            RPVerify.init(context);
            sdkInitialized = true;
        }
    }

    public void verifyWithPermission(String token, JsFunctionCallback callback) {
        if (!PermissionUtil.hasPermission(AMapAppGlobal.getApplication(),
                Manifest.permission.CAMERA)) {
            // The handler is bound to the top activity's main looper, so onReceiveResult runs on
            // the main thread.
            ResultReceiver resultReceiver = new ResultReceiver(
                    new Handler(AMapAppGlobal.getTopActivity().getMainLooper())) {
                @Override
                public void onReceiveResult(int resultCode, Bundle resultData) {
                    // A reply of 1 from the permission activity means the permission was granted;
                    // any other code answers the callback with 2 and no verification starts.
                    if (resultCode == 1) {
                        startVerify(token, callback);
                    } else {
                        callback.callback(2);
                    }
                }
            };
            Intent permissionIntent = new Intent(AMapAppGlobal.getTopActivity(), RpsdkPermissionActivity.class);
            permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The receiver travels in the intent under "result_receiver", which is the key the
            // permission activity reads in order to reply.
            permissionIntent.putExtra("result_receiver", resultReceiver);
            AMapAppGlobal.getTopActivity().startActivity(permissionIntent);

        } else {
            startVerify(token, callback);
        }
    }

    public final void startVerify(final String token, final JsFunctionCallback callback) {
        Map<String, String> valueMap = new ArrayMap<>();
        valueMap.put("verifyToken", token);
        valueMap.put("action", "RPSDK.start");
        // Logs the start with the token before the SDK runs, so it pairs with the "RPSDK.callback"
        // entry logged on finish.
        AppLogger.report("native", "rpsdk", valueMap);
        // Unlike verify, this path starts from the top activity rather than the application
        // context.
        RPVerify.start(AMapAppGlobal.getTopActivity(), token, new RPEventListener() {
            @Override
            public void onFinish(RPResult auditResult, String code, String message) {
                // The callback gets two values here, the result code and the SDK code string,
                // while verify passes only the first.
                callback.callback(auditResult.code, code);

                Map<String, String> detailMap = new ArrayMap<>();
                detailMap.put("verifyToken", token);
                detailMap.put("action", "RPSDK.callback");
                detailMap.put("result", auditResult.code + " " + auditResult.message);
                detailMap.put("code", code);
                detailMap.put("message", message);
                AppLogger.report("native", "rpsdk", detailMap);

                // The comparison is on strings, so any code other than "1", including null, sends
                // the event.
                if (!"1".equals(code)) {
                    JSONObject paramJson = new JSONObject();
                    try {
                        paramJson.put("token", token);
                        paramJson.put("code", code);
                        paramJson.put("msg", message);
                        JsEventSender.send("rpFaceCode", paramJson);
                    } catch (JSONException e) {

                    }
                }
            }
        });
    }
}
