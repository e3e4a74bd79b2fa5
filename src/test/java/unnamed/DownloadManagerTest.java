/*
 * Exercises DownloadManager against a local BackendServer. A config holds groups of bundle JSONs.
 * Bundles download one at a time, and a group is installed into AjxBundleManager only when every
 * bundle in it succeeds. An unfinished normal config stays in NormalUpdateStore, so applying it
 * again resumes it. The cp path reports to a listener, tracks a state per file, keeps a state per
 * slot in CpUpdateStore preferences and requeues failures. Further tests cover bsdiff patches,
 * saving and restoring pending groups across instances, and scope filtering.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import backend.BackendServer;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AjxBundleManager manager = AjxBundleManager.getInstance();
    private final List<String> events = new ArrayList<>();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static byte[] data(String name) {
        // "bundle " plus a one-letter name is eight bytes, which matches the size 8 written into
        // each bundle's JSON.
        return ("bundle " + name).getBytes();
    }

    /** Bundle JSON of size 8; an unserved one is put on the server later under the same URL. */
    private String bundle(String name, String scope, boolean served) throws Exception {
        String url = served ? server.putFile(name, data(name)) : server.url() + "/files/" + name;
        // The md5 always comes from the same data, so an unserved bundle passes the check once
        // putFile serves it.
        return new JSONObject().put("bundleName", name).put("fileName", name + ".ajx").put("version", "2")
                .put("url", url).put("md5", BackendServer.md5(data(name))).put("size", 8).put("scope", scope).toString();
    }

    /** Two groups: [a, b] and [c]. */
    private String config(String a, String b, String c) throws Exception {
        // Each group's totalSize is the sum of its bundles' sizes: 8 + 8 = 16, and 8.
        return new JSONObject().put("publishOrderId", "p1").put("groups", new JSONArray()
                .put(new JSONObject().put("totalSize", 16).put("bundles", new JSONArray().put(a).put(b)))
                .put(new JSONObject().put("totalSize", 8).put("bundles", new JSONArray().put(c)))).toString();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Idling the main looper on each round runs work the manager posts there, for up to about
        // five seconds.
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last idle flushes posted work before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    private String version(String bundleName) {
        BundleConfig config = manager.getBundleConfig(bundleName);
        return config == null ? null : config.version;
    }

    private int cpState(int slot) {
        // Reads the state the cp path stores for a slot; 0 when nothing was stored.
        return app.getSharedPreferences(CpUpdateStore.PREFS, Context.MODE_PRIVATE).getInt("state_" + slot, 0);
    }

    @Test
    public void normalConfigDownloadsOneAtATimeAndInstallsWholeGroups() throws Exception {
        DownloadManager dm = new DownloadManager(app);
        // Holding the manager's lock keeps code that synchronises on it from draining the queue,
        // so the counts are read right after apply: 3 bundles to fetch, 2 still queued.
        synchronized (dm) {
            assertEquals(3, dm.applyNormalConfig(config(bundle("a", "", true), bundle("b", "", true), bundle("c", "", true)), false));
            assertEquals(2, dm.pendingNormal.size());
        }
        await(() -> !dm.isNormalPending());
        assertEquals(Arrays.asList("2", "2", "2"), Arrays.asList(version("a"), version("b"), version("c")));
        assertTrue(new File(app.getFilesDir(), "ajx/bundles/c.ajx").isFile());
        // Once every group is installed, the stored normal config is cleared to the empty string.
        assertEquals("", NormalUpdateStore.getConfig(app));
        // An empty string, the null literal, an empty object, an empty group list and malformed
        // JSON all start nothing and return 0.
        for (String bad : new String[]{"", "null", "{}", "{\"groups\":[]}", "{bad"}) {
            assertEquals(0, dm.applyNormalConfig(bad, false));
        }
    }

    @Test
    public void sameNormalConfigResumesOnlyTheUnfinishedGroup() throws Exception {
        DownloadManager dm = new DownloadManager(app);
        // b is unserved, so group [a, b] fails and a stays uninstalled even though its own file
        // downloads, while group [c] installs.
        String config = config(bundle("a", "", true), bundle("b", "", false), bundle("c", "", true));
        assertEquals(3, dm.applyNormalConfig(config, false));
        await(() -> !dm.isNormalPending());
        assertNull(version("a"));
        assertEquals("2", version("c"));
        // The config stays stored because a group did not finish.
        assertEquals(config, NormalUpdateStore.getConfig(app));

        server.putFile("b", data("b"));
        // Reapplying the stored config returns 0 but still resumes the unfinished group, now that
        // b is served.
        assertEquals(0, dm.applyNormalConfig(config, false));
        await(() -> !dm.isNormalPending());
        assertEquals("2", version("a"));
        assertEquals("", NormalUpdateStore.getConfig(app));
        // With the stored config cleared, a fresh manager has nothing to restore.
        assertFalse(new DownloadManager(app).restoreNormalState());
    }

    @Test
    public void cpConfigReportsProgressRequeuesFailureAndFinishes() throws Exception {
        DownloadManager dm = new DownloadManager(app);
        dm.setListener(new DownloadManager.DownloadListener() {
            public void onCpFinished() { events.add("cpFinished"); }
            public void onFailed() { events.add("failed"); }
            public void onFinished() { events.add("finished"); }
            public void onProgress(long downloaded, long total) { events.add(downloaded + "/" + total); }
            public void onDownloadStarted(long size) { events.add("start " + size); }
        });
        CpDownloadInfo info = new CpDownloadInfo();
        // c is unserved, so the last group fails.
        assertEquals(3, dm.applyCpConfig(config(bundle("a", "", true), bundle("b", "", true), bundle("c", "", false)), false, info));
        // The last group's values are reported, and only its files are tracked.
        assertEquals(1, info.bundleCount);
        assertEquals(8, info.totalSize);
        // The failed file is marked -1 and requeued in pendingCp, and slot 2 stores -1.
        await(() -> events.contains("failed") && dm.pendingCp.size() == 1);
        assertEquals(-1, dm.fileStates.get("c.ajx").state);
        assertEquals("c.ajx", dm.pendingCp.get(0).fileName);
        assertEquals(-1, cpState(2));

        server.putFile("c", data("c"));
        // Retries the requeued bundle now that c is served.
        dm.startNextCp();
        await(() -> events.contains("cpFinished"));
        // Each bundle reports a start with its size, then 8/8 and finished, or failed. cpFinished
        // comes once, after the retry succeeds; the file then reaches state 2 and slot 1 stores 1.
        assertEquals(Arrays.asList("start 8", "8/8", "finished", "start 8", "8/8", "finished", "start 8", "failed",
                "start 8", "8/8", "finished", "cpFinished"), events);
        assertEquals(2, dm.fileStates.get("c.ajx").state);
        assertEquals(1, cpState(1));
        assertEquals("2", version("c"));
    }

    @Test
    public void diffBundlePatchesTheInstalledOneAndFailsWithoutIt() throws Exception {
        byte[] v2 = "bundle d, version 2".getBytes();
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // The patch turns the served v1 body of d into the v2 bytes; the md5 in the diff entry is
        // the patch's own.
        Diff.diff(data("d"), v2, patch);
        String diffUrl = server.putFile("d.patch", patch.toByteArray());
        JSONObject diff = new JSONObject().put("updateType", 1).put("diffUrl", diffUrl)
                .put("md5", BackendServer.md5(patch.toByteArray()));
        DownloadManager dm = new DownloadManager(app);
        // Group [a, d v1], then [e as a diff with nothing installed to patch], which fails.
        dm.applyNormalConfig(config(bundle("a", "", true), new JSONObject(bundle("d", "", true)).put("version", "1").toString(),
                diff.put("bundleName", "e").put("fileName", "e.ajx").put("version", "2").put("size", 8).toString()), false);
        await(() -> !dm.isNormalPending());
        // d installs at version 1, and e stays absent because no installed e exists to patch.
        assertEquals(Arrays.asList("1", null), Arrays.asList(version("d"), version("e")));

        // A cp config with one group that holds d as a version 2 diff patches the installed v1
        // file.
        String cp = new JSONObject().put("groups", new JSONArray().put(new JSONObject().put("bundles",
                new JSONArray().put(diff.put("bundleName", "d").put("fileName", "d.ajx").toString())))).toString();
        assertEquals(1, dm.applyCpConfig(cp, false, new CpDownloadInfo()));
        await(() -> !dm.isCpPending());
        assertArrayEquals(v2, Files.readAllBytes(new File(app.getFilesDir(), "ajx/bundles/d.ajx").toPath()));
        assertEquals("2", version("d"));
        // Applying the same cp config again returns 0 now that d is at version 2.
        assertEquals(0, dm.applyCpConfig(cp, false, new CpDownloadInfo()));
    }

    @Test
    public void savedGroupsResumeOnNewDownloadManager() throws Exception {
        DownloadManager normal = new DownloadManager(app);
        synchronized (normal) {
            normal.applyNormalConfig(config(bundle("a", "", true), bundle("b", "", true), bundle("c", "", true)), false);
            // Saved while the lock is still held, right after apply.
            normal.saveNormalGroupsIfPending();
        }
        DownloadManager cp = new DownloadManager(app);
        cp.applyCpConfig(config(bundle("d", "", true), bundle("e", "", true), bundle("f", "", false)), false, new CpDownloadInfo());
        // Waits for slot 2 to fail on the unserved f before saving the cp groups, so the saved
        // state still has work pending.
        await(() -> cpState(2) == -1);
        cp.saveCpGroupsIfPending();
        server.putFile("f", data("f"));

        DownloadManager restored = new DownloadManager(app);
        assertTrue(restored.restoreNormalState());
        assertTrue(restored.restoreCpState());
        await(() -> !restored.isNormalPending() && !restored.isCpPending());
        // Both restored queues finish: a and c from the normal groups, d and f from the cp groups,
        // and slot 1 ends at 1.
        assertEquals(Arrays.asList("2", "2", "2", "2"), Arrays.asList(version("a"), version("c"), version("d"), version("f")));
        assertEquals(1, cpState(1));
    }

    @Test
    public void fileStatesResetOnlyForOtherNamesAndDecideDownloads() throws Exception {
        String x = bundle("x", "", true);
        String y = bundle("y", "", true);
        AjxBundle bx = new AjxBundle(app, x, false);
        AjxBundle by = new AjxBundle(app, y, false);
        DownloadManager first = new DownloadManager(app);
        // States are keyed by fileName; the first manager leaves x at 2 and y at 1.
        first.saveFileStates(new JSONArray().put(x).put(y));
        first.updateFileState(bx, 2);
        first.updateFileState(by, 1);

        DownloadManager dm = new DownloadManager(app);
        // A new manager given the same names in another order keeps their stored states.
        dm.saveFileStates(new JSONArray().put(y).put(x));
        assertEquals(2, dm.fileStates.get("x.ajx").state);
        dm.bundleDir = manager.getCpBundleDir();
        // x is done (state 2), so it is not fetched again.
        assertFalse(dm.shouldDownload(bx));
        // A 3-byte partial y in the cp diff tmp dir makes the first progress value 11: the 8 done
        // bytes of x plus those 3.
        AjxFileUtil.writeBytes(new byte[3], new File(dm.cpDiffTmpDir, "y.ajx"));
        assertTrue(dm.shouldDownload(by));
        assertEquals(Arrays.asList(11L, 1L), Arrays.asList(dm.getDownloadProgress()[0], dm.getDownloadProgress()[1]));
        // z has no stored state, so it is fetched.
        assertTrue(dm.shouldDownload(new AjxBundle(app, bundle("z", "", true), false)));

        // All done but x is missing from the bundle dir: fetched again.
        dm.updateFileState(by, 2);
        AjxFileUtil.writeBytes(data("y"), new File(dm.bundleDir, "y.ajx"));
        dm.bundleCount = 2;
        dm.totalSize = 16;
        // y is done and present in the bundle dir, so it is skipped.
        assertFalse(dm.shouldDownload(by));
        assertTrue(dm.shouldDownload(bx));
        // With x to be fetched again, the first progress value drops from 11 to 8.
        assertEquals(Arrays.asList(8L, 1L), Arrays.asList(dm.getDownloadProgress()[0], dm.getDownloadProgress()[1]));

        // A list that leaves out y drops y's entry and resets x to 0, and the progress goes back
        // to 0.
        dm.saveFileStates(new JSONArray().put(x).put(bundle("z", "", true)));
        assertEquals(0, dm.fileStates.get("x.ajx").state);
        assertNull(dm.fileStates.get("y.ajx"));
        assertEquals(0, dm.getDownloadProgress()[0]);
    }

    @Test
    public void webScopeOnlyWithCompareOnlyAndScopeFallsBackToInstalledConfig() throws Exception {
        DownloadManager dm = new DownloadManager(app);
        String config = new JSONObject().put("groups", new JSONArray().put(new JSONObject()
                .put("bundles", new JSONArray().put(bundle("w", "WEB", true))))).toString();
        // A WEB-scope bundle is skipped unless compareOnly is true, and installing it that way
        // stores its scope.
        assertEquals(0, dm.applyNormalConfig(config, false));
        assertEquals(1, dm.applyNormalConfig(config, true));
        await(() -> !dm.isNormalPending());
        assertEquals("WEB", manager.getBundleConfig("w").scope);

        dm.compareOnly = false;
        // A w with no scope falls back to the installed WEB scope and is refused; All and native
        // are allowed.
        assertFalse(dm.isBundleAllowed(new AjxBundle(app, bundle("w", "", true), false)));
        assertTrue(dm.isBundleAllowed(new AjxBundle(app, bundle("v", "All", true), false)));
        assertTrue(dm.isBundleAllowed(new AjxBundle(app, bundle("v", "native", true), false)));
        dm.compareOnly = true;
        // With compareOnly on, the same unscoped w is allowed.
        assertTrue(dm.isBundleAllowed(new AjxBundle(app, bundle("w", "", true), false)));
    }
}
