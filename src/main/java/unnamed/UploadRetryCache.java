package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Failed uploads kept for a retry in the "cro_upload_retry" preferences: per store (rule logs, logs,
 * risk results) a JSON array of entries, each with the values it was sent with.
 */
public class UploadRetryCache {
    public static final String PREFS = "cro_upload_retry";
    public static final String RULE = "rule";
    public static final String LOG = "log";
    public static final String RISK = "risk";
    private static final UploadRetryCache INSTANCE = new UploadRetryCache();

    public static UploadRetryCache getInstance() {
        return INSTANCE;
    }

    public void saveRuleLog(String sessionId, String body, long timestamp) {
        save(RULE, "sessionId", sessionId, "body", body, "timestamp", timestamp);
    }

    public void saveLog(String sessionId, String body, long timestamp) {
        save(LOG, "sessionId", sessionId, "body", body, "timestamp", timestamp);
    }

    public void saveRisk(String body, String source, String serviceType, int env, int mode, boolean croEnabled) {
        save(RISK, "body", body, "source", source, "serviceType", serviceType, "env", env, "mode", mode,
                "croEnabled", croEnabled);
    }

    /**
     * The entries of store waiting for a retry, oldest first.
     */
    public synchronized JSONArray getPending(String store) {
        try {
            return new JSONArray(prefs().getString(store, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private synchronized void save(String store, Object... pairs) {
        JSONObject entry = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                entry.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            // Only non-finite numbers throw; there are none.
        }
        prefs().edit().putString(store, getPending(store).put(entry).toString()).apply();
    }

    private static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
