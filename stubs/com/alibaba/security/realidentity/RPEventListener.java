package com.alibaba.security.realidentity;

/**
 * Stand-in for the real-identity SDK's listener of a finished verification.
 */
public abstract class RPEventListener {
    public abstract void onFinish(RPResult auditResult, String code, String message);
}
