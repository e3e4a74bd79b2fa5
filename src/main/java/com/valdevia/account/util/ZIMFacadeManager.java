/*
 * Runs face verification through the ZIMFacade SDK for a certify id and returns the result to a
 * JavaScript callback as a JSON string. verify first checks the camera permission. When it is
 * missing, verify launches the permission activity with a ResultReceiver; the receiver logs the
 * reply, goes on to startVerify only on code 1, and otherwise answers 2. startVerify builds a
 * facade and starts verification. Its response handler treats code 1000 as success, reports the
 * result, and hands back isSuccess, certifyId, code and message. getInstance keeps one lazily
 * created shared instance.
 */
package com.valdevia.account.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.alipay.face.api.ZIMCallback;
import com.alipay.face.api.ZIMFacade;
import com.alipay.face.api.ZIMFacadeBuilder;
import com.alipay.face.api.ZIMResponse;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.valdevia.utils.PermissionUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLogger;

public class ZIMFacadeManager {

    /**
     * Static, so after the first install call from any instance, later calls skip
     * ZIMFacade.install.
     */
    public static boolean sdkInstalled = false;
    public Context context;

    public static ZIMFacadeManager instance;

    public ZIMFacadeManager(Context context) {
        this.context = context;
    }

    public static ZIMFacadeManager getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used, and it is stored as the application
            // context.
            instance = new ZIMFacadeManager(context.getApplicationContext());
        }
        return instance;
    }

    public String getMetaInfo(Context context) {
        String metaInfo = ZIMFacade.getMetaInfos(context);
        // Only an empty or null meta info is logged; the value is returned either way.
        if (TextUtils.isEmpty(metaInfo)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("action", "JRMetaInfo");
                jsonObject.put("context", context);
                jsonObject.put("metaInfo", metaInfo);
                AppLogger.logEvent("native", "jrFaceCode", jsonObject.toString());
            } catch (JSONException e) {
            }
        }
        return metaInfo;
    }

    public void install(Context context) {
        if (!sdkInstalled) {
            ZIMFacade.install(context);
            sdkInstalled = true;
        }
    }

    public void verify(final String certifyId, final JsFunctionCallback callback) {
        if (!PermissionUtil.hasPermission(AMapAppGlobal.getApplication(),
                Manifest.permission.CAMERA)) {
            // Records the missing permission before the user is asked for it.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("action", "verify");
                jsonObject.put("certifyId", certifyId);
                jsonObject.put("msg", "no CAMERA Permission");
                AppLogger.logEvent("native", "jrFaceCode", jsonObject.toString());
            } catch (JSONException e) {
            }
            ResultReceiver resultReceiver = new ResultReceiver(
                    new Handler(AMapAppGlobal.getTopActivity().getMainLooper())) {
                @Override
                public void onReceiveResult(int resultCode, Bundle resultData) {
                    // Logs every reply code with the certify id before branching on it.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("token", certifyId);
                        jsonObject.put("resultCode", resultCode);
                        AppLogger.logEvent("native", "jrFaceCode", jsonObject.toString());
                    } catch (JSONException e) {
                    }

                    if (resultCode == 1) {
                        // Uses the instance's context field, because verify itself takes no
                        // context.
                        startVerify(context, certifyId, callback);
                    } else {
                        callback.callback(2);
                    }
                }
            };
            Intent permissionIntent = new Intent(AMapAppGlobal.getTopActivity(), RpsdkPermissionActivity.class);
            permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            permissionIntent.putExtra("result_receiver", resultReceiver);
            AMapAppGlobal.getTopActivity().startActivity(permissionIntent);
        } else {
            startVerify(context, certifyId, callback);
        }
    }

    public final void startVerify(final Context context, final String certifyId, final JsFunctionCallback callback) {
        // Builds a new facade for every verification.
        final ZIMFacade zimFacade = ZIMFacadeBuilder.create(context);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", certifyId);
            jsonObject.put("context", context);
            jsonObject.put("zimFacade", zimFacade);
            AppLogger.logEvent("native", "jrFaceCode", jsonObject.toString());
        } catch (JSONException e) {
        }
        zimFacade.verify(certifyId, true, new ZIMCallback() {
            @Override
            public boolean response(ZIMResponse response) {
                // Success needs both a non-null response and code 1000.
                boolean success = response != null && 1000 == response.code;

                Map<String, String> valueMap = new ArrayMap<>();
                valueMap.put("token", certifyId);
                // Without a reason, or on success, the code is sent alone. For example, code 1000
                // gives "1000" even when a reason is set, while code 1001 with reason "timeout"
                // gives "1001_timeout".
                valueMap.put("code", TextUtils.isEmpty(response.reason) || success ?
                        response.code + "" :
                        (response.code + "_" + response.reason));
                valueMap.put("msg", response.reason);
                AppLogger.report("native", "jrFaceCode", valueMap);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("isSuccess", success);
                    jsonObject.put("certifyId", certifyId);
                    jsonObject.put("code", TextUtils.isEmpty(response.reason) || success ?
                            response.code + "" :
                            (response.code + "_" + response.reason));
                    jsonObject.put("message", response.reason);
                    // The callback gets one JSON string; if building the JSON throws, the callback
                    // is not called at all.
                    callback.callback(jsonObject.toString());
                } catch (JSONException e) {
                }
                // Returns true to the SDK on every response.
                return true;
            }
        });
    }
}
