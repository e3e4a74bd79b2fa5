/*
 * Bridges a JavaScript caller to the Tencent face-verification SDK. init parses the JSON arguments
 * into the SDK input bundle, then starts either standard or advanced SDK login depending on
 * "isAdvance". After a successful login the verification screen opens on the top activity, and its
 * result returns to the caller as JSON through the JsFunctionCallback. Every outcome is also
 * logged. Failures additionally send a "tcFaceCode" event. The fields advance and orderNo are
 * written by buildInputData and read later by the listeners, so a second init call replaces the
 * orderNo that any still-pending listener will report.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import androidx.collection.ArrayMap;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.server.aos.serverkey;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceVerifyHelper {

    /**
     * Created lazily by getInstance without locking, then reused for the life of the process.
     */
    public static FaceVerifyHelper instance;
    public Context context;
    /**
     * Zero, also the value when "isAdvance" is absent, selects initSdk. Any other value selects
     * initAdvSdk.
     */
    public int advance;
    /**
     * Order number from the most recent successfully parsed arguments. It is echoed in every
     * callback, log entry and event.
     */
    public String orderNo;

    public FaceVerifyHelper(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is used, converted to the application context; later calls
     * ignore their argument.
     */
    public static FaceVerifyHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FaceVerifyHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns a bundle carrying the SDK input under "inputData" plus "playVoice" set to true. If
     * the arguments are not valid JSON, the exception is swallowed and a null "inputData" is
     * stored, while advance and orderNo keep their previous values.
     */
    public final Bundle buildInputData(String arguments) {
        Bundle data = new Bundle();
        WbCloudFaceVerifySdk.InputData inputData = null;
        try {
            final JSONObject params = new JSONObject(arguments);
            // The app id and licence come from serverkey, not from the caller's JSON.
            final String appId = serverkey.getTencentFaceID();
            final String license = serverkey.getTencentLicense();
            // Missing string keys become empty strings through optString, except that faceId is
            // explicitly empty and version falls back to "1.0.0".
            final String faceId = params.optString("faceId", "");
            final String userId = params.optString("userId");
            advance =  params.optInt("isAdvance");
            orderNo = params.optString("orderNo");
            final String version = params.optString("version", "1.0.0");
            final String sign = params.optString("sign");
            final String nonce = params.optString("nonce");
            // The verification mode is always GRADE, whatever the arguments contain.
            inputData = new WbCloudFaceVerifySdk.InputData(
                    faceId,
                    orderNo,
                    appId,
                    version,
                    nonce,
                    userId,
                    sign,
                    FaceVerifyStatus.Mode.GRADE,
                    license);
            AppLogger.getInstance().info("tencentSDK " + "inputData: " + inputData.toString(), null);
        } catch (JSONException e) {
        }
        data.putSerializable("inputData", inputData);
        data.putBoolean("playVoice", true);
        return data;
    }

    public void init(String arguments, final JsFunctionCallback call) {

        // Without a context or arguments, the caller gets an immediate failure with code "-1" and
        // the orderNo left by an earlier call. If that orderNo is null, JSONObject.put drops the
        // key.
        if (context == null || arguments == null) {
            final JSONObject resultJson = new JSONObject();
            try {
                resultJson.put("isSuccess", false);
                resultJson.put("orderNo", orderNo);
                resultJson.put("code", "-1");
                resultJson.put("domain", "");
                call.callback(resultJson.toString());
            } catch (JSONException ignored) {
            }
            return;
        }

        // This must run before the branch below, because it is what sets advance for this call.
        final Bundle data = buildInputData(arguments);
        WbCloudFaceVerifyLoginListener loginListener = createLoginListener(call);
        Map<String, String> map = new ArrayMap<>();
        map.put("action", "tencentFaceScan.init");
        map.put("param", arguments);
        AppLogger.logEvent("native", "tcsdk", map.toString());
        if (advance == 0) {
            WbCloudFaceVerifySdk.getInstance().initSdk(AMapAppGlobal.getApplication(), data, loginListener);
        } else {
            WbCloudFaceVerifySdk.getInstance().initAdvSdk(AMapAppGlobal.getApplication(), data, loginListener);
        }
    }

    /**
     * The returned listener reads orderNo when it fires, not when it is created, so it reports
     * whatever the latest parse stored.
     */
    public final WbCloudFaceVerifyLoginListener createLoginListener(final JsFunctionCallback call) {

        return new WbCloudFaceVerifyLoginListener() {
            @Override
            public void onLoginFailed(WbFaceError error) {
                // The SDK is released before the caller is answered, so the caller can start a new
                // attempt from a released state.
                WbCloudFaceVerifySdk.getInstance().release();
                final JSONObject resultJson = new JSONObject();
                // These defaults apply when the SDK passes a null error: failure with code "-1"
                // and empty domain and reason.
                String code = "-1";
                String domain = "";
                String reason = "";
                if (error != null) {
                    code = error.getCode();
                    reason = error.getReason();
                    domain = error.getDomain();
                    AppLogger.getInstance().info("tencentSDK " + "onLoginFailed" + error.toString(), null);
                }
                try {
                    resultJson.put("isSuccess", false);
                    resultJson.put("orderNo", orderNo);
                    resultJson.put("code", code);
                    resultJson.put("domain", domain);
                } catch (JSONException ignored) {
                }
                // The callback JSON holds only isSuccess, orderNo, code and domain. The reason
                // text goes only to the log and to the "tcFaceCode" event.
                call.callback(resultJson.toString());

                Map<String, String> map = new ArrayMap<>();
                map.put("orderNo", orderNo);
                map.put("action", "tencentFaceScan.failure");
                map.put("code", code);
                map.put("domain", domain);
                map.put("message", reason);
                AppLogger.logEvent("native", "tcsdk", map.toString());

                final JSONObject jsonObject = new JSONObject();
                try {
                    // The event reuses orderNo as its "token".
                    jsonObject.put("token", orderNo);
                    jsonObject.put("code",  code);
                    jsonObject.put("msg",  reason);
                    JsEventSender.send("tcFaceCode", jsonObject);
                } catch (JSONException e) {

                }
            }

            @Override
            public void onLoginSuccess() {
                AppLogger.getInstance().info("tencentSDK " + "onLoginSuccess", null);
                // The verification UI opens on whichever activity AMapAppGlobal reports as top at
                // this moment.
                WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(AMapAppGlobal.getTopActivity(), new WbCloudFaceVerifyResultListener() {
                    @Override
                    public void onFinish(WbFaceVerifyResult wbFaceVerifyResult) {
                        final JSONObject resultJson = new JSONObject();
                        // Unlike the login-failure path, the default code here is "1". A null
                        // result, or a failed result without an error, is therefore reported as
                        // failure with code "1".
                        boolean result = false;
                        String code = "1";
                        String domain = "";
                        String reason = "";
                        try {
                            if(wbFaceVerifyResult == null) {
                                AppLogger.getInstance().info("tencentSDK " + "sdk返回结果为空！", null);
                            }else {
                                if (!wbFaceVerifyResult.isSuccess()) {
                                    WbFaceError error = wbFaceVerifyResult.getError();
                                    if (error != null) {
                                        code = error.getCode();
                                        reason = error.getReason();
                                        domain = error.getDomain();
                                        AppLogger.getInstance().info("tencentSDK " + "刷脸失败！" + error.toString(), null);

                                    } else {
                                        AppLogger.getInstance().info("tencentSDK " + "sdk返回error为空！", null);
                                    }
                                } else {
                                    AppLogger.getInstance().info("tencentSDK " + "刷脸成功!", null);
                                    result = true;
                                }
                            }
                            resultJson.put("isSuccess", result);
                            resultJson.put("orderNo", orderNo);
                            resultJson.put("code", code);
                            resultJson.put("domain", domain);
                            // The callback fires before release. If anything in this try block
                            // throws, the exception is swallowed and both steps can be skipped,
                            // but the logging and event below still run.
                            call.callback(resultJson.toString());
                            WbCloudFaceVerifySdk.getInstance().release();
                        } catch (Exception e) {
                        }
                        Map<String, String> map = new ArrayMap<>();
                        map.put("orderNo", orderNo);
                        // This action name is logged for every finish, successful or not. The code
                        // and domain fields tell the two apart.
                        map.put("action", "tencentFaceScan.success");
                        map.put("code", code);
                        map.put("domain", domain);
                        map.put("message", reason);
                        AppLogger.logEvent("native", "tcsdk", map.toString());
                        // The event is sent only for failures, carrying the same code and reason
                        // as the log entry.
                        if(!result) {
                            final JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("token", orderNo);
                                jsonObject.put("code",  code);
                                jsonObject.put("msg",  reason);
                                JsEventSender.send("tcFaceCode", jsonObject);
                            } catch (JSONException e) {

                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * Reads orderNo from the given helper, which must not be null.
     */
    public static String getOrderNo(FaceVerifyHelper instance){
        return instance.orderNo;
    }

}
