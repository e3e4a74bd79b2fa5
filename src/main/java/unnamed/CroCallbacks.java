package unnamed;

/**
 * Callbacks of the CRO uploads.
 */
public class CroCallbacks {
    public interface ResultListener {
        /**
         * The HTTP status, the reply's JSON "code" and "msg" (0 and null when it has none) and the
         * raw reply.
         */
        void onResult(int status, int detailCode, String responseText, String detailText);
    }
}
