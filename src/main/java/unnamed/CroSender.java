package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the app's ASR result of a segment to the backend (POST /cro/asr, a JSON body).
 */
public class CroSender {

    public static void sendAsrResult(String result, String source, String serviceType, int itinerarySign,
                                     int domain, boolean croEnabled, final CroCallbacks.ResultListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("result", result).put("source", source).put("serviceType", serviceType)
                    .put("itinerarySign", itinerarySign).put("domain", domain).put("croEnabled", croEnabled);
        } catch (JSONException e) {
            // Only non-finite numbers throw; there are none.
        }
        NetClient.post("/cro/asr", body.toString(), new NetClient.Callback() {
            @Override
            public void onResponse(int httpStatusCode, int id, String responseText, String contentType) {
                int code = 0;
                String msg = null;
                try {
                    JSONObject reply = new JSONObject(responseText);
                    code = reply.optInt("code");
                    msg = reply.optString("msg", null);
                } catch (JSONException e) {
                    // Not JSON: only the status and the raw text are passed on.
                }
                listener.onResult(httpStatusCode, code, responseText, msg);
            }
        });
    }
}
