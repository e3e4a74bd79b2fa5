package unnamed;

import android.content.Context;

/**
 * Keeps the last normal hot-update config and its unfinished groups in the SharedPreferences
 * "ajx_normal_update", so an interrupted run can be resumed.
 */
public class NormalUpdateStore {
    public static final String PREFS = "ajx_normal_update";

    public static void saveConfig(Context context, String config) {
        put(context, PREFS, "config", config);
    }

    public static String getConfig(Context context) {
        return get(context, PREFS, "config");
    }

    public static void saveGroups(Context context, String groups) {
        put(context, PREFS, "groups", groups);
    }

    public static String getGroups(Context context) {
        return get(context, PREFS, "groups");
    }

    static void put(Context context, String prefs, String key, String value) {
        context.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    static String get(Context context, String prefs, String key) {
        return context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getString(key, "");
    }
}
