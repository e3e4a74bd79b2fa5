package unnamed;

import java.util.UUID;

/**
 * The CRO session: one id per app run, joined with the order being recorded.
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();
    private final String runId = UUID.randomUUID().toString();
    private volatile String orderId = "";

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * The run id and the order id, e.g. "3f2a…_order42".
     */
    public String getSessionId() {
        return runId + "_" + orderId;
    }
}
