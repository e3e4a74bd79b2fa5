/*
 * Checks the answers FaceVerifyHelper gives its JS callback. The SDK test double logs the name of
 * the init call the helper made, and answer presets the error or result that call returns. Events
 * sent to JS are captured through JsEventSender.receiver. Each test resets the singleton so that
 * the helper is built for that test's fresh activity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FaceVerifyHelperTest {
    private final List<Object> answers = new ArrayList<>();
    private final List<String> jsEvents = new ArrayList<>();
    private final JsFunctionCallback cb = args -> answers.add(args[0]);
    private FaceVerifyHelper helper;

    @Before
    public void setUp() {
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        JsEventSender.receiver = (name, data) -> jsEvents.add(name + " " + data);
        FaceVerifyHelper.instance = null;
        helper = FaceVerifyHelper.getInstance(top);
    }

    private static String sdkCalls() {
        // The first log line under the SDK tag names the init method the helper called.
        return ShadowLog.getLogsForTag("WbCloudFaceVerifySdk").get(0).msg;
    }

    @Test
    public void initAnswersMissingArgumentsThenVerifies() {
        // Null params answer code -1 with an empty domain and no orderNo, and no tcFaceCode event
        // is sent.
        helper.init(null, cb);
        WbCloudFaceVerifySdk.answer(null, new WbFaceVerifyResult(true, null));
        helper.init("{\"orderNo\":\"o1\",\"faceId\":\"f1\"}", cb);
        assertEquals("initSdk", sdkCalls());
        // The successful init answers orderNo o1 with code 1 and an empty domain.
        assertEquals("[{\"isSuccess\":false,\"code\":\"-1\",\"domain\":\"\"}, "
                + "{\"isSuccess\":true,\"orderNo\":\"o1\",\"code\":\"1\",\"domain\":\"\"}]", answers.toString());
        assertEquals(0, jsEvents.size());
    }

    @Test
    public void failuresAnswerTheirCodeAndSendTcFaceCode() {
        WbCloudFaceVerifySdk.answer(new WbFaceError("login", "66", "bad sign"), null);
        // isAdvance 1 selects the advanced init; the preset login error's code and domain are
        // answered.
        helper.init("{\"orderNo\":\"o2\",\"isAdvance\":1}", cb);
        assertEquals("initAdvSdk", sdkCalls());
        WbCloudFaceVerifySdk.answer(null, new WbFaceVerifyResult(false, new WbFaceError("face", "41", "blink")));
        // A failed result carries its own error, so o3 answers code 41 in domain face.
        helper.init("{\"orderNo\":\"o3\"}", cb);
        WbCloudFaceVerifySdk.answer(null, new WbFaceVerifyResult(false, null));
        // A failed result with no error falls back to code 1 and an empty domain and message.
        helper.init("{\"orderNo\":\"o4\"}", cb);
        assertEquals("[{\"isSuccess\":false,\"orderNo\":\"o2\",\"code\":\"66\",\"domain\":\"login\"}, "
                + "{\"isSuccess\":false,\"orderNo\":\"o3\",\"code\":\"41\",\"domain\":\"face\"}, "
                + "{\"isSuccess\":false,\"orderNo\":\"o4\",\"code\":\"1\",\"domain\":\"\"}]", answers.toString());
        // Each failure also sends tcFaceCode, with orderNo as the token and the error message as
        // msg.
        assertEquals("[tcFaceCode {\"token\":\"o2\",\"code\":\"66\",\"msg\":\"bad sign\"}, "
                + "tcFaceCode {\"token\":\"o3\",\"code\":\"41\",\"msg\":\"blink\"}, "
                + "tcFaceCode {\"token\":\"o4\",\"code\":\"1\",\"msg\":\"\"}]", jsEvents.toString());
    }
}
