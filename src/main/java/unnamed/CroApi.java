package unnamed;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The risk SDK's backend calls: each posts the SDK's body as it is, with the other values as query
 * parameters.
 */
public class CroApi {

    /**
     * Asks for the descriptor of the config file named key.
     */
    public static void fetchConfig(String key, String body, NetClient.Callback callback) {
        NetClient.post("/config" + query("key", key), body, callback);
    }

    public static void uploadRuleLog(String sessionId, String body, long timestamp, NetClient.Callback callback) {
        NetClient.post("/cro/rule" + query("sessionId", sessionId, "timestamp", timestamp), body, callback);
    }

    public static void uploadLog(String sessionId, String body, long timestamp, NetClient.Callback callback) {
        NetClient.post("/cro/log" + query("sessionId", sessionId, "timestamp", timestamp), body, callback);
    }

    public static void uploadRisk(String body, String source, String serviceType, int env, int mode,
                                  boolean croEnabled, NetClient.Callback callback) {
        NetClient.post("/cro/risk" + query("source", source, "serviceType", serviceType, "env", env,
                "mode", mode, "croEnabled", croEnabled), body, callback);
    }

    /**
     * The backend took an upload when it answers 200 with JSON code 1.
     */
    public static boolean isSuccess(int httpStatusCode, String responseText) {
        try {
            return httpStatusCode == 200 && new JSONObject(responseText).optInt("code") == 1;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * "?name=value&..." of the pairs, URL-encoded; null values are left out.
     */
    private static String query(Object... pairs) {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                query.append(query.length() == 0 ? '?' : '&').append(pairs[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(pairs[i + 1]), StandardCharsets.UTF_8));
            }
        }
        return query.toString();
    }
}
