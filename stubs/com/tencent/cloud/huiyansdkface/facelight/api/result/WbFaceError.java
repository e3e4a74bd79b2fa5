package com.tencent.cloud.huiyansdkface.facelight.api.result;

/**
 * Stand-in for the face-verify SDK's error: domain, code and reason.
 */
public class WbFaceError {
    private final String domain;
    private final String code;
    private final String reason;

    public WbFaceError(String domain, String code, String reason) {
        this.domain = domain;
        this.code = code;
        this.reason = reason;
    }

    public String getDomain() {
        return domain;
    }

    public String getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return domain + "/" + code + " " + reason;
    }
}
