/*
 * Turns package records into one JSON array and posts it through NetClient. It then blocks the
 * calling thread until the callback answers on the executor or ten seconds pass, using a latch and
 * an atomic flag to carry the answer back.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Posts package records to the backend as a JSON array.
 */
public class PackageUploader {
    public static final String PATH = "/package/upload";
    private static final long TIMEOUT_SECONDS = 10;

    /**
     * Waits for the backend's answer (at most TIMEOUT_SECONDS) and returns whether it took the
     * records (code 1).
     */
    public static boolean upload(Context context, List<PackageRecord> records) {
        // Starts false, so a timeout, an interrupt or an unparseable reply all return false.
        final AtomicBoolean taken = new AtomicBoolean();
        final CountDownLatch answered = new CountDownLatch(1);
        JSONArray body = new JSONArray();
        try {
            for (PackageRecord record : records) {
                body.put(record.toJson());
            }
        } catch (JSONException e) {
            // One record that cannot be serialized stops the whole upload before any request is
            // sent.
            return false;
        }
        NetClient.post(PATH, body.toString(), new NetClient.Callback() {
            @Override
            public void onResponse(int httpStatusCode, int id, String responseText, String contentType) {
                try {
                    taken.set(httpStatusCode == 200 && new JSONObject(responseText).optInt("code") == 1);
                } catch (JSONException e) {
                    AppLogger.getInstance().log("package upload answer", responseText);
                }
                // Counted down on every path, including a non-JSON reply or status -1, so the
                // caller is released at once rather than waiting out the timeout.
                answered.countDown();
            }
        });
        try {
            answered.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller, then falls through to return whatever
            // the flag holds.
            Thread.currentThread().interrupt();
        }
        return taken.get();
    }
}
