package com.tencent.cloud.huiyansdkface.facelight.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import java.io.Serializable;

/**
 * Stand-in for the face-verify SDK. It signs in and verifies no one: the login fails with
 * "not verified" unless a test has set the next one with {@link #answer}. Each init leaves a
 * log line under "WbCloudFaceVerifySdk".
 */
public class WbCloudFaceVerifySdk {
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();
    private static final WbFaceError NOT_VERIFIED = new WbFaceError("standin", "-2", "not verified");
    private static WbFaceError loginError = NOT_VERIFIED;
    private static WbFaceVerifyResult result = new WbFaceVerifyResult(false, NOT_VERIFIED);

    /** The SDK's input: the order and the caller's credentials. */
    public static class InputData implements Serializable {
        public final String faceId, orderNo, appId, version, nonce, userId, sign, license;
        public final FaceVerifyStatus.Mode mode;

        public InputData(String faceId, String orderNo, String appId, String version, String nonce,
                String userId, String sign, FaceVerifyStatus.Mode mode, String license) {
            this.faceId = faceId;
            this.orderNo = orderNo;
            this.appId = appId;
            this.version = version;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
            this.mode = mode;
            this.license = license;
        }
    }

    /**
     * Sets the outcome of the next login (null: success) and verification only; each puts "not
     * verified" back once used. Called by tests only.
     */
    public static void answer(WbFaceError loginError, WbFaceVerifyResult result) {
        WbCloudFaceVerifySdk.loginError = loginError;
        WbCloudFaceVerifySdk.result = result;
    }

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context, Bundle data, WbCloudFaceVerifyLoginListener listener) {
        login("initSdk", listener);
    }

    public void initAdvSdk(Context context, Bundle data, WbCloudFaceVerifyLoginListener listener) {
        login("initAdvSdk", listener);
    }

    private void login(String how, WbCloudFaceVerifyLoginListener listener) {
        Log.i("WbCloudFaceVerifySdk", how);
        WbFaceError error = loginError;
        loginError = NOT_VERIFIED;
        if (error == null) {
            listener.onLoginSuccess();
        } else {
            listener.onLoginFailed(error);
        }
    }

    public void startWbFaceVerifySdk(Context context, WbCloudFaceVerifyResultListener listener) {
        WbFaceVerifyResult answer = result;
        result = new WbFaceVerifyResult(false, NOT_VERIFIED);
        listener.onFinish(answer);
    }

    public void release() {
    }
}
