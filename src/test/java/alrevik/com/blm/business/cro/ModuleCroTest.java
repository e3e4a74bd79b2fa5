/*
 * Robolectric tests of ModuleCro, the JS module for CRO: they feed it sequence info and disable
 * calls, then check what CroManager, SessionManager, the log and a local BackendServer hold
 * afterwards. The tests share process-wide singletons, so the stored result, the order id and
 * croEnabled can carry over from one test to the next.
 */
package alrevik.com.blm.business.cro;

import static org.junit.Assert.*;

import android.app.Activity;

import com.alibaba.security.ccrc.service.RiskService;

import backend.BackendServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import unnamed.ConfigManager;
import unnamed.CroManager;
import unnamed.NetClient;
import unnamed.SegmentInfo;
import unnamed.SessionManager;
import unnamed.WuKongBridgeHandler;

@RunWith(RobolectricTestRunner.class)
public class ModuleCroTest {

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void sequenceInfoBecomesResultAndOrderUnlessMalformed() {
        ModuleCro module = new ModuleCro(null);
        module.onAudioRecordSequenceInfo("{\"orderId\":\"o1\",\"source\":\"s1\",\"serviceType\":3}");
        SegmentInfo info = CroManager.getInstance().getResult();
        // The input JSON has no domain, yet the stored result's domain is 1, so the module fills
        // in that value itself.
        assertEquals("s1 3 1", info.source + " " + info.serviceType + " " + info.domain);
        module.onAudioRecordSequenceInfo("");
        module.onAudioRecordSequenceInfo("{\"orderId\":");
        // Empty and truncated JSON both leave the stored result as the very same object, not a
        // replacement.
        assertSame(info, CroManager.getInstance().getResult());
        // The session id is the per-run UUID, then "_", then the order id, so only the suffix can
        // be asserted.
        assertTrue(SessionManager.getInstance().getSessionId().endsWith("_o1"));
    }

    @Test
    public void croDisableSendsAsrResultOnlyWhenCroIsOff() throws Exception {
        BackendServer server = new BackendServer();
        System.setProperty(NetClient.SERVER_PROPERTY, server.url());
        // The property is set before reinitIfStale, so the reinitialised CRO sends its requests to
        // this test's server.
        CroManager.getInstance().reinitIfStale();
        ModuleCro module = new ModuleCro(null);
        String info = "{\"source\":\"s2\",\"serviceType\":3,\"itinerarySign\":2}";
        module.audioRecordCRODisable(info);
        // While CRO is still enabled, the disable call logs no unsupport event.
        assertFalse(logged("AppEvent", "cro_service_audio_unsupport"));

        ConfigManager.getInstance().croEnabled = false;
        module.audioRecordCRODisable(info);
        assertTrue(logged("AppEvent", "cro_service_audio_unsupport"));
        String reply = "sendAsrResult httpStatusCode:200, responseText:{\"code\":1";
        // The upload finishes on another thread, so this polls the log up to 250 times at 20 ms,
        // about 5 seconds.
        for (int i = 0; i < 250 && !logged("AppLogger", reply); i++) {
            Thread.sleep(20);
        }
        assertTrue(logged("AppLogger", reply));
        var sent = server.received("/cro/asr");
        assertEquals(1, sent.size());
        // serviceType arrives as the number 3 but is sent as the string "3", and domain and
        // croEnabled are appended to the body.
        assertEquals("{\"source\":\"s2\",\"serviceType\":\"3\",\"itinerarySign\":2,\"domain\":1,\"croEnabled\":false}",
                sent.get(0).body);
        server.stop();
    }

    @Test
    public void resumeInitialisesCroAndHandsTheBridgeToTheSdk() {
        // Setting up an activity drives its resume, which must initialise CroManager and hand
        // RiskService a WuKongBridgeHandler.
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(CroManager.getInstance().isInited());
        assertTrue(RiskService.getBridge() instanceof WuKongBridgeHandler);
    }
}
