/*
 * Runs two separate bundle download pipelines, a normal one and a cp one, each built from a list
 * of groups, a pending queue and a running list that holds at most one bundle at a time.
 * applyNormalConfig and applyCpConfig parse a config JSON into groups and queue the valid bundles,
 * or resume a stored run through the restore methods when the config matches the saved one.
 * AjxBundle callbacks free the running slot and call startNext, which, once both lists are empty,
 * calls the finish method to hand fully successful groups to AjxBundleManager and persist the rest
 * for a later restore. For the cp pipeline, per-file states and byte counts are kept and persisted
 * so progress can resume, and listener calls are posted to the main thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager implements AjxBundle.DownloadCallback, AjxBundle.CpDownloadCallback {
    public Context context;
    /**
     * Queue of bundles not yet started; startNextNormal always takes the head.
     */
    public List<AjxBundle> pendingNormal = new ArrayList<>();
    /**
     * Holds at most one bundle; callbacks for bundles not in this list are ignored, so late
     * reports after a reset are dropped.
     */
    public List<AjxBundle> runningNormal = new ArrayList<>();
    public List<AjxBundle> pendingCp = new ArrayList<>();
    public List<AjxBundle> runningCp = new ArrayList<>();
    /**
     * Only a group whose bundles all succeeded is handed over and removed at finish time; the
     * others are kept for a later run.
     */
    public List<BundleGroup> normalGroups = new ArrayList<>();
    public List<BundleGroup> cpGroups = new ArrayList<>();
    /**
     * True from the start of a normal run until finishNormalDownload ends it; while true,
     * restoreNormalState keeps the current run instead of reloading.
     */
    public boolean normalPending = false;
    public boolean cpPending = false;
    /**
     * Shared by both pipelines and overwritten by each apply call; startNext logs it once when a
     * queue empties and then clears it.
     */
    public String publishOrderId;
    public DownloadListener listener;
    /**
     * Listener calls are posted here so they run on the main thread whatever thread the bundle
     * callbacks come from.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cp progress in bytes and completed files, rebuilt by shouldDownload and reset whenever the
     * tracked file list changes.
     */
    public long downloadedBytes = 0;
    public long downloadedCount = 0;
    /**
     * Per-file cp states keyed by file name, set by the callbacks as 1 started, 2 complete, -1
     * failed; fileNames keeps the tracked names for change checks.
     */
    public HashMap<String, FileState> fileStates = new HashMap<>();
    public List<String> fileNames = new ArrayList<>();
    public File diffTmpDir;
    public File cpDiffTmpDir;
    /**
     * Taken from each group's totalSize; with several groups the last one parsed remains, as for
     * bundleCount and bundleDir.
     */
    public long totalSize = 0;
    /**
     * Makes applyNormalConfig skip the stored-config check and lets "web" scoped bundles through
     * isBundleAllowed.
     */
    public boolean compareOnly;
    public boolean cpCompareOnly;
    public long bundleCount = 0;
    public String bundleDir;

    public DownloadManager(Context context) {
        // The application context is kept, while the cache directories are resolved from the
        // context passed in.
        this.context = context.getApplicationContext();
        this.diffTmpDir = new File(context.getCacheDir(), "ajx_diff_tmp");
        this.cpDiffTmpDir = new File(context.getCacheDir(), "ajx_cp_diff_tmp");
    }

    public final void finishNormalDownload() {
        if (!this.normalPending) {
            return;
        }
        // allFinished turns false if any group is unfinished, or in the second pass if a non-empty
        // group has not fully succeeded.
        boolean allFinished = true;
        for (BundleGroup group : this.normalGroups) {
            if (!group.isAllFinished()) {
                allFinished = false;
            }
        }
        List<AjxBundle> update = new ArrayList<>();
        List<BundleGroup> remove = new ArrayList<>();
        for (BundleGroup group : this.normalGroups) {
            // Empty groups are dropped, fully successful ones are handed over and dropped, and any
            // other group stays.
            if (group.bundles.size() <= 0) {
                remove.add(group);
            } else if (group.isAllSuccess()) {
                update.addAll(group.bundles);
                remove.add(group);
            } else {
                allFinished = false;
            }
        }
        for (BundleGroup group : remove) {
            this.normalGroups.remove(group);
        }
        // When nothing is left, the stored config and groups are cleared so the next apply starts
        // fresh; otherwise the leftover groups are saved for restore.
        if (allFinished) {
            NormalUpdateStore.saveConfig(this.context, "");
            NormalUpdateStore.saveGroups(this.context, "");
        } else {
            saveNormalGroups();
        }
        // Called even when update is empty, and before normalPending is cleared.
        AjxBundleManager.getInstance().onNormalUpdateFinished(update);
        this.normalPending = false;
    }

    public final void finishCpDownload() {
        if (!this.cpPending) {
            return;
        }
        boolean allFinished = true;
        for (BundleGroup group : this.cpGroups) {
            if (!group.isAllFinished()) {
                allFinished = false;
            }
        }
        List<AjxBundle> update = new ArrayList<>();
        List<BundleGroup> remove = new ArrayList<>();
        for (BundleGroup group : this.cpGroups) {
            if (group.bundles.size() <= 0) {
                remove.add(group);
            } else if (group.isAllSuccess()) {
                update.addAll(group.bundles);
                remove.add(group);
            } else {
                allFinished = false;
            }
        }
        for (BundleGroup group : remove) {
            this.cpGroups.remove(group);
        }
        AppLogger.getInstance().log("AJx3BundleDownLoadManager onDownloadFinishedCP 文件全部下载结束后 isAllFinished： "
                + allFinished + "\t 更新list： " + update, null);
        if (allFinished) {
            CpUpdateStore.saveConfig(this.context, "");
            CpUpdateStore.saveGroups(this.context, "");
        } else {
            saveCpGroups();
        }
        // The cp state is stored as 1 and the manager is told "1" whether or not every group
        // succeeded.
        CpUpdateStore.setState(1, this.context, 1);
        AjxBundleManager.getInstance().onCpUpdateFinished(update, "1");
        if (this.listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DownloadManager.this.listener.onCpFinished();
                }
            });
        }
        AppLogger.getInstance().log("AJx3BundleDownLoadManager onDownloadFinishedCP list : " + update, null);
        this.cpPending = false;
    }

    public final void saveNormalGroups() {
        // With no groups the stored value is cleared rather than written as an empty array.
        if (this.normalGroups.size() <= 0) {
            NormalUpdateStore.saveGroups(this.context, "");
            return;
        }
        JSONArray groups = new JSONArray();
        for (BundleGroup group : this.normalGroups) {
            // Each group is stored as its string form; the restore methods read each entry back
            // through parseGroup as a JSON array of bundle strings.
            String json = group.toString();
            if (!TextUtils.isEmpty(json)) {
                groups.put(json);
            }
        }
        NormalUpdateStore.saveGroups(this.context, groups.length() > 0 ? groups.toString() : "");
    }

    public final void saveCpGroups() {
        if (this.cpGroups.size() <= 0) {
            CpUpdateStore.saveGroups(this.context, "");
            return;
        }
        JSONArray groups = new JSONArray();
        for (BundleGroup group : this.cpGroups) {
            String json = group.toString();
            if (!TextUtils.isEmpty(json)) {
                groups.put(json);
            }
        }
        CpUpdateStore.saveGroups(this.context, groups.length() > 0 ? groups.toString() : "");
    }

    public final void addProgress(long size) {
        downloadedCount++;
        downloadedBytes += size;
    }

    public void setCpPending(boolean pending) {
        this.cpPending = pending;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public final void updateFileState(AjxBundle bundle, int state) {
        // Only files registered by saveFileStates are tracked; the whole map is serialized and
        // written back on each change.
        FileState fileState = this.fileStates.get(bundle.fileName);
        if (fileState != null) {
            fileState.state = state;
            CpUpdateStore.putString(this.context, UpdateKeys.fileStateKey(), fileState.serialize(this.fileStates));
        }
    }

    @Override
    public void onDownloadComplete(AjxBundle bundle) {
        // Success and error both just free the slot and start the next bundle; the normal pipeline
        // does not requeue a failed bundle.
        if (this.runningNormal.contains(bundle)) {
            this.runningNormal.remove(bundle);
            startNextNormal();
        }
    }

    @Override
    public void onCpProgress(AjxBundle bundle, final long downloadBytes, final long totalBytes) {
        // Progress is forwarded only for the running bundle; the byte values are final so the
        // posted Runnable can capture them.
        if (this.runningCp.contains(bundle) && this.listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DownloadManager.this.listener.onProgress(downloadBytes, totalBytes);
                }
            });
        }
    }

    @Override
    public void onDownloadError(AjxBundle bundle) {
        if (this.runningNormal.contains(bundle)) {
            this.runningNormal.remove(bundle);
            startNextNormal();
        }
    }

    @Override
    public void onCpStart(AjxBundle bundle, final long size) {
        if (this.runningCp.contains(bundle)) {
            if (this.listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DownloadManager.this.listener.onDownloadStarted(size);
                    }
                });
            }
            // State 1 marks the file as started, so after a restart shouldDownload counts its
            // partial diff file toward progress.
            updateFileState(bundle, 1);
        }
    }

    @Override
    public void onCpComplete(AjxBundle bundle) {
        if (this.runningCp.contains(bundle)) {
            if (this.listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DownloadManager.this.listener.onFinished();
                    }
                });
            }
            updateFileState(bundle, 2);
            this.runningCp.remove(bundle);
            startNextCp();
        }
    }

    @Override
    public void onCpFailed(AjxBundle bundle) {
        // The failure state is stored before the membership check, so it is recorded even for a
        // bundle no longer running.
        CpUpdateStore.setState(2, this.context, -1);
        if (this.runningCp.contains(bundle)) {
            if (this.listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DownloadManager.this.listener.onFailed();
                    }
                });
            }
            updateFileState(bundle, -1);
            // The slot is freed and the bundle requeued, but this method does not call
            // startNextCp, so the retry starts on the next startNextCp call.
            this.runningCp.remove(bundle);
            // Retry the failed bundle first
            this.pendingCp.add(0, bundle);
        }
    }

    public boolean restoreNormalState() {
        // The compare flag is cleared even when an existing run is kept.
        this.compareOnly = false;
        // A run already in progress counts as restored and is left as it is.
        if (isNormalPending()) {
            return true;
        }
        this.normalGroups.clear();
        this.runningNormal.clear();
        this.pendingNormal.clear();
        // Stored groups come from saveNormalGroups; empty means there is nothing to resume.
        String result = NormalUpdateStore.getGroups(this.context);
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        // A JSON error stops parsing but keeps the groups read so far.
        try {
            JSONArray arr = new JSONArray(result);
            for (int i = 0; i < arr.length(); i++) {
                BundleGroup group = parseGroup(arr.getString(i));
                if (group != null) {
                    this.normalGroups.add(group);
                }
            }
        } catch (JSONException e) {
        }
        for (BundleGroup group : this.normalGroups) {
            this.pendingNormal.addAll(group.bundles);
        }
        this.normalPending = true;
        // The stored groups are cleared once loaded; finishNormalDownload or
        // saveNormalGroupsIfPending write them again if the run stays unfinished.
        NormalUpdateStore.saveGroups(this.context, "");
        // With no valid groups loaded this finishes the run at once.
        startNextNormal();
        return true;
    }

    public boolean restoreCpState() {
        this.cpCompareOnly = false;
        if (isCpPending()) {
            return true;
        }
        this.cpGroups.clear();
        this.runningCp.clear();
        this.pendingCp.clear();
        String result = CpUpdateStore.getGroups(this.context);
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        try {
            JSONArray arr = new JSONArray(result);
            for (int i = 0; i < arr.length(); i++) {
                BundleGroup group = parseGroup(arr.getString(i));
                if (group != null) {
                    this.cpGroups.add(group);
                }
            }
        } catch (JSONException e) {
        }
        for (BundleGroup group : this.cpGroups) {
            this.pendingCp.addAll(group.bundles);
        }
        this.cpPending = true;
        CpUpdateStore.saveGroups(this.context, "");
        startNextCp();
        return true;
    }

    public int applyNormalConfig(String configJson, boolean compareOnly) {
        this.compareOnly = compareOnly;
        // An empty or "null" config ends the update with no bundles and clears the stored config.
        if (TextUtils.isEmpty(configJson) || "null".equals(configJson)) {
            NormalUpdateStore.saveConfig(this.context, "");
            AjxBundleManager.getInstance().onNormalUpdateFinished(null);
            return 0;
        }
        // Unless comparing, a config equal to the stored one resumes the saved run and a different
        // one discards saved groups; if it matches but nothing is stored, parsing starts fresh
        // below.
        if (!this.compareOnly) {
            if (!configJson.equals(NormalUpdateStore.getConfig(this.context))) {
                NormalUpdateStore.saveGroups(this.context, "");
                resetNormal();
            } else if (restoreNormalState()) {
                AjxBundleManager.getInstance().notifyUpdateState("0");
                return 0;
            }
        }
        this.normalPending = true;
        resetNormal();
        // Old normal diff files are removed before a fresh run.
        clearDiffTmpDir();
        NormalUpdateStore.saveGroups(this.context, "");
        try {
            JSONObject config = new JSONObject(configJson);
            if (config.has("publishOrderId")) {
                this.publishOrderId = config.optString("publishOrderId");
            }
            if (!config.has("groups")) {
                this.normalPending = false;
                AjxBundleManager.getInstance().onNormalUpdateFinished(null);
                return 0;
            }
            String groupsStr = config.getString("groups");
            if (TextUtils.isEmpty(groupsStr)) {
                this.normalPending = false;
                AjxBundleManager.getInstance().onNormalUpdateFinished(null);
                return 0;
            }
            // Expected shape: groups is a JSON array of strings, each an object whose bundles
            // field is itself a JSON array string of bundle JSON.
            JSONArray groups = new JSONArray(groupsStr);
            int total = groups.length();
            if (total > 0) {
                for (int i = 0; i < total; i++) {
                    String groupStr = groups.getString(i);
                    if (!TextUtils.isEmpty(groupStr)) {
                        JSONObject groupObj = new JSONObject(groupStr);
                        if (groupObj.has("bundles")) {
                            String bundlesStr = groupObj.getString("bundles");
                            if (!TextUtils.isEmpty(bundlesStr)) {
                                JSONArray bundles = new JSONArray(bundlesStr);
                                if (bundles.length() > 0) {
                                    // diff_version.json is overwritten per group, so the last
                                    // non-empty group's bundle list remains.
                                    saveDiffVersion(bundlesStr);
                                }
                                // A group is added even if none of its bundles pass
                                // addNormalBundle; finishNormalDownload later drops such empty
                                // groups.
                                BundleGroup group = new BundleGroup();
                                this.normalGroups.add(group);
                                for (int j = 0; j < bundles.length(); j++) {
                                    addNormalBundle(bundles.getString(j), group);
                                }
                            }
                        }
                    }
                }
            } else {
                this.normalPending = false;
                AjxBundleManager.getInstance().onNormalUpdateFinished(null);
                return 0;
            }
        } catch (JSONException e) {
            // A malformed config ends the run and reports state "0" without saving the config.
            this.normalPending = false;
            AjxBundleManager.getInstance().notifyUpdateState("0");
            return 0;
        }
        // The config is saved only after a full parse, so the next identical config can resume
        // this run.
        NormalUpdateStore.saveConfig(this.context, configJson);
        // Counted before startNextNormal moves the head to running, so three queued bundles return
        // 3.
        int count = this.pendingNormal.size();
        startNextNormal();
        return count;
    }

    public int applyCpConfig(String configJson, boolean compareOnly, CpDownloadInfo progress) {
        this.cpCompareOnly = compareOnly;
        if (TextUtils.isEmpty(configJson) || "null".equals(configJson)) {
            CpUpdateStore.saveConfig(this.context, "");
            AjxBundleManager.getInstance().onCpUpdateFinished(null, "1");
            return 0;
        }
        // Same resume rule as the normal pipeline, without notifying the manager on resume.
        if (!this.cpCompareOnly) {
            if (!configJson.equals(CpUpdateStore.getConfig(this.context))) {
                CpUpdateStore.saveGroups(this.context, "");
                resetCp();
            } else if (restoreCpState()) {
                return 0;
            }
        }
        this.cpPending = true;
        resetCp();
        CpUpdateStore.saveGroups(this.context, "");
        try {
            JSONObject config = new JSONObject(configJson);
            if (config.has("publishOrderId")) {
                this.publishOrderId = config.optString("publishOrderId");
            }
            if (!config.has("groups")) {
                this.cpPending = false;
                AjxBundleManager.getInstance().onCpUpdateFinished(null, "1");
                return 0;
            }
            String groupsStr = config.getString("groups");
            // bundle_info.json is written only when file writing is enabled, bundleInfo and groups
            // are both non-empty and its bundles array has entries.
            if (AjxFileUtil.isEnabled() && config.has("bundleInfo") && !TextUtils.isEmpty(config.getString("bundleInfo"))
                    && !TextUtils.isEmpty(groupsStr)) {
                AppLogger.getInstance().log("AJx3BundleDownLoadManager Multi_CP Bundle_Info：" + config.getString("bundleInfo"),
                        null);
                String bundleInfo = config.getString("bundleInfo");
                String infoBundles = new JSONObject(bundleInfo).getString("bundles");
                if (!TextUtils.isEmpty(infoBundles) && new JSONArray(infoBundles).length() > 0) {
                    AjxFileUtil.writeFile(config.getString("bundleInfo"), AjxBundleManager.getInstance().getCpBundleDir() + "/bundle_info.json");
                }
            }
            if (TextUtils.isEmpty(groupsStr)) {
                this.cpPending = false;
                AjxBundleManager.getInstance().onCpUpdateFinished(null, "1");
                return 0;
            }
            JSONArray groups = new JSONArray(groupsStr);
            int total = groups.length();
            if (total > 0) {
                for (int i = 0; i < total; i++) {
                    String groupStr = groups.getString(i);
                    if (!TextUtils.isEmpty(groupStr)) {
                        JSONObject groupObj = new JSONObject(groupStr);
                        if (groupObj.has("bundles")) {
                            String bundlesStr = groupObj.getString("bundles");
                            if (!TextUtils.isEmpty(bundlesStr)) {
                                this.totalSize = groupObj.optLong("totalSize");
                                JSONArray bundles = new JSONArray(bundlesStr);
                                if (bundles.length() > 0) {
                                    // Only the first bundle is checked: the diff version is saved
                                    // when it has updateType 1 and a diff URL.
                                    AjxBundle first = new AjxBundle(this.context, bundles.getString(0), this.cpCompareOnly);
                                    if (1 == first.updateType && !TextUtils.isEmpty(first.getDiffUrl())) {
                                        saveDiffVersion(bundlesStr);
                                    }
                                }
                                BundleGroup group = new BundleGroup();
                                this.cpGroups.add(group);
                                this.bundleDir = AjxBundleManager.getInstance().getCpBundleDir();
                                this.bundleCount = bundles.length();
                                // File states are set up before the bundles are added, because
                                // shouldDownload inside addCpBundle reads them.
                                saveFileStates(bundles);
                                for (int j = 0; j < bundles.length(); j++) {
                                    addCpBundle(bundles.getString(j), group);
                                }
                                // The caller's progress object gets the bundle count here and
                                // totalSize after parsing.
                                progress.bundleCount = bundles.length();
                            }
                        }
                    }
                }
            } else {
                this.cpPending = false;
                AjxBundleManager.getInstance().onCpUpdateFinished(null, "1");
                return 0;
            }
        } catch (JSONException e) {
            // Unlike the normal pipeline, a JSON error here returns 0 without notifying the
            // manager.
            this.cpPending = false;
            return 0;
        }
        progress.totalSize = this.totalSize;
        CpUpdateStore.saveConfig(this.context, configJson);
        int count = this.pendingCp.size();
        startNextCp();
        return count;
    }

    /**
     * Normal groups are cancelled here, while resetCp only clears its lists and releaseCp stops
     * the groups first.
     */
    public void resetNormal() {
        for (BundleGroup group : this.normalGroups) {
            group.cancel();
        }
        this.runningNormal.clear();
        this.pendingNormal.clear();
        this.normalGroups.clear();
    }

    public void resetCp() {
        this.runningCp.clear();
        this.pendingCp.clear();
        this.cpGroups.clear();
    }

    public void releaseCp() {
        for (BundleGroup group : this.cpGroups) {
            group.stop();
        }
        this.runningCp.clear();
        this.pendingCp.clear();
        this.cpGroups.clear();
    }

    public final synchronized void startNextNormal() {
        // The running check against 1 keeps downloads sequential, one bundle at a time.
        while (this.pendingNormal.size() > 0 && this.runningNormal.size() < 1) {
            AjxBundle next = this.pendingNormal.remove(0);
            this.runningNormal.add(next);
            next.startDownload(this);
        }
        // Also reached when a run starts with nothing queued, which finishes it immediately.
        if (this.pendingNormal.size() <= 0 && this.runningNormal.size() <= 0) {
            if (!TextUtils.isEmpty(this.publishOrderId)) {
                JSONObject params = new JSONObject();
                try {
                    params.put("publishOrderId", this.publishOrderId);
                } catch (JSONException e) {
                }
                this.publishOrderId = "";
                AppLogger.logEvent("native", "ajxHotUpdate", params.toString());
            }
            // onNormalDownloadsDone is called before finishNormalDownload, which returns early
            // when no normal run is pending.
            AjxBundleManager.getInstance().onNormalDownloadsDone();
            finishNormalDownload();
        }
    }

    public synchronized void startNextCp() {
        while (this.pendingCp.size() > 0 && this.runningCp.size() < 1) {
            AjxBundle bundle = this.pendingCp.remove(0);
            this.runningCp.add(bundle);
            bundle.startCpDownload(this);
        }
        if (this.pendingCp.size() <= 0 && this.runningCp.size() <= 0) {
            if (!TextUtils.isEmpty(this.publishOrderId)) {
                JSONObject params = new JSONObject();
                try {
                    params.put("publishOrderId", this.publishOrderId);
                } catch (JSONException e) {
                }
                this.publishOrderId = "";
                AppLogger.logEvent("native_cp", "ajxHotUpdate", params.toString());
            }
            finishCpDownload();
        }
    }

    public interface DownloadListener {
        void onCpFinished();

        void onFailed();

        void onFinished();

        void onProgress(long downloaded, long total);

        void onDownloadStarted(long size);
    }

    public final void clearDiffTmpDir() {
        // Only plain files directly in the normal diff directory are deleted; subdirectories and
        // the cp diff directory are left.
        if (this.diffTmpDir.exists() && this.diffTmpDir.isDirectory()) {
            File[] children = this.diffTmpDir.listFiles();
            if (children.length > 0) {
                for (File file : children) {
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * True as soon as one incoming file name is not already tracked; a JSON error counts as
     * unchanged.
     */
    public final boolean hasChangedFiles(JSONArray jaFile) {
        try {
            for (int i = 0; i < jaFile.length(); i++) {
                if (!this.fileNames.contains(new FileState(jaFile.getString(i)).fileName)) {
                    return true;
                }
            }
            return false;
        } catch (JSONException e) {
            return false;
        }
    }

    public final void saveFileStates(JSONArray jaFile) throws JSONException {
        String key = UpdateKeys.fileStateKey();
        FileState fileState = new FileState();
        String value = CpUpdateStore.getString(this.context, key);
        // Stored states are loaded only while the in-memory list is empty, so later calls compare
        // against memory.
        if (!TextUtils.isEmpty(value) && this.fileNames.isEmpty()) {
            fileState.parse(value, this.fileStates, this.fileNames);
        }
        int count = jaFile.length();
        // Start over when the stored file list does not match the new one
        if (count > 0 && (TextUtils.isEmpty(value) || this.fileNames.size() != count || hasChangedFiles(jaFile))) {
            // Example: with three tracked names and a new list of four, the sizes differ, so
            // counters and states are cleared and all four are tracked afresh; the same three
            // names keep their states for resume.
            this.downloadedBytes = 0;
            this.downloadedCount = 0;
            this.fileNames.clear();
            this.fileStates.clear();
            CpUpdateStore.putString(this.context, key, "");
            for (int i = 0; i < count; i++) {
                fileState.add(jaFile.getString(i), this.fileStates, this.fileNames);
            }
            CpUpdateStore.putString(this.context, key, fileState.serialize(this.fileStates));
        }
    }

    public final BundleGroup parseGroup(String groupJson) {
        // An invalid bundle is dropped; a group with none left, or with unparsable JSON, yields
        // null.
        if (TextUtils.isEmpty(groupJson)) {
            return null;
        }
        try {
            JSONArray bundles = new JSONArray(groupJson);
            int total = bundles.length();
            List<AjxBundle> list = new ArrayList<>();
            for (int i = 0; i < total; i++) {
                AjxBundle bundle = AjxBundle.fromJson(this.context, bundles.getString(i));
                if (bundle != null && bundle.isValid()) {
                    list.add(bundle);
                }
            }
            if (list.size() > 0) {
                BundleGroup group = new BundleGroup();
                group.bundles = list;
                return group;
            }
        } catch (JSONException e) {
        }
        return null;
    }

    public long[] getDownloadProgress() {
        // Index 0 holds bytes, index 1 the file count.
        return new long[]{this.downloadedBytes, this.downloadedCount};
    }

    public final AjxBundle addNormalBundle(String bundleStr, BundleGroup group) {
        if (TextUtils.isEmpty(bundleStr)) {
            return null;
        }
        AjxBundle bundle = new AjxBundle(this.context, bundleStr, this.compareOnly);
        AjxBundleManager.getInstance().prepareBundle(bundle);
        // Bundles that are invalid or not allowed are neither queued nor added to the group.
        if (!bundle.isValid() || !isBundleAllowed(bundle)) {
            return null;
        }
        this.pendingNormal.add(bundle);
        group.add(bundle);
        return bundle;
    }

    public final AjxBundle addCpBundle(String bundleStr, BundleGroup group) {
        if (TextUtils.isEmpty(bundleStr)) {
            return null;
        }
        AjxBundle bundle = new AjxBundle(this.context, bundleStr, this.cpCompareOnly);
        CpUpdateStore.registerFile(this.context, bundle.fileName);
        AjxBundleManager.getInstance().prepareCpBundle(bundle);
        // A valid, allowed bundle joins its group even when already downloaded, so the group's
        // success check covers it; only bundles shouldDownload accepts are queued.
        if (bundle.isCpValid() && isBundleAllowed(bundle)) {
            group.add(bundle);
        }
        if (bundle.isCpValid() && isBundleAllowed(bundle) && shouldDownload(bundle)) {
            this.pendingCp.add(bundle);
            return bundle;
        }
        // Every bundle not queued, including invalid or disallowed ones, is marked SKIPPED.
        bundle.status = AjxBundle.SKIPPED;
        return null;
    }

    public final boolean allPatchesApplied() {
        // True only when every tracked file is in state 2; an empty list gives true.
        for (int i = 0; i < this.fileNames.size(); i++) {
            if (this.fileStates.get(this.fileNames.get(i)).state != 2) {
                return false;
            }
        }
        return true;
    }

    public boolean isCpPending() {
        return this.cpPending;
    }

    public boolean isNormalPending() {
        return this.normalPending;
    }

    public final boolean shouldDownload(AjxBundle bundle) {
        FileState fileState = this.fileStates.get(bundle.fileName);
        // A file with no stored state is always downloaded.
        if (fileState != null) {
            if (fileState.state == 2) {
                // A completed file adds its size to progress unless bundleDir is set and every
                // file is complete; a complete file found in the directory is skipped.
                if (AjxFileUtil.isEmpty(this.bundleDir) || !allPatchesApplied()) {
                    addProgress(bundle.size);
                } else if (!AjxFileUtil.listFileNames(this.bundleDir).contains(bundle.fileName)) {
                    // Marked as done but missing from the bundle directory: fetch it again
                    this.bundleCount--;
                    // Example: with totalSize 1000 and a missing 200-byte file, progress becomes
                    // 800 bytes and the count drops to one less than the bundle count.
                    this.downloadedCount = this.bundleCount;
                    this.downloadedBytes = this.totalSize - bundle.size;
                    return true;
                }
            } else if (fileState.state == 1) {
                // A started file's partial diff length is added to progress and the file is
                // fetched again; any state other than 2 returns true.
                File diffFile = new File(this.cpDiffTmpDir, fileState.fileName);
                if (diffFile.exists()) {
                    this.downloadedBytes += diffFile.length();
                }
            }
            return fileState.state != 2;
        }
        return true;
    }

    public final boolean isBundleAllowed(AjxBundle bundle) {
        // Scope comes from the bundle, else from its BundleConfig, else empty.
        String key;
        if (!TextUtils.isEmpty(bundle.scope)) {
            key = bundle.scope;
        } else {
            BundleConfig config = AjxBundleManager.getInstance().getBundleConfig(bundle.bundleName);
            key = config != null ? config.scope : "";
        }
        if (TextUtils.isEmpty(key)) {
            return true;
        }
        if ("all".equalsIgnoreCase(key)) {
            return true;
        }
        // "web" scope passes only with compareOnly, the normal pipeline's flag, which is also read
        // for cp bundles; any other non-empty scope passes.
        return !"web".equalsIgnoreCase(key) || this.compareOnly;
    }

    public final void saveDiffVersion(String bundles) {
        // Nothing is written when file writing is disabled.
        if (AjxFileUtil.isEnabled() && !TextUtils.isEmpty(bundles)) {
            AjxFileUtil.writeFile(bundles, AjxBundleManager.getInstance().getDiffVersionDir() + "/diff_version.json");
        }
    }

    public void saveNormalGroupsIfPending() {
        // Groups are stopped before saving, so the stored list describes a paused run that
        // restoreNormalState can resume.
        if (isNormalPending()) {
            for (BundleGroup group : this.normalGroups) {
                group.stop();
            }
            saveNormalGroups();
        }
    }

    public void saveCpGroupsIfPending() {
        if (isCpPending()) {
            for (BundleGroup group : this.cpGroups) {
                group.stop();
            }
            saveCpGroups();
        }
    }
}
