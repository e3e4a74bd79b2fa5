package unnamed;

import org.json.JSONObject;

/**
 * Hands named events to the JS side through the receiver that the JS runtime sets.
 */
public class JsEventSender {
    public interface Receiver {
        void onEvent(String name, JSONObject data);
    }

    public static volatile Receiver receiver;

    public static void send(String name, JSONObject data) {
        AppLogger.getInstance().info("JsEventSender#send " + name + ": " + data, null);
        Receiver current = receiver;
        if (current != null) {
            current.onEvent(name, data);
        }
    }
}
