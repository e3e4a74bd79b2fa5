package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.valdevia.app.MapApplication;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One hot-update bundle, read from its JSON: bundleName, version, fileName, url, md5 (of the file
 * fetched; checked when given), size, scope, updateType and diffUrl. With updateType 1 and a
 * diffUrl the diff, a bsdiff patch of the installed bundle of the same fileName, is fetched instead
 * of the full file, and the patched file is written as the full one would be. "dir", the directory
 * the file is written to, is set by AjxBundleManager and kept in the JSON, so a stored bundle
 * resumes into it.
 * Downloads run on the shared executor and answer their callback there.
 */
public class AjxBundle {
    public interface DownloadCallback {
        void onDownloadComplete(AjxBundle bundle);

        void onDownloadError(AjxBundle bundle);
    }

    public interface CpDownloadCallback {
        void onCpStart(AjxBundle bundle, long size);

        void onCpProgress(AjxBundle bundle, long downloadBytes, long totalBytes);

        void onCpComplete(AjxBundle bundle);

        void onCpFailed(AjxBundle bundle);
    }

    public static final int WAITING = 0;
    public static final int DOWNLOADING = 1;
    public static final int DONE = 2;
    public static final int FAILED = 3;
    /** Not downloaded: rejected, or its file is already there. */
    public static final int SKIPPED = 4;

    private JSONObject json;
    public String bundleName;
    public String version;
    public String fileName;
    public String scope;
    public long size;
    public int updateType;
    public volatile int status = WAITING;
    String dir;
    private final String url;
    private final String diffUrl;
    private final String md5;
    /** Set by stop or cancel: the download neither starts, writes nor calls back. */
    private volatile boolean stopped;

    /** Bad JSON gives a bundle with empty fields, which isValid rejects. */
    public AjxBundle(Context context, String bundleJson, boolean compareOnly) {
        try {
            json = new JSONObject(bundleJson);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        bundleName = json.optString("bundleName");
        version = json.optString("version");
        fileName = json.optString("fileName");
        scope = json.optString("scope");
        size = json.optLong("size");
        updateType = json.optInt("updateType");
        dir = json.optString("dir");
        url = json.optString("url");
        diffUrl = json.optString("diffUrl");
        md5 = json.optString("md5");
    }

    /** A stored bundle (see toString). */
    public static AjxBundle fromJson(Context context, String bundleJson) {
        return new AjxBundle(context, bundleJson, false);
    }

    public String getDiffUrl() {
        return diffUrl;
    }

    public boolean isDiff() {
        return updateType == 1 && !TextUtils.isEmpty(diffUrl);
    }

    public File getFile() {
        return new File(dir, fileName);
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(bundleName) && !TextUtils.isEmpty(fileName)
                && !TextUtils.isEmpty(isDiff() ? diffUrl : url) && !TextUtils.isEmpty(dir);
    }

    /** A cp bundle also needs its size, which the cp progress counts. */
    public boolean isCpValid() {
        return isValid() && size > 0;
    }

    public void startDownload(DownloadCallback callback) {
        download(callback, null);
    }

    public void startCpDownload(CpDownloadCallback callback) {
        download(null, callback);
    }

    public void stop() {
        stopped = true;
    }

    /** Stops and deletes what was downloaded. */
    public void cancel() {
        stopped = true;
        getFile().delete();
    }

    private void download(final DownloadCallback callback, final CpDownloadCallback cp) {
        if (stopped) {
            return;
        }
        status = DOWNLOADING;
        MapApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (cp != null) {
                    cp.onCpStart(AjxBundle.this, size);
                }
                boolean ok = false;
                try {
                    byte[] data = NetClient.download(isDiff() ? diffUrl : url);
                    if (cp != null) {
                        cp.onCpProgress(AjxBundle.this, data.length, size);
                    }
                    if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(md5Of(data))) {
                        throw new IOException("md5 mismatch");
                    }
                    if (isDiff()) {
                        data = AjxBundleManager.getInstance().patchInstalled(fileName, data);
                    }
                    ok = !stopped && AjxFileUtil.writeBytes(data, getFile());
                } catch (IOException e) {
                    AppLogger.getInstance().log("AjxBundle download failed: " + fileName, e);
                }
                if (stopped) {
                    return;
                }
                status = ok ? DONE : FAILED;
                if (callback != null) {
                    if (ok) {
                        callback.onDownloadComplete(AjxBundle.this);
                    } else {
                        callback.onDownloadError(AjxBundle.this);
                    }
                } else if (ok) {
                    cp.onCpComplete(AjxBundle.this);
                } else {
                    cp.onCpFailed(AjxBundle.this);
                }
            }
        });
    }

    private static String md5Of(byte[] data) throws IOException {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** The bundle's JSON with its dir, as stored in a group. */
    @Override
    public String toString() {
        try {
            return json.put("dir", dir).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
