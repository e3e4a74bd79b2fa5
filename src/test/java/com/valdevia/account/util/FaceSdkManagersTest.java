/*
 * Robolectric tests of RPSDKManager and ZIMFacadeManager. Each test queues an answer on RPVerify
 * or ZIMFacade and calls a manager with a callback that records its arguments. It then checks the
 * recorded answers, the AppEvent log and the events sent through JsEventSender. The CAMERA
 * permission decides whether a verification runs at once or first goes through
 * RpsdkPermissionActivity, and answerPermission plays the user's choice on that activity.
 */
package com.valdevia.account.util;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alibaba.security.realidentity.RPResult;
import com.alibaba.security.realidentity.RPVerify;
import com.alipay.face.api.ZIMFacade;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import unnamed.JsEventSender;

@RunWith(RobolectricTestRunner.class)
public class FaceSdkManagersTest {
    private final List<String> answers = new ArrayList<>();
    private final List<String> jsEvents = new ArrayList<>();
    /**
     * Each callback call is stored as Arrays.toString of its arguments, so the list prints as, for
     * example, "[[0], [1, 1]]".
     */
    private final JsFunctionCallback cb = args -> answers.add(Arrays.toString(args));
    private Application app;
    private Activity top;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        top = Robolectric.buildActivity(Activity.class).setup().get();
        // JsEventSender's receiver is redirected so the events a manager sends can be asserted as
        // "name data" strings.
        JsEventSender.receiver = (name, data) -> jsEvents.add(name + " " + data);
        // Clearing the static instance makes getInstance build a new ZIMFacadeManager with this
        // test's context, not one left over from an earlier test.
        ZIMFacadeManager.instance = null;
    }

    private static String events() {
        return ShadowLog.getLogsForTag("AppEvent").toString();
    }

    /** Plays the user on the permission activity that the last call started. */
    private void answerPermission(boolean grant) {
        // The manager starts the permission activity from the application, so the intent is taken
        // from the application's shadow.
        Intent intent = shadowOf(app).getNextStartedActivity();
        RpsdkPermissionActivity activity = Robolectric.buildActivity(RpsdkPermissionActivity.class, intent)
                .setup().get();
        var request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(CAMERA, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {
                grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Idling the main looper runs the work the activity posted after the result before the
        // test checks that the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rpsdkInitsOnceAndAnswersVerifications() {
        // sdkInitialized is static, so it is reset here; otherwise the single init log below would
        // depend on earlier tests.
        RPSDKManager.sdkInitialized = false;
        RPSDKManager manager = new RPSDKManager(top);
        manager.init(app);
        manager.init(app);
        // Two init calls leave exactly one RPVerify log line, so the second call skips the SDK.
        assertEquals(1, ShadowLog.getLogsForTag("RPVerify").size());

        RPVerify.answer(RPResult.AUDIT_PASS, "1", "ok");
        // Traced against the assertion below: a null token answers [0], the first t1 answers [1],
        // the repeated t1 answers [-1], and t2 with CAMERA granted answers [1, 1].
        manager.verify(null, cb);
        manager.verify("t1", cb);
        manager.verify("t1", cb);
        shadowOf(app).grantPermissions(CAMERA);
        RPVerify.answer(RPResult.AUDIT_PASS, "1", "ok");
        manager.verifyWithPermission("t2", cb);
        assertEquals("[[0], [1], [-1], [1, 1]]", answers.toString());
        assertTrue(events().contains("verifyToken=t2, action=RPSDK.start"));
        assertTrue(events().contains("action=RPSDK.callback, result=1 pass"));
        // A passing audit sends no JS event; only the failed audit in
        // failedVerificationsGiveTheirCodes sends rpFaceCode.
        assertTrue(jsEvents.isEmpty());
    }

    @Test
    public void zimReportsEmptyMetaInfoInstallsOnceAndVerifies() throws Exception {
        ZIMFacadeManager manager = ZIMFacadeManager.getInstance(top);
        assertEquals(app.getPackageName(), new JSONObject(manager.getMetaInfo(app)).getString("packageName"));
        // With a null context the meta info is an empty string, not JSON.
        assertEquals("", manager.getMetaInfo(null));
        assertTrue(events().contains("JRMetaInfo"));

        ZIMFacadeManager.sdkInstalled = false;
        manager.install(app);
        manager.install(app);
        // Two install calls leave one ZIMFacade log line, so sdkInstalled gates the second call.
        assertEquals(1, ShadowLog.getLogsForTag("ZIMFacade").size());

        shadowOf(app).grantPermissions(CAMERA);
        ZIMFacade.answer(1000, "success");
        manager.verify("c1", cb);
        // Code 1000 gives isSuccess true, and the code is reported as the string "1000" next to
        // the certify id.
        assertEquals("[[{\"isSuccess\":true,\"certifyId\":\"c1\",\"code\":\"1000\",\"message\":\"success\"}]]",
                answers.toString());
        assertTrue(events().contains("code=1000"));
    }

    @Test
    public void withoutCameraThePermissionActivityDecides() {
        shadowOf(app).denyPermissions(CAMERA);
        RPVerify.answer(RPResult.AUDIT_PASS, "1", "ok");
        ZIMFacade.answer(1000, "");
        RPSDKManager rpsdk = new RPSDKManager(app);
        ZIMFacadeManager zim = ZIMFacadeManager.getInstance(app);
        rpsdk.verifyWithPermission("t", cb);
        // Each denial answers [2]; when the user grants, the retried RPSDK call answers [1, 1] and
        // the ZIM call gives its success JSON.
        answerPermission(false);
        rpsdk.verifyWithPermission("t", cb);
        answerPermission(true);
        zim.verify("c", cb);
        answerPermission(false);
        zim.verify("c", cb);
        answerPermission(true);
        assertEquals("[[2], [1, 1], [2], [{\"isSuccess\":true,\"certifyId\":\"c\",\"code\":\"1000\",\"message\":\"\"}]]",
                answers.toString());
        assertTrue(events().contains("no CAMERA Permission"));
        // The ZIM denial is logged with token c and resultCode 0.
        assertTrue(events().contains("{\"token\":\"c\",\"resultCode\":0}"));
    }

    @Test
    public void failedVerificationsGiveTheirCodes() {
        RPVerify.answer(RPResult.AUDIT_FAIL, "3001", "mismatch");
        // A failed audit answers [2, 3001] and also sends rpFaceCode with the token, code and
        // message.
        new RPSDKManager(app).startVerify("t", cb);
        ZIMFacadeManager zim = ZIMFacadeManager.getInstance(app);
        ZIMFacade.answer(1003, "cancel");
        // Code 1003 is reported as "1003_cancel" with the message, while 1001 stays as the plain
        // "1001".
        zim.startVerify(app, "c", cb);
        ZIMFacade.answer(1001, "");
        zim.startVerify(app, "c", cb);
        assertEquals("[[2, 3001], "
                + "[{\"isSuccess\":false,\"certifyId\":\"c\",\"code\":\"1003_cancel\",\"message\":\"cancel\"}], "
                + "[{\"isSuccess\":false,\"certifyId\":\"c\",\"code\":\"1001\",\"message\":\"\"}]]", answers.toString());
        assertEquals("[rpFaceCode {\"token\":\"t\",\"code\":\"3001\",\"msg\":\"mismatch\"}]", jsEvents.toString());
        assertTrue(events().contains("code=1003_cancel"));
    }
}
