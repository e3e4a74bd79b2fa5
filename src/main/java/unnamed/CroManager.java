package unnamed;

import com.alibaba.security.ccrc.service.RiskService;

/**
 * Holds the CRO state: whether the risk SDK has been given its bridge, and the current audio-record
 * segment.
 */
public class CroManager {
    private static final CroManager INSTANCE = new CroManager();
    private volatile boolean inited;
    private volatile SegmentInfo result;

    public static CroManager getInstance() {
        return INSTANCE;
    }

    /**
     * Initialises once: hands the risk SDK a bridge whose config updates are logged.
     */
    public synchronized void reinitIfStale() {
        if (inited) {
            return;
        }
        RiskService.setBridge(new WuKongBridgeHandler(new WuKongBridgeHandler.UpdateListener() {
            @Override
            public void onResult(boolean success) {
                AppLogger.getInstance().info("CroManager#config updated: " + success, null);
            }
        }));
        inited = true;
    }

    public boolean isInited() {
        return inited;
    }

    /**
     * CRO is on unless the cloud config turns it off.
     */
    public boolean isCroEnabled() {
        return ConfigManager.getInstance().croEnabled;
    }

    /**
     * Keeps the current segment; the bridge sends its values with each risk result.
     */
    public void setResultListener(SegmentInfo segmentInfo) {
        result = segmentInfo;
    }

    public SegmentInfo getResult() {
        return result;
    }
}
