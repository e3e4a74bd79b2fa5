/*
 * Dispatches bridge requests by type: config fetch, rule log upload, log upload, risk upload and
 * heartbeat. Each upload posts through CroApi and passes the network reply to the listener through
 * respond, which wraps the status in a code/msg JSON. When CroApi.isSuccess rejects the reply, the
 * payload is also stored in UploadRetryCache and a report is filed. Config fetching hands off to
 * ConfigFetchCallback, which reaches this handler's update listener and respond through the static
 * accessors. Empty bodies and oversized logs return early without calling the listener.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.security.ccrc.service.IWuKongBridge;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WuKongBridgeHandler implements IWuKongBridge {

    /**
     * May be null; it is notified only after a config download succeeds, through
     * getUpdateListener.
     */
    public final UpdateListener updateListener;

    public interface UpdateListener {
        /**
         * 配置-更新结果
         */
        void onResult(boolean success);
    }

    public WuKongBridgeHandler(UpdateListener listener) {
        this.updateListener = listener;
    }

    // region IWuKongBridge

    @Override
    public void request(Type type, String body, final OnWuKongBridgeListener listener) {
        AppLogger.getInstance().info("CroWuKongBridge#type:" + type
                + ", currentThread:" + Thread.currentThread() + ", body:" + body, null);
        // Unknown types fall to default, and the listener is never called.
        switch (type) {
            case CONFIG:
                //获取配置
                handleConfig(body, listener);
                break;
            case RULE:
                //上传策略还原日志
                handleRule(body, listener);
                break;
            case RISK:
                //风险结果上传
                handleRisk(body, listener);
                break;
            case LOG:
                //工程日志上传
                handleLog(body, listener);
                break;
            case HEART:
                //日志心跳
                handleHeart(body, listener);
                break;
            default:
                break;
        }
    }

    // endregion

    // region 功能处理

    /**
     * 日志心跳
     */
    public final void handleHeart(String body, final OnWuKongBridgeListener listener) {
        // Answers at once without any network call, ignoring body: the listener gets (true,
        // {"code":200,"msg":"success"}).
        respond(200, "success", listener);
    }

    /**
     * 策略还原日志上传
     */
    public final void handleRule(String body, final OnWuKongBridgeListener listener) {
        if (TextUtils.isEmpty(body)) return;

        // The threshold is scaled by 1000 and compared to the body's char count. A threshold of 50
        // allows 50000 chars, so a 60000-char body is reported and dropped with no listener call.
        // A threshold of zero or below skips the check.
        final int ruleLimit = ConfigManager.getInstance().ruleThreshold * 1000;
        final int bodyLen = body.length();
        if (ConfigManager.getInstance().ruleThreshold > 0) {
            AppLogger.getInstance().debug("CroWuKongBridge#handleRule 策略还原日志大小:" + bodyLen + ", 云控阈值:" + ruleLimit);
            if (bodyLen > ruleLimit) {
                Map<String, String> params = new HashMap<>();
                params.put("action", "cro_service_logrep_res");
                params.put("msg", "uploadRuleConfigLog body too large");
                params.put("bodyLen", bodyLen + "");
                AppLogger.report("native", "cro_service", params);
                return;
            }
        }
        // Session id and timestamp are fixed before the call, so a failed upload is cached for
        // retry with the same values it was sent with.
        final String sessionId = SessionManager.getInstance().getSessionId();
        final long timestamp = System.currentTimeMillis();
        CroApi.uploadRuleLog(sessionId, body, timestamp, new NetClient.Callback() {
            @Override
            public void onResponse(int httpStatusCode, int id, final String responseText,
                                   final String contentType) {

                AppLogger.getInstance().info("CroWuKongBridge#handleRule httpStatusCode:" + httpStatusCode
                        + ", responseText:" + responseText, null);
                // The listener hears the result before any retry caching or reporting happens,
                // whatever the outcome.
                sendResponse(WuKongBridgeHandler.this, httpStatusCode, responseText, listener);
                // Retry caching and reporting run only when CroApi.isSuccess rejects this status
                // and body.
                if (!CroApi.isSuccess(httpStatusCode, responseText)) {
                    UploadRetryCache.getInstance().saveRuleLog(sessionId, body, timestamp);
                    Map<String, String> params = new HashMap<>();
                    params.put("action", "cro_service_logrep_res");
                    params.put("httpStatusCode", httpStatusCode + "");
                    params.put("responseText", responseText);
                    AppLogger.report("native", "cro_service", params);
                }
            }
        });
    }

    /**
     * 日志信息上传
     */
    public final void handleLog(String body, final OnWuKongBridgeListener listener) {
        if (TextUtils.isEmpty(body)) return;

        // Here the scaled limit itself must be positive. A logThreshold of 2 gives 2000, so a
        // 2500-char body is reported and dropped without a listener call.
        final int logLimit = ConfigManager.getInstance().logThreshold * 1000;
        final int bodyLen = body.length();
        if (logLimit > 0) {
            AppLogger.getInstance().debug("CroWuKongBridge#handleLog 工程日志大小:" + bodyLen + ", 云控阈值:" + logLimit);
            if (bodyLen > logLimit) {
                Map<String, String> params = new HashMap<>();
                params.put("action", "cro_service_logrep_res");
                params.put("msg", "uploadSdkLog body too large");
                params.put("bodyLen", bodyLen + "");
                AppLogger.report("native", "cro_service", params);
                return;
            }
        }
        final String sessionId = SessionManager.getInstance().getSessionId();
        final long timestamp = System.currentTimeMillis();
        CroApi.uploadLog(sessionId, body, timestamp,
                new NetClient.Callback() {
                    @Override
                    public void onResponse(int httpStatusCode, int id, final String responseText,
                                           final String contentType) {
                        AppLogger.getInstance().info("CroWuKongBridge#handleLog httpStatusCode:"
                                + httpStatusCode + ", responseText:" + responseText, null);
                        sendResponse(WuKongBridgeHandler.this, httpStatusCode, responseText,
                                listener);
                        if (!CroApi.isSuccess(httpStatusCode, responseText)) {
                            // The failed log is cached with its original session id, body and
                            // timestamp for a later retry.
                            UploadRetryCache.getInstance().saveLog(sessionId, body, timestamp);
                            Map<String, String> params = new HashMap<>();
                            params.put("action", "cro_service_logrep_res");
                            params.put("httpStatusCode", httpStatusCode + "");
                            params.put("responseText", responseText);
                            AppLogger.report("native", "cro_service", params);
                        }
                    }
                });
    }

    /**
     * 风险结果上传
     */
    public final void handleRisk(String body, final OnWuKongBridgeListener listener) {
        // Defaults used when CroManager has no result: env 0, mode 1, and a null source and
        // service type.
        int env = 0;
        int mode = 1;
        String service_id = null;
        String service_type = null;

        // The result is read on every risk upload, so the values reflect whatever CroManager holds
        // at call time.
        SegmentInfo sequenceInfo = CroManager.getInstance().getResult();
        AppLogger.getInstance().info("CroWuKongBridge#sequenceInfo: " + sequenceInfo + ", currThread: " + Thread.currentThread(), null);
        if (sequenceInfo != null) {
            service_id = sequenceInfo.source;
            service_type = "" + sequenceInfo.serviceType;
            env = sequenceInfo.env;
            mode = sequenceInfo.mode;
            AppLogger.getInstance().info("CroWuKongBridge#source: " + service_id + ", serviceType: " + service_type, null);
        }
        // Final copies let the callback pass the same values to saveRisk if the upload fails.
        final String source = service_id;
        final String serviceType = service_type;
        final int environment = env;
        final int sequenceMode = mode;
        // The same true flag is passed to both uploadRisk and saveRisk, which keeps a retried
        // upload identical to the first.
        CroApi.uploadRisk(body, source, serviceType, environment, sequenceMode, true,
                new NetClient.Callback() {
                    @Override
                    public void onResponse(int httpStatusCode, int id, final String responseText,
                                           final String contentType) {
                        AppLogger.getInstance().info("CroWuKongBridge#sendAsrResult httpStatusCode:"
                                + httpStatusCode + ", responseText:" + responseText, null);
                        sendResponse(WuKongBridgeHandler.this, httpStatusCode, responseText,
                                listener);
                        if (!CroApi.isSuccess(httpStatusCode, responseText)) {
                            UploadRetryCache.getInstance().saveRisk(body, source, serviceType, environment, sequenceMode, true);
                            Map<String, String> params = new HashMap<>();
                            params.put("action", "cro_service_riskrep_res");
                            params.put("httpStatusCode", httpStatusCode + "");
                            params.put("responseText", responseText);
                            AppLogger.report("native", "cro_service", params);
                        }
                    }
                });
    }

    /**
     * 获取配置
     */
    public final void handleConfig(String body, final OnWuKongBridgeListener listener) {
        AppLogger.getInstance().debug("CroWuKongBridge#handleConfig currentThread:" + Thread.currentThread().getName());
        // An empty body is only reported; the listener is never answered.
        if (TextUtils.isEmpty(body)) {
            // 参数为空
            Map<String, String> params = new HashMap<>();
            params.put("action", "cro_service_paramsJson_error");
            AppLogger.report("native", "cro_service", params);
            return;
        }
        // The config key comes from ConfigLoader, and the reply continues in ConfigFetchCallback,
        // which may start a second request for the config file.
        CroApi.fetchConfig(ConfigLoader.getInstance().getConfigKey(), body, new ConfigFetchCallback(this, listener));
    }

    // endregion

    // region 工具方法

    public static UpdateListener getUpdateListener(WuKongBridgeHandler handler) {
        return handler.updateListener;
    }

    public static void sendResponse(WuKongBridgeHandler handler, int httpStatusCode, String responseText, OnWuKongBridgeListener listener) {
        // Static route to respond that ConfigFetchCallback and the upload callbacks use to answer
        // the listener through this handler.
        handler.respond(httpStatusCode, responseText, listener);
    }

    public final void respond(int code, String responseText, OnWuKongBridgeListener listener) {
        // Only 200 counts as success, and then msg is fixed to "success"; any other code keeps the
        // raw responseText. For example, 404 yields (false, {"code":404,"msg":responseText}).
        JSONObject data = new JSONObject();
        try {
            data.put("code", code);
            data.put("msg", code == 200 ? "success" : responseText);
        } catch (JSONException e) {
        }
        // A JSONException is swallowed, so the listener still gets whatever fields were set; with
        // a null listener no one is told.
        if (listener != null) {
            listener.onResponse(code == 200, data.toString());
        }
    }

    // endregion
}
