/*
 * Drives the bridge from RiskService through each request type against a local BackendServer. The
 * server's URL reaches NetClient through a system property before CroManager is reinitialised.
 * Answers come back on the listener as "ok text" strings in a blocking queue, and reported events
 * are read back from ShadowLog. Stopping the server mid-test turns requests into failures, so the
 * tests can check the failure wrapper and the retry cache that keeps failed uploads per kind.
 */
package unnamed;

import static com.alibaba.security.ccrc.service.IWuKongBridge.Type.*;
import static org.junit.Assert.*;

import com.alibaba.security.ccrc.service.IWuKongBridge;
import com.alibaba.security.ccrc.service.RiskService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CroBridgeTest {
    /**
     * The listener joins the boolean and the text with one space, so a successful upload answers
     * exactly this string.
     */
    private static final String OK = "true {\"code\":200,\"msg\":\"success\"}";
    /**
     * Only a prefix: failure answers carry code -1 and a message that each test matches with
     * startsWith.
     */
    private static final String FAILED = "false {\"code\":-1,\"msg\":\"";
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    /**
     * Answers are queued so that answer() can wait for ones that arrive asynchronously.
     */
    private final IWuKongBridge.OnWuKongBridgeListener listener = (ok, text) -> answers.add(ok + " " + text);
    private BackendServer server;
    private IWuKongBridge bridge;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
        // Set before reinitIfStale so that the reinitialised manager talks to this test's server.
        System.setProperty(NetClient.SERVER_PROPERTY, server.url());
        CroManager.getInstance().reinitIfStale();
        bridge = RiskService.getBridge();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String answer() throws InterruptedException {
        // Returns null after five seconds, so a missing answer fails the calling check instead of
        // blocking forever.
        return answers.poll(5, TimeUnit.SECONDS);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about five seconds.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void configAnswersTheDescribedFile() throws Exception {
        // The CONFIG answer is the body of the file stored under the loader's config key.
        server.putFile(ConfigLoader.getInstance().getConfigKey(), "{\"rules\":[]}".getBytes());
        bridge.request(CONFIG, "{\"sdk\":1}", listener);
        assertEquals("true {\"rules\":[]}", answer());
        await(() -> logged("AppLogger", "CroManager#config updated: true"));
    }

    @Test
    public void configFailuresAreWrappedAndReported() throws Exception {
        // An empty params string is reported as a paramsJson error, and the listener gets nothing.
        bridge.request(CONFIG, "", listener);
        assertTrue(logged("AppEvent", "cro_service_paramsJson_error") && answers.isEmpty());
        // No file for the key: the descriptor's code 404 at HTTP 200 is a failure.
        bridge.request(CONFIG, "{}", listener);
        assertTrue(answer().startsWith("false {\"code\":404,"));
        await(() -> logged("AppEvent", "cro_service_fetch_config"));

        // Feeds descriptor responses straight to the callback to test the model path: code 5902
        // with data.model.url pointing at a served file whose body is "text".
        ConfigFetchCallback callback = new ConfigFetchCallback((WuKongBridgeHandler) bridge, listener);
        String model = "{\"code\":5902,\"data\":{\"model\":{\"url\":\"" + server.putFile("f", "text".getBytes());
        // A wrong md5 fails the check on the downloaded file.
        callback.onResponse(200, 0, model + "\",\"md5\":\"bad\"}}}", null);
        assertTrue(answer().startsWith(FAILED + "md5 mismatch"));
        // With no md5 given, the file body itself is the answer.
        callback.onResponse(200, 0, model + "\"}}}", null);
        assertEquals("true text", answer());
        // The extra x makes the URL unserved, so the download fails.
        callback.onResponse(200, 0, model + "x\"}}}", null);
        assertTrue(answer().startsWith(FAILED + "download failed"));
        // With the server gone, the failure message starts with the connection exception's class
        // name.
        server.stop();
        bridge.request(CONFIG, "{}", listener);
        assertTrue(answer().startsWith(FAILED + "java.net.ConnectException"));
    }

    @Test
    public void ruleAndLogUploadWithinThresholdAndCacheFailures() throws Exception {
        // With both thresholds at 1, a 1001-character body is refused as too large and a
        // 1000-character one is sent.
        ConfigManager.getInstance().ruleThreshold = 1;
        ConfigManager.getInstance().logThreshold = 1;
        String max = "x".repeat(1000);
        bridge.request(RULE, max + "x", listener);
        bridge.request(LOG, max + "x", listener);
        assertTrue(logged("AppEvent", "uploadRuleConfigLog body too large") && logged("AppEvent", "uploadSdkLog body"));
        bridge.request(RULE, max, listener);
        assertEquals(OK, answer());
        bridge.request(LOG, max, listener);
        assertEquals(OK, answer());
        assertEquals(1, server.received("/cro/log").size());
        BackendServer.Request rule = server.received("/cro/rule").get(0);
        // The rule body goes out unchanged, with the session id and a timestamp added as query
        // parameters.
        assertEquals(max + SessionManager.getInstance().getSessionId(), rule.body + rule.query.get("sessionId"));
        // Throws, and so fails the test, if the timestamp is not numeric.
        Long.parseLong(rule.query.get("timestamp"));

        server.stop();
        // At threshold 0 the 1001-character rule body is no longer refused; it reaches the
        // network, fails and is cached.
        ConfigManager.getInstance().ruleThreshold = 0;
        bridge.request(RULE, max + "x", listener);
        bridge.request(LOG, "log", listener);
        assertTrue(answer().startsWith(FAILED) && answer().startsWith(FAILED));
        UploadRetryCache cache = UploadRetryCache.getInstance();
        // Entries are cached after the failure answer, so the test waits for one pending entry per
        // kind.
        await(() -> cache.getPending("rule").length() + cache.getPending("log").length() == 2);
        assertEquals(max + "x", cache.getPending("rule").getJSONObject(0).getString("body"));
        assertEquals("log", cache.getPending("log").getJSONObject(0).getString("body"));
    }

    @Test
    public void riskUploadsTheSegmentValuesAndCachesFailures() throws Exception {
        SegmentInfo info = new SegmentInfo();
        info.source = "s";
        info.serviceType = 4;
        info.env = 2;
        // The segment info set as result listener supplies the source, serviceType and env query
        // values of the risk upload.
        CroManager.getInstance().setResultListener(info);
        bridge.request(RISK, "r1", listener);
        assertEquals(OK, answer());
        assertEquals("{source=s, serviceType=4, env=2, mode=0, croEnabled=true}",
                server.received("/cro/risk").get(0).query.toString());

        server.stop();
        CroManager.getInstance().setResultListener(null);
        bridge.request(RISK, "r2", listener);
        assertTrue(answer().startsWith(FAILED));
        await(() -> UploadRetryCache.getInstance().getPending("risk").length() == 1);
        // With the listener cleared, the cached risk entry holds env 0 and mode 1 instead of the
        // segment values.
        assertEquals("[{\"body\":\"r2\",\"env\":0,\"mode\":1,\"croEnabled\":true}]",
                UploadRetryCache.getInstance().getPending("risk").toString());
    }

    @Test
    public void heartAnswersAtOnce() {
        bridge.request(HEART, "{}", listener);
        // A poll with no timeout: HEART must answer within the request call itself.
        assertEquals(OK, answers.poll());
    }
}
