package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File helpers of the hot update.
 */
public class AjxFileUtil {
    /** The hot update's own files (diff_version.json, bundle_info.json) are written unless off. */
    public static volatile boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    /** True when the directory is missing or holds nothing. */
    public static boolean isEmpty(String dir) {
        String[] names = TextUtils.isEmpty(dir) ? null : new File(dir).list();
        return names == null || names.length == 0;
    }

    public static List<String> listFileNames(String dir) {
        String[] names = new File(dir).list();
        return names == null ? new ArrayList<String>() : Arrays.asList(names);
    }

    public static boolean writeFile(String content, String path) {
        return writeBytes(content.getBytes(StandardCharsets.UTF_8), new File(path));
    }

    /** Writes data to file, making its directory; false on failure. */
    public static boolean writeBytes(byte[] data, File file) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            AppLogger.getInstance().log("AjxFileUtil write failed: " + file, e);
            return false;
        }
    }
}
