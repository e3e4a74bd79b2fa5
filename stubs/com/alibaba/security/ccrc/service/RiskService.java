package com.alibaba.security.ccrc.service;

/**
 * Stand-in for the risk SDK's entry: it keeps the bridge the app hands it; a run plays the SDK's
 * requests through getBridge().
 */
public class RiskService {
    private static volatile IWuKongBridge bridge;

    public static void setBridge(IWuKongBridge wuKongBridge) {
        bridge = wuKongBridge;
    }

    public static IWuKongBridge getBridge() {
        return bridge;
    }
}
