package com.alibaba.security.ccrc.service;

/**
 * Stand-in for the risk SDK's bridge interface: the SDK asks the app, through it, for its config
 * and hands it rule logs, risk results, engineering logs and heartbeats to upload.
 */
public interface IWuKongBridge {
    enum Type {CONFIG, RULE, RISK, LOG, HEART}

    interface OnWuKongBridgeListener {
        void onResponse(boolean success, String response);
    }

    void request(Type type, String body, OnWuKongBridgeListener listener);
}
