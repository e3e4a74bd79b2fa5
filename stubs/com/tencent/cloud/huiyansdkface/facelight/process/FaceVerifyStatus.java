package com.tencent.cloud.huiyansdkface.facelight.process;

/**
 * Stand-in for the face-verify SDK's status holder; only its verification mode is used.
 */
public class FaceVerifyStatus {
    public enum Mode {
        GRADE
    }
}
