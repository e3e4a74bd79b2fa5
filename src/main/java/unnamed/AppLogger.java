/*
 * A thin layer over android.util.Log. log hands off to info, both at info level, and debug writes
 * at debug level. The three static event methods differ only in the word (track, report or log)
 * that starts their page/event line.
 */
package unnamed;

import android.util.Log;

import java.util.Map;

/**
 * The app's log and its event tracking, both written to android.util.Log: log lines under
 * "AppLogger", events under "AppEvent".
 */
public class AppLogger {
    public static final String TAG = "AppLogger";
    public static final String EVENT_TAG = "AppEvent";
    private static final AppLogger INSTANCE = new AppLogger();

    public static AppLogger getInstance() {
        return INSTANCE;
    }

    public void log(String message, Object extra) {
        info(message, extra);
    }

    public void info(String message, Object extra) {
        // With a null extra only the message is written; otherwise the extra's string form follows
        // a space, so ("x", 3) gives "x 3".
        Log.i(TAG, extra == null ? message : message + " " + extra);
    }

    public void debug(String message) {
        Log.d(TAG, message);
    }

    public static void trackEvent(String page, String event, Map<String, String> params) {
        Log.i(EVENT_TAG, "track " + page + "/" + event + " " + params);
    }

    public static void report(String page, String event, Map<String, String> params) {
        Log.i(EVENT_TAG, "report " + page + "/" + event + " " + params);
    }

    public static void logEvent(String page, String event, String params) {
        Log.i(EVENT_TAG, "log " + page + "/" + event + " " + params);
    }
}
