package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's cloud-controlled settings, kept in the "app_config" preferences. Every load tells each
 * listener that the config is ready.
 */
public class ConfigManager {
    public static final ConfigManager INSTANCE = new ConfigManager();
    public static final String PREFS = "app_config";

    public interface ConfigListener {
        void onConfigReady();
    }

    /** Upload limits for rule and log bodies, in thousands of characters; 0 or less is no limit. */
    public volatile int ruleThreshold = 5;
    public volatile int logThreshold = 5;
    public volatile boolean croEnabled = true;
    private final List<ConfigListener> listeners = new CopyOnWriteArrayList<>();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void addListener(ConfigListener listener) {
        listeners.add(listener);
    }

    public void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        ruleThreshold = prefs.getInt("ruleThreshold", 5);
        logThreshold = prefs.getInt("logThreshold", 5);
        croEnabled = prefs.getBoolean("croEnabled", true);
        for (ConfigListener listener : listeners) {
            listener.onConfigReady();
        }
    }
}
