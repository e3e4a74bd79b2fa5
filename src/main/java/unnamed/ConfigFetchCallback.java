/*
 * Handles the reply to the config request. A non-200 status, a body code other than 1 or 5902, or
 * a missing data, model or url all go to handleFailure. A usable url instead starts a file
 * download through ConfigLoader, whose result returns through ConfigDownloadCallback into
 * handleSuccess or handleFailure. Failures answer the listener through the handler's respond and
 * are also reported. Only a success reaches the handler's update listener.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.security.ccrc.service.IWuKongBridge;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConfigFetchCallback implements NetClient.Callback {
    public final WuKongBridgeHandler handler;
    public final IWuKongBridge.OnWuKongBridgeListener listener;

    public ConfigFetchCallback(WuKongBridgeHandler handler, IWuKongBridge.OnWuKongBridgeListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void onResponse(int httpStatusCode, int id, final String responseText,
                           final String contentType) {
        AppLogger.getInstance().info("CroWuKongBridge#handleConfig httpStatusCode:"
                + httpStatusCode + ", responseText:" + responseText, null);
        if (httpStatusCode != 200) {
            // 接口请求失败
            handleFailure(httpStatusCode, responseText);
        } else {
            // The listener hears the descriptor's own code; -1 when the body is not JSON.
            int code = -1;
            try {
                JSONObject jsonObject = new JSONObject(responseText);
                // optInt yields 0 when the key is absent, so a body with no code falls into the
                // failure branch and carries code 0.
                code = jsonObject.optInt("code");
                if (code == 1 || code == 5902) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data == null) {
                        handleFailure(code, responseText);
                        return;
                    }
                    JSONObject model = data.optJSONObject("model");
                    if (model == null) {
                        handleFailure(code, responseText);
                        return;
                    }
                    String configUrl = model.optString("url");
                    // An absent md5 becomes an empty string through optString, and the download
                    // still starts; only the url is required.
                    String configMd5 = model.optString("md5");
                    if (TextUtils.isEmpty(configUrl)) {
                        handleFailure(code, responseText);
                        return;
                    }
                    // 下载配置文件
                    downloadConfig(configUrl, configMd5);
                } else { // 获取配置接口返回失败
                    handleFailure(code, responseText);
                }
            } catch (Exception e) {
                AppLogger.getInstance().info("CroWuKongBridge#handleConfig response parse failed:" + e, null);
                // If the exception comes after parsing, code holds the parsed value rather than
                // -1.
                handleFailure(code, responseText);
            }
        }
    }

    // region 工具方法

    public final void downloadConfig(String url, String md5) {
        AppLogger.getInstance().info("CroWuKongBridge#getConfig url:" + url + ", md5:" + md5, null);
        ConfigLoader.getInstance().download(url, md5, new ConfigDownloadCallback(this));
    }

    public final void handleFailure(int statusCode, String responseText) {
        // The answer goes through the handler's respond, so a status of 500 reaches the listener
        // as (false, {"code":500,"msg":responseText}); the update listener is not told of
        // failures.
        WuKongBridgeHandler.sendResponse(handler, statusCode, responseText, listener);
        Map<String, String> params = new HashMap<>();
        params.put("action", "cro_service_fetch_config");
        params.put("httpStatusCode", statusCode + "");
        params.put("responseText", responseText);
        AppLogger.report("native", "cro_service", params);
    }

    /**
     * The downloaded message goes to the listener as it is, not wrapped in the code/msg JSON that
     * respond builds, and the update listener hears true when one is set.
     */
    public final void handleSuccess(String message) {
        if (listener != null) {
            listener.onResponse(true, message);
        }
        if (WuKongBridgeHandler.getUpdateListener(handler) != null) {
            WuKongBridgeHandler.getUpdateListener(handler).onResult(true);
        }
    }

    // endregion

    // region Methods

    public static void deliverConfig(ConfigFetchCallback target, String message) {
        // Static entry points that ConfigDownloadCallback uses to reach the instance methods.
        target.handleSuccess(message);
    }

    public static void deliverFailure(ConfigFetchCallback target, int statusCode, String responseText) {
        target.handleFailure(statusCode, responseText);
    }

    // endregion
}
