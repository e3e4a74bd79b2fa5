package unnamed;

import android.text.TextUtils;

import com.valdevia.app.MapApplication;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Loads the risk SDK's config file from the address the backend gives for it.
 */
public class ConfigLoader {
    /** The name the backend knows the config file by. */
    public static final String CONFIG_KEY = "cro_config";
    private static final ConfigLoader INSTANCE = new ConfigLoader();

    public interface Callback {
        void onFailure(String msg);

        void onSuccess(String message);
    }

    public static ConfigLoader getInstance() {
        return INSTANCE;
    }

    public String getConfigKey() {
        return CONFIG_KEY;
    }

    /**
     * Downloads on the shared executor and answers there with the file's text, or a failure when the
     * download fails or, with an md5 given, the file's md5 differs.
     */
    public void download(final String url, final String md5, final Callback callback) {
        MapApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                byte[] data;
                try {
                    data = NetClient.download(url);
                } catch (IOException e) {
                    callback.onFailure("download failed: " + e);
                    return;
                }
                if (!TextUtils.isEmpty(md5)) {
                    String actual;
                    try {
                        actual = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
                    } catch (NoSuchAlgorithmException e) {
                        throw new IllegalStateException(e);
                    }
                    if (!md5.equalsIgnoreCase(actual)) {
                        callback.onFailure("md5 mismatch: expected " + md5 + ", got " + actual);
                        return;
                    }
                }
                callback.onSuccess(new String(data, StandardCharsets.UTF_8));
            }
        });
    }
}
