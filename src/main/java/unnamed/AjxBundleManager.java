package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import io.sigpipe.jbsdiff.InvalidHeaderException;
import io.sigpipe.jbsdiff.Patch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.apache.commons.compress.compressors.CompressorException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the hot-update DownloadManager, gives the bundles their directories under the app's files
 * dir (ajx/download, ajx/cp, ajx/diff) and installs downloaded bundles: a bundle's file is copied
 * into ajx/bundles and its version and scope are kept in the SharedPreferences "ajx_bundles".
 */
public class AjxBundleManager {
    public static final String PREFS = "ajx_bundles";
    private static final AjxBundleManager INSTANCE = new AjxBundleManager();
    private DownloadManager downloadManager;

    public static AjxBundleManager getInstance() {
        return INSTANCE;
    }

    public synchronized DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(context());
        }
        return downloadManager;
    }

    private static Context context() {
        return AppContextHolder.getContext();
    }

    private static String dir(String name) {
        return new File(context().getFilesDir(), "ajx/" + name).getPath();
    }

    public String getCpBundleDir() {
        return dir("cp");
    }

    public String getDiffVersionDir() {
        return dir("diff");
    }

    /** A diff bundle is written patched, so it goes where its full file would. */
    public void prepareBundle(AjxBundle bundle) {
        bundle.dir = dir("download");
    }

    public void prepareCpBundle(AjxBundle bundle) {
        bundle.dir = getCpBundleDir();
    }

    /** The installed bundle of fileName patched with a bsdiff diff; fails without one. */
    public byte[] patchInstalled(String fileName, byte[] diff) throws IOException {
        ByteArrayOutputStream patched = new ByteArrayOutputStream();
        try {
            Patch.patch(Files.readAllBytes(new File(dir("bundles"), fileName).toPath()), diff, patched);
        } catch (CompressorException | InvalidHeaderException e) {
            throw new IOException(e);
        }
        return patched.toByteArray();
    }

    /** The installed bundle's config, or null when it is not installed. */
    public BundleConfig getBundleConfig(String bundleName) {
        try {
            JSONObject json = new JSONObject(prefs().getString(bundleName, "{}"));
            if (!json.has("version")) {
                return null;
            }
            BundleConfig config = new BundleConfig();
            config.scope = json.optString("scope");
            config.version = json.optString("version");
            return config;
        } catch (JSONException e) {
            return null;
        }
    }

    public void onNormalDownloadsDone() {
        AppLogger.getInstance().log("AjxBundleManager normal downloads done", null);
    }

    /** Installs the bundles (none for null) and tells the JS side the run has finished. */
    public void onNormalUpdateFinished(List<AjxBundle> update) {
        install(update);
        notifyUpdateState("1");
    }

    public void onCpUpdateFinished(List<AjxBundle> update, String state) {
        install(update);
        notifyUpdateState(state);
    }

    /** Sends "ajxUpdateState" {state}: "1" a run has finished, "0" none has. */
    public void notifyUpdateState(String state) {
        try {
            JsEventSender.send("ajxUpdateState", new JSONObject().put("state", state));
        } catch (JSONException e) {
            AppLogger.getInstance().log("AjxBundleManager notifyUpdateState", e);
        }
    }

    private void install(List<AjxBundle> bundles) {
        if (bundles == null) {
            return;
        }
        for (AjxBundle bundle : bundles) {
            File target = new File(dir("bundles"), bundle.fileName);
            try {
                target.getParentFile().mkdirs();
                Files.copy(bundle.getFile().toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                String config = new JSONObject().put("version", bundle.version).put("scope", bundle.scope).toString();
                prefs().edit().putString(bundle.bundleName, config).apply();
            } catch (IOException | JSONException e) {
                AppLogger.getInstance().log("AjxBundleManager install failed: " + bundle.bundleName, e);
            }
        }
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
