package unnamed;

/**
 * The media helpers' log.
 */
public class MediaLog {
    public static void logError(Throwable error) {
        AppLogger.getInstance().log("media error", String.valueOf(error));
    }
}
