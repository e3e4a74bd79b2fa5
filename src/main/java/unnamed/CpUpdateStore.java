package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The cp queue's store, SharedPreferences "ajx_cp_update": its config and unfinished groups, the
 * file states, the names of every cp file seen ("files") and the run states ("state_N").
 */
public class CpUpdateStore {
    public static final String PREFS = "ajx_cp_update";

    public static void saveConfig(Context context, String config) {
        putString(context, "config", config);
    }

    public static String getConfig(Context context) {
        return getString(context, "config");
    }

    public static void saveGroups(Context context, String groups) {
        putString(context, "groups", groups);
    }

    public static String getGroups(Context context) {
        return getString(context, "groups");
    }

    public static void putString(Context context, String key, String value) {
        NormalUpdateStore.put(context, PREFS, key, value);
    }

    public static String getString(Context context, String key) {
        return NormalUpdateStore.get(context, PREFS, key);
    }

    /** Slot 1 is set to 1 when a cp run finishes, slot 2 to -1 when a cp download fails. */
    public static void setState(int slot, Context context, int state) {
        prefs(context).edit().putInt("state_" + slot, state).apply();
    }

    public static void registerFile(Context context, String fileName) {
        Set<String> files = new HashSet<>(prefs(context).getStringSet("files", new HashSet<String>()));
        if (files.add(fileName)) {
            prefs(context).edit().putStringSet("files", files).apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
